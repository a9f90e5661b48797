/*
 * Keeps an immutable key-to-text map. get returns the text, formatted when arguments are given,
 * and getOrDefault returns a fallback chosen by the caller. A missing file, an unreadable stream
 * or malformed JSON all produce an empty map, and every lookup then falls back.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

// UI texts of the mod, read once from the German language file on the classpath.
public final class ClientTranslations {
    private static final String FILE = "/assets/emoteselect/lang/de_de.json";
    private static final Map<String, String> TEXTS = load();

    private ClientTranslations() {
    }

    // The key itself when the file lacks it.
    public static String get(String key, Object... args) {
        String text = TEXTS.getOrDefault(key, key);
        if (args.length == 0) {
            return text;
        }
        try {
            // Locale.ROOT makes "%.1f" always use a dot as the decimal separator. A text whose
            // placeholders do not match the arguments is returned unformatted rather than
            // throwing.
            return String.format(Locale.ROOT, text, args);
        } catch (IllegalFormatException ignored) {
            return text;
        }
    }

    public static String getOrDefault(String key, String fallback) {
        return TEXTS.getOrDefault(key, fallback);
    }

    private static Map<String, String> load() {
        try (InputStream in = ClientTranslations.class.getResourceAsStream(FILE)) {
            if (in == null) {
                return Map.of();
            }
            Map<String, String> texts = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType());
            // Gson returns null for empty input, and Map.copyOf makes the stored map immutable.
            return texts == null ? Map.of() : Map.copyOf(texts);
        } catch (IOException | JsonParseException ignored) {
            return Map.of();
        }
    }
}
