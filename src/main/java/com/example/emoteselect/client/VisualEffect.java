package com.example.emoteselect.client;

import java.util.Locale;

// The id is the key saved in the preferences.
public enum VisualEffect {
    ;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
