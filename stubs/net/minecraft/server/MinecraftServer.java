// Stand-in for Minecraft: the server; the host drains its task queue each tick
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    /** Host side: the loaded levels. */
    public final Map<ResourceKey<Level>, ServerLevel> levels = new ConcurrentHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Path serverDirectory;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    /**
     * Always queues, unlike Minecraft, which runs the task at once when called on the server
     * thread.
     */
    public void execute(Runnable task) { tasks.add(task); }

    /** Host side: runs the queued tasks on the server thread. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public PlayerList getPlayerList() { return playerList; }

    /** The world's save folder is "world" in the server directory. */
    public Path getWorldPath(LevelResource resource) { return serverDirectory.resolve("world").resolve(resource.getId()); }
}
