// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: literal or translatable text with appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;

/**
 * Carries no Style, unlike Minecraft's MutableComponent, so equals and hashCode here compare only
 * the contents and siblings, while Minecraft also compares the style.
 */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static final Object[] NO_ARGS = new Object[0];

    // Exactly one of text (literal contents) and key (translatable contents) is set.
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings;

    private MutableComponent(String text, String key, Object[] args, List<Component> siblings) {
        this.text = text;
        this.key = key;
        this.args = args;
        this.siblings = siblings;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null, NO_ARGS, new ArrayList<>());
    }

    static MutableComponent ofTranslatable(String key, Object... args) {
        return new MutableComponent(null, Objects.requireNonNull(key), args == null ? NO_ARGS : args, new ArrayList<>());
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, key, args, new ArrayList<>(siblings));
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text != null ? text : translate());
        for (Component sibling : siblings) builder.append(sibling.getString());
        return builder.toString();
    }

    // Fills %s and %n$s from the arguments and turns %% into %; a malformed format is shown as it is.
    private String translate() {
        String format = Language.getInstance().getOrDefault(key);
        StringBuilder builder = new StringBuilder();
        Matcher matcher = FORMAT.matcher(format);
        int next = 0;
        int end = 0;
        while (matcher.find()) {
            builder.append(format, end, matcher.start());
            end = matcher.end();
            String conversion = matcher.group(2);
            if (conversion.equals("%") && matcher.group(1) == null) {
                builder.append('%');
                continue;
            }
            if (!conversion.equals("s")) return format;
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return format;
            Object arg = args[index];
            builder.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
        }
        return builder.append(format, end, format.length()).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(text, other.text) && Objects.equals(key, other.key)
                && Arrays.equals(args, other.args) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), siblings);
    }

    @Override
    public String toString() {
        String contents = text == null ? "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"
                : text.isEmpty() ? "empty" : "literal{" + text + "}";
        return siblings.isEmpty() ? contents : contents + "[siblings=" + siblings + "]";
    }
}
