// Stand-in for Flywheel's Model (dev.engine_room.flywheel.api.model): the mesh instances are drawn with; no mesh here.
package dev.engine_room.flywheel.api.model;

public interface Model {
}
