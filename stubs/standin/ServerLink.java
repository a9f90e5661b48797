// Stand-in host: the client end of the stand-in server's wire (what Minecraft's client connection does for the mod)
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Frames: one tag byte, then the fields (DataOutputStream).
 * Client to server: HELLO name · PAYLOAD id, length, bytes · CHAT line · POSITION x y z yRot xRot · STATS_REQUEST · STAT path delta.
 * Server to client: WELCOME entityId uuid · PAYLOAD id, length, bytes · PLAYERS n × entry · STATS n × (path, value) · CHAT text.
 */
public final class ServerLink {
    /**
     * Frames are plain TCP with these tags, no login, compression or encryption; HELLO and WELCOME
     * share 0 because each direction has its own tag space.
     */
    static final int HELLO = 0, WELCOME = 0, PAYLOAD = 1, CHAT = 2, POSITION = 3, STATS_REQUEST = 4, STAT = 5, PLAYERS = 6, STATS = 7;

    public sealed interface Message permits Payload, Players, Stats, Chat {}

    public record Payload(CustomPacketPayload payload) implements Message {}

    public record Players(List<PlayerEntry> players) implements Message {}

    public record PlayerEntry(int entityId, UUID uuid, String name, double x, double y, double z, float yRot, float xRot) {}

    public record Stats(Map<String, Integer> values) implements Message {}

    public record Chat(String text) implements Message {}

    private final Socket socket;
    private final DataOutputStream out;
    private final ConcurrentLinkedQueue<Message> received = new ConcurrentLinkedQueue<>();
    private final int entityId;
    private final UUID uuid;

    private ServerLink(Socket socket, DataInputStream in, DataOutputStream out, int entityId, UUID uuid) {
        this.socket = socket;
        this.out = out;
        this.entityId = entityId;
        this.uuid = uuid;
        Thread reader = new Thread(() -> read(in), "ServerLink reader");
        reader.setDaemon(true);
        reader.start();
    }

    public static ServerLink connect(String host, int port, String username) throws IOException {
        Socket socket = new Socket(host, port);
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        out.writeByte(HELLO);
        out.writeUTF(username);
        out.flush();
        if (in.readByte() != WELCOME) throw new IOException("No welcome from " + host + ":" + port);
        return new ServerLink(socket, in, out, in.readInt(), new UUID(in.readLong(), in.readLong()));
    }

    public int entityId() { return entityId; }

    public UUID uuid() { return uuid; }

    public void sendPayload(CustomPacketPayload payload) {
        byte[] bytes = PayloadTypeRegistry.SERVERBOUND.encode(payload);
        send(o -> {
            o.writeByte(PAYLOAD);
            o.writeUTF(payload.type().id().toString());
            o.writeInt(bytes.length);
            o.write(bytes);
        });
    }

    public void sendChat(String line) {
        send(o -> {
            o.writeByte(CHAT);
            o.writeUTF(line);
        });
    }

    public void sendPosition(double x, double y, double z, float yRot, float xRot) {
        send(o -> {
            o.writeByte(POSITION);
            o.writeDouble(x);
            o.writeDouble(y);
            o.writeDouble(z);
            o.writeFloat(yRot);
            o.writeFloat(xRot);
        });
    }

    public void sendStatsRequest() { send(o -> o.writeByte(STATS_REQUEST)); }

    public void sendStat(String statPath, int delta) {
        send(o -> {
            o.writeByte(STAT);
            o.writeUTF(statPath);
            o.writeInt(delta);
        });
    }

    /** Everything received since the last poll, in order. */
    public List<Message> poll() {
        List<Message> messages = new ArrayList<>();
        Message message;
        while ((message = received.poll()) != null) messages.add(message);
        return messages;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    interface Frame { void write(DataOutputStream out) throws IOException; }

    /** One frame, whole, on a stream shared by several threads. */
    static void write(DataOutputStream out, Frame frame) throws IOException {
        synchronized (out) {
            frame.write(out);
            out.flush();
        }
    }

    private void send(Frame frame) {
        try {
            write(out, frame);
        } catch (IOException e) {
            System.out.println("[net] send failed: " + e.getMessage());
        }
    }

    private void read(DataInputStream in) {
        try {
            while (true) {
                int tag = in.readByte();
                switch (tag) {
                    case PAYLOAD -> {
                        Identifier id = Identifier.parse(in.readUTF());
                        byte[] bytes = in.readNBytes(in.readInt());
                        try {
                            // A payload that fails to decode is logged and skipped while the
                            // connection stays open, where Minecraft's client disconnects on a
                            // packet it cannot decode.
                            received.add(new Payload(PayloadTypeRegistry.CLIENTBOUND.decode(id, bytes)));
                        } catch (RuntimeException e) {
                            System.out.println("[net] dropped payload " + id + ": " + e.getMessage());
                        }
                    }
                    case PLAYERS -> {
                        List<PlayerEntry> players = new ArrayList<>();
                        for (int n = in.readInt(); n > 0; n--) {
                            players.add(new PlayerEntry(in.readInt(), new UUID(in.readLong(), in.readLong()), in.readUTF(),
                                    in.readDouble(), in.readDouble(), in.readDouble(), in.readFloat(), in.readFloat()));
                        }
                        received.add(new Players(players));
                    }
                    case STATS -> {
                        Map<String, Integer> values = new LinkedHashMap<>();
                        for (int n = in.readInt(); n > 0; n--) values.put(in.readUTF(), in.readInt());
                        received.add(new Stats(values));
                    }
                    case CHAT -> received.add(new Chat(in.readUTF()));
                    default -> throw new IOException("Unknown frame " + tag);
                }
            }
        } catch (IOException e) {
            if (!socket.isClosed()) System.out.println("[net] disconnected: " + e.getMessage());
        }
    }
}
