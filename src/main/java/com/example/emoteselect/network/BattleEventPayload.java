package com.example.emoteselect.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BattleEventPayload(String action, String playerName, String game, String data) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "battle_event");
    public static final Type<BattleEventPayload> TYPE = new Type<>(ID_VALUE);
    public static final StreamCodec<RegistryFriendlyByteBuf, BattleEventPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            BattleEventPayload::action,
            ByteBufCodecs.STRING_UTF8,
            BattleEventPayload::playerName,
            ByteBufCodecs.STRING_UTF8,
            BattleEventPayload::game,
            ByteBufCodecs.STRING_UTF8,
            BattleEventPayload::data,
            BattleEventPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
