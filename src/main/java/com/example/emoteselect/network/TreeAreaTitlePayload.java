package com.example.emoteselect.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TreeAreaTitlePayload(
        int entityId,
        String title,
        String subtitle,
        int titleColor,
        int subtitleColor,
        String style,
        String animation
) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "area_title");
    public static final Type<TreeAreaTitlePayload> TYPE = new Type<>(ID_VALUE);
    public static final StreamCodec<RegistryFriendlyByteBuf, TreeAreaTitlePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            TreeAreaTitlePayload::entityId,
            ByteBufCodecs.STRING_UTF8,
            TreeAreaTitlePayload::title,
            ByteBufCodecs.STRING_UTF8,
            TreeAreaTitlePayload::subtitle,
            ByteBufCodecs.VAR_INT,
            TreeAreaTitlePayload::titleColor,
            ByteBufCodecs.VAR_INT,
            TreeAreaTitlePayload::subtitleColor,
            ByteBufCodecs.STRING_UTF8,
            TreeAreaTitlePayload::style,
            ByteBufCodecs.STRING_UTF8,
            TreeAreaTitlePayload::animation,
            TreeAreaTitlePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
