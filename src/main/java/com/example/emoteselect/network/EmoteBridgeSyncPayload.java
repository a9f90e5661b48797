package com.example.emoteselect.network;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import java.util.UUID;

public record EmoteBridgeSyncPayload(UUID senderUuid, String emoteId) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "emote_bridge_sync");
    public static final Type<EmoteBridgeSyncPayload> TYPE = new Type<>(ID_VALUE);
    public static final StreamCodec<RegistryFriendlyByteBuf, EmoteBridgeSyncPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            EmoteBridgeSyncPayload::senderUuid,
            ByteBufCodecs.STRING_UTF8,
            EmoteBridgeSyncPayload::emoteId,
            EmoteBridgeSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
