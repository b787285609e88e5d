// Stand-in for Minecraft's net.minecraft.locale.Language: the en_us table from the classpath's language files.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lazily merges every en_us.json found on the classpath for three namespaces into one table, later
 * files winning on shared keys; Minecraft's default language instead eagerly loads only the
 * vanilla file.
 */
public final class Language {
    private static final Logger LOGGER = LoggerFactory.getLogger(Language.class);
    private static final List<String> NAMESPACES = List.of("minecraft", "recruits", "commandgrouping");
    // Numeric conversions such as %d or %1$.2f are shown as strings, as Minecraft does.
    private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Language load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ClassLoader.getSystemClassLoader();
        Map<String, String> entries = new HashMap<>();
        for (String namespace : NAMESPACES) {
            String name = "assets/" + namespace + "/lang/en_us.json";
            try {
                Enumeration<URL> urls = loader.getResources(name);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                            entries.put(entry.getKey(), UNSUPPORTED_FORMAT.matcher(entry.getValue().getAsString()).replaceAll("%$1s"));
                    } catch (IOException | JsonParseException | IllegalStateException | UnsupportedOperationException e) {
                        LOGGER.warn("Skipping language file {}", url, e);
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Could not list language files {}", name, e);
            }
        }
        return new Language(entries);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    /**
     * Styles are dropped here and only the plain string is kept, unlike Minecraft, whose visual
     * order keeps each part's style.
     */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return FormattedCharSequence.of(text.getString());
    }
}
