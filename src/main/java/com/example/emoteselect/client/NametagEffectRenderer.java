/*
 * Draws player name tags, in the world and in GUI text, with per-letter motion and colour effects,
 * plus optional bracket-and-item frames, icons and a music line. For each entity, `render` looks
 * up the active nametag style and a `Modifiers` set for the current game time. If there is no
 * style but some modifier is active, it uses the `NAMETAG_MOD_WAVE` style. With neither, it draws
 * a plain white name only when the entity has music text or a static customization. Each visible
 * glyph gets a `GlyphTransform` from `glyphTransform` and a colour from `color`, both driven by
 * the wall-clock `renderTime`. `layout` computes the horizontal positions that the name, frame
 * parts and side icons share. The static `PLAYER_NAMES` map is filled by `rememberPlayerName` and
 * read by `displayName`.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class NametagEffectRenderer {
    /**
     * Start and end ARGB colour pairs, thirty in all, for `NAMETAG_COLOR_` styles that have no
     * dedicated branch in `generatedColor`. A style's pair is chosen by its enum ordinal modulo
     * the array length, so reordering `EmoteType` changes which pair a style gets.
     */
    private static final int[][] EXTRA_COLOR_PALETTES = {
        {0xFFFF3CF7, 0xFF5A5CFF}, {0xFFFF4B1F, 0xFF1FDDFF}, {0xFF7D4DFF, 0xFFFF5EA8},
        {0xFF53FF88, 0xFF0B5F3A}, {0xFFFF3B58, 0xFF640014}, {0xFF58A6FF, 0xFF0B1B68},
        {0xFF00F5FF, 0xFFFFEA00}, {0xFFFF9BEF, 0xFF8FE7FF}, {0xFFB6FF00, 0xFF3B0066},
        {0xFFFFD166, 0xFFFF6B35}, {0xFF7C83FF, 0xFF020617}, {0xFFFF7A7A, 0xFFFFD166},
        {0xFFA7FFDF, 0xFF1FBF92}, {0xFFFFD700, 0xFF6D28D9}, {0xFFC7D2FE, 0xFF312E81},
        {0xFFFF8BD1, 0xFFFFF1F8}, {0xFFCBD5E1, 0xFF334155}, {0xFFFFFFFF, 0xFFFFF3B0},
        {0xFFFFB703, 0xFF9D0208}, {0xFF2DD4BF, 0xFF7C3AED}, {0xFF00C853, 0xFFB9FBC0},
        {0xFFFFC0CB, 0xFFB76E79}, {0xFFBFEFFF, 0xFF2F80ED}, {0xFFE5E7EB, 0xFF64748B},
        {0xFFFFF36D, 0xFFFF8A00}, {0xFFFF4FD8, 0xFF4DEEEA}, {0xFFB6FF00, 0xFF00B050},
        {0xFF00E5FF, 0xFF003B73}, {0xFFB388FF, 0xFF4C1D95}, {0xFFFF7A18, 0xFFFF1E56}
    };
    /**
     * Names keyed by entity id. When an entry exists and is not blank, `displayName` uses it
     * instead of the name tag's own text. Remembering the same id again replaces the entry.
     */
    private static final Map<Integer, String> PLAYER_NAMES = new HashMap<>();
    /**
     * Width in unscaled font units kept for the frame item on each side of a framed name.
     */
    private static final float FRAME_ITEM_WIDTH = 12.0F;
    /**
     * Gap between neighbouring frame parts in font units. A framed tag has four such gaps:
     * bracket–item, item–name, name–item and item–bracket.
     */
    private static final float FRAME_SPACING = 3.0F;
    /**
     * Base icon width in font units, multiplied by the customization's icon scale when an icon is
     * placed beside the name.
     */
    private static final float NAME_ICON_WIDTH = 16.0F;

    private NametagEffectRenderer() {
    }

    /**
     * Null or blank names are ignored, so a previously remembered name for that id is kept rather
     * than cleared.
     */
    public static void rememberPlayerName(int entityId, String name) {
        if (name != null && !name.isBlank()) {
            PLAYER_NAMES.put(entityId, name);
        }
    }

    /**
     * Returns true when this method has itself submitted the tag. It returns false when it drew
     * nothing: the level, tag or attachment is missing, or there is no style, modifier, music text
     * or static customization. `attachment` is used both as the translation for the tag and,
     * through its length, as the distance for fading.
     */
    public static boolean render(int entityId, Component nameTag, Vec3 attachment, int light, boolean normalNameTagVisible, PoseStack pose, SubmitNodeCollector collector, CameraRenderState cameraState) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || nameTag == null || attachment == null) {
            return false;
        }

        // Game time decides which cosmetics are active, while the animation itself runs on
        // `renderTime`.
        long gameTime = minecraft.level.getGameTime();
        EmoteType emote = activeType(entityId, gameTime);
        Modifiers modifiers = activeModifiers(entityId, gameTime);
        NametagCustomizationState.Customization customization = customization(entityId);
        // Without a style cosmetic, modifiers alone still force the animated path. Otherwise the
        // static path handles music-only or customization-only tags.
        if (emote == null) {
            if (!modifiers.any()) {
                String musicLine = musicLine(entityId);
                // Nothing custom to show, so the method reports false and leaves the tag undrawn.
                if (musicLine.isEmpty() && !hasStaticCustomization(customization)) {
                    return false;
                }
                renderStaticNameWithMusic(displayName(entityId, nameTag), musicLine, attachment, light, pose, collector, cameraState, customization);
                return true;
            }
            // Falling back to this style makes modifier-only tags white, as `color` lists it, and
            // use the default wave speed, spacing and height.
            emote = EmoteType.NAMETAG_MOD_WAVE;
        }

        String musicLine = musicLine(entityId);
        // The music line is submitted separately after the name, at its own height above the
        // attachment.
        renderAnimatedName(displayName(entityId, nameTag), emote, modifiers, attachment, light, normalNameTagVisible, pose, collector, cameraState, musicLine, customization);
        renderMusicLine(musicLine, attachment, light, pose, collector, cameraState, customization);
        return true;
    }

    /**
     * Draws the same per-letter effects into 2D GUI text, starting at `startX` with `y` as the
     * baseline row. Unlike the world path it uses no customization, frame, icon or music line.
     * Returns false when the text is empty or no style or modifier is active.
     */
    public static boolean renderGuiName(GuiGraphicsExtractor graphics, Font font, String text, int entityId, int startX, int y, int baseColor) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || text == null || text.isEmpty()) {
            return false;
        }

        long gameTime = minecraft.level.getGameTime();
        EmoteType emote = activeType(entityId, gameTime);
        Modifiers modifiers = activeModifiers(entityId, gameTime);
        if (emote == null) {
            if (!modifiers.any()) {
                return false;
            }
            emote = EmoteType.NAMETAG_MOD_WAVE;
        }

        float time = renderTime(minecraft);
        // Code points, not chars, so a surrogate pair is measured and drawn as one glyph with one
        // index.
        int[] codePoints = text.codePoints().toArray();
        int visibleLetters = visibleLetters(modifiers, time, codePoints.length);
        int x = startX;
        for (int i = 0; i < codePoints.length; i++) {
            String glyph = new String(Character.toChars(codePoints[i]));
            int glyphWidth = font.width(glyph);
            // Hidden typewriter letters still advance `x`, so the letters already shown keep the
            // positions they will have when the whole name is visible.
            if (i >= visibleLetters) {
                x += glyphWidth;
                continue;
            }

            GlyphTransform transform = glyphTransform(emote, modifiers, time, i);
            int color = color(emote, time, i, codePoints.length);
            // The transform's alpha replaces the colour's own alpha byte; the RGB from `color` is
            // kept.
            color = transform.alpha() << 24 | (color & 0x00FFFFFF);
            graphics.pose().pushMatrix();
            // Translating to the glyph centre first makes rotation and scale pivot around the
            // middle of the letter rather than its left edge.
            graphics.pose().translate(x + glyphWidth / 2.0F + transform.x(), y + transform.y());
            if (transform.rotation() != 0.0F) {
                graphics.pose().rotate(transform.rotation());
            }
            graphics.pose().scale(transform.scaleX(), transform.scaleY());
            // The outline style draws four near-black copies shifted one unit left, right, up and
            // down before the coloured glyph.
            if (emote == EmoteType.NAMETAG_OUTLINE) {
                graphics.text(font, glyph, -glyphWidth / 2 - 1, 0, 0xFF05070C);
                graphics.text(font, glyph, -glyphWidth / 2 + 1, 0, 0xFF05070C);
                graphics.text(font, glyph, -glyphWidth / 2, -1, 0xFF05070C);
                graphics.text(font, glyph, -glyphWidth / 2, 1, 0xFF05070C);
            }
            // A caller colour with non-zero alpha and non-white RGB lends only its alpha byte to
            // the glyph. For example, `baseColor` 0x80FF0000 makes the letter half transparent but
            // keeps the effect's RGB. White or zero-alpha base colours leave the effect alpha
            // untouched.
            if ((baseColor >>> 24) != 0 && (baseColor & 0x00FFFFFF) != 0x00FFFFFF) {
                color = (color & 0x00FFFFFF) | (baseColor & 0xFF000000);
            }
            // A translucent black copy shifted by one unit acts as the drop shadow under the
            // coloured glyph.
            graphics.text(font, glyph, -glyphWidth / 2 + 1, 1, 0xAA000000);
            graphics.text(font, glyph, -glyphWidth / 2, 0, color);
            // Glitching letters get a pink copy up-left and a cyan copy down-right for a
            // split-colour look.
            if (transform.glitch()) {
                graphics.text(font, glyph, -glyphWidth / 2 - 1, -1, 0xAAFF3B7F);
                graphics.text(font, glyph, -glyphWidth / 2 + 1, 1, 0xAA4BE4FF);
            }
            graphics.pose().popMatrix();
            x += glyphWidth;
        }
        return true;
    }

    /**
     * Prefers the remembered name, so the drawn text can differ from the tag component's text.
     */
    private static String displayName(int entityId, Component fallback) {
        String stored = PLAYER_NAMES.get(entityId);
        return stored == null || stored.isBlank() ? fallback.getString() : stored;
    }

    private static boolean isLocalPlayer(int entityId) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.getId() == entityId;
    }

    /**
     * The local player's settings come from `Customization.local()`, and other entities from
     * `NametagCustomizationState`. An unknown remote entity gets `NONE` rather than null, so
     * callers can read its fields without checks.
     */
    private static NametagCustomizationState.Customization customization(int entityId) {
        if (isLocalPlayer(entityId)) {
            return NametagCustomizationState.Customization.local();
        }
        NametagCustomizationState.Customization remote = NametagCustomizationState.get(entityId);
        return remote == null ? NametagCustomizationState.Customization.NONE : remote;
    }

    private static String musicLine(int entityId) {
        return TreeMusicManager.nametagText(entityId);
    }

    private static boolean active(int entityId, EmoteType type, long gameTime) {
        return ClientEmoteState.getCosmetic(entityId, type, gameTime) != null;
    }

    /**
     * Scans `EmoteType` in declaration order and returns the first active nametag style. If
     * several are active, the one declared earliest wins.
     */
    private static EmoteType activeType(int entityId, long gameTime) {
        for (EmoteType type : EmoteType.values()) {
            if (ClientEmoteState.isNametagStyleCosmetic(type) && ClientEmoteState.getCosmetic(entityId, type, gameTime) != null) {
                return type;
            }
        }
        return null;
    }

    /**
     * Each component becomes true when any of its listed cosmetics is active, in the same order as
     * the `Modifiers` record components. Some cosmetics feed several components.
     * `NAMETAG_MOD_POPCORN` sets pulse, bounce, jitter and softPop; `NAMETAG_MOD_GLITCH_HEAVY`
     * sets shake, glitch and pixelSwap; `NAMETAG_MOD_ORBIT` sets sway and floaty. Components
     * combine additively in `glyphTransform`.
     */
    public static Modifiers activeModifiers(int entityId, long gameTime) {
        return new Modifiers(
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_WAVE, EmoteType.NAMETAG_MOD_WAVE_FAST, EmoteType.NAMETAG_MOD_WAVE_SLOW, EmoteType.NAMETAG_MOD_SMOOTH_WAVE, EmoteType.NAMETAG_MOD_SNAKE, EmoteType.NAMETAG_MOD_CASCADE),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_PULSE, EmoteType.NAMETAG_MOD_HEARTBEAT, EmoteType.NAMETAG_MOD_SQUISH, EmoteType.NAMETAG_MOD_STRETCH, EmoteType.NAMETAG_MOD_ELASTIC, EmoteType.NAMETAG_MOD_POPCORN),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_BOUNCE, EmoteType.NAMETAG_MOD_RISE_FALL, EmoteType.NAMETAG_MOD_RAIN, EmoteType.NAMETAG_MOD_POPCORN),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_SHAKE, EmoteType.NAMETAG_MOD_TREMOR, EmoteType.NAMETAG_MOD_GLITCH_HEAVY),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_SWAY, EmoteType.NAMETAG_MOD_TILT, EmoteType.NAMETAG_MOD_WOBBLE, EmoteType.NAMETAG_MOD_ORBIT),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_FLOAT, EmoteType.NAMETAG_MOD_HOVER, EmoteType.NAMETAG_MOD_ORBIT),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_SPIN, EmoteType.NAMETAG_MOD_ROTATE_LETTERS),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_GLITCH, EmoteType.NAMETAG_MOD_GLITCH_HEAVY, EmoteType.NAMETAG_MOD_CHROMA_SHIFT),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_TYPEWRITER, EmoteType.NAMETAG_MOD_REVEAL),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_BLINK, EmoteType.NAMETAG_MOD_FLICKER, EmoteType.NAMETAG_MOD_VANISH),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_JITTER, EmoteType.NAMETAG_MOD_TREMOR, EmoteType.NAMETAG_MOD_POPCORN),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_ZIGZAG, EmoteType.NAMETAG_MOD_SNAKE, EmoteType.NAMETAG_MOD_SLIDE_LEFT, EmoteType.NAMETAG_MOD_SLIDE_RIGHT),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_FLIPPING, EmoteType.NAMETAG_MOD_FLIP_X, EmoteType.NAMETAG_MOD_FLIP_Y),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_SPARKLE, EmoteType.NAMETAG_MOD_SPARKLE_BURST, EmoteType.NAMETAG_MOD_SPOTLIGHT),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_RIPPLE, EmoteType.NAMETAG_MOD_ACCORDION, EmoteType.NAMETAG_MOD_CASCADE),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_ASCEND, EmoteType.NAMETAG_MOD_RAIN),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_DESCEND, EmoteType.NAMETAG_MOD_RISE_FALL),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_PIXEL_SWAP, EmoteType.NAMETAG_MOD_CHROMA_SHIFT, EmoteType.NAMETAG_MOD_GLITCH_HEAVY),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_SOFT_POP, EmoteType.NAMETAG_MOD_SQUISH, EmoteType.NAMETAG_MOD_POPCORN),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_BREATH, EmoteType.NAMETAG_MOD_HOVER, EmoteType.NAMETAG_MOD_ELASTIC),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_STEP, EmoteType.NAMETAG_MOD_SLIDE_LEFT, EmoteType.NAMETAG_MOD_SLIDE_RIGHT),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_DRIFT, EmoteType.NAMETAG_MOD_SMOOTH_WAVE, EmoteType.NAMETAG_MOD_TILT),
            activeAny(entityId, gameTime, EmoteType.NAMETAG_MOD_FOCUS, EmoteType.NAMETAG_MOD_SPOTLIGHT)
        );
    }

    /**
     * Stops at the first active type, so later lookups in the list are skipped.
     */
    private static boolean activeAny(int entityId, long gameTime, EmoteType... types) {
        for (EmoteType type : types) {
            if (active(entityId, type, gameTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places the name half a block above the attachment, turns it to face the camera and scales it
     * by 0.025 times the customization's name scale. The negative Y scale makes the font's
     * downward y axis point down on screen. The frame is drawn in the same space first, then each
     * glyph under its own pushed pose, and finally the icon in a separate pose.
     */
    private static void renderAnimatedName(String raw, EmoteType emote, Modifiers modifiers, Vec3 attachment, int light, boolean normalNameTagVisible, PoseStack pose, SubmitNodeCollector collector, CameraRenderState cameraState, String musicLine, NametagCustomizationState.Customization customization) {
        // Returning before `pushPose` keeps the pose stack balanced for an empty name.
        if (raw.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        float time = renderTime(minecraft);
        int[] codePoints = raw.codePoints().toArray();
        NametagLayout layout = layout(font, raw, customization);
        float offsetX = layout.nameX();
        int visibleLetters = visibleLetters(modifiers, time, codePoints.length);
        int alpha = distanceFadeAlpha(attachment.length());

        pose.pushPose();
        pose.translate(attachment.x, attachment.y + 0.5, attachment.z);
        pose.mulPose(cameraState.orientation);
        float scale = customization.nameScale();
        pose.scale(0.025F * scale, -0.025F * scale, 0.025F * scale);
        renderFrameParts(font, pose, collector, light, alpha, layout, customization);

        for (int i = 0; i < codePoints.length; i++) {
            String glyph = new String(Character.toChars(codePoints[i]));
            // A zero-width glyph is treated as one unit wide, so it still advances the pen and
            // gets a centre to pivot around.
            float glyphWidth = Math.max(1.0F, font.width(glyph));
            if (i >= visibleLetters) {
                offsetX += glyphWidth;
                continue;
            }

            GlyphTransform transform = glyphTransform(emote, modifiers, time, i);
            int color = color(emote, time, i, codePoints.length);
            // Effect alpha is scaled by the distance fade. For example, transform alpha 200 and
            // fade 128 give 200*128/255 = 100 after integer division.
            color = (transform.alpha() * alpha / 255) << 24 | (color & 0x00FFFFFF);
            // The style carries only RGB; the full ARGB value, including alpha, is passed to
            // `submitText` separately.
            FormattedCharSequence sequence = FormattedCharSequence.forward(glyph, Style.EMPTY.withColor(color & 0x00FFFFFF));
            pose.pushPose();
            pose.translate(offsetX + glyphWidth / 2.0F + transform.x(), transform.y(), 0.0F);
            if (transform.rotation() != 0.0F) {
                pose.mulPose(new Quaternionf().rotationZ(transform.rotation()));
            }
            pose.scale(transform.scaleX(), transform.scaleY(), 1.0F);

            if (emote == EmoteType.NAMETAG_OUTLINE) {
                collector.submitText(pose, -glyphWidth / 2.0F - 1.0F, 0.0F, sequence, false, Font.DisplayMode.NORMAL, light, 0xFF05070C, 0, 0);
                collector.submitText(pose, -glyphWidth / 2.0F + 1.0F, 0.0F, sequence, false, Font.DisplayMode.NORMAL, light, 0xFF05070C, 0, 0);
                collector.submitText(pose, -glyphWidth / 2.0F, -1.0F, sequence, false, Font.DisplayMode.NORMAL, light, 0xFF05070C, 0, 0);
                collector.submitText(pose, -glyphWidth / 2.0F, 1.0F, sequence, false, Font.DisplayMode.NORMAL, light, 0xFF05070C, 0, 0);
            }

            // The main glyph is the only pass drawn with a shadow.
            collector.submitText(pose, -glyphWidth / 2.0F, 0.0F, sequence, true, Font.DisplayMode.NORMAL, light, color, 0, 0);
            // The neon style adds a faint white see-through copy, which can show through blocks,
            // but only when the normal name tag would be visible.
            if (normalNameTagVisible && emote == EmoteType.NAMETAG_NEON) {
                collector.submitText(pose, -glyphWidth / 2.0F, 0.0F, sequence, false, Font.DisplayMode.SEE_THROUGH, light, 0x55FFFFFF, 0, 0);
            }
            if (transform.glitch()) {
                collector.submitText(pose, -glyphWidth / 2.0F - 1.0F, -1.0F, sequence, false, Font.DisplayMode.NORMAL, light, 0xAAFF3B7F, 0, 0);
                collector.submitText(pose, -glyphWidth / 2.0F + 1.0F, 1.0F, sequence, false, Font.DisplayMode.NORMAL, light, 0xAA4BE4FF, 0, 0);
            }
            pose.popPose();
            offsetX += glyphWidth;
        }
        // The name's pose is popped before the icon, because `renderIconMarker` pushes its own
        // pose from the attachment at a different height and scale.
        pose.popPose();
        renderIconMarker(raw, attachment, light, pose, collector, cameraState, alpha, customization);
    }

    /**
     * Used when no animation is active. It draws the whole name as one white text run with the
     * distance fade as its alpha, in the same pose setup as the animated path, followed by frame,
     * icon and music line.
     */
    private static void renderStaticNameWithMusic(String raw, String musicLine, Vec3 attachment, int light, PoseStack pose, SubmitNodeCollector collector, CameraRenderState cameraState, NametagCustomizationState.Customization customization) {
        if (raw.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        pose.pushPose();
        double distance = attachment.length();
        int alpha = distanceFadeAlpha(distance);
        pose.translate(attachment.x, attachment.y + 0.5, attachment.z);
        pose.mulPose(cameraState.orientation);
        float scale = customization.nameScale();
        pose.scale(0.025F * scale, -0.025F * scale, 0.025F * scale);
        NametagLayout layout = layout(font, raw, customization);
        renderFrameParts(font, pose, collector, light, alpha, layout, customization);
        FormattedCharSequence sequence = FormattedCharSequence.forward(raw, Style.EMPTY.withColor(0x00FFFFFF));
        collector.submitText(pose, layout.nameX(), 0.0F, sequence, true, Font.DisplayMode.NORMAL, light, alpha << 24 | 0x00FFFFFF, 0, 0);

        pose.popPose();
        renderIconMarker(raw, attachment, light, pose, collector, cameraState, alpha, customization);
        renderMusicLine(musicLine, attachment, light, pose, collector, cameraState, customization);
    }

    /**
     * Cuts the music text to what fits in 120 font units and centres it 0.78 blocks above the
     * attachment. When an icon sits above the name, it moves up another 0.14 blocks. It uses a
     * smaller 0.018 scale and a fixed gold colour.
     */
    private static void renderMusicLine(String musicLine, Vec3 attachment, int light, PoseStack pose, SubmitNodeCollector collector, CameraRenderState cameraState, NametagCustomizationState.Customization customization) {
        if (musicLine == null || musicLine.isBlank()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        // `plainSubstrByWidth` keeps the longest prefix that fits, so long titles are cut off
        // rather than wrapped.
        String trimmed = font.plainSubstrByWidth(musicLine, 120);
        pose.pushPose();
        pose.translate(attachment.x, attachment.y + 0.78 + (hasAboveIcon(customization) ? 0.14 : 0.0), attachment.z);
        pose.mulPose(cameraState.orientation);
        float scale = customization.nameScale();
        pose.scale(0.018F * scale, -0.018F * scale, 0.018F * scale);
        FormattedCharSequence sequence = FormattedCharSequence.forward(trimmed, Style.EMPTY.withColor(0x00FFD166));
        collector.submitText(pose, -font.width(trimmed) / 2.0F, 0.0F, sequence, true, Font.DisplayMode.NORMAL, light, 0xFFFFD166, 0, 0);
        pose.popPose();
    }

    /**
     * Returns x positions relative to the tag centre in unscaled font units. Without a frame the
     * name is centred on its own width. Example with a name 40 wide and brackets 4 wide each:
     * total = 8 + 24 + 12 + 40 = 84, start −42, left item at −35, name at −20, right item at 23,
     * right bracket at 38, which ends at 42.
     */
    private static NametagLayout layout(Font font, String raw, NametagCustomizationState.Customization customization) {
        NametagCustomization.Frame frame = NametagCustomization.frame(customization.frame());
        float nameWidth = font.width(raw);
        if (frame == null) {
            // Without a frame, only `nameX` and `totalWidth` carry meaning; the other positions
            // are zero.
            return new NametagLayout(-nameWidth / 2.0F, 0.0F, 0.0F, 0.0F, 0.0F, nameWidth, false);
        }
        float itemSize = FRAME_ITEM_WIDTH;
        float spacing = FRAME_SPACING;
        float sideWidth = font.width("[") + font.width("]");
        float totalWidth = sideWidth + itemSize * 2.0F + spacing * 4.0F + nameWidth;
        float startX = -totalWidth / 2.0F;
        float leftBracketX = startX;
        float leftItemX = leftBracketX + font.width("[") + spacing;
        float nameX = leftItemX + itemSize + spacing;
        float rightItemX = nameX + nameWidth + spacing;
        float rightBracketX = rightItemX + itemSize + spacing;
        return new NametagLayout(nameX, leftBracketX, leftItemX, rightItemX, rightBracketX, totalWidth, true);
    }

    /**
     * Draws the two white brackets at the tag's fade alpha and the frame's item on each side, 2
     * units above the text baseline. The frame is resolved again from the customization, and
     * nothing is drawn if it no longer resolves.
     */
    private static void renderFrameParts(Font font, PoseStack pose, SubmitNodeCollector collector, int light, int alpha, NametagLayout layout, NametagCustomizationState.Customization customization) {
        if (!layout.hasFrame()) {
            return;
        }
        NametagCustomization.Frame frame = NametagCustomization.frame(customization.frame());
        if (frame == null) {
            return;
        }

        FormattedCharSequence open = FormattedCharSequence.forward("[", Style.EMPTY.withColor(0x00FFFFFF));
        FormattedCharSequence close = FormattedCharSequence.forward("]", Style.EMPTY.withColor(0x00FFFFFF));
        int color = alpha << 24 | 0x00FFFFFF;
        collector.submitText(pose, layout.leftBracketX(), 0.0F, open, true, Font.DisplayMode.NORMAL, light, color, 0, 0);
        collector.submitText(pose, layout.rightBracketX(), 0.0F, close, true, Font.DisplayMode.NORMAL, light, color, 0, 0);
        renderWorldItem(frameStackWithoutGlow(frame.stack()), pose, collector, layout.leftItemX(), -2.0F, light);
        renderWorldItem(frameStackWithoutGlow(frame.stack()), pose, collector, layout.rightItemX(), -2.0F, light);
    }

    /**
     * Works on a copy, so the frame definition's stack is not changed. The glint override of false
     * turns off the enchantment shimmer for the drawn item.
     */
    private static ItemStack frameStackWithoutGlow(ItemStack stack) {
        ItemStack baseStack = stack.copy();
        baseStack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        return baseStack;
    }

    private static void renderWorldItem(ItemStack stack, PoseStack pose, SubmitNodeCollector collector, float x, float y, int light) {
        renderWorldItem(stack, pose, collector, x, y, light, 1.0F);
    }

    /**
     * Resolves the item's GUI-context model against the local player, which is why it returns
     * early when there is no player. The model is shifted by (6, 8) from `x` and `y` and scaled by
     * 10. Its negative Y scale cancels the caller's flipped Y axis so the model stands upright. A
     * new render state is built on every call.
     */
    private static void renderWorldItem(ItemStack stack, PoseStack pose, SubmitNodeCollector collector, float x, float y, int light, float itemScale) {
        Minecraft minecraft = Minecraft.getInstance();
        if (stack.isEmpty() || minecraft.player == null) {
            return;
        }
        ItemStackRenderState state = new ItemStackRenderState();
        minecraft.getItemModelResolver().updateForLiving(state, stack, ItemDisplayContext.GUI, minecraft.player);
        pose.pushPose();
        pose.translate(x + 6.0F, y + 8.0F, 0.0F);
        pose.scale(10.0F * itemScale, -10.0F * itemScale, 10.0F * itemScale);
        state.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        pose.popPose();
    }

    /**
     * Both conditions are needed: the icon id must resolve and its position must be "ABOVE".
     */
    private static boolean hasAboveIcon(NametagCustomizationState.Customization customization) {
        return NametagCustomization.icon(customization.icon()) != null && "ABOVE".equals(customization.iconPosition());
    }

    private static boolean hasStaticCustomization(NametagCustomizationState.Customization customization) {
        return customization.hasAny();
    }

    /**
     * Places the icon by its position. "LEFT" puts its right edge 5 units left of the tag, and
     * "RIGHT" starts 5 units past the tag's right edge. Every other value centres a 16-wide icon
     * with −8. For example, total width 84 at icon scale 1 gives −42 − 16 − 5 = −63 for LEFT and
     * 47 for RIGHT. "ABOVE" raises the icon to 0.74 blocks; all other positions use the name's
     * 0.5.
     */
    private static void renderIconMarker(String raw, Vec3 attachment, int light, PoseStack pose, SubmitNodeCollector collector, CameraRenderState cameraState, int alpha, NametagCustomizationState.Customization customization) {
        NametagCustomization.Icon icon = NametagCustomization.icon(customization.icon());
        if (icon == null) {
            return;
        }
        String iconPosition = customization.iconPosition();
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        // The layout is recomputed from the same name and customization so the side icons line up
        // with the frame width.
        NametagLayout layout = layout(font, raw, customization);
        float iconX;
        float iconSize = NAME_ICON_WIDTH * customization.iconScale();
        double y = "ABOVE".equals(iconPosition) ? 0.74 : 0.5;
        switch (iconPosition) {
            case "LEFT" -> iconX = -layout.totalWidth() / 2.0F - iconSize - 5.0F;
            case "RIGHT" -> iconX = layout.totalWidth() / 2.0F + 5.0F;
            default -> iconX = -8.0F;
        }
        pose.pushPose();
        pose.translate(attachment.x, attachment.y + y, attachment.z);
        pose.mulPose(cameraState.orientation);
        float scale = customization.nameScale();
        pose.scale(0.018F * scale, -0.018F * scale, 0.018F * scale);
        renderWorldItem(icon.stack(), pose, collector, iconX, -2.0F, light, customization.iconScale());
        pose.popPose();
    }

    /**
     * Keeps full opacity up to 18 blocks and holds 60 from 48 blocks on, with a linear ramp
     * between. For example, at 33 blocks (48 − 33) / 30 = 0.5, which gives 157 after truncation.
     * When the preference is off, the result is always 255.
     */
    private static int distanceFadeAlpha(double distance) {
        if (!EmoteSelectPreferences.nametagDistanceFade()) {
            return 255;
        }
        if (distance <= 18.0) {
            return 255;
        }
        if (distance >= 48.0) {
            return 60;
        }
        return Mth.clamp((int) Mth.lerp((48.0 - distance) / 30.0, 60.0, 255.0), 60, 255);
    }

    /**
     * Counts 50 ms steps of wall-clock time, 20 per second, independent of game time. Wrapping at
     * one million, about 13.9 hours, keeps the value small enough to be exact as a float.
     */
    public static float renderTime(Minecraft minecraft) {
        return System.nanoTime() / 50_000_000L % 1_000_000L;
    }

    /**
     * With typewriter active, letters appear one by one over a cycle of length + 9 steps, so a
     * full name stays visible for 9 steps. For a 5-letter name, `time * 0.45 % 14` below 1 still
     * shows one letter, 1–4 show that many, and 5–13 show all five.
     */
    public static int visibleLetters(Modifiers modifiers, float time, int length) {
        if (!modifiers.typewriter()) {
            return length;
        }
        return Math.min(length, Math.max(1, (int) ((time * 0.45F) % (length + 9))));
    }

    /**
     * Adds all active offsets together and multiplies all scale factors. Offsets are in text
     * units, with negative y moving up. Rotation is in radians about the glyph centre. Alpha is
     * 255 unless blink lowers it, and sparkle raises it back.
     */
    public static GlyphTransform glyphTransform(EmoteType type, Modifiers modifiers, float time, int index) {
        float yOffset = modifiers.wave() ? wave(type, time, index) : 0.0F;
        yOffset += modifiers.bounce() ? Math.abs(Mth.sin(time * 0.36F + index * 0.72F)) * -3.4F : 0.0F;
        yOffset += modifiers.floaty() ? Mth.sin(time * 0.12F) * 1.35F : 0.0F;
        // Zigzag is static: even letters sit 2.4 units up and odd letters 2.4 down. Step does the
        // same with 1.5.
        yOffset += modifiers.zigzag() ? (index % 2 == 0 ? -2.4F : 2.4F) : 0.0F;
        yOffset += modifiers.ripple() ? Mth.sin(time * 0.42F + index * 1.25F) * 2.1F : 0.0F;
        // `floorMod` over 8 makes a repeating sawtooth of 0 to 7 steps of 0.35 units, up to 2.45.
        // Ascend moves up and descend moves down, and each letter is offset by two steps.
        yOffset += modifiers.ascend() ? -Math.floorMod((int) (time * 0.55F + index * 2), 8) * 0.35F : 0.0F;
        yOffset += modifiers.descend() ? Math.floorMod((int) (time * 0.55F + index * 2), 8) * 0.35F : 0.0F;
        yOffset += modifiers.step() ? (index % 2 == 0 ? -1.5F : 1.5F) : 0.0F;

        float xOffset = modifiers.shake() ? Mth.sin(time * 0.95F + index * 2.1F) * 2.5F : 0.0F;
        xOffset += modifiers.sway() ? Mth.sin(time * 0.2F + index * 0.42F) * 2.4F : 0.0F;
        xOffset += modifiers.drift() ? Mth.sin(time * 0.08F + index * 0.35F) * 2.0F : 0.0F;
        // Every fourth combined step jumps the letter 3 units, with even and odd letters going
        // opposite ways.
        if (modifiers.pixelSwap() && ((int) (time * 0.35F) + index) % 4 == 0) {
            xOffset += index % 2 == 0 ? 3.0F : -3.0F;
        }
        // Jitter fires on 3 of every 11 time steps per letter, and the `index * 7` term keeps
        // neighbouring letters out of sync.
        if (modifiers.jitter() && (((int) time + index * 7) % 11) < 3) {
            xOffset += index % 2 == 0 ? 2.0F : -2.0F;
            yOffset += index % 3 == 0 ? 1.8F : -1.8F;
        }
        // A scale of −1 mirrors the letter horizontally around its centre.
        float scaleX = modifiers.flip() ? flipScale(time, index) : 1.0F;
        float scaleY = modifiers.pulse() ? scale(type, time, index) : 1.0F;
        if (modifiers.softPop()) {
            scaleY *= 0.90F + 0.18F * (Mth.sin(time * 0.32F + index * 0.6F) * 0.5F + 0.5F);
        }
        if (modifiers.breath()) {
            float breath = 0.94F + 0.08F * (Mth.sin(time * 0.16F) * 0.5F + 0.5F);
            scaleX *= breath;
            scaleY *= breath;
        }

        // Spin grows without bound until `renderTime` wraps, giving continuous rotation with a
        // per-letter lag of 0.18 radians.
        float rotation = modifiers.spin() ? time * 0.12F + index * 0.18F : 0.0F;
        if (modifiers.focus()) {
            rotation += Mth.sin(time * 0.12F + index * 0.2F) * 0.08F;
        }
        int alpha = 255;
        if (modifiers.blink()) {
            // Blink keeps alpha between 145 and 255 so letters dim but never vanish.
            alpha = 145 + (int) (110.0F * (Mth.sin(time * 0.34F + index * 0.34F) * 0.5F + 0.5F));
        }
        // Sparkle hits one combined step in nine, forcing full alpha and an 18% enlargement on
        // both axes.
        if (modifiers.sparkle() && ((int) (time * 0.7F) + index * 3) % 9 == 0) {
            alpha = 255;
            scaleX *= 1.18F;
            scaleY *= 1.18F;
        }
        // Glitch is on for 4 of every 14 steps per letter.
        boolean glitch = modifiers.glitch() && (((int) time + index * 5) % 14) < 4;
        return new GlyphTransform(xOffset, yOffset, scaleX, scaleY, rotation, alpha, glitch);
    }

    /**
     * A sine travelling along the name, whose speed, per-letter phase step and amplitude depend on
     * the style.
     */
    public static float wave(EmoteType type, float time, int index) {
        return Mth.sin(time * speed(type) + index * spacing(type)) * waveHeight(type);
    }

    /**
     * Per-style wave speed in radians per time step; unlisted styles use 0.22.
     */
    private static float speed(EmoteType type) {
        return switch (type) {
            case NAMETAG_MATRIX, NAMETAG_FIRESTORM -> 0.36F;
            case NAMETAG_PULSE, NAMETAG_SHADOW -> 0.18F;
            case NAMETAG_OCEAN, NAMETAG_ICE -> 0.14F;
            default -> 0.22F;
        };
    }

    /**
     * Per-style phase step between neighbouring letters; a larger step makes the wave shorter
     * along the name.
     */
    private static float spacing(EmoteType type) {
        return switch (type) {
            case NAMETAG_MATRIX -> 0.35F;
            case NAMETAG_CANDY -> 1.25F;
            case NAMETAG_GALAXY -> 0.95F;
            default -> 0.72F;
        };
    }

    /**
     * Per-style wave amplitude in text units; unlisted styles use 1.6.
     */
    private static float waveHeight(EmoteType type) {
        return switch (type) {
            case NAMETAG_MATRIX -> 2.8F;
            case NAMETAG_FIRESTORM -> 2.5F;
            case NAMETAG_PULSE -> 0.8F;
            case NAMETAG_SHADOW -> 0.35F;
            case NAMETAG_OCEAN -> 1.9F;
            case NAMETAG_GOLD_WAVE -> 2.2F;
            default -> 1.6F;
        };
    }

    /**
     * `pulse` runs from 0 to 1. For example, the pulse style ranges from 0.82 to 1.24, and the
     * default ranges from 0.90 to 1.18.
     */
    public static float scale(EmoteType type, float time, int index) {
        float pulse = Mth.sin(time * 0.28F + index * 0.9F) * 0.5F + 0.5F;
        return switch (type) {
            case NAMETAG_PULSE -> 0.82F + pulse * 0.42F;
            case NAMETAG_GOLD_WAVE -> 0.95F + pulse * 0.18F;
            case NAMETAG_NEON -> 1.0F + pulse * 0.12F;
            case NAMETAG_SHADOW -> 0.95F + pulse * 0.08F;
            case NAMETAG_MATRIX -> 0.90F + pulse * 0.35F;
            case NAMETAG_FIRESTORM -> 0.88F + pulse * 0.36F;
            default -> 0.90F + pulse * 0.28F;
        };
    }

    /**
     * The sine is below −0.35 for a little under 40% of each cycle, so letters spend that share of
     * the time mirrored.
     */
    private static float flipScale(float time, int index) {
        float wave = Mth.sin(time * 0.18F + index * 0.55F);
        return wave < -0.35F ? -1.0F : 1.0F;
    }

    /**
     * `NAMETAG_COLOR_` styles are generated by name prefix before the switch, so they never reach
     * it. Named styles use fixed gradients or HSV sweeps. The listed modifier types are plain
     * white. Any other type gets a rainbow spread across the name.
     */
    public static int color(EmoteType type, float time, int index, int length) {
        if (type.name().startsWith("NAMETAG_COLOR_")) {
            return generatedColor(type, time, index, length);
        }
        return switch (type) {
            case NAMETAG_FIRESTORM -> triGradient(0xFFFFF17A, 0xFFFF5A00, 0xFF5A0000, phase(time, index, length, 0.042F, 0.15F));
            case NAMETAG_MATRIX -> triGradient(0xFF04170A, 0xFF39FF7A, 0xFFE8FFF0, phase(time, index, length, 0.035F, 0.18F));
            case NAMETAG_PULSE -> Mth.hsvToArgb(0.58F, 0.55F, 0.80F + 0.20F * (Mth.sin(time * 0.25F + index) * 0.5F + 0.5F), 255);
            case NAMETAG_SHADOW -> gradient(0xFF9AA7FF, 0xFF353A60, shimmer(time * 0.45F, index, length));
            case NAMETAG_OCEAN -> gradient(0xFF73FBD3, 0xFF3A7BFF, shimmer(time * 0.55F, index, length));
            case NAMETAG_ICE -> gradient(0xFFFFFFFF, 0xFF7DDCFF, shimmer(time * 0.70F, index, length));
            case NAMETAG_CANDY -> triGradient(0xFFFF56C8, 0xFF7DF9FF, 0xFFFFF4A3, phase(time, index, length, 0.032F, 0.16F));
            case NAMETAG_GALAXY -> galaxyColor(time, index, length);
            case NAMETAG_GOLD_WAVE -> gradient(0xFFFFFF88, 0xFFFF9A2F, shimmer(time * 1.25F, index, length));
            case NAMETAG_NEON -> Mth.hsvToArgb((0.50F + time * 0.018F + index * 0.12F) % 1.0F, 0.72F, 1.0F, 255);
            case NAMETAG_CRYSTAL -> gradient(0xFFB7F7FF, 0xFFE9D5FF, shimmer(time, index, length));
            case NAMETAG_LAVA -> gradient(0xFFFFE066, 0xFFFF2F00, shimmer(time * 1.4F, index, length));
            case NAMETAG_TOXIC -> triGradient(0xFFE7FF18, 0xFF21FF7A, 0xFF073D18, phase(time, index, length, 0.04F, 0.17F));
            case NAMETAG_SHIMMER -> gradient(0xFFFFFFFF, 0xFFFFF0A6, shimmer(time * 2.1F, index, length));
            case NAMETAG_CHROMATIC -> Mth.hsvToArgb((time * 0.028F + index * 0.33F) % 1.0F, 0.82F, 1.0F, 255);
            case NAMETAG_OUTLINE -> gradient(0xFFFFFFFF, 0xFFBDEBFF, shimmer(time * 1.3F, index, length));
            case NAMETAG_AURORA -> gradient(0xFF7EF8B4, 0xFF7A75FF, shimmer(time * 0.7F, index, length));
            case NAMETAG_COPPER -> gradient(0xFFFF8A3D, 0xFF35C99A, shimmer(time * 0.55F, index, length));
            case NAMETAG_REDSTONE -> triGradient(0xFFFF1E1E, 0xFFFFB3B3, 0xFF4A0000, phase(time, index, length, 0.045F, 0.12F));
            case NAMETAG_SLIME -> gradient(0xFFB8FF4D, 0xFF39D353, shimmer(time * 1.1F, index, length));
            case NAMETAG_PRISMARINE -> gradient(0xFF79FFE1, 0xFF4379FF, shimmer(time * 0.9F, index, length));
            case NAMETAG_ENDER -> gradient(0xFFB24DFF, 0xFF19072F, shimmer(time * 1.3F, index, length));
            case NAMETAG_SUNSET -> gradient(0xFFFFD166, 0xFFFF4F7B, shimmer(time, index, length));
            case NAMETAG_FROSTFIRE -> triGradient(0xFF61E7FF, 0xFFFFFFFF, 0xFFFF6A1A, phase(time, index, length, 0.038F, 0.16F));
            case NAMETAG_HONEY -> gradient(0xFFFFE08A, 0xFFFFA000, shimmer(time * 0.6F, index, length));
            case NAMETAG_SCULK -> sculkColor(time, index, length);
            case NAMETAG_MOD_WAVE, NAMETAG_MOD_PULSE, NAMETAG_FLIPPING, NAMETAG_MOD_BOUNCE, NAMETAG_MOD_SHAKE, NAMETAG_MOD_SWAY, NAMETAG_MOD_FLOAT,
                 NAMETAG_MOD_SPIN, NAMETAG_MOD_GLITCH, NAMETAG_MOD_TYPEWRITER, NAMETAG_MOD_BLINK, NAMETAG_MOD_JITTER, NAMETAG_MOD_ZIGZAG,
                 NAMETAG_MOD_SPARKLE, NAMETAG_MOD_RIPPLE, NAMETAG_MOD_ASCEND, NAMETAG_MOD_DESCEND, NAMETAG_MOD_PIXEL_SWAP, NAMETAG_MOD_SOFT_POP,
                 NAMETAG_MOD_BREATH, NAMETAG_MOD_STEP, NAMETAG_MOD_DRIFT, NAMETAG_MOD_FOCUS -> 0xFFFFFFFF;
            default -> {
                // The hue is spread evenly by letter position and drifts with time. For example,
                // letter 5 of 10 starts at hue 0.5 plus `time * 0.015`, wrapped into [0, 1).
                float hue = (time * 0.015F + (float) index / Math.max(1, length)) % 1.0F;
                yield Mth.hsvToArgb(hue, 0.95F, 1.0F, 255);
            }
        };
    }

    /**
     * Four colour styles get their own three-stop gradient with a brief near-white highlight when
     * a faster, offset phase passes a threshold. All other colour styles blend their palette pair
     * by a shimmer value, shifted by (`paletteIndex` % 5) × 0.07 and wrapped into [0, 1).
     */
    private static int generatedColor(EmoteType type, float time, int index, int length) {
        if (type == EmoteType.NAMETAG_COLOR_RUBY) {
            float glitterPhase = phase(time, index * 2 + 3, length, 0.057F, 0.16F);
            if (glitterPhase > 0.95F) {
                return 0xFFFFD1D8;
            }
            return triGradient(0xFF5A0014, 0xFFFF174D, 0xFFFF8A9A, phase(time, index, length, 0.040F, 0.14F));
        }
        if (type == EmoteType.NAMETAG_COLOR_PLASMA) {
            float hotCore = phase(time, index * 2 + 5, length, 0.065F, 0.20F);
            if (hotCore > 0.94F) {
                return 0xFFFFFFFF;
            }
            return triGradient(0xFF3B00FF, 0xFFFF2EF7, 0xFF00E5FF, phase(time, index, length, 0.050F, 0.17F));
        }
        if (type == EmoteType.NAMETAG_COLOR_NEBULA) {
            float cometPhase = phase(time, index * 3 + 9, length, 0.052F, 0.19F);
            if (cometPhase > 0.96F) {
                return 0xFFE7D7FF;
            }
            return triGradient(0xFF120B3D, 0xFF7C3AED, 0xFFFF6AB7, phase(time, index, length, 0.032F, 0.20F));
        }
        if (type == EmoteType.NAMETAG_COLOR_EMERALD_DREAM) {
            float sparkle = shimmer(time * 2.2F, index * 2 + 1, length);
            if (sparkle > 0.93F) {
                return 0xFFD9FFE8;
            }
            return triGradient(0xFF063D22, 0xFF19E875, 0xFFB9FFD5, phase(time, index, length, 0.030F, 0.15F));
        }

        int paletteIndex = Math.floorMod(type.ordinal(), EXTRA_COLOR_PALETTES.length);
        int[] palette = EXTRA_COLOR_PALETTES[paletteIndex];
        float phase = (shimmer(time * (0.65F + paletteIndex * 0.035F), index, length) + (paletteIndex % 5) * 0.07F) % 1.0F;
        return gradient(palette[0], palette[1], phase);
    }

    /**
     * Stars flash when a fast, offset shimmer passes 0.95. Otherwise a slow shimmer plus a small
     * per-letter drift picks a point on a three-stop gradient.
     */
    private static int galaxyColor(float time, int index, int length) {
        float starPhase = shimmer(time * 2.4F, index * 3 + 7, length);
        if (starPhase > 0.95F) {
            return 0xFFEAF2FF;
        }
        float phase = (shimmer(time * 0.62F, index, length) + index * 0.035F) % 1.0F;
        return triGradient(0xFF151044, 0xFF4F5DFF, 0xFFFF4FD8, phase);
    }

    /**
     * Above 0.90 the letter holds the final cyan, so the gradient's bright end lingers a little
     * before the phase wraps back to dark.
     */
    private static int sculkColor(float time, int index, int length) {
        float pulse = phase(time, index, length, 0.038F, 0.14F);
        if (pulse > 0.90F) {
            return 0xFF1AD1FF;
        }
        return triGradient(0xFF07111D, 0xFF0B3B4A, 0xFF1AD1FF, pulse);
    }

    /**
     * The sine term lies in [0, 1] and the letter's fraction of the name in [0, 1). Their sum
     * modulo 1 stays in [0, 1), so it can be used directly as a gradient amount.
     */
    private static float shimmer(float time, int index, int length) {
        return (Mth.sin(time * 0.18F + index * 0.55F) * 0.5F + 0.5F + (float) index / Math.max(1, length)) % 1.0F;
    }

    /**
     * Returns the fractional part of the linear ramp, so the value climbs to just under 1 and
     * wraps to 0. For example, a value of 2.3 gives 0.3.
     */
    private static float phase(float time, int index, int length, float speed, float spread) {
        float value = time * speed + index * spread + (float) index / Math.max(1, length);
        return value - Mth.floor(value);
    }

    /**
     * Blends only RGB, ignoring the inputs' alpha, and always returns an opaque colour. For
     * example, black to white at 0.5 gives 127 per channel after truncation, 0xFF7F7F7F.
     */
    private static int gradient(int start, int end, float amount) {
        int ar = (start >> 16) & 0xFF;
        int ag = (start >> 8) & 0xFF;
        int ab = start & 0xFF;
        int br = (end >> 16) & 0xFF;
        int bg = (end >> 8) & 0xFF;
        int bb = end & 0xFF;
        int r = (int) Mth.lerp(amount, ar, br);
        int g = (int) Mth.lerp(amount, ag, bg);
        int b = (int) Mth.lerp(amount, ab, bb);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Clamps the amount, then uses the first half for first→second and the second half for
     * second→third. For example, 0.75 becomes 0.5 between the second and third colours.
     */
    private static int triGradient(int first, int second, int third, float amount) {
        float clamped = Mth.clamp(amount, 0.0F, 1.0F);
        if (clamped < 0.5F) {
            return gradient(first, second, clamped * 2.0F);
        }
        return gradient(second, third, (clamped - 0.5F) * 2.0F);
    }

    /**
     * One flag per animation effect, in the order `activeModifiers` fills them. Any number can be
     * true at once, and `glyphTransform` combines them.
     */
    public record Modifiers(boolean wave, boolean pulse, boolean bounce, boolean shake, boolean sway, boolean floaty,
        boolean spin, boolean glitch, boolean typewriter, boolean blink, boolean jitter, boolean zigzag,
        boolean flip, boolean sparkle, boolean ripple, boolean ascend, boolean descend, boolean pixelSwap,
        boolean softPop, boolean breath, boolean step, boolean drift, boolean focus) {
        private static final Modifiers NONE = new Modifiers(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);

        /**
         * True if at least one effect is on; `render` and `renderGuiName` use it to decide whether
         * a tag with no style still animates.
         */
        private boolean any() {
            return wave || pulse || bounce || shake || sway || floaty || spin || glitch || typewriter || blink
                || jitter || zigzag || flip || sparkle || ripple || ascend || descend || pixelSwap || softPop
                || breath || step || drift || focus;
        }
    }

    /**
     * Per-glyph offsets in text units, scale factors, which may be negative for mirroring,
     * rotation in radians about the glyph centre, alpha from 0 to 255, and whether the glitch
     * copies are drawn.
     */
    public record GlyphTransform(float x, float y, float scaleX, float scaleY, float rotation, int alpha, boolean glitch) {
    }

    /**
     * Horizontal positions relative to the tag centre in unscaled font units; the bracket and item
     * fields are meaningful only when `hasFrame` is true.
     */
    private record NametagLayout(float nameX, float leftBracketX, float leftItemX, float rightItemX, float rightBracketX, float totalWidth, boolean hasFrame) {
    }
}
