// Stand-in for Minecraft's DataFixTypes (net.minecraft.util.datafix): only passed as null to SavedData.Factory.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
