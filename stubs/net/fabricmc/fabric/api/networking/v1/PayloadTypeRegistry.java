// Stand-in for Fabric API: payload id -> codec, one registry per direction; the host encodes/decodes with codecs()
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public interface PayloadTypeRegistry<B> {
    Impl SERVERBOUND = new Impl();
    Impl CLIENTBOUND = new Impl();

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() { return SERVERBOUND; }

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() { return CLIENTBOUND; }

    <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec);

    final class Impl implements PayloadTypeRegistry<RegistryFriendlyByteBuf> {
        private final Map<Identifier, CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs = new ConcurrentHashMap<>();

        @Override
        public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, T> register(
                CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            if (codecs.containsKey(type.id())) throw new IllegalArgumentException("Payload type already registered: " + type.id());
            // A null codec is stored here unchecked, while Fabric's register rejects it with
            // NullPointerException.
            CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, T> entry = new CustomPacketPayload.TypeAndCodec<>(type, codec);
            codecs.put(type.id(), entry);
            return entry;
        }

        /** Host side: the registered (type, codec) per payload id. */
        public Map<Identifier, CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs() { return codecs; }

        public boolean has(CustomPacketPayload.Type<?> type) { return codecs.containsKey(type.id()); }

        /** Host side: payload -> bytes with its registered codec. */
        @SuppressWarnings("unchecked")
        public byte[] encode(CustomPacketPayload payload) {
            var entry = (CustomPacketPayload.TypeAndCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type().id());
            if (entry == null) throw new IllegalArgumentException("Unregistered payload type: " + payload.type().id());
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            entry.codec().encode(buffer, payload);
            return buffer.toByteArray();
        }

        /** Host side: bytes -> payload with the codec registered for the id. */
        public CustomPacketPayload decode(Identifier id, byte[] bytes) {
            var entry = codecs.get(id);
            if (entry == null) throw new IllegalArgumentException("Unregistered payload type: " + id);
            return entry.codec().decode(new RegistryFriendlyByteBuf(bytes));
        }
    }
}
