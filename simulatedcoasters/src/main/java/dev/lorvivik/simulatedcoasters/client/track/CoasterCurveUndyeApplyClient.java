package dev.lorvivik.simulatedcoasters.client.track;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackToolPayload;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Using the undye tool, a water bucket (water washes dye off, as in a cauldron), while aiming at a
 * dyed coaster curve clears its colour.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCurveUndyeApplyClient {

    private CoasterCurveUndyeApplyClient() {
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        AnchorPeerCurveMineTarget target = PickInteractionGates.hoveredCurve();
        if (mc.player.getItemInHand(event.getHand()).is(Items.WATER_BUCKET) && target != null
            && mc.level.getBlockEntity(target.mined()) instanceof CoasterAnchorpointBlockEntity anchor
            && anchor.getCurveDye(target.peer()) != null) {
            CoasterCurveDyeApplyClient.send(event, target, CoasterTrackToolPayload.Action.UNDYE, 0);
        }
    }
}
