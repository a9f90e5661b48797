/*
 * Holds a screen-space confetti effect as one shared static particle list. A call to burst
 * replaces any existing particles with a fresh spray. Each later call to render draws every live
 * particle and then advances it by one step, so the effect's speed depends on how often render is
 * called. Particles fade out linearly and are dropped once their life reaches zero, which leaves
 * the list empty until the next burst.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class VictoryConfetti {
    private static final Random RANDOM = new Random();
    private static final int[] COLORS = new int[] {
            0xFFFF6868,
            0xFFFFD166,
            0xFF75F0A6,
            0xFF65C7FF,
            0xFFB388FF,
            0xFFFF7AD9
    };
    /**
     * Mutated by both burst and render with no synchronization, so both are expected to run on the
     * same thread.
     */
    private static final List<Particle> PARTICLES = new ArrayList<>();

    private VictoryConfetti() {
    }

    public static void burst(int width, int height) {
        // Clearing first means a second burst restarts the effect instead of stacking a new spray
        // on the old one.
        PARTICLES.clear();
        int originX = width / 2;
        // Keeps the origin at least 40 pixels from the top on short screens, for example y 40
        // rather than 30 when the height is 60.
        int originY = Math.max(40, height / 2);
        for (int index = 0; index < 56; index++) {
            // The angle lies between -PI and 0, and only its cosine is used, so vx spans -speed to
            // +speed. For example, r = 0.25 gives -3PI/4, which with speed 2 yields vx of about
            // -1.41.
            double angle = -Math.PI + RANDOM.nextDouble() * Math.PI;
            double speed = 1.4D + RANDOM.nextDouble() * 2.6D;
            PARTICLES.add(new Particle(
                    originX + RANDOM.nextInt(30) - 15,
                    originY + RANDOM.nextInt(16) - 8,
                    Math.cos(angle) * speed,
                    -1.2D - RANDOM.nextDouble() * 2.4D,
                    COLORS[RANDOM.nextInt(COLORS.length)],
                    52 + RANDOM.nextInt(34),
                    2 + RANDOM.nextInt(3)
            ));
        }
    }

    /**
     * Draws each particle at its current position before stepping it, so a fresh burst is first
     * shown at its spawn points.
     */
    public static void render(GuiGraphicsExtractor graphics) {
        Iterator<Particle> iterator = PARTICLES.iterator();
        while (iterator.hasNext()) {
            Particle particle = iterator.next();
            // Fades alpha from 255 toward 0 as life falls. For example, life 26 of maxLife 52
            // gives 127.
            int alpha = Math.max(0, Math.min(255, (particle.life * 255) / particle.maxLife));
            int color = (alpha << 24) | (particle.color & 0x00FFFFFF);
            int x = (int) particle.x;
            int y = (int) particle.y;
            graphics.fill(x, y, x + particle.size, y + particle.size, color);

            particle.x += particle.vx;
            particle.y += particle.vy;
            // Gravity of 0.08 per step slowly turns the initial upward vy, which ranges from -1.2
            // to -3.6, into a fall.
            particle.vy += 0.08D;
            particle.vx *= 0.985D;
            particle.life--;
            // The iterator's remove is used so that particles can be dropped during the walk
            // without a ConcurrentModificationException.
            if (particle.life <= 0) {
                iterator.remove();
            }
        }
    }

    private static final class Particle {
        private double x;
        private double y;
        private double vx;
        private double vy;
        private final int color;
        private final int maxLife;
        private int life;
        private final int size;

        private Particle(double x, double y, double vx, double vy, int color, int life, int size) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.color = color;
            this.maxLife = life;
            this.life = life;
            this.size = size;
        }
    }
}
