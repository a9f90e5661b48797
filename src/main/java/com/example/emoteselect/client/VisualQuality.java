package com.example.emoteselect.client;

public enum VisualQuality {
    MEDIUM;

    public VisualQuality next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
