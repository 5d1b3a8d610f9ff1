package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/** Follow-up of a pop: which host the balloon hung from, and what else goes with it. */
public final class BalloonCascadePop {
    /** Centre distance within which a pop reaches another balloon: 1 for face neighbours, about 1.41 diagonally. */
    private static final double CASCADE_REACH_BLOCKS = 1.5;

    private BalloonCascadePop() {
    }

    /** Read from the balloon's block entity, so it must be called before the balloon is removed. */
    @Nullable
    public static UUID hostSubLevelIdOf(ServerLevel level, ServerSubLevel balloonSub) {
        return balloonSub.getPlot().getEmbeddedLevelAccessor()
                .getBlockEntity(BalloonHostKey.BALLOON_BLOCK_CELL) instanceof BalloonBlockEntity be
                ? be.hostSubLevelId() : null;
    }

    /** Pops the balloons of the same host that touch the popped one; each of those pops its own in turn. */
    public static void onBalloonPopped(ServerLevel level, @Nullable UUID hostSubLevelId, Vector3d poppedWorldPos,
                                       UUID balloonSubLevelId) {
        if (hostSubLevelId == null) return;
        for (var entry : BalloonHostIndex.get(level).entries()) {
            if (!entry.getKey().hostSubLevelId().equals(hostSubLevelId)) continue;
            ServerSubLevel other = BalloonResolve.findBalloonById(level, entry.getValue());
            if (other != null && other.logicalPose().position().distance(poppedWorldPos) <= CASCADE_REACH_BLOCKS) {
                BalloonRemoval.pop(level, other);
            }
        }
    }
}
