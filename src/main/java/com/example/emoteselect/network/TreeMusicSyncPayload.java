/*
 * Defines one custom network payload for music sync: an entity id plus three strings named action,
 * track id and display name, none of them checked. TYPE ties it to the emoteselect:music_sync id,
 * and type() returns that so the networking layer can route it to its receiver.
 */
package com.example.emoteselect.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TreeMusicSyncPayload(int entityId, String action, String trackId, String displayName) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "music_sync");
    public static final Type<TreeMusicSyncPayload> TYPE = new Type<>(ID_VALUE);
    /**
     * Wire order is a VarInt entity id, then action, trackId and displayName as UTF-8 strings.
     * Reading and writing follow this same order, so both sides must run the same codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TreeMusicSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            TreeMusicSyncPayload::entityId,
            ByteBufCodecs.STRING_UTF8,
            TreeMusicSyncPayload::action,
            ByteBufCodecs.STRING_UTF8,
            TreeMusicSyncPayload::trackId,
            ByteBufCodecs.STRING_UTF8,
            TreeMusicSyncPayload::displayName,
            TreeMusicSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
