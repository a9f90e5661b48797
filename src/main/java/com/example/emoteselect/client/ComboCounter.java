/*
 * Counts consecutive attack-key presses that land on the same living entity within two seconds,
 * for display on the HUD. tick() must run regularly because it polls the key, the crosshair target
 * and the player's health. text() and signature() only read the state it leaves behind. The count
 * is reset by a timeout, by the player losing health, or by a press that hits no living entity.
 * Only that last case shows a 350 ms "reset" label.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;

public final class ComboCounter {
    private static final long COMBO_TIMEOUT_MILLIS = 2000L;

    private static int combo;
    private static int lastTargetId = -1;
    private static long lastHitMillis;
    private static long resetAnimationUntilMillis;
    private static boolean attackWasDown;
    private static float previousHealth = -1.0F;

    private ComboCounter() {
    }

    public static void tick(Minecraft client) {
        // With no player or world, every field returns to its start value. previousHealth of -1
        // means there is no health baseline yet, so the first tick afterwards cannot count as
        // damage.
        if (client.player == null || client.level == null) {
            combo = 0;
            lastTargetId = -1;
            lastHitMillis = 0L;
            resetAnimationUntilMillis = 0L;
            attackWasDown = false;
            previousHealth = -1.0F;
            return;
        }

        long now = System.currentTimeMillis();
        float currentHealth = client.player.getHealth();
        // Any health drop since the previous tick ends the combo without the reset label.
        if (previousHealth >= 0.0F && currentHealth < previousHealth) {
            reset(false);
        }
        previousHealth = currentHealth;

        // Checked every tick, so a combo expires even without another press. For example, hits at
        // 0 and 1500 ms are cleared once 3501 ms passes, and the next hit starts at 1.
        if (combo > 0 && now - lastHitMillis > COMBO_TIMEOUT_MILLIS) {
            reset(false);
        }

        boolean attackDown = client.options.keyAttack.isDown();
        // Edge detection: holding the key counts as one press, not one per tick.
        boolean justPressed = attackDown && !attackWasDown;
        attackWasDown = attackDown;
        if (!justPressed) {
            return;
        }

        if (client.hitResult instanceof EntityHitResult hit && hit.getEntity() instanceof LivingEntity living) {
            if (living.getId() == lastTargetId && now - lastHitMillis <= COMBO_TIMEOUT_MILLIS) {
                combo++;
            } else {
                combo = 1;
                lastTargetId = living.getId();
            }
            lastHitMillis = now;
        } else if (combo > 0) {
            reset(true);
        }
    }

    public static String text() {
        if (combo == 0 && System.currentTimeMillis() < resetAnimationUntilMillis) {
            return ClientTranslations.get("hud.combo_counter_reset");
        }
        return ClientTranslations.get("hud.combo_counter", combo);
    }

    /**
     * Joins combo, target id and whether the reset label is showing, so a caller can compare two
     * values to tell whether the display changed.
     */
    public static String signature() {
        return combo + "|" + lastTargetId + "|" + (System.currentTimeMillis() < resetAnimationUntilMillis);
    }

    /**
     * Without the animation flag, the end time is left unchanged, so a label already showing keeps
     * running.
     */
    private static void reset(boolean showAnimation) {
        combo = 0;
        lastTargetId = -1;
        lastHitMillis = 0L;
        if (showAnimation) {
            resetAnimationUntilMillis = System.currentTimeMillis() + 350L;
        }
    }
}
