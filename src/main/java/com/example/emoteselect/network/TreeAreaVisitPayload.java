/*
 * Announces that a player entity has entered a named area. It carries the entity's network id, the
 * player's name, and the area's id and display name. CODEC serializes these four values in
 * declaration order, and TYPE binds the payload to its identifier for registration on both sides.
 */
package com.example.emoteselect.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TreeAreaVisitPayload(int entityId, String playerName, String areaId, String areaName) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "area_visit");
    public static final Type<TreeAreaVisitPayload> TYPE = new Type<>(ID_VALUE);
    /**
     * Adding, removing or reordering pairs changes the wire format, so sender and receiver must be
     * updated together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TreeAreaVisitPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            TreeAreaVisitPayload::entityId,
            ByteBufCodecs.STRING_UTF8,
            TreeAreaVisitPayload::playerName,
            ByteBufCodecs.STRING_UTF8,
            TreeAreaVisitPayload::areaId,
            ByteBufCodecs.STRING_UTF8,
            TreeAreaVisitPayload::areaName,
            TreeAreaVisitPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
