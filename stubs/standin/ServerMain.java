// Stand-in host: the dedicated Minecraft server as far as the mod needs it (players over TCP, payload relay, commands, positions, stats)
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;

/**
 * Plays a dedicated server for the mod on loopback only: each TCP connection becomes a player with
 * an offline-style UUID and no authentication, and its frames become tasks on one scheduled thread
 * every 50 ms that relays payloads, runs commands, tracks positions and walking stats and answers
 * stats requests.
 */
public final class ServerMain {
    /** A position change longer than this (blocks) is a teleport, not walking. */
    private static final double MAX_WALK_STEP = 10.0;

    public final MinecraftServer server = new MinecraftServer(Path.of("."));
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Map<ServerPlayer, DataOutputStream> connections = new ConcurrentHashMap<>();
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
    private final ServerSocket socket;

    private record PlayContext(ServerPlayer player, MinecraftServer server) implements ServerPlayNetworking.Context {}

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("emoteselect.port", 25565);
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
        }
        start(port);
    }

    /** Loads the mod, registers its commands and listens on 127.0.0.1 (port 0 = any free port). */
    public static ServerMain start(int port) throws IOException {
        Loader.startServer();
        return new ServerMain(port);
    }

    private ServerMain(int port) throws IOException {
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
            callback.register(commands, new CommandBuildContext() {}, Commands.CommandSelection.DEDICATED);
        }
        ServerPlayNetworking.transport = this::sendPayload;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        thread.scheduleAtFixedRate(() -> {
            try {
                server.runTasks();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 0, 50, TimeUnit.MILLISECONDS);
        Thread acceptor = new Thread(this::accept, "Server acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("Server listening on 127.0.0.1:" + port());
    }

    public int port() { return socket.getLocalPort(); }

    public void stop() {
        try {
            socket.close();
            for (DataOutputStream out : connections.values()) out.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        thread.shutdown();
        ServerPlayNetworking.transport = null;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread reader = new Thread(() -> serve(client), "Server connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    /** One connection = one player: handshake, then every frame becomes a task on the server thread. */
    private void serve(Socket client) {
        ServerPlayer player = null;
        try (client) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
            if (in.readByte() != ServerLink.HELLO) return;
            String name = in.readUTF();
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            ServerPlayer joining = player = new ServerPlayer(server.overworld(), new GameProfile(uuid, name));
            // Every player starts at this fixed spot rather than a world spawn point.
            player.setPos(0.5, 64.0, 0.5);
            ServerLink.write(out, o -> {
                o.writeByte(ServerLink.WELCOME);
                o.writeInt(joining.getId());
                o.writeLong(uuid.getMostSignificantBits());
                o.writeLong(uuid.getLeastSignificantBits());
            });
            server.execute(() -> join(joining, out));
            while (true) {
                int tag = in.readByte();
                switch (tag) {
                    case ServerLink.PAYLOAD -> {
                        Identifier id = Identifier.parse(in.readUTF());
                        byte[] bytes = in.readNBytes(in.readInt());
                        CustomPacketPayload payload = PayloadTypeRegistry.SERVERBOUND.decode(id, bytes);
                        server.execute(() -> ServerPlayNetworking.receive(payload, new PlayContext(joining, server)));
                    }
                    case ServerLink.CHAT -> {
                        String line = in.readUTF();
                        server.execute(() -> chat(joining, line));
                    }
                    case ServerLink.POSITION -> {
                        double x = in.readDouble(), y = in.readDouble(), z = in.readDouble();
                        float yRot = in.readFloat(), xRot = in.readFloat();
                        server.execute(() -> move(joining, x, y, z, yRot, xRot));
                    }
                    case ServerLink.STATS_REQUEST -> server.execute(() -> sendStats(joining));
                    case ServerLink.STAT -> {
                        Identifier stat = Identifier.tryParse(in.readUTF());
                        int delta = in.readInt();
                        if (stat != null) server.execute(() -> addStat(joining, stat, delta));
                    }
                    default -> throw new IOException("Unknown frame " + tag);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (player != null) {
                ServerPlayer leaving = player;
                server.execute(() -> leave(leaving));
            }
        }
    }

    private void join(ServerPlayer player, DataOutputStream out) {
        connections.put(player, out);
        server.getPlayerList().getPlayers().add(player);
        player.level().players().add(player);
        System.out.println("[server] " + player.name + " joined (entity " + player.getId() + ", " + player.getUUID() + ")");
        ServerGamePacketListenerImpl handler = new ServerGamePacketListenerImpl(player);
        for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners()) {
            listener.onPlayReady(handler, payload -> sendPayload(player, payload), server);
        }
        sendPlayers(player.level());
    }

    private void leave(ServerPlayer player) {
        if (connections.remove(player) == null) return;
        server.getPlayerList().getPlayers().remove(player);
        player.level().players().remove(player);
        player.removed = true;
        System.out.println("[server] " + player.name + " left");
        ServerGamePacketListenerImpl handler = new ServerGamePacketListenerImpl(player);
        for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) listener.onPlayDisconnect(handler, server);
        sendPlayers(player.level());
    }

    /** "/…" runs a server command (a failure goes back to the player), other text goes to everyone. */
    private void chat(ServerPlayer player, String line) {
        if (line.startsWith("/")) {
            try {
                // Only a CommandSyntaxException goes back to the player; any other exception
                // escapes to the task loop, which prints it, where Minecraft reports an unexpected
                // error to the sender.
                commands.execute(line.substring(1), new CommandSourceStack(server, player));
            } catch (CommandSyntaxException e) {
                sendChat(player, e.getMessage());
            }
        } else {
            for (ServerPlayer other : server.getPlayerList().getPlayers()) sendChat(other, "<" + player.name + "> " + line);
        }
    }

    private void move(ServerPlayer player, double x, double y, double z, float yRot, float xRot) {
        if (player.x == x && player.y == y && player.z == z && player.yRot == yRot && player.xRot == xRot) return;
        double step = Math.hypot(x - player.x, z - player.z);
        // Walking is counted from horizontal distance only, so a change longer than 10 blocks adds
        // nothing and vertical movement never counts.
        if (step <= MAX_WALK_STEP) addStat(player, Stats.WALK_ONE_CM, (int) Math.round(step * 100));
        player.setPos(x, y, z);
        player.yRot = yRot;
        player.xRot = xRot;
        // Each change is sent to every player in the level whatever the distance, unlike
        // Minecraft, which sends entity updates only to players tracking that entity within range.
        sendPlayers(player.level());
    }

    private void addStat(ServerPlayer player, Identifier id, int delta) {
        Stat<Identifier> stat = Stats.CUSTOM.get(id);
        player.getStats().setValue(stat, player.getStats().getValue(stat) + delta);
    }

    private void sendStats(ServerPlayer player) {
        Map<Stat<?>, Integer> values = Map.copyOf(player.getStats().values());
        send(player, o -> {
            o.writeByte(ServerLink.STATS);
            o.writeInt(values.size());
            for (Map.Entry<Stat<?>, Integer> entry : values.entrySet()) {
                o.writeUTF(entry.getKey().value() instanceof Identifier id ? id.getPath() : entry.getKey().toString());
                o.writeInt(entry.getValue());
            }
        });
    }

    /** Every player in the level learns who is there and where. */
    private void sendPlayers(ServerLevel level) {
        List<ServerPlayer> players = List.copyOf(level.players());
        for (ServerPlayer receiver : players) {
            send(receiver, o -> {
                o.writeByte(ServerLink.PLAYERS);
                o.writeInt(players.size());
                for (ServerPlayer p : players) {
                    o.writeInt(p.getId());
                    o.writeLong(p.getUUID().getMostSignificantBits());
                    o.writeLong(p.getUUID().getLeastSignificantBits());
                    o.writeUTF(p.name);
                    o.writeDouble(p.x);
                    o.writeDouble(p.y);
                    o.writeDouble(p.z);
                    o.writeFloat(p.yRot);
                    o.writeFloat(p.xRot);
                }
            });
        }
    }

    private void sendChat(ServerPlayer player, String text) {
        send(player, o -> {
            o.writeByte(ServerLink.CHAT);
            o.writeUTF(text);
        });
    }

    private void sendPayload(ServerPlayer player, CustomPacketPayload payload) {
        byte[] bytes = PayloadTypeRegistry.CLIENTBOUND.encode(payload);
        send(player, o -> {
            o.writeByte(ServerLink.PAYLOAD);
            o.writeUTF(payload.type().id().toString());
            o.writeInt(bytes.length);
            o.write(bytes);
        });
    }

    private void send(ServerPlayer player, ServerLink.Frame frame) {
        DataOutputStream out = connections.get(player);
        if (out == null) return;
        try {
            ServerLink.write(out, frame);
        } catch (IOException ignored) {
            // the connection is closing; its reader queues the leave
        }
    }
}
