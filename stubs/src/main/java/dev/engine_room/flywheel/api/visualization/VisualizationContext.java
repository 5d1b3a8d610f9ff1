// Stand-in for Flywheel's VisualizationContext (dev.engine_room.flywheel.api.visualization): what a visual is created with; nothing is drawn here.
package dev.engine_room.flywheel.api.visualization;

public interface VisualizationContext {
}
