// Stand-in for Catnip's Outline (net.createmod.catnip.outliner): one outline with its display parameters.
package net.createmod.catnip.outliner;

public abstract class Outline {
    protected final OutlineParams params = new OutlineParams();

    public OutlineParams getParams() {
        return params;
    }

    /** Display parameters; the setters return this for chaining, as the callers do. */
    public static class OutlineParams {
        public int color = 0xFFFFFF;
        public float lineWidth = 1 / 32f;
        public boolean disableLineNormals;

        public OutlineParams colored(int color) {
            this.color = color;
            return this;
        }

        public OutlineParams lineWidth(float width) {
            this.lineWidth = width;
            return this;
        }

        public OutlineParams disableLineNormals() {
            this.disableLineNormals = true;
            return this;
        }
    }
}
