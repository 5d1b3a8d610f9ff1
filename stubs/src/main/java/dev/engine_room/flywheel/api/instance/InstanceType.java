// Stand-in for Flywheel's InstanceType (dev.engine_room.flywheel.api.instance): a kind of instance, which makes new ones.
package dev.engine_room.flywheel.api.instance;

public interface InstanceType<I extends Instance> {
    I create();
}
