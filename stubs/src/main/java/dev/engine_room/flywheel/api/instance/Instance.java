// Stand-in for Flywheel's Instance (dev.engine_room.flywheel.api.instance): one drawn instance of a model; nothing is drawn here.
package dev.engine_room.flywheel.api.instance;

public interface Instance {
    void delete();
}
