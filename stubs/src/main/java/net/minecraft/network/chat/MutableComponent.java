// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat): literal or translated text.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

// Literal or translated text with a style and siblings; getString() resolves translation keys through Language.
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style s) {
        return setStyle(s);
    }

    public MutableComponent withStyle(ChatFormatting f) {
        return setStyle(style.applyFormat(f));
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : translate());
        for (Component c : siblings) {
            sb.append(c.getString());
        }
        return sb.toString();
    }

    // %s, %d and %n$s take the next (or the n-th) argument; %% is a percent sign; an unknown key stays the key.
    private String translate() {
        String pattern = Language.getInstance().getOrDefault(key);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                sb.append('%');
                continue;
            }
            // The game accepts only %s and %%, and on any other letter or an out-of-range index it
            // shows the looked-up pattern as is; here %d and other letters are filled too, and
            // only a token with no argument stays as written.
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                Object a = args[index];
                sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            } else {
                sb.append(m.group());
            }
        }
        sb.append(pattern.substring(last));
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(literal, c.literal) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
