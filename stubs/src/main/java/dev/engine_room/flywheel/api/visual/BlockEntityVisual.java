// Stand-in for Flywheel's BlockEntityVisual (dev.engine_room.flywheel.api.visual): the visual of one block entity.
package dev.engine_room.flywheel.api.visual;

import java.util.function.Consumer;

import dev.engine_room.flywheel.api.instance.Instance;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

public interface BlockEntityVisual<T extends BlockEntity> {
    /** Brings the instances up to date with the block entity; Flywheel calls it for a queued update. */
    void update(float partialTick);

    /** Hands over the instances that show the block breaking animation. */
    void collectCrumblingInstances(Consumer<@Nullable Instance> consumer);
}
