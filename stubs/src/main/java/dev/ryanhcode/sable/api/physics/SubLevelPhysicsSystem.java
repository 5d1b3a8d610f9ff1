// Stand-in for Sable's physics system (dev.ryanhcode.sable.api.physics): no simulation; the pipeline records what it is told.
package dev.ryanhcode.sable.api.physics;

public class SubLevelPhysicsSystem {
    private final PhysicsPipeline pipeline = new PhysicsPipeline();

    public PhysicsPipeline getPipeline() {
        return pipeline;
    }
}
