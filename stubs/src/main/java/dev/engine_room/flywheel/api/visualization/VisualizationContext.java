// Stand-in for Flywheel's VisualizationContext (dev.engine_room.flywheel.api.visualization): what a visual is created with; nothing is drawn here.
package dev.engine_room.flywheel.api.visualization;

import dev.engine_room.flywheel.api.instance.InstancerProvider;

public interface VisualizationContext {
    InstancerProvider instancerProvider();
}
