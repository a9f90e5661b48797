// Stand-in for Minecraft: the client singleton; the host sets its fields and drains the task queue each tick
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import com.mojang.blaze3d.platform.Window;

/**
 * Only the fields shown exist here; vanilla Minecraft has many more.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Gui gui = new Gui();
    public final Font font = new Font();
    public final Options options = new Options();
    public File gameDirectory = new File(".");
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    /** Host side: state behind the getters. */
    public int fps;
    public ClientPacketListener connection;
    public ServerData currentServer;
    public IntegratedServer singleplayerServer;
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final SoundManager soundManager = new SoundManager();
    private final PackRepository resourcePackRepository = new PackRepository();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() { return INSTANCE; }

    /** Queues a task for the client thread; the host runs it in runTasks(). */
    public void execute(Runnable task) { tasks.add(task); }

    /** Host side: runs the queued tasks (once per tick, on the client thread). */
    public void runTasks() {
        // Tasks queued while this loop drains are polled in the same pass. Unlike vanilla, execute
        // always queues, even on the client thread, so a task runs only when this drains; vanilla
        // runs it at once when called from the client thread outside another task.
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public ClientPacketListener getConnection() { return connection; }

    public ServerData getCurrentServer() { return currentServer; }

    public int getFps() { return fps; }

    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public SoundManager getSoundManager() { return soundManager; }

    public PackRepository getResourcePackRepository() { return resourcePackRepository; }

    /** Prints the selected packs; the stand-in has no resources to load. */
    public CompletableFuture<Void> reloadResourcePacks() {
        System.out.println("[resources] reload with " + resourcePackRepository.getSelectedIds());
        // The future is already complete, so work chained on it runs at once on the caller's
        // thread; vanilla's future completes only after the reload has finished.
        return CompletableFuture.completedFuture(null);
    }

    public TextureManager getTextureManager() { return textureManager; }

    public Window getWindow() { return window; }

    public boolean isMultiplayerServer() { return singleplayerServer == null && connection != null; }
}
