// Stand-in for Minecraft: the in-game HUD (chat, crosshair); extractCrosshair is the HudCrosshairMixin target
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public class Hud {
    public static final Identifier CROSSHAIR_SPRITE = Identifier.withDefaultNamespace("hud/crosshair");
    /** Host side: where the first blitSprite call of extractCrosshair goes (the @Redirect point); plain blitSprite by default. */
    public static SpriteBlit crosshairBlit = GuiGraphicsExtractor::blitSprite;
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() { return chat; }

    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        return Identifier.withDefaultNamespace("mob_effect/" + effect.unwrapKey().map(key -> key.identifier().getPath()).orElse("missing"));
    }

    /**
     * Draws the crosshair on every call. The game first checks the camera mode, spectator state
     * and debug overlay, and can also draw an attack indicator.
     */
    public void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        registerCrosshairSprite();
        crosshairBlit.blit(graphics, RenderPipelines.CROSSHAIR, CROSSHAIR_SPRITE, (graphics.guiWidth() - 15) / 2, (graphics.guiHeight() - 15) / 2, 15, 15);
    }

    /** The vanilla sprite: a 15x15 white plus, made once. */
    private static void registerCrosshairSprite() {
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        if (textures.getTexture(CROSSHAIR_SPRITE) != null) return;
        NativeImage image = new NativeImage(15, 15, false);
        for (int i = 0; i < 15; i++) {
            image.setPixel(7, i, 0xFFFFFFFF);
            image.setPixel(i, 7, 0xFFFFFFFF);
        }
        textures.register(CROSSHAIR_SPRITE, new DynamicTexture(() -> "crosshair", image));
    }

    @FunctionalInterface
    public interface SpriteBlit {
        void blit(GuiGraphicsExtractor graphics, RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height);
    }
}
