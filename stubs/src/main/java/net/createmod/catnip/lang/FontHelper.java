// Stand-in for Catnip's FontHelper (net.createmod.catnip.lang): the tooltip colour palettes.
package net.createmod.catnip.lang;

public final class FontHelper {
    private FontHelper() {
    }

    /** Primary and highlight text colours of a tooltip description (RGB). */
    public record Palette(int primary, int highlight) {
        public static final Palette STANDARD_CREATE = new Palette(0xC9974C, 0xF1DD79);
    }
}
