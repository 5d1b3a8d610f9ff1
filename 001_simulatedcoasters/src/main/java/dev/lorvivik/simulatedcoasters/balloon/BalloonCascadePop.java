package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/** Follow-up of a pop: which host the balloon hung from, and what else goes with it. */
public final class BalloonCascadePop {
    private BalloonCascadePop() {
    }

    /** Read from the balloon's block entity, so it must be called before the balloon is removed. */
    @Nullable
    public static UUID hostSubLevelIdOf(ServerLevel level, ServerSubLevel balloonSub) {
        return balloonSub.getPlot().getEmbeddedLevelAccessor()
                .getBlockEntity(BalloonHostKey.BALLOON_BLOCK_CELL) instanceof BalloonBlockEntity be
                ? be.hostSubLevelId() : null;
    }

    /** No chain reaction yet: a pop removes only the balloon that was hit. */
    public static void onBalloonPopped(ServerLevel level, @Nullable UUID hostSubLevelId, Vector3d poppedWorldPos,
                                       UUID balloonSubLevelId) {
    }
}
