// Stand-in for Flywheel's TransformedInstance (dev.engine_room.flywheel.lib.instance): one model instance placed by a pose matrix; nothing is drawn.
package dev.engine_room.flywheel.lib.instance;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.instance.Instance;

import org.joml.Matrix4f;

public class TransformedInstance implements Instance {
    public final Matrix4f pose = new Matrix4f();

    public TransformedInstance setTransform(PoseStack stack) {
        pose.set(stack.last().pose());
        return this;
    }

    public void setChanged() {
    }

    @Override
    public void delete() {
    }
}
