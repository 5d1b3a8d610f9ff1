// Stand-in for Minecraft's TextColor (net.minecraft.network.chat): an RGB text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    public static TextColor fromLegacyFormat(ChatFormatting f) {
        return f.isColor() ? new TextColor(f.getColor()) : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor c && c.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        // Always #RRGGBB; the game prints a legacy colour by its name.
        return String.format("#%06X", value);
    }
}
