/*
 * Turns a use-key press with a dye, aimed at a coaster curve, into a dye payload for the server;
 * its send method is shared by the chain-lift and undye tools.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackToolPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.DyeItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Using a dye while aiming at a coaster curve recolours it.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCurveDyeApplyClient {

    private CoasterCurveDyeApplyClient() {
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        // Only the hand the event fired for is checked; the dye's id travels as the colour.
        if (Minecraft.getInstance().player.getItemInHand(event.getHand()).getItem() instanceof DyeItem dye) {
            send(event, PickInteractionGates.hoveredCurve(), CoasterTrackToolPayload.Action.DYE,
                dye.getDyeColor().getId());
        }
    }

    /** With no target the use is left to vanilla. */
    static void send(InputEvent.InteractionKeyMappingTriggered event, @Nullable AnchorPeerCurveMineTarget target,
                     CoasterTrackToolPayload.Action action, int dyeColor) {
        // Acts on use presses only; cancelling stops vanilla's own handling of that press.
        if (event.isUseItem() && target != null) {
            PacketDistributor.sendToServer(
                new CoasterTrackToolPayload(action, target.mined(), target.peer(), dyeColor));
            event.setCanceled(true);
        }
    }
}
