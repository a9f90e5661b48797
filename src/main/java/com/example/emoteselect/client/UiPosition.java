package com.example.emoteselect.client;

import java.util.Locale;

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
