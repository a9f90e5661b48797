// Stand-in for Minecraft (Blaze3D): an RGBA image in memory, backed by a BufferedImage
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    /**
     * The useCalloc flag is ignored. A new BufferedImage always starts fully transparent, while
     * the game's NativeImage zero-fills its memory only when the flag is true.
     */
    public NativeImage(int width, int height, boolean useCalloc) { this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)); }

    private NativeImage(BufferedImage image) { this.image = image; }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage decoded = ImageIO.read(in);
        if (decoded == null) throw new IOException("Not a supported image");
        BufferedImage argb = new BufferedImage(decoded.getWidth(), decoded.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.createGraphics().drawImage(decoded, 0, 0, null);
        return new NativeImage(argb);
    }

    public int getWidth() { return image.getWidth(); }

    public int getHeight() { return image.getHeight(); }

    /** ARGB. */
    public int getPixel(int x, int y) { return image.getRGB(x, y); }

    public void setPixel(int x, int y, int argb) { image.setRGB(x, y, argb); }

    public void setPixelABGR(int x, int y, int abgr) {
        image.setRGB(x, y, (abgr & 0xFF00FF00) | (abgr & 0xFF) << 16 | (abgr >> 16 & 0xFF));
    }

    public void writeToFile(Path path) throws IOException {
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        if (!ImageIO.write(image, "png", path.toFile())) throw new IOException("No PNG writer");
    }

    /** Host side: the pixels. */
    public BufferedImage image() { return image; }

    /**
     * Frees nothing here. The game's NativeImage releases its native memory, and using it
     * afterwards fails.
     */
    @Override public void close() {}
}
