/*
 * Shows floating red numbers for health lost by living entities. tick compares each rendered
 * living entity's health with its value from the previous tick. When health drops, tick adds a
 * DamageNumber at the top of the entity's hitbox. submit draws every pending number as
 * camera-facing text that rises as the number ages. Both methods share the HEALTH snapshot and the
 * NUMBERS list, and both do nothing when the DAMAGE_NUMBERS widget is disabled; in that case tick
 * also clears both collections.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DamageNumberRenderer {
    private static final int LIFETIME_TICKS = 20;
    private static final int COLOR = 0xFFFF5555;
    /**
     * The packed maximum light value, so the text is drawn at full brightness whatever the local
     * light.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    private static final Map<Integer, Float> HEALTH = new HashMap<>();
    private static final List<DamageNumber> NUMBERS = new ArrayList<>();

    private DamageNumberRenderer() {
    }

    public static void tick(Minecraft client) {
        if (client.player == null || client.level == null
                || !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.DAMAGE_NUMBERS.id())) {
            HEALTH.clear();
            NUMBERS.clear();
            return;
        }
        // Ages existing numbers before new ones are added. A number created this tick starts at
        // age 0 and is removed on the 20th tick after it was added.
        NUMBERS.removeIf(DamageNumber::age);
        // Rebuilt each tick from the entities currently rendered. An entity that leaves drops out
        // of HEALTH, and when it comes back it shows no number on its first tick.
        Map<Integer, Float> seen = new HashMap<>();
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity instanceof LivingEntity living) {
                Float previousHealth = HEALTH.get(living.getId());
                float health = living.getHealth();
                seen.put(living.getId(), health);
                // Only drops in health produce a number; healing and the first sighting of an
                // entity produce nothing. For example, health going from 20.0 to 14.5 shows "5.5".
                if (previousHealth != null && health < previousHealth) {
                    NUMBERS.add(new DamageNumber(living.getX(), living.getY() + living.getBbHeight(), living.getZ(),
                            String.format(Locale.ROOT, "%.1f", previousHealth - health)));
                }
            }
        }
        HEALTH.clear();
        HEALTH.putAll(seen);
    }

    public static void submit(PoseStack poseStack, LevelRenderState levelRenderState, SubmitNodeCollector collector) {
        Minecraft client = Minecraft.getInstance();
        if (NUMBERS.isEmpty()
                || client.player == null
                || client.level == null
                || client.gui.screen() != null
                || levelRenderState.cameraRenderState == null
                || !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.DAMAGE_NUMBERS.id())) {
            return;
        }
        try {
            CameraRenderState camera = levelRenderState.cameraRenderState;
            for (DamageNumber number : NUMBERS) {
                poseStack.pushPose();
                // Places the number 0.25 above the hitbox top, rising 0.03 blocks per tick of age;
                // at age 10 it is 0.3 higher.
                poseStack.translate(number.x - camera.pos.x(), number.y + 0.25 + number.ageTicks * 0.03 - camera.pos.y(),
                        number.z - camera.pos.z());
                poseStack.mulPose(camera.orientation);
                // Scales text pixels to 1/40 of a block. The negative y scale flips the glyphs
                // upright in world space.
                poseStack.scale(0.025F, -0.025F, 0.025F);
                FormattedCharSequence text = FormattedCharSequence.forward(number.text, Style.EMPTY.withColor(COLOR & 0x00FFFFFF));
                // Shifts the text left by half its width so that it is centred.
                collector.submitText(poseStack, -client.font.width(number.text) / 2.0F, 0.0F, text, true,
                        Font.DisplayMode.NORMAL, FULL_BRIGHT, COLOR, 0, 0);
                poseStack.popPose();
            }
        } catch (RuntimeException ignored) {
            // A render failure drops all pending numbers.
            NUMBERS.clear();
        }
    }

    static final class DamageNumber {
        final double x;
        final double y;
        final double z;
        final String text;
        int ageTicks;

        DamageNumber(double x, double y, double z, String text) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.text = text;
        }

        // Ages by one tick; true once it has lived out its time.
        boolean age() {
            return ++ageTicks >= LIFETIME_TICKS;
        }
    }
}
