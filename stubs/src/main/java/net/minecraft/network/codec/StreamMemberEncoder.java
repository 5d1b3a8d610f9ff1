// Stand-in for Minecraft's StreamMemberEncoder (net.minecraft.network.codec): an encoder written as a member.
package net.minecraft.network.codec;

@FunctionalInterface
// An encoder written as a member of the value (value.write(buf)).
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
