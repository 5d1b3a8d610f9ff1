// Stand-in for Flywheel's InstanceTypes (dev.engine_room.flywheel.lib.instance): the built-in instance types this project uses.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.InstanceType;

public final class InstanceTypes {
    public static final InstanceType<TransformedInstance> TRANSFORMED = TransformedInstance::new;

    private InstanceTypes() {
    }
}
