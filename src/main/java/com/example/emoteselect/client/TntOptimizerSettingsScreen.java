package com.example.emoteselect.client;

import com.example.emoteselect.client.EmoteSelectPreferences.TntOptimizerMode;

public final class TntOptimizerSettingsScreen extends FeatureSettingsScreen {
    public TntOptimizerSettingsScreen() {
        super(UiWidget.TNT_OPTIMIZER.label(), UiSettingsScreen::new);
        // The mode setter keeps the TNT_OPTIMIZER widget flag in step, so the pill switches the mode, not the flag.
        pill(() -> EmoteSelectPreferences.tntOptimizerMode() != TntOptimizerMode.OFF,
                () -> EmoteSelectPreferences.setTntOptimizerMode(EmoteSelectPreferences.tntOptimizerMode() == TntOptimizerMode.OFF
                        ? TntOptimizerMode.BALANCED : TntOptimizerMode.OFF));
        option("common.mode", () -> EmoteSelectPreferences.tntOptimizerMode().label(), EmoteSelectPreferences::cycleTntOptimizerMode);
        toggle("tnt_optimizer.debug", EmoteSelectPreferences::tntOptimizerDebug, EmoteSelectPreferences::toggleTntOptimizerDebug);
    }
}
