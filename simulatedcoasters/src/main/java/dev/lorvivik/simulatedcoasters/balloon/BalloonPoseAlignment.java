/*
 * Positions a balloon sub-level with identity orientation so that its string tie point lands at
 * the host's spawn target, then pushes that pose into the physics pipeline.
 */
package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class BalloonPoseAlignment {
    private BalloonPoseAlignment() {
    }

    /** Orient and set the pose so the string tie sits at the desired world anchor. */
    public static void alignToNominal(ServerLevel level, ServerSubLevelContainer container,
                                      ServerSubLevel balloonSub, ServerSubLevel hostSub, BlockPos hostPlotCell) {
        // Mass data is refreshed before the centre of mass is read below.
        balloonSub.updateMergedMassData(0.35f);

        Vector3d desiredWorldTip = BalloonPlacement.desiredStringWorld(hostSub, hostPlotCell);
        if (desiredWorldTip == null) return;

        BlockPos balloonCell = BalloonHostKey.BALLOON_BLOCK_CELL;
        Vector3d tiePlot = BalloonPlacement.stringTiePlot(balloonSub, balloonCell);
        Quaterniond orientation = new Quaterniond(); // string must hang straight down

        BlockPos balloonLattice = BalloonPlacement.plotLatticeCell(balloonSub, balloonCell);
        Vector3dc com = balloonSub.getMassTracker().getCenterOfMass();
        // Without a centre of mass, the balloon cell's centre is used as the rotation point.
        Vector3d rotationPoint = com != null
                ? new Vector3d(com)
                : new Vector3d(balloonLattice.getX() + 0.5, balloonLattice.getY() + 0.5, balloonLattice.getZ() + 0.5);

        Vector3d offset = new Vector3d(tiePlot).sub(rotationPoint);
        orientation.transform(offset);

        // position = target − rotated(tie − rotationPoint). Example with the fallback point: the
        // offset is (0,−0.4375,0), so a target of (10,72.5,10) gives a position of
        // (10,72.9375,10).
        Vector3d logicalPos = new Vector3d(desiredWorldTip).sub(offset);
        Pose3d pose = balloonSub.logicalPose();
        pose.rotationPoint().set(rotationPoint);
        pose.orientation().set(orientation);
        pose.position().set(logicalPos);
        balloonSub.updateLastPose();

        // The physics body is teleported to the same position and orientation, then the pipeline
        // is notified that its stats changed.
        container.physicsSystem().getPipeline().teleport(balloonSub, logicalPos, orientation);
        container.physicsSystem().getPipeline().onStatsChanged(balloonSub);
    }
}
