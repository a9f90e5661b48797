package com.example.emoteselect.client;

/** Quality level of the visual effects. */
public enum VisualQuality {
    MEDIUM;

    public VisualQuality next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
