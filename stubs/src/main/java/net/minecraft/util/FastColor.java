// Stand-in for Minecraft's FastColor (net.minecraft.util): packed int colour helpers.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    // Stand-in for FastColor.ARGB32: 0xAARRGGBB.
    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int alpha(int c) {
            return c >>> 24;
        }

        public static int red(int c) {
            return c >> 16 & 0xFF;
        }

        public static int green(int c) {
            return c >> 8 & 0xFF;
        }

        public static int blue(int c) {
            return c & 0xFF;
        }

        public static int color(int a, int r, int g, int b) {
            // Components are cut to eight bits here; Minecraft shifts them unmasked, letting
            // out-of-range values spill into other channels.
            return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
        }

        public static int color(int r, int g, int b) {
            return color(255, r, g, b);
        }

        public static int color(int alpha, int rgb) {
            return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
        }

        public static int multiply(int a, int b) {
            return color(alpha(a) * alpha(b) / 255, red(a) * red(b) / 255, green(a) * green(b) / 255,
                    blue(a) * blue(b) / 255);
        }
    }
}
