/*
 * Declares this mod's three blocks and two block entity types as deferred registrations; register
 * attaches both registers to the mod event bus and is called from the common entry point. Each
 * block entity type is valid only for the one block it is built with.
 */
package dev.lorvivik.simulatedcoasters;

import dev.lorvivik.simulatedcoasters.balloon.BalloonBlock;
import dev.lorvivik.simulatedcoasters.balloon.BalloonBlockEntity;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SimulatedCoastersBlocks {
    /**
     * The namespace comes from SimulatedCoasters.MODID, so ids read simulatedcoasters:coaster_cart
     * and so on.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(SimulatedCoasters.MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, SimulatedCoasters.MODID);

    /**
     * Default properties, so the anchorpoint occludes neighbouring faces, unlike the cart and
     * balloon blocks below, which use noOcclusion.
     */
    public static final DeferredBlock<CoasterAnchorpointBlock> COASTER_ANCHORPOINT = BLOCKS.register(
            "coaster_anchorpoint", () -> new CoasterAnchorpointBlock(BlockBehaviour.Properties.of()));
    public static final DeferredBlock<CoasterCartBlock> COASTER_CART_BLOCK = BLOCKS.register(
            "coaster_cart", () -> new CoasterCartBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final DeferredBlock<BalloonBlock> RED_BALLOON = BLOCKS.register(
            "red_balloon", () -> new BalloonBlock(BlockBehaviour.Properties.of().noOcclusion()));

    /**
     * The supplier resolves COASTER_ANCHORPOINT, so it must run after block registration;
     * build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoasterAnchorpointBlockEntity>>
            COASTER_ANCHORPOINT_BE = BLOCK_ENTITY_TYPES.register("coaster_anchorpoint",
                    () -> BlockEntityType.Builder.of(CoasterAnchorpointBlockEntity::new, COASTER_ANCHORPOINT.get())
                            .build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BalloonBlockEntity>> RED_BALLOON_BE =
            BLOCK_ENTITY_TYPES.register("red_balloon",
                    () -> BlockEntityType.Builder.of(BalloonBlockEntity::new, RED_BALLOON.get()).build(null));

    private SimulatedCoastersBlocks() {
    }

    /**
     * Package-private and called from the SimulatedCoasters constructor; without it neither
     * register fires and every holder here stays unbound.
     */
    static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
