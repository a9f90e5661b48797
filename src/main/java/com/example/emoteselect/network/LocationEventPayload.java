package com.example.emoteselect.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record LocationEventPayload(String action, String playerName, String data) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "location_event");
    public static final Type<LocationEventPayload> TYPE = new Type<>(ID_VALUE);
    public static final StreamCodec<RegistryFriendlyByteBuf, LocationEventPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            LocationEventPayload::action,
            ByteBufCodecs.STRING_UTF8,
            LocationEventPayload::playerName,
            ByteBufCodecs.STRING_UTF8,
            LocationEventPayload::data,
            LocationEventPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
