// Stand-in for Minecraft's Style (net.minecraft.network.chat): colour and format flags of a text component.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

/**
 * Carries only colour and five format flags, while the game's Style also holds click and hover
 * events, insertion and font, none of which this stub can store or compare.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
            Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public Style withColor(TextColor c) {
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(ChatFormatting f) {
        return withColor(f == null ? null : TextColor.fromLegacyFormat(f));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(Boolean b) {
        return new Style(color, b, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(Boolean b) {
        return new Style(color, bold, b, underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(Boolean b) {
        return new Style(color, bold, italic, b, strikethrough, obfuscated);
    }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        // Prints only colour, bold and italic, so two unequal styles can print alike.
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + "}";
    }
}
