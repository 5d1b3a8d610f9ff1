// Stand-in for Minecraft's CustomPacketPayload (net.minecraft.network.protocol.common.custom): a mod packet's body.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

// A mod packet's body, identified by its Type.
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    // Stand-in for CustomPacketPayload.Type: the payload's id.
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
