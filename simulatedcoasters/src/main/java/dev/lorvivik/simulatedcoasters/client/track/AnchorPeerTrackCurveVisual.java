package dev.lorvivik.simulatedcoasters.client.track;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.trains.track.BezierConnection;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.track.CoasterBezierRailFrames;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Flywheel visual of the coaster curves an anchorpoint hosts (its peer curves): one rail model
 * instance per curve segment.
 */
@OnlyIn(Dist.CLIENT)
public class AnchorPeerTrackCurveVisual extends AbstractBlockEntityVisual<CoasterAnchorpointBlockEntity> {
    /** One block long along +z; each instance is stretched over its segment. */
    private static final PartialModel RAIL = PartialModel.of(
        ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "block/coaster_track_center_beam"));

    private final Map<BezierConnection, List<TransformedInstance>> rails = new LinkedHashMap<>();

    public AnchorPeerTrackCurveVisual(VisualizationContext ctx, CoasterAnchorpointBlockEntity blockEntity, float partialTick) {
        super(ctx, blockEntity, partialTick);
        buildRails();
    }

    /** The anchor's legs changed (AnchorJunctionVisualRefresh queued it): the rails are built anew. */
    @Override
    public void update(float partialTick) {
        _delete();
        rails.clear();
        buildRails();
    }

    private void buildRails() {
        blockEntity.getAnchorPeerCurvesView().forEach((peer, bc) -> {
            // Each curve is stored at both of its anchors; the one holding the primary copy draws it.
            if (!bc.isPrimary()) {
                return;
            }
            // A dyed curve is drawn with the rail model of its colour.
            DyeColor dye = blockEntity.getCurveDye(peer);
            Instancer<TransformedInstance> instancer = visualizationContext.instancerProvider().instancer(InstanceTypes.TRANSFORMED,
                Models.partial(dye == null ? RAIL : PartialModel.of(CoasterTrackDyedBezierModels.railModel(dye))));
            List<TransformedInstance> instances = new ArrayList<>();
            for (int i = 1; i <= bc.getSegmentCount(); i++) {
                Vec3 previous = CoasterBezierRailFrames.spinePoint(bc, i - 1);
                Vec3 along = CoasterBezierRailFrames.spinePoint(bc, i).subtract(previous);
                PoseStack ps = new PoseStack();
                ps.translate(visualPos.getX() + previous.x - pos.getX(), visualPos.getY() + previous.y - pos.getY(),
                    visualPos.getZ() + previous.z - pos.getZ());
                ps.mulPose(new Quaternionf().rotationTo(0, 0, 1, (float) along.x, (float) along.y, (float) along.z));
                ps.scale(1, 1, (float) along.length());
                TransformedInstance rail = instancer.createInstance();
                rail.setTransform(ps).setChanged();
                instances.add(rail);
            }
            rails.put(bc, instances);
        });
    }

    /** Only the curve being mined shows the breaking animation (every curve when none is). */
    @Override
    public void collectCrumblingInstances(Consumer<@Nullable Instance> consumer) {
        rails.forEach((bc, instances) -> {
            if (AnchorCurveMiningFilter.crumblingMatches(bc)) {
                instances.forEach(consumer);
            }
        });
    }

    @Override
    public void updateLight(float partialTick) {
    }

    @Override
    protected void _delete() {
        rails.values().forEach(instances -> instances.forEach(Instance::delete));
    }
}
