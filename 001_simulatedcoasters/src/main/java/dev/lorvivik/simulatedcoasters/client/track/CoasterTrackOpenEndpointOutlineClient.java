package dev.lorvivik.simulatedcoasters.client.track;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackItem;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacement;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackToolPayload;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * With coaster track in hand and the crosshair on no block, finds the anchorpoint with a free leg
 * nearest the view ray. While a first anchor is pending, the placement preview outlines it and the
 * use key connects to it; with none pending the use key selects it as the first anchor.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterTrackOpenEndpointOutlineClient {

    private CoasterTrackOpenEndpointOutlineClient() {
    }

    /** Null when no open anchor is in reach ahead of the player. */
    @Nullable
    public static BlockPos resolveClosestOpenAnchor(Minecraft mc) {
        if (mc.player == null || mc.level == null) {
            return null;
        }
        Vec3 eye = mc.player.getEyePosition();
        Vec3 dir = mc.player.getViewVector(1f);
        BlockPos first = CoasterTrackPlacement.readAnchorFirstSelection(
            mc.player.getMainHandItem().getItem() instanceof CoasterTrackItem
                ? mc.player.getMainHandItem() : mc.player.getOffhandItem());
        BlockPos best = null;
        double bestOffRaySq = Double.MAX_VALUE;
        for (CoasterAnchorpointBlockEntity anchor : PickInteractionGates.anchorsNear(mc.level, eye,
            mc.player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE))) {
            BlockPos pos = anchor.getBlockPos();
            Vec3 to = Vec3.atCenterOf(pos).subtract(eye);
            double along = to.dot(dir);
            if (along <= 0 || anchor.legCount() >= 2 || pos.equals(first)) {
                continue;
            }
            double offRaySq = to.subtract(dir.scale(along)).lengthSqr();
            if (offRaySq < bestOffRaySq) {
                bestOffRaySq = offRaySq;
                best = pos;
            }
        }
        return best;
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        // A block hit goes through the track item's own use.
        if (!event.isUseItem() || mc.player == null
            || mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
            return;
        }
        ItemStack stack = mc.player.getItemInHand(event.getHand());
        BlockPos open = resolveClosestOpenAnchor(mc);
        if (!(stack.getItem() instanceof CoasterTrackItem) || open == null) {
            return;
        }
        BlockPos first = CoasterTrackPlacement.readAnchorFirstSelection(stack);
        if (first == null) {
            CoasterTrackPlacement.applyAnchorFirstSelection(mc.level, stack, open);
        }
        PacketDistributor.sendToServer(new CoasterTrackToolPayload(CoasterTrackToolPayload.Action.OPEN_ENDPOINT,
            open, first == null ? BlockPos.ZERO : first));
        event.setCanceled(true);
    }
}
