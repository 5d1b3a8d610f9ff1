/*
 * Converts between plot-local cells, lattice positions and world positions for balloon hosts and
 * balloons. A lattice position is the plot centre block plus a plot-local offset. The host anchor
 * is the top centre of the host block's shape in plot space, which the host's logical pose maps
 * into world space. The spawn target for the string sits a fixed height above that anchor. Host
 * resolution rejects removed, balloon and non-server sub-levels, and cells that read as air.
 */
package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;
import dev.ryanhcode.sable.api.physics.collider.SableCollisionContext;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/** Shared geometry for balloon host and cord anchors (plot space). */
public final class BalloonPlacement {
    /** Balloon string attaches at the bottom of the balloon model. */
    public static final double STRING_TIE_Y_BLOCKS = 1.0 / 16.0;

    /** Height of the cord lift point above the bottom of the balloon cell. */
    public static final double LIFT_POINT_Y_BLOCKS = 0.9375;

    /** Initial string anchor distance above the host slot when spawning the balloon. */
    public static final double INITIAL_SPAWN_HEIGHT_BLOCKS = 2.5;

    private BalloonPlacement() {
    }

    /** Lattice cell = plot center block + plot-local cell. */
    public static BlockPos plotLatticeCell(SubLevel sub, BlockPos plotLocalCell) {
        // Example: centre (512,80,-256) plus local (1,0,2) gives lattice (513,80,-254).
        return sub.getPlot().getCenterBlock().offset(plotLocalCell);
    }

    /**
     * Anchor in host plot space: top center of the block's shape bounds, or the top center
     * of the cell when the shape is empty.
     */
    public static Vector3d hostAnchorPlot(SubLevel hostSub, BlockPos hostPlotLocal) {
        BlockPos lattice = plotLatticeCell(hostSub, hostPlotLocal);
        VoxelShape shape = hostAttachShape(hostSub, hostPlotLocal, lattice);
        // An empty shape falls back to the top centre of the full cell.
        if (shape.isEmpty()) {
            return new Vector3d(lattice.getX() + 0.5, lattice.getY() + 1.0, lattice.getZ() + 0.5);
        }
        AABB bounds = shape.bounds();
        // Shape bounds are block-relative, so they are added to the lattice corner; a bottom slab
        // with bounds 0..1 wide and maxY 0.5 yields (x+0.5, y+0.5, z+0.5).
        double x = lattice.getX() + (bounds.minX + bounds.maxX) * 0.5;
        double y = lattice.getY() + bounds.maxY;
        double z = lattice.getZ() + (bounds.minZ + bounds.maxZ) * 0.5;
        return new Vector3d(x, y, z);
    }

    private static VoxelShape hostAttachShape(SubLevel hostSub, BlockPos hostPlotLocal, BlockPos lattice) {
        Level level = hostSub.getLevel();
        BlockState state = level.getBlockState(lattice);
        // When the level reports air at the lattice position, the state is read again through the
        // plot's embedded accessor using the plot-local cell.
        if (state.isAir()) {
            state = hostSub.getPlot().getEmbeddedLevelAccessor().getBlockState(hostPlotLocal);
        }
        // The first non-empty shape wins, in this order: the block's sub-level collision shape,
        // then its collision shape under the Sable collision context, then its outline shape. The
        // result can still be empty, which the caller handles.
        if (state.getBlock() instanceof BlockSubLevelCollisionShape extension) {
            VoxelShape subShape = extension.getSubLevelCollisionShape(level, state);
            if (!subShape.isEmpty()) return subShape;
        }
        VoxelShape collision = state.getCollisionShape(level, lattice, SableCollisionContext.get());
        if (!collision.isEmpty()) return collision;
        return state.getShape(level, lattice);
    }

