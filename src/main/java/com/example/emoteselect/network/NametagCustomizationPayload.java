/*
 * Carries nametag styling for one entity over the network. The entity is identified by its network
 * id, and the payload holds an icon, an icon position, a frame and two integer scale values. CODEC
 * writes and reads the six fields in the order listed. Each side must therefore use the same order
 * and register TYPE under the same identifier, or the payload will fail to decode.
 */
package com.example.emoteselect.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record NametagCustomizationPayload(
        int entityId,
        String icon,
        String iconPosition,
        String frame,
        int nameScalePermille,
        int iconScalePermille
) implements CustomPacketPayload {
    public static final Identifier ID_VALUE = Identifier.fromNamespaceAndPath("emoteselect", "nametag_customization");
    public static final Type<NametagCustomizationPayload> TYPE = new Type<>(ID_VALUE);
    /**
     * The order of codec pairs defines the wire layout and must match the constructor's parameter
     * order, because NametagCustomizationPayload::new receives the decoded values positionally.
     * VAR_INT takes fewer bytes for small non-negative numbers but five bytes for any negative
     * one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NametagCustomizationPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            NametagCustomizationPayload::entityId,
            ByteBufCodecs.STRING_UTF8,
            NametagCustomizationPayload::icon,
            ByteBufCodecs.STRING_UTF8,
            NametagCustomizationPayload::iconPosition,
            ByteBufCodecs.STRING_UTF8,
            NametagCustomizationPayload::frame,
            ByteBufCodecs.VAR_INT,
            NametagCustomizationPayload::nameScalePermille,
            ByteBufCodecs.VAR_INT,
            NametagCustomizationPayload::iconScalePermille,
            NametagCustomizationPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
