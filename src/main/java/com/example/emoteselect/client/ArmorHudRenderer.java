/*
 * Draws the player's four armor pieces as a HUD widget, either as a strip of item slots with
 * durability bars or as stacked rows of icons with "remaining/max" text. render reads the widget's
 * enable flag, position and scale from EmoteSelectPreferences and hands off to renderAt. renderAt
 * applies the offset and scale, so the layout methods draw in unscaled local coordinates starting
 * at (0,0). width and height report the scaled bounding box for the same layout choices. Text
 * labels are held in static arrays and rebuilt only when an equipped item changes or once a second
 * has passed.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class ArmorHudRenderer {
    /**
     * Array order fixes draw order: index i is placed at i * SLOT_SIZE, so the head comes first
     * (top or left).
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };
    private static final long UPDATE_INTERVAL_MILLIS = 1000L;
    private static final int TEXT_WIDTH = 58;
    private static final int TEXT_HEIGHT = 78;
    private static final int SLOT_SIZE = 20;
    /**
     * Indexed in step with SLOTS. Signatures start empty, and an empty stack's signature is
     * "empty", so the first updateLabels call always sees a change and fills the labels.
     */
    private static final String[] LABEL_CACHE = {"--", "--", "--", "--"};
    private static final String[] SIGNATURE_CACHE = {"", "", "", ""};
    /**
     * Starts at zero, so the first label update also counts as expired.
     */
    private static long lastUpdateMillis;

    private ArmorHudRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.ARMOR.id()) || client.player == null) {
            return;
        }
        float scale = EmoteSelectPreferences.hudScale(UiWidget.ARMOR.id());
        // Passed to hudX/hudY as defaults for the widget's position.
        int fallbackX = 6;
        int fallbackY = 6;
        int x = EmoteSelectPreferences.hudX(UiWidget.ARMOR.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(UiWidget.ARMOR.id(), fallbackY);
        renderAt(graphics, client, x, y, scale);
    }

    public static void renderAt(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale) {
        if (client.player == null) {
            return;
        }
        // Translate comes before scale, so x and y stay in screen pixels while only the content is
        // scaled. Every push must be matched by the pop below.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        if (EmoteSelectPreferences.armorHudSlots()) {
            renderSlots(graphics, client);
        } else {
            renderTextRows(graphics, client);
        }
        graphics.pose().popMatrix();
    }

    public static int width(float scale) {
        // Horizontal slots are 4 * 20 = 80 wide, vertical slots are 20, and text rows are 58. At
        // scale 1.5, horizontal slots give round(120) = 120.
        int base = EmoteSelectPreferences.armorHudSlots() && !EmoteSelectPreferences.armorHudVertical()
                ? SLOTS.length * SLOT_SIZE
                : EmoteSelectPreferences.armorHudSlots() ? SLOT_SIZE : TEXT_WIDTH;
        return Math.round(base * scale);
    }

    public static int height(float scale) {
        // Text height 78 is four 20-pixel rows minus the 2-pixel gap under the last row (3 * 20 +
        // 18).
        int base = EmoteSelectPreferences.armorHudSlots() && !EmoteSelectPreferences.armorHudVertical()
                ? SLOT_SIZE
                : EmoteSelectPreferences.armorHudSlots() ? SLOTS.length * SLOT_SIZE : TEXT_HEIGHT;
        return Math.round(base * scale);
    }

    private static void renderTextRows(GuiGraphicsExtractor graphics, Minecraft client) {
        updateLabels(client);
        for (int i = 0; i < SLOTS.length; i++) {
            ItemStack stack = client.player.getItemBySlot(SLOTS[i]);
            int slotY = i * SLOT_SIZE;
            // Each row is 18 pixels tall inside a 20-pixel pitch, which leaves a 2-pixel gap
            // between rows.
            graphics.fill(0, slotY, TEXT_WIDTH, slotY + SLOT_SIZE - 2,
                    EmoteSelectPreferences.hudTransparent(UiWidget.ARMOR.id()) ? 0x66000000 : 0xDD05070D);
            graphics.outline(0, slotY, TEXT_WIDTH, SLOT_SIZE - 2, 0xFF4B5875);
            graphics.item(stack, 1, slotY + 1);
            // The text starts at x 21, just right of the 16-pixel item icon drawn at x 1.
            graphics.text(client.font, LABEL_CACHE[i], 21, slotY + 5, EmoteSelectPreferences.hudColor(UiWidget.ARMOR.id()));
        }
    }

    private static void renderSlots(GuiGraphicsExtractor graphics, Minecraft client) {
        boolean vertical = EmoteSelectPreferences.armorHudVertical();
        for (int i = 0; i < SLOTS.length; i++) {
            ItemStack stack = client.player.getItemBySlot(SLOTS[i]);
            int slotX = vertical ? 0 : i * SLOT_SIZE;
            int slotY = vertical ? i * SLOT_SIZE : 0;
            // A darker square shifted by 2 pixels down and right acts as a drop shadow behind the
            // 18-pixel slot face.
            graphics.fill(slotX + 2, slotY + 2, slotX + SLOT_SIZE, slotY + SLOT_SIZE, 0x66000000);
            graphics.fill(slotX, slotY, slotX + SLOT_SIZE - 2, slotY + SLOT_SIZE - 2,
                    EmoteSelectPreferences.hudTransparent(UiWidget.ARMOR.id()) ? 0xAA0B0F18 : 0xEE151B29);
            graphics.outline(slotX, slotY, SLOT_SIZE - 2, SLOT_SIZE - 2, 0xFF4B5875);
            graphics.item(stack, slotX + 1, slotY + 1);
            // The bar sits 15 pixels down the slot and 3 in, so the 13-pixel bar lies inside the
            // slot face.
            renderDurabilityBar(graphics, stack, slotX + 3, slotY + SLOT_SIZE - 5);
        }
    }

    private static void renderDurabilityBar(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || !stack.isDamageableItem()) {
            return;
        }
        int width = 13;
        // Clamped to at least 1 so the ratio below never divides by zero.
        int max = Math.max(1, stack.getMaxDamage());
        // Example: max 240, damage 60 gives ratio 0.75. That yields filled round(9.75) = 10, red
        // round(63.75) = 64 and green round(191.25) = 191, an orange-green bar.
        float ratio = Math.max(0.0F, Math.min(1.0F, (float) (max - stack.getDamageValue()) / (float) max));
        // At least one pixel stays lit, so a nearly broken item still shows a sliver.
        int filled = Math.max(1, Math.round(width * ratio));
        int red = Math.round((1.0F - ratio) * 255.0F);
        int green = Math.round(ratio * 255.0F);
        int color = 0xFF000000 | (red << 16) | (green << 8);
        graphics.fill(x, y, x + width, y + 2, 0xFF000000);
        graphics.fill(x, y, x + filled, y + 1, color);
    }

    private static void updateLabels(Minecraft client) {
        long now = System.currentTimeMillis();
        boolean expired = now - lastUpdateMillis >= UPDATE_INTERVAL_MILLIS;
        boolean changed = false;
        // Signatures are refreshed every frame, so swapping or damaging armor rebuilds the labels
        // at once rather than waiting for the interval.
        for (int i = 0; i < SLOTS.length; i++) {
            String signature = signature(client.player.getItemBySlot(SLOTS[i]));
            if (!signature.equals(SIGNATURE_CACHE[i])) {
                SIGNATURE_CACHE[i] = signature;
                changed = true;
            }
        }
        if (!expired && !changed) {
            return;
        }
        for (int i = 0; i < SLOTS.length; i++) {
            ItemStack stack = client.player.getItemBySlot(SLOTS[i]);
            // Empty slots show "--"; non-damageable items show "-" from durability.
            LABEL_CACHE[i] = stack.isEmpty() ? "--" : durability(stack);
        }
        lastUpdateMillis = now;
    }

    private static String signature(ItemStack stack) {
        if (stack.isEmpty()) {
            return "empty";
        }
        // Combines item, damage, max damage and count, so a change to any of these counts as a
        // change.
        return stack.getItem() + "|" + stack.getDamageValue() + "|" + stack.getMaxDamage() + "|" + stack.getCount();
    }

    private static String durability(ItemStack stack) {
        if (!stack.isDamageableItem()) {
            return "-";
        }
        return (stack.getMaxDamage() - stack.getDamageValue()) + "/" + stack.getMaxDamage();
    }
}
