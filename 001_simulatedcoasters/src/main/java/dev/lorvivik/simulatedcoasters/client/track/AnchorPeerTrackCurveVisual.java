package dev.lorvivik.simulatedcoasters.client.track;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.function.Consumer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Flywheel visual of the coaster curves an anchorpoint hosts (its peer curves).
 */
@OnlyIn(Dist.CLIENT)
public class AnchorPeerTrackCurveVisual extends AbstractBlockEntityVisual<CoasterAnchorpointBlockEntity> {

    public AnchorPeerTrackCurveVisual(VisualizationContext ctx, CoasterAnchorpointBlockEntity blockEntity, float partialTick) {
        super(ctx, blockEntity, partialTick);
    }

    @Override
    public void collectCrumblingInstances(Consumer<@Nullable Instance> consumer) {
    }

    @Override
    public void updateLight(float partialTick) {
    }

    @Override
    protected void _delete() {
    }
}
