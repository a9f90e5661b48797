package com.example.emoteselect.client;

// Bold is drawn twice, 1 px apart.
public enum MenuFont {
    NORMAL,
    SHADOW,
    BOLD;

    public MenuFont next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
