// Stand-in for Fabric API: client-side payload receivers and sending; the host plugs in the transport
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    /** Host side: handlers by payload id. */
    public static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    /** Host side: sends a serverbound payload over the connection; null while not connected. */
    public static volatile Consumer<CustomPacketPayload> transport;

    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        if (transport == null) throw new IllegalStateException("Cannot send payloads while not in game");
        return PayloadTypeRegistry.SERVERBOUND.has(type);
    }

    public static void send(CustomPacketPayload payload) {
        Consumer<CustomPacketPayload> out = transport;
        if (out == null) throw new IllegalStateException("Cannot send payloads while not in game");
        out.accept(payload);
    }

    /** Host side: runs the receiver registered for the payload's type; false if there is none. */
    @SuppressWarnings("unchecked")
    public static boolean receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler == null) return false;
        handler.receive(payload, Minecraft::getInstance);
        return true;
    }

    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
