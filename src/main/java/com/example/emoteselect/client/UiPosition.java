package com.example.emoteselect.client;

import java.util.Locale;

/** Screen corner a HUD widget is anchored to. */
public enum UiPosition {
    LEFT_TOP,
    RIGHT_TOP,
    LEFT_BOTTOM,
    RIGHT_BOTTOM;

    public String label() {
        return ClientTranslations.get("position." + name().toLowerCase(Locale.ROOT));
    }

    public UiPosition next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
