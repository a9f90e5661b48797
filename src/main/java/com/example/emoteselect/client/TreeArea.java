/*
 * Describes a named rectangle on the X/Z plane and the title, colours, style, animation and sound
 * used on entering it, or on leaving it if exitEnabled. The record cannot be changed; edits go
 * through Draft, whose fields area() copies into a new record. Style and Animation each cycle
 * through their constants and parse stored names back, falling back to a default.
 */
package com.example.emoteselect.client;

import java.util.Locale;
import java.util.Objects;

// A 2D area of the current world scope; maxX/maxZ are exclusive block bounds.
public record TreeArea(String id, String scope, String dimension, String name,
                       int minX, int maxX, int minZ, int maxZ,
                       String enterTitle, String enterSubtitle, int enterTitleColor, int enterSubtitleColor,
                       Style style, Animation animation, String soundId, boolean exitEnabled,
                       String exitTitle, String exitSubtitle, int exitTitleColor, int exitSubtitleColor) {

    /**
     * Half-open on both axes: with minX 0 and maxX 10, x 9.99 is inside and x 10 is not.
     */
    public boolean contains(double x, double z) {
        return x >= minX && x < maxX && z >= minZ && z < maxZ;
    }

    public boolean overlaps(TreeArea other) {
        // Strict comparisons keep areas that only share an edge apart: 0..10 and 10..20 on X fail
        // 10 < 10, so they do not overlap.
        return minX < other.maxX && other.minX < maxX && minZ < other.maxZ && other.minZ < maxZ;
    }

    public enum Style {
        TREE,
        PLAIN;

        public String label() {
            // The translation key is built from the lowercase name, e.g. areas.style.plain.
            return ClientTranslations.get("areas.style." + name().toLowerCase(Locale.ROOT));
        }

        public Style next() {
            return values()[(ordinal() + 1) % values().length];
        }

        /**
         * Matches names ignoring case and returns TREE for an unknown or null name, so the result
         * is never null.
         */
        public static Style byName(String name) {
            for (Style style : values()) {
                if (style.name().equalsIgnoreCase(name)) return style;
            }
            return TREE;
        }
    }

    public enum Animation {
        FADE,
        NONE;

        public String label() {
            return ClientTranslations.get("areas.animation." + name().toLowerCase(Locale.ROOT));
        }

        public Animation next() {
            return values()[(ordinal() + 1) % values().length];
        }

        /**
         * Same lookup as Style.byName, with FADE as the fallback.
         */
        public static Animation byName(String name) {
            for (Animation animation : values()) {
                if (animation.name().equalsIgnoreCase(name)) return animation;
            }
            return FADE;
        }
    }

    // The editable copy the editor and the corner selection work on.
    public static final class Draft {
        /**
         * Fields are package-private and set directly by code in this package.
         */
        String id;
        String scope;
        String dimension;
        String name;
        int minX;
        int maxX;
        int minZ;
        int maxZ;
        String enterTitle;
        String enterSubtitle;
        int enterTitleColor;
        int enterSubtitleColor;
        Style style;
        Animation animation;
        String soundId;
        boolean exitEnabled;
        String exitTitle;
        String exitSubtitle;
        int exitTitleColor;
        int exitSubtitleColor;

        public Draft(String id, String scope, String dimension, String name,
                     int minX, int maxX, int minZ, int maxZ,
                     String enterTitle, String enterSubtitle, int enterTitleColor, int enterSubtitleColor,
                     Style style, Animation animation, String soundId, boolean exitEnabled,
                     String exitTitle, String exitSubtitle, int exitTitleColor, int exitSubtitleColor) {
            this.id = id;
            this.scope = scope;
            this.dimension = dimension;
            // Null text fields become empty strings, so name, titles, subtitles and soundId are
            // never null in a draft; id, scope, dimension, style and animation are kept as given,
            // null included.
            this.name = Objects.requireNonNullElse(name, "");
            this.minX = minX;
            this.maxX = maxX;
            this.minZ = minZ;
            this.maxZ = maxZ;
            this.enterTitle = Objects.requireNonNullElse(enterTitle, "");
            this.enterSubtitle = Objects.requireNonNullElse(enterSubtitle, "");
            this.enterTitleColor = enterTitleColor;
            this.enterSubtitleColor = enterSubtitleColor;
            this.style = style;
            this.animation = animation;
            this.soundId = Objects.requireNonNullElse(soundId, "");
            this.exitEnabled = exitEnabled;
            this.exitTitle = Objects.requireNonNullElse(exitTitle, "");
            this.exitSubtitle = Objects.requireNonNullElse(exitSubtitle, "");
            this.exitTitleColor = exitTitleColor;
            this.exitSubtitleColor = exitSubtitleColor;
        }

        /**
         * Snapshots the current field values into a new record; later changes to the draft leave
         * it as it was.
         */
        public TreeArea area() {
            return new TreeArea(id, scope, dimension, name, minX, maxX, minZ, maxZ,
                    enterTitle, enterSubtitle, enterTitleColor, enterSubtitleColor,
                    style, animation, soundId, exitEnabled, exitTitle, exitSubtitle, exitTitleColor, exitSubtitleColor);
        }
    }
}
