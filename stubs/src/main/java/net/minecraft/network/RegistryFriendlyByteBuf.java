// Stand-in for Minecraft's RegistryFriendlyByteBuf (net.minecraft.network): the byte buffer payloads are written to.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
