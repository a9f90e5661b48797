package com.example.emoteselect.client;

/**
 * Applies the "chat_heads" flag (on by default). Nothing in the mod draws chat heads yet, so applying it means
 * remembering the state and reporting a change; the check runs every tick and is cheap.
 */
public final class ChatHeadsIntegration {
    private static Boolean applied;

    private ChatHeadsIntegration() {
    }

    public static void sync() {
        boolean enabled = EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.CHAT_HEADS.id());
        if (applied != null && applied == enabled) {
            return;
        }
        applied = enabled;
        System.out.println("[TreeClient] Chat heads " + (enabled ? "enabled" : "disabled"));
    }
}
