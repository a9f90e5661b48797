package com.example.emoteselect.client;

import java.util.Locale;

/** A visual effect that can be switched on; its id is the key saved in the preferences. */
public enum VisualEffect {
    ;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
