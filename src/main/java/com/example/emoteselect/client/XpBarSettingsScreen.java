package com.example.emoteselect.client;

public final class XpBarSettingsScreen extends FeatureSettingsScreen {
    public XpBarSettingsScreen() {
        super(UiWidget.XP_BAR.label(), UiSettingsScreen::new);
        widgetPill(UiWidget.XP_BAR);
        color(EmoteSelectPreferences::xpBarColor, EmoteSelectPreferences::setXpBarColor);
        toggle("common.rainbow", EmoteSelectPreferences::xpBarRainbow, EmoteSelectPreferences::toggleXpBarRainbow);
        resetButton(EmoteSelectPreferences::resetXpBar);
    }
}
