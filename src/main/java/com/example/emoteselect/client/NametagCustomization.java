/*
 * Lists the items offered as nametag frames and icons and maps stored lowercase ids back to
 * constants. id() and byId use the same lowercase-name rule, so an id written from a constant
 * reads back to that constant.
 */
package com.example.emoteselect.client;

import java.util.Locale;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class NametagCustomization {
    private NametagCustomization() {
    }

    public static Frame frame(String id) {
        return byId(Frame.values(), id);
    }

    public static Icon icon(String id) {
        return byId(Icon.values(), id);
    }

    /**
     * Compares the exact lowercase constant name with id, so "nether_star" finds NETHER_STAR but
     * "NETHER_STAR" matches nothing.
     */
    private static <T extends Enum<T>> T byId(T[] values, String id) {
        for (T value : values) {
            if (value.name().toLowerCase(Locale.ROOT).equals(id)) {
                return value;
            }
        }
        // Unknown and null ids both end here, so callers get null rather than a default.
        return null;
    }

    // Item drawn on both sides of the name, between "[" and "]".
    public enum Frame {
        GOLD_INGOT(Items.GOLD_INGOT),
        AMETHYST_SHARD(Items.AMETHYST_SHARD);

        private final Item item;

        Frame(Item item) {
            this.item = item;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Builds the item's default stack on each call.
         */
        public ItemStack stack() {
            return item.getDefaultInstance();
        }
    }

    // Item drawn above, left or right of the name.
    public enum Icon {
        DIAMOND(Items.DIAMOND),
        NETHER_STAR(Items.NETHER_STAR),
        TOTEM_OF_UNDYING(Items.TOTEM_OF_UNDYING);

        private final Item item;

        Icon(Item item) {
            this.item = item;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public ItemStack stack() {
            return item.getDefaultInstance();
        }
    }
}
