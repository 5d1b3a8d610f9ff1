// Stand-in for NeoForge's UseItemOnBlockEvent (net.neoforged.neoforge.event.entity.player): an item used on a block, per phase.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class UseItemOnBlockEvent extends Event implements ICancellableEvent {
    private final UseOnContext context;
    private final UsePhase usePhase;
    private ItemInteractionResult cancellationResult;

    /**
     * The player, the hand and the context itself have no getters in this stub, unlike NeoForge's
     * event.
     */
    public UseItemOnBlockEvent(UseOnContext context, UsePhase usePhase) {
        this.context = context;
        this.usePhase = usePhase;
    }

    public UsePhase getUsePhase() {
        return usePhase;
    }

    public Level getLevel() {
        return context.getLevel();
    }

    public BlockPos getPos() {
        return context.getClickedPos();
    }

    public Direction getFace() {
        return context.getClickedFace();
    }

    public ItemStack getItemStack() {
        return context.getItemInHand();
    }

    public ItemInteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void cancelWithResult(ItemInteractionResult result) {
        setCanceled(true);
        cancellationResult = result;
    }

    public enum UsePhase {
        ITEM_BEFORE_BLOCK,
        BLOCK,
        ITEM_AFTER_BLOCK
    }
}
