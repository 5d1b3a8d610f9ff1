package dev.lorvivik.simulatedcoasters.client.track;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackToolPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.DyeItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Using a dye while aiming at a coaster curve recolours it.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCurveDyeApplyClient {

    private CoasterCurveDyeApplyClient() {
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        AnchorPeerCurveMineTarget target = PickInteractionGates.hoveredCurve();
        if (!event.isUseItem() || target == null
            || !(mc.player.getItemInHand(event.getHand()).getItem() instanceof DyeItem dye)) {
            return;
        }
        PacketDistributor.sendToServer(new CoasterTrackToolPayload(CoasterTrackToolPayload.Action.DYE,
            target.mined(), target.peer(), dye.getDyeColor().getId()));
        event.setCanceled(true);
    }
}
