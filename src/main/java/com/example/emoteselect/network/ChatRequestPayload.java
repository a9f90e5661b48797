package com.example.emoteselect.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChatRequestPayload(String targetName, String message, String screenshotName, long timestamp) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "chat_request");
    public static final Type<ChatRequestPayload> TYPE = new Type<>(ID_VALUE);
    public static final StreamCodec<RegistryFriendlyByteBuf, ChatRequestPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            ChatRequestPayload::targetName,
            ByteBufCodecs.STRING_UTF8,
            ChatRequestPayload::message,
            ByteBufCodecs.STRING_UTF8,
            ChatRequestPayload::screenshotName,
            ByteBufCodecs.VAR_LONG,
            ChatRequestPayload::timestamp,
            ChatRequestPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
