/*
 * Drives client-side tree areas: picking corners by attacking blocks, showing enter and exit
 * titles as the player walks between stored areas, and timed previews that close the current
 * screen and may later reopen one. register hooks block attacks into handleBlockSelection, and
 * tick must run every client tick. Each tick handles the Escape cancel first, then advances any
 * preview, then updates which area the player is in. All state lives in static fields shared by
 * these paths, so the selection, the current area and the preview timers persist across ticks and
 * screens. Areas are read and written through TreeAreaStorage, filtered by the current world scope
 * and dimension.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.network.TreeAreaVisitPayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionResult;
import org.lwjgl.glfw.GLFW;

public final class TreeAreaManager {
    /**
     * Non-null while the player is picking corners. Each corner click replaces it with a new
     * record, and it returns to null when the editor opens or Escape is pressed.
     */
    private static Selection selection;
    private static TreeArea currentArea;
    /**
     * Level object and dimension ID last seen by tickMembership; a change in either one resets
     * currentArea.
     */
    private static Object trackedLevel;
    private static String trackedDimension = "";
    /**
     * Game time of the last area change. After a level change it is set 4 ticks ahead, and
     * membership is not checked before that time.
     */
    private static long lastAreaSwitchTick;
    private static TreeArea.Draft previewDraft;
    private static ScreenReturn returnAfterPreview;
    /**
     * Game time at which the preview ends; 0 means no preview is running.
     */
    private static long previewUntilTick;
    private static long nextParticleTick;
    /**
     * Escape state from the previous tick, so only a fresh press cancels a selection.
     */
    private static boolean escapeWasDown;

    private TreeAreaManager() {
    }

    public static void register() {
        // Returning FAIL while a selection is active stops the attack from being processed
        // further, so picking a corner does not also hit the block. Server-side calls, and clicks
        // made with no selection, pass through.
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> world.isClientSide() && handleBlockSelection(pos)
                ? InteractionResult.FAIL
                : InteractionResult.PASS);
    }

    public static void tick(Minecraft client) {
        // Without a player or level, the selection and membership state are cleared so the next
        // world starts fresh; the preview timers are left as they are.
        if (client.player == null || client.level == null) {
            currentArea = null;
            trackedLevel = null;
            trackedDimension = "";
            selection = null;
            escapeWasDown = false;
            return;
        }

        // Escape cancel runs first, then the preview, then membership.
        tickSelectionCancel(client);
        tickPreview(client);
        tickMembership(client);
    }

    public static void startNewSelection() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) {
            return;
        }

        // The draft is null here, which later tells handleBlockSelection to build a brand-new area
        // after the second click.
        selection = new Selection(null, null, 0, 0, SelectionStep.NEW_FIRST);
        // Closing the screen lets the next block attack reach the world.
        client.gui.setScreen(null);
    }

    public static void redefine(TreeArea.Draft draft, TreeArea original, boolean positionOne) {
        // Redefining replaces one corner of an existing draft; the other corner is read back from
        // the draft when the block is clicked.
        selection = new Selection(draft, original, 0, 0, positionOne ? SelectionStep.POSITION_ONE : SelectionStep.POSITION_TWO);
        Minecraft.getInstance().gui.setScreen(null);
    }

    public static boolean selecting() {
        return selection != null;
    }

    public static String selectionHint() {
        if (selection == null) return "";
        return selection.step() == SelectionStep.NEW_SECOND || selection.step() == SelectionStep.POSITION_TWO
                ? ClientTranslations.get("areas.select_pos_2")
                : ClientTranslations.get("areas.select_pos_1");
    }

    public static void previewTitle(TreeArea.Draft draft, boolean exit, ScreenReturn returnScreen) {
        if (draft == null) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        TreeArea area = draft.area();
        TreeAreaTitleRenderer.show(area, exit, returnScreen);
        playSound(area);
        returnAfterPreview = returnScreen;
        // The title preview lasts 95 ticks, so game time 1000 gives 1095. With no level the timer
        // stays 0, and tickPreview never reopens returnScreen.
        previewUntilTick = client.level == null ? 0L : client.level.getGameTime() + 90L + 5L;
        client.gui.setScreen(null);
    }

    public static void previewArea(TreeArea.Draft draft, ScreenReturn returnScreen) {
        if (draft == null) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        previewDraft = draft;
        returnAfterPreview = returnScreen;
        // Gives 160 ticks of outline particles; setting nextParticleTick to 0 makes the first
        // outline appear on the next tick.
        previewUntilTick = client.level == null ? 0L : client.level.getGameTime() + 160L;
        nextParticleTick = 0L;
        client.gui.setScreen(null);
    }

    public static void previewSound(TreeArea.Draft draft) {
        if (draft != null) {
            playSound(draft.area());
        }
    }

    public static boolean save(TreeArea.Draft draft) {
        if (draft == null) {
            return false;
        }

        TreeArea area = draft.area();
        // The overlap check also rejects an empty or inverted box, and an error title is shown
        // instead of saving.
        if (TreeAreaStorage.overlaps(area)) {
            TreeAreaTitleRenderer.showError();
            return false;
        }

        return TreeAreaStorage.save(area);
    }

    public static void delete(TreeArea area) {
        if (area == null) return;

        TreeAreaStorage.delete(area.id());
        // Clearing the current area means the next tick sees no change if the player now stands in
        // no area, so no exit title is shown for a deleted area.
        if (currentArea != null && currentArea.id().equals(area.id())) {
            currentArea = null;
        }
    }

    /**
     * Returns true when the click was used for selecting, which register turns into FAIL. The
     * first click of a new area only stores its X and Z. The second click, or the single click of
     * a redefine, writes the corners into the draft and opens the editor.
     */
    private static boolean handleBlockSelection(BlockPos pos) {
        if (selection == null || pos == null) return false;

        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            // The selection is dropped, but the click is still consumed.
            selection = null;
            return true;
        }

        if (selection.step() == SelectionStep.NEW_FIRST) {
            selection = new Selection(selection.draft(), selection.original(), pos.getX(), pos.getZ(), SelectionStep.NEW_SECOND);
            return true;
        }

        TreeArea.Draft draft = selection.draft();
        TreeArea original = selection.original();
        if (draft == null) {
            // Builds a fresh draft with default titles, colors, TREE style and FADE animation; the
            // shared code below sets its bounds again.
            draft = new TreeArea.Draft(UUID.randomUUID().toString(), EmoteSelectPreferences.worldScope(),
                    client.level.dimension().identifier().toString(), ClientTranslations.get("areas.new_area"),
                    selection.x(), pos.getX() + 1, selection.z(), pos.getZ() + 1,
                    ClientTranslations.get("areas.new_area"), "", 0xFFFFFFFF, 0xFFB8C7E6,
                    TreeArea.Style.TREE, TreeArea.Animation.FADE, "", false,
                    ClientTranslations.get("areas.default_exit_title"), "", 0xFFFFFFFF, 0xFFB8C7E6);
        } else if (selection.step() == SelectionStep.POSITION_ONE) {
            draft.scope = EmoteSelectPreferences.worldScope();
            draft.dimension = client.level.dimension().identifier().toString();
            // maxX is exclusive, so the kept corner is maxX - 1. For example, bounds 4..11 with a
            // new first corner at x 15 give otherX 10, then minX 10 and maxX 16.
            int otherX = draft.maxX - 1;
            int otherZ = draft.maxZ - 1;
            draft.minX = Math.min(pos.getX(), otherX);
            draft.maxX = Math.max(pos.getX(), otherX) + 1;
            draft.minZ = Math.min(pos.getZ(), otherZ);
            draft.maxZ = Math.max(pos.getZ(), otherZ) + 1;
            selection = null;
            client.gui.setScreen(new TreeAreaEditorScreen(new TreeAreasScreen(), draft, original));
            return true;
        } else if (selection.step() == SelectionStep.POSITION_TWO) {
            draft.scope = EmoteSelectPreferences.worldScope();
            draft.dimension = client.level.dimension().identifier().toString();
            // Position two keeps minX and minZ as the other corner, then rebuilds the box so the
            // two corners may come in either order.
            int otherX = draft.minX;
            int otherZ = draft.minZ;
            draft.minX = Math.min(otherX, pos.getX());
            draft.maxX = Math.max(otherX, pos.getX()) + 1;
            draft.minZ = Math.min(otherZ, pos.getZ());
            draft.maxZ = Math.max(otherZ, pos.getZ()) + 1;
            selection = null;
            client.gui.setScreen(new TreeAreaEditorScreen(new TreeAreasScreen(), draft, original));
            return true;
        }

        draft.scope = EmoteSelectPreferences.worldScope();
        draft.dimension = client.level.dimension().identifier().toString();
        // Min and max are sorted and max gets +1 so both clicked blocks lie inside: clicks at x 10
        // then x 4 give minX 4 and maxX 11.
        draft.minX = Math.min(selection.x(), pos.getX());
        draft.maxX = Math.max(selection.x(), pos.getX()) + 1;
        draft.minZ = Math.min(selection.z(), pos.getZ());
        draft.maxZ = Math.max(selection.z(), pos.getZ()) + 1;
        selection = null;
        client.gui.setScreen(new TreeAreaEditorScreen(new TreeAreasScreen(), draft, null));
        return true;
    }

    private static void tickMembership(Minecraft client) {
        String dimension = client.level.dimension().identifier().toString();
        // The level is compared by identity, so a new level object counts as a change even in the
        // same dimension.
        if (trackedLevel != client.level || !trackedDimension.equals(dimension)) {
            trackedLevel = client.level;
            trackedDimension = dimension;
            currentArea = null;
            lastAreaSwitchTick = client.level.getGameTime() + 4L;
        }

        long now = client.level.getGameTime();
        if (now < lastAreaSwitchTick) {
            return;
        }

        // Only the player's X and Z are tested; height plays no part.
        TreeArea next = areaAt(client.player.getX(), client.player.getZ(), dimension);
        if (sameArea(currentArea, next)) {
            return;
        }

        TreeArea previous = currentArea;
        currentArea = next;
        lastAreaSwitchTick = now;
        // Entering an area shows its enter title, sends a visit message and plays its sound.
        // Moving straight from one area into another shows only the new enter title. An exit title
        // appears only when leaving into no area, and only if that area has exit enabled.
        if (next != null) {
            TreeAreaTitleRenderer.show(next, false, null);
            broadcastVisit(next);
            playSound(next);
        } else if (previous != null && previous.exitEnabled()) {
            TreeAreaTitleRenderer.show(previous, true, null);
        }
    }

    private static void broadcastVisit(TreeArea area) {
        Minecraft client = Minecraft.getInstance();
        // Sending is skipped when the connection cannot send this payload type.
        if (area == null || client.player == null
                || !ClientPlayNetworking.canSend(TreeAreaVisitPayload.TYPE)) {
            return;
        }
        ClientPlayNetworking.send(new TreeAreaVisitPayload(
                0,
                client.player.getName().getString(),
                area.id(),
                area.name()
        ));
    }

    private static void tickSelectionCancel(Minecraft client) {
        if (selection == null) {
            // The flag is reset while no selection runs, so the next selection starts from a
            // released key.
            escapeWasDown = false;
            return;
        }

        // Escape is polled straight from the window each tick. Only the change from up to down
        // cancels, so holding the key does nothing further.
        boolean escapeDown = InputConstants.isKeyDown(client.getWindow(), GLFW.GLFW_KEY_ESCAPE);
        if (escapeDown && !escapeWasDown) {
            selection = null;
        }
        escapeWasDown = escapeDown;
    }

    private static TreeArea areaAt(double x, double z, String dimension) {
        // The first stored area containing the point wins; save rejects overlapping areas within
        // the same scope and dimension.
        for (TreeArea area : TreeAreaStorage.areas(EmoteSelectPreferences.worldScope(), dimension)) {
            if (area.contains(x, z)) {
                return area;
            }
        }
        return null;
    }

    private static boolean sameArea(TreeArea a, TreeArea b) {
        // Two nulls count as the same, and distinct objects match by ID, so an equal copy of an
        // area does not retrigger titles.
        if (a == b) return true;
        return a != null && b != null && a.id().equals(b.id());
    }

    private static void tickPreview(Minecraft client) {
        if (previewUntilTick <= 0L || client.level == null) {
            return;
        }

        long now = client.level.getGameTime();
        // Particles are respawned every 5 ticks while an area preview runs; title previews have no
        // draft and only use the timer.
        if (previewDraft != null && now >= nextParticleTick) {
            spawnOutline(client, previewDraft.area());
            nextParticleTick = now + 5L;
        }

        if (now >= previewUntilTick) {
            ScreenReturn screen = returnAfterPreview;
            previewDraft = null;
            returnAfterPreview = null;
            previewUntilTick = 0L;
            // The return screen opens only if no other screen is open at that moment; it is
            // dropped either way.
            if (screen != null && client.gui.screen() == null) {
                client.gui.setScreen(screen.screen());
            }
        }
    }

    private static void spawnOutline(Minecraft client, TreeArea area) {
        if (area == null || client.level == null || client.player == null) return;

        // Perimeter is counted in blocks and kept at least 1. Spacing keeps each edge pass to
        // about 96 steps; a 40 by 30 area has perimeter 140 and spacing 2.
        int perimeter = Math.max(1, (area.maxX() - area.minX()) * 2 + (area.maxZ() - area.minZ()) * 2);
        int spacing = Math.max(1, (int) Math.ceil(perimeter / 96.0));
        // Particles appear at the player's height rather than at ground level.
        double y = client.player.getY() + 0.15;

        // Loops run from min to max inclusive along the outer edge lines; with spacing above 1,
        // the far edge value may be stepped over.
        for (int x = area.minX(); x <= area.maxX(); x += spacing) {
            particle(client, x, y, area.minZ());
            particle(client, x, y, area.maxZ());
        }
        for (int z = area.minZ(); z <= area.maxZ(); z += spacing) {
            particle(client, area.minX(), y, z);
            particle(client, area.maxX(), y, z);
        }
    }

    private static void particle(Minecraft client, double x, double y, double z) {
        // END_ROD particles are given a slight upward drift.
        client.level.addParticle(ParticleTypes.END_ROD, x, y, z, 0.0, 0.03, 0.0);
    }

    private static void playSound(TreeArea area) {
        Minecraft client = Minecraft.getInstance();
        // Missing, blank, unparseable or unregistered sound IDs are silently skipped.
        if (client.player == null || area == null || area.soundId() == null || area.soundId().isBlank()) {
            return;
        }

        Identifier id = Identifier.tryParse(area.soundId());
        if (id == null) return;
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.getValue(id);
        if (event != null) {
            client.player.playSound(event, 1.0F, 1.0F);
        }
    }

    /**
     * NEW_FIRST and NEW_SECOND are the two clicks of a new area; POSITION_ONE and POSITION_TWO
     * each replace one corner of an existing draft.
     */
    private enum SelectionStep {
        NEW_FIRST,
        NEW_SECOND,
        POSITION_ONE,
        POSITION_TWO
    }

    /**
     * x and z hold the first clicked corner between the two clicks of a new area; they are 0
     * otherwise.
     */
    private record Selection(TreeArea.Draft draft, TreeArea original, int x, int z, SelectionStep step) {
    }

    /**
     * Screen to reopen when a preview ends.
     */
    public record ScreenReturn(Screen screen) {
    }
}
