package com.example.emoteselect.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChatEventPayload(
        String partnerUuid,
        String partnerName,
        String senderName,
        String message,
        String screenshotName,
        long timestamp,
        String direction
) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "chat_event");
    public static final Type<ChatEventPayload> TYPE = new Type<>(ID_VALUE);
    public static final StreamCodec<RegistryFriendlyByteBuf, ChatEventPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            ChatEventPayload::partnerUuid,
            ByteBufCodecs.STRING_UTF8,
            ChatEventPayload::partnerName,
            ByteBufCodecs.STRING_UTF8,
            ChatEventPayload::senderName,
            ByteBufCodecs.STRING_UTF8,
            ChatEventPayload::message,
            ByteBufCodecs.STRING_UTF8,
            ChatEventPayload::screenshotName,
            ByteBufCodecs.VAR_LONG,
            ChatEventPayload::timestamp,
            ByteBufCodecs.STRING_UTF8,
            ChatEventPayload::direction,
            ChatEventPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
