/*
 * Builds a settings page with one slider for each armour slot (head, chest, legs and feet). Each
 * slider runs from 0.00 to 1.00, uses a key such as "armor_visibility.head" and is bound to that
 * slot's value in EmoteSelectPreferences.
 */
package com.example.emoteselect.client;

import java.util.Locale;

import net.minecraft.world.entity.EquipmentSlot;

public final class ArmorVisibilityScreen extends FeatureSettingsScreen {
    public ArmorVisibilityScreen() {
        super(UiWidget.ARMOR_VISIBILITY.label(), UiSettingsScreen::new);
        widgetPill(UiWidget.ARMOR_VISIBILITY);
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            slider("armor_visibility." + slot.name().toLowerCase(Locale.ROOT), 0.0F, 1.0F, "%.2f",
                    () -> EmoteSelectPreferences.armorVisibility(slot), value -> EmoteSelectPreferences.setArmorVisibility(slot, value));
        }
    }
}
