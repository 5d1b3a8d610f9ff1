// Stand-in for Minecraft's Packet (net.minecraft.network.protocol): a packet for a listener type.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
