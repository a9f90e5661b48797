package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudRulesTest {
    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    @Test
    void clicksPerSecondCountsOnlyTheLastSecond() {
        CpsCounter.cps(Long.MAX_VALUE);
        CpsCounter.click(1_000L);
        CpsCounter.click(1_500L);
        CpsCounter.click(1_900L);
        assertEquals(3, CpsCounter.cps(1_950L));
        assertEquals(2, CpsCounter.cps(2_000L));
        assertEquals(1, CpsCounter.cps(2_600L));
        assertEquals(0, CpsCounter.cps(2_900L));
    }

    @Test
    void timerCountsDownExpiresAndStops() {
        assertEquals(90, TimerDurationScreen.parseSeconds("1:30"));
        assertEquals(3_600, TimerDurationScreen.parseSeconds("1:00:00"));
        assertEquals(0, TimerDurationScreen.parseSeconds("1::"));
        EmoteSelectPreferences.setTimerDurationSeconds(90);
        EmoteSelectPreferences.startTimer();
        long end = EmoteSelectPreferences.timerEndMillis();
        assertTrue(EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.TIMER.id()));
        assertEquals("Timer: 1:30", ModTimerRenderer.text(end, end - 90_000L));
        assertEquals("Timer: 0:01", ModTimerRenderer.text(end, end - 400L));
        assertEquals("Timer: 0:00", ModTimerRenderer.text(end, end + 5_000L));
        assertEquals("Timer: 1:00:00", ModTimerRenderer.text(end, end - 3_600_000L));
        assertTrue(EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.TIMER.id()), "an expired timer stays on until stopped");
        EmoteSelectPreferences.stopTimer();
        assertEquals(0L, EmoteSelectPreferences.timerEndMillis());
        assertFalse(EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.TIMER.id()));
    }

    @Test
    void damageNumbersComeFromHealthDrops() {
        DamageNumberRenderer.NUMBERS.clear();
        DamageNumberRenderer.observe(null, 20.0F, 0, 0, 0);
        DamageNumberRenderer.observe(20.0F, 20.0F, 0, 0, 0);
        DamageNumberRenderer.observe(15.0F, 20.0F, 0, 0, 0);
        assertTrue(DamageNumberRenderer.NUMBERS.isEmpty(), "first sighting, same health and healing add nothing");
        DamageNumberRenderer.observe(20.0F, 15.5F, 1, 2, 3);
        assertEquals(1, DamageNumberRenderer.NUMBERS.size());
        assertEquals("4.5", DamageNumberRenderer.NUMBERS.get(0).text);
        for (int tick = 0; tick < 20; tick++) {
            DamageNumberRenderer.NUMBERS.removeIf(DamageNumberRenderer.DamageNumber::age);
        }
        assertTrue(DamageNumberRenderer.NUMBERS.isEmpty(), "numbers age out after a second");
    }
}
