package com.example.emoteselect.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;

public final class VisualEffectsScreen extends FeatureSettingsScreen {
    public VisualEffectsScreen() {
        super(ClientTranslations.get("hub.visual_graphics"), EmoteSelectHubScreen::new);
        pill(EmoteSelectPreferences::visualsEnabled, EmoteSelectPreferences::toggleVisualsEnabled);
        option("visual.quality", () -> ClientTranslations.get("visual.quality." + EmoteSelectPreferences.visualQuality().name().toLowerCase(Locale.ROOT)),
                EmoteSelectPreferences::cycleVisualQuality);
        for (VisualEffect effect : VisualEffect.values()) {
            toggle("visual.effect." + effect.id(), () -> EmoteSelectPreferences.isVisualEffectSelected(effect),
                    () -> EmoteSelectPreferences.toggleVisualEffect(effect));
        }
        // These widgets are left out of the Mods list; this page is where they are switched.
        for (UiWidget widget : new UiWidget[] {UiWidget.NO_FOG, UiWidget.VISUAL_TOOL_DURABILITY, UiWidget.RECOVERED_RESOURCEPACK, UiWidget.KUPFERTOOL_OXIDIERUNG}) {
            option(widget::label, () -> onOff(EmoteSelectPreferences.isUiWidgetEnabled(widget.id())), () -> {
                EmoteSelectPreferences.toggleUiWidget(widget.id());
                if (widget != UiWidget.NO_FOG) {
                    VisualToolDurabilityPack.sync(Minecraft.getInstance());
                }
            });
        }
    }
}
