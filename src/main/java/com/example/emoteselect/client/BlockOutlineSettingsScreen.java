/*
 * Builds the block-outline settings page: a colour picker, a rainbow toggle, a width slider from
 * 1.0 to 8.0 and a reset button. Each control is bound to the matching EmoteSelectPreferences
 * accessor that BlockOutlineRenderer reads.
 */
package com.example.emoteselect.client;

public final class BlockOutlineSettingsScreen extends FeatureSettingsScreen {
    public BlockOutlineSettingsScreen() {
        super(UiWidget.BLOCK_OUTLINE.label(), UiSettingsScreen::new);
        widgetPill(UiWidget.BLOCK_OUTLINE);
        color(EmoteSelectPreferences::blockOutlineColor, EmoteSelectPreferences::setBlockOutlineColor);
        toggle("common.rainbow", EmoteSelectPreferences::blockOutlineRainbow, EmoteSelectPreferences::toggleBlockOutlineRainbow);
        slider("block_outline.width", 1.0F, 8.0F, "%.1f", EmoteSelectPreferences::blockOutlineWidth, EmoteSelectPreferences::setBlockOutlineWidth);
        resetButton(EmoteSelectPreferences::resetBlockOutline);
    }
}
