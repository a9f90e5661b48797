package com.example.emoteselect.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FriendEventPayload(String action, String playerName) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "friend_event");
    public static final Type<FriendEventPayload> TYPE = new Type<>(ID_VALUE);
    public static final StreamCodec<RegistryFriendlyByteBuf, FriendEventPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            FriendEventPayload::action,
            ByteBufCodecs.STRING_UTF8,
            FriendEventPayload::playerName,
            FriendEventPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
