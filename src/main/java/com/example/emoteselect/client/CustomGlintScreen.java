package com.example.emoteselect.client;

public final class CustomGlintScreen extends FeatureSettingsScreen {
    public CustomGlintScreen() {
        super(UiWidget.CUSTOM_GLINT.label(), UiSettingsScreen::new);
        widgetPill(UiWidget.CUSTOM_GLINT);
        // setGlintColor stores the value as given and reads 0 as "default", so the alpha is added here.
        color(EmoteSelectPreferences::glintColor, color -> EmoteSelectPreferences.setGlintColor(color | 0xFF000000));
        slider("glint.speed", 0.25F, 4.0F, "%.2fx", EmoteSelectPreferences::glintSpeed, EmoteSelectPreferences::setGlintSpeed);
    }
}
