// Stand-in for Sable's physics pipeline (dev.ryanhcode.sable.api.physics): a sink keeping the teleports and stat changes it was given.
package dev.ryanhcode.sable.api.physics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Records each teleport, with JOML copies of position and orientation, and each stats change in
 * public lists.
 */
public class PhysicsPipeline {
    public final List<Teleport> teleports = new ArrayList<>();
    public final List<UUID> statsChanged = new ArrayList<>();

    public void teleport(ServerSubLevel body, Vector3dc position, Quaterniondc orientation) {
        teleports.add(new Teleport(body.getUniqueId(), new Vector3d(position), new Quaterniond(orientation)));
    }

    public void onStatsChanged(ServerSubLevel body) {
        statsChanged.add(body.getUniqueId());
    }

    public record Teleport(UUID subLevel, Vector3d position, Quaterniond orientation) {
    }
}