    /** Bottom center of the balloon mesh cell in balloon plot space (local model space). */
    public static Vector3d stringTiePlot(SubLevel balloonSub, BlockPos balloonPlotLocal) {
        BlockPos lattice = plotLatticeCell(balloonSub, balloonPlotLocal);
        // The tie sits 1/16 block above the cell bottom, centred horizontally.
        return new Vector3d(lattice.getX() + 0.5, lattice.getY() + STRING_TIE_Y_BLOCKS, lattice.getZ() + 0.5);
    }

    /** Cord endpoint on the balloon in plot space. */
    public static Vector3d liftPointPlot(SubLevel balloonSub, BlockPos balloonPlotLocal) {
        BlockPos lattice = plotLatticeCell(balloonSub, balloonPlotLocal);
        // The lift point sits 0.9375 blocks (15/16) above the cell bottom, centred horizontally.
        return new Vector3d(lattice.getX() + 0.5, lattice.getY() + LIFT_POINT_Y_BLOCKS, lattice.getZ() + 0.5);
    }

    /** True if {@code clicked} is a non-air block on a live, non-balloon server sub-level. */
    public static boolean isValidHost(Level level, BlockPos clicked) {
        return resolveHostSubLevel(level, clicked) != null;
    }

    @Nullable
    public static ServerSubLevel resolveHostSubLevel(Level level, BlockPos clicked) {
        // The result is null for no sub-level, a removed one, a balloon, a non-server sub-level,
        // an unresolved plot cell or an air cell.
        SubLevel sub = CoasterCartResolve.findSubLevelAt(level, clicked);
        if (sub == null || sub.isRemoved() || BalloonResolve.isBalloonSubLevel(sub)) return null;
        if (!(sub instanceof ServerSubLevel server)) return null;
        BlockPos hostPlotLocal = CoasterCartResolve.plotLocalCellAt(level, sub, clicked);
        if (hostPlotLocal == null) return null;
        return server.getPlot().getEmbeddedLevelAccessor().getBlockState(hostPlotLocal).isAir()
                ? null : server;
    }

    @Nullable
    public static Vector3d hostAnchorWorld(ServerSubLevel hostSub, BlockPos hostPlotLocal) {
        // A removed host yields null, so callers must handle a missing anchor.
        if (hostSub.isRemoved()) return null;
        Vector3d plot = hostAnchorPlot(hostSub, hostPlotLocal);
        // The plot-space anchor is mapped to world space through the host's logical pose.
        return hostSub.logicalPose().transformPosition(plot, new Vector3d());
    }

    @Nullable
    public static Vector3d desiredStringWorld(ServerSubLevel hostSub, BlockPos hostPlotLocal) {
        Vector3d hostAnchor = hostAnchorWorld(hostSub, hostPlotLocal);
        // The offset is along world Y regardless of how the host is rotated: an anchor at y 70.0
        // gives 72.5.
        return hostAnchor == null ? null : new Vector3d(hostAnchor).add(0, INITIAL_SPAWN_HEIGHT_BLOCKS, 0);
    }

    @Nullable
    public static Vector3d desiredStringWorld(Level level, BlockPos clicked) {
        // This overload takes a clicked world position, resolves the host and its plot-local cell,
        // then delegates to the overload above.
        ServerSubLevel hostSub = resolveHostSubLevel(level, clicked);
        if (hostSub == null) return null;
        BlockPos hostPlotLocal = CoasterCartResolve.plotLocalCellAt(level, hostSub, clicked);
        return hostPlotLocal == null ? null : desiredStringWorld(hostSub, hostPlotLocal);
    }

    @Nullable
    public static ServerSubLevel resolveHostSub(Level level, UUID hostSubLevelId) {
        // The result is null on a client level, when there is no server container, for an unknown
        // id, or for a removed sub-level.
        if (!(level instanceof ServerLevel server)) return null;
        var raw = SubLevelContainer.getContainer(server);
        if (!(raw instanceof ServerSubLevelContainer container)) return null;
        SubLevel sub = container.getSubLevel(hostSubLevelId);
        if (!(sub instanceof ServerSubLevel ssl) || ssl.isRemoved()) return null;
        return ssl;
    }
}
