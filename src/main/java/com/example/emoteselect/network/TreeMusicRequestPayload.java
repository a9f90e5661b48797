package com.example.emoteselect.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TreeMusicRequestPayload(String action, String trackId, String displayName) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "music_request");
    public static final Type<TreeMusicRequestPayload> TYPE = new Type<>(ID_VALUE);
    public static final StreamCodec<RegistryFriendlyByteBuf, TreeMusicRequestPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            TreeMusicRequestPayload::action,
            ByteBufCodecs.STRING_UTF8,
            TreeMusicRequestPayload::trackId,
            ByteBufCodecs.STRING_UTF8,
            TreeMusicRequestPayload::displayName,
            TreeMusicRequestPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
