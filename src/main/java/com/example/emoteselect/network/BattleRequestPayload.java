package com.example.emoteselect.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BattleRequestPayload(String action, String playerName, String game, String data) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "battle_request");
    public static final Type<BattleRequestPayload> TYPE = new Type<>(ID_VALUE);
    public static final StreamCodec<RegistryFriendlyByteBuf, BattleRequestPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            BattleRequestPayload::action,
            ByteBufCodecs.STRING_UTF8,
            BattleRequestPayload::playerName,
            ByteBufCodecs.STRING_UTF8,
            BattleRequestPayload::game,
            ByteBufCodecs.STRING_UTF8,
            BattleRequestPayload::data,
            BattleRequestPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
