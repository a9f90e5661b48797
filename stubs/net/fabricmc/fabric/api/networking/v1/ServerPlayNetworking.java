// Stand-in for Fabric API: server-side payload receivers and sending; the host plugs in the transport
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    /** Host side: handlers by payload id. */
    public static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    /** Host side: delivers a clientbound payload to a player's connection; null while no server runs. */
    public static volatile BiConsumer<ServerPlayer, CustomPacketPayload> transport;

    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return transport != null && player != null && PayloadTypeRegistry.CLIENTBOUND.has(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (transport == null) throw new IllegalStateException("No server connection");
        transport.accept(player, payload);
    }

    /** Host side: runs the receiver registered for the payload's type; false if there is none. */
    @SuppressWarnings("unchecked")
    public static boolean receive(CustomPacketPayload payload, Context context) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler == null) return false;
        handler.receive(payload, context);
        return true;
    }

    public interface Context {
        ServerPlayer player();

        MinecraftServer server();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
