// Stand-in for Catnip's Color (net.createmod.catnip.theme): the colour mixing the project calls.
package net.createmod.catnip.theme;

public class Color {
    private Color() {
    }

    /** Mixes two RGB colours channel by channel: w = 0 gives c1, w = 1 gives c2. */
    public static int mixColors(int c1, int c2, float w) {
        int a = mix(c1 >>> 24, c2 >>> 24, w);
        int r = mix((c1 >> 16) & 0xFF, (c2 >> 16) & 0xFF, w);
        int g = mix((c1 >> 8) & 0xFF, (c2 >> 8) & 0xFF, w);
        int b = mix(c1 & 0xFF, c2 & 0xFF, w);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int mix(int x, int y, float w) {
        return (int) (x + (y - x) * w);
    }
}
