/*
 * Builds the hit colour page from base-screen helpers: a HIT_COLOR widget pill, a colour control
 * bound to hitColor and setHitColor, and an armour toggle.
 */
package com.example.emoteselect.client;

public final class HitColorSettingsScreen extends FeatureSettingsScreen {
    public HitColorSettingsScreen() {
        super(UiWidget.HIT_COLOR.label(), UiSettingsScreen::new);
        widgetPill(UiWidget.HIT_COLOR);
        color(EmoteSelectPreferences::hitColor, EmoteSelectPreferences::setHitColor);
        toggle("hit_color.armor", EmoteSelectPreferences::hitColorArmor, EmoteSelectPreferences::toggleHitColorArmor);
    }
}
