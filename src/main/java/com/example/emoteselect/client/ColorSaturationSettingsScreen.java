/*
 * Builds a page of four sliders, each showing two decimals: hue from -1 to 1, saturation and
 * contrast from 0 to 2, and brightness from 0.02 to 2. A reset button follows. Each control is
 * bound to its getter and setter in EmoteSelectPreferences.
 */
package com.example.emoteselect.client;

public final class ColorSaturationSettingsScreen extends FeatureSettingsScreen {
    public ColorSaturationSettingsScreen() {
        super(UiWidget.COLOR_SATURATION.label(), UiSettingsScreen::new);
        widgetPill(UiWidget.COLOR_SATURATION);
        slider("color_saturation.hue", -1.0F, 1.0F, "%.2f",
                EmoteSelectPreferences::colorSaturationHue, EmoteSelectPreferences::setColorSaturationHue);
        slider("color_saturation.saturation", 0.0F, 2.0F, "%.2f",
                EmoteSelectPreferences::colorSaturationSaturation, EmoteSelectPreferences::setColorSaturationSaturation);
        slider("color_saturation.brightness", 0.02F, 2.0F, "%.2f",
                EmoteSelectPreferences::colorSaturationBrightness, EmoteSelectPreferences::setColorSaturationBrightness);
        slider("color_saturation.contrast", 0.0F, 2.0F, "%.2f",
                EmoteSelectPreferences::colorSaturationContrast, EmoteSelectPreferences::setColorSaturationContrast);
        resetButton(EmoteSelectPreferences::resetColorSaturation);
    }
}
