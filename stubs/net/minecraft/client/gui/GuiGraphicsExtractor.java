// Stand-in for Minecraft: GUI drawing, painted for real onto a Java2D image; records every drawn string
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D g;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<DrawnText> texts = new ArrayList<>();

    /** Host side: one frame drawn onto image (its size is the GUI size). */
    public GuiGraphicsExtractor(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /** A string drawn this frame, at its on-screen position. */
    public record DrawnText(String text, int x, int y, int color) {}

    /** Host side: every string drawn so far, in draw order. */
    public List<DrawnText> texts() { return texts; }

    public Matrix3x2fStack pose() { return pose; }

    public int guiWidth() { return image.getWidth(); }

    public int guiHeight() { return image.getHeight(); }

    private Graphics2D prepare() {
        Matrix3x2f m = pose;
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m20(), m.m21()));
        g.setComposite(AlphaComposite.SrcOver);
        g.setPaintMode();
        return g;
    }

    private static Color color(int argb) { return new Color(argb, true); }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        Graphics2D g2 = prepare();
        g2.setColor(color(argb));
        g2.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {
        Graphics2D g2 = prepare();
        int top = Math.min(y0, y1);
        int bottom = Math.max(y0, y1);
        g2.setPaint(new GradientPaint(0, top, color(argbTop), 0, bottom, color(argbBottom)));
        g2.fillRect(Math.min(x0, x1), top, Math.abs(x1 - x0), bottom - top);
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb) { text(font, text, x, y, argb, true); }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (text == null || text.isEmpty() || (argb >>> 24) == 0) return;
        Graphics2D g2 = prepare();
        g2.setFont(font.awtFont());
        if (shadow) {
            g2.setColor(color((argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2)));
            g2.drawString(text, x + 1, y + 1 + font.ascent());
        }
        g2.setColor(color(argb));
        g2.drawString(text, x, y + font.ascent());
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        texts.add(new DrawnText(text, Math.round(at.x), Math.round(at.y), argb));
    }

    public void centeredText(Font font, String text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    /** Draws the region (u, v, uWidth, vHeight) of a textureWidth x textureHeight texture into (x, y, width, height). */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int uWidth, int vHeight,
            int textureWidth, int textureHeight) {
        // With the CROSSHAIR pipeline, this blit ignores the texture and inverts the whole
        // transformed rectangle. The game instead blends the texture's own pixels with that
        // pipeline.
        if (pipeline == RenderPipelines.CROSSHAIR) {
            invert(x, y, width, height);
            return;
        }
        BufferedImage source = textureImage(texture);
        if (source == null) {
            placeholder(x, y, width, height, 0xFF8B3FA8);
            return;
        }
        float sx = source.getWidth() / (float) textureWidth;
        float sy = source.getHeight() / (float) textureHeight;
        prepare().drawImage(source, x, y, x + width, y + height, Math.round(u * sx), Math.round(v * sy),
                Math.round((u + uWidth) * sx), Math.round((v + vHeight) * sy), null);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, 0xFFFFFFFF);
    }

    /** Draws a sprite tinted with argb; CROSSHAIR inverts what is below the sprite's opaque pixels. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int argb) {
        BufferedImage source = textureImage(sprite);
        // A missing or unreadable sprite becomes a half-transparent tinted box with an opaque
        // outline. The game draws its missing-texture sprite instead.
        if (source == null) {
            placeholder(x, y, width, height, argb);
            return;
        }
        // The sprite is always stretched to width x height. Tile or nine-slice scaling set in a
        // sprite's metadata, which the game honours, has no effect here.
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D sg = scaled.createGraphics();
        sg.drawImage(source, 0, 0, width, height, null);
        sg.dispose();
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < width; px++) {
                int p = scaled.getRGB(px, py);
                int a = ((p >>> 24) * (argb >>> 24)) / 255;
                int r = ((p >> 16 & 0xFF) * (argb >> 16 & 0xFF)) / 255;
                int gg = ((p >> 8 & 0xFF) * (argb >> 8 & 0xFF)) / 255;
                int b = ((p & 0xFF) * (argb & 0xFF)) / 255;
                scaled.setRGB(px, py, a << 24 | r << 16 | gg << 8 | b);
            }
        }
        if (pipeline == RenderPipelines.CROSSHAIR) {
            Rectangle area = transformed(x, y, width, height);
            for (int py = 0; py < area.height; py++) {
                for (int px = 0; px < area.width; px++) {
                    int sx = px * width / Math.max(1, area.width);
                    int sy = py * height / Math.max(1, area.height);
                    if ((scaled.getRGB(sx, sy) >>> 24) > 127) invertPixel(area.x + px, area.y + py, scaled.getRGB(sx, sy));
                }
            }
            return;
        }
        prepare().drawImage(scaled, x, y, null);
    }

    /** Items are drawn as a 16x16 square coloured from the item id, with the name's initial. */
    public void item(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        int tint = 0xFF000000 | (id.hashCode() & 0x7F7F7F) + 0x303030;
        Graphics2D g2 = prepare();
        g2.setColor(color(tint));
        g2.fillRect(x + 1, y + 1, 14, 14);
        g2.setColor(color(0xFF202020));
        g2.drawRect(x + 1, y + 1, 13, 13);
        String name = stack.getHoverName().getString();
        Font font = Minecraft.getInstance().font;
        g2.setFont(font.awtFont());
        g2.setColor(Color.WHITE);
        String initial = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
        g2.drawString(initial, x + 8 - font.width(initial) / 2, y + 4 + font.ascent());
    }

    private BufferedImage textureImage(Identifier id) {
        AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(id);
        // Only a DynamicTexture whose pixels are set can be drawn. Any other registered texture
        // gives null, so blit and blitSprite fall back to the placeholder, unlike the game, which
        // draws any loaded texture.
        if (texture instanceof DynamicTexture dynamic) {
            NativeImage pixels = dynamic.getPixels();
            return pixels == null ? null : pixels.image();
        }
        return null;
    }

    private void placeholder(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + height, (argb & 0x00FFFFFF) | 0x80000000);
        outline(x, y, width, height, argb | 0xFF000000);
    }

    private Rectangle transformed(int x, int y, int width, int height) {
        Vector2f a = pose.transformPosition(x, y, new Vector2f());
        Vector2f b = pose.transformPosition(x + width, y + height, new Vector2f());
        int x0 = Math.round(Math.min(a.x, b.x));
        int y0 = Math.round(Math.min(a.y, b.y));
        return new Rectangle(x0, y0, Math.round(Math.max(a.x, b.x)) - x0, Math.round(Math.max(a.y, b.y)) - y0);
    }

    private void invert(int x, int y, int width, int height) {
        Rectangle area = transformed(x, y, width, height);
        for (int py = area.y; py < area.y + area.height; py++) {
            for (int px = area.x; px < area.x + area.width; px++) invertPixel(px, py, 0xFFFFFFFF);
        }
    }

    /** The crosshair blend, src * (1 - dst) + dst * (1 - src) per channel: a white source inverts, a tinted one shifts towards its tint. */
    private void invertPixel(int px, int py, int src) {
        if (px < 0 || py < 0 || px >= image.getWidth() || py >= image.getHeight()) return;
        int dst = image.getRGB(px, py), out = dst & 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int s = src >> shift & 0xFF, d = dst >> shift & 0xFF;
            out |= (s * (255 - d) + d * (255 - s)) / 255 << shift;
        }
        image.setRGB(px, py, out);
    }
}
