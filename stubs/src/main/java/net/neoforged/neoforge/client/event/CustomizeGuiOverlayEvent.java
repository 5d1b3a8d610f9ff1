// Stand-in for NeoForge's CustomizeGuiOverlayEvent (net.neoforged.neoforge.client.event): the F3 text lines.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;

import net.neoforged.bus.api.Event;

public abstract class CustomizeGuiOverlayEvent extends Event {
    protected CustomizeGuiOverlayEvent() {
    }

    public static class DebugText extends CustomizeGuiOverlayEvent {
        private final ArrayList<String> left;

        /**
         * Only the left lines are kept; NeoForge's DebugText also has getRight for the right
         * column.
         */
        public DebugText(ArrayList<String> left) {
            this.left = left;
        }

        public ArrayList<String> getLeft() {
            return left;
        }
    }
}
