/*
 * Defines the fixed set of toggleable client features, each paired with a lowercase string id.
 * Other code uses the id as the key when reading or toggling a feature in the preferences. It also
 * builds the translation key for the feature's display name from the id.
 */
package com.example.emoteselect.client;

public enum UiWidget {
   FPS("fps"),
   PING("ping"),
   CPS("cps"),
   COORDS("coords"),
   SPEED("speed"),
   DIRECTION("direction"),
   BIOME("biome"),
   WEATHER("weather"),
   ARMOR("armor"),
   TOOL("tool"),
   TOTEMS("totems"),
   DEATHS("deaths"),
   KILLS("kills"),
   POTIONS("potions"),
   KEYSTROKES("keystrokes"),
   TIMER("timer"),
   DAMAGE_NUMBERS("damage_numbers"),
   CHAT_HEADS("chat_heads"),
   VISUAL_TOOL_DURABILITY("visual_tool_durability"),
   RECOVERED_RESOURCEPACK("recovered_resourcepack"),
   KUPFERTOOL_OXIDIERUNG("kupfertool_oxidierung"),
   PLAYER_HEAD_LOCATORBAR("player_head_locatorbar"),
   GAME_TIME("game_time"),
   WORLD_PLAY_TIME("world_play_time"),
   REAL_TIME("real_time"),
   TPS("tps"),
   DISTANCE("distance"),
   AFK_TIMER("afk_timer"),
   LOCATOR_BAR("locator_bar"),
   CUSTOM_GLINT("custom_glint"),
   STATISTICS("statistics"),
   BLOCK_INFO("block_info"),
   BLOCK_OUTLINE("block_outline"),
   XP_BAR("xp_bar"),
   ARMOR_VISIBILITY("armor_visibility"),
   ITEM_COUNTER("item_counter"),
   NO_FOG("no_fog"),
   RED_ENTITY_CROSSHAIR("red_entity_crosshair"),
   TNT_OPTIMIZER("tnt_optimizer"),
   COLOR_SATURATION("color_saturation"),
   HIT_COLOR("hit_color"),
   MUSIC_NOW_PLAYING("music_now_playing"),
   TREE_MUSIC("tree_music"),
   TREE_AREAS("tree_areas"),
   CUSTOM_DEATH_MESSAGE("custom_death_message"),
   COMBO_COUNTER("combo_counter"),
   TREE_PROFILES("tree_profiles"),
   BETTER_EMOTES("better_emotes"),
   LIGHTLEVEL("lightlevel");

   /**
    * Stable key that preference lookups and the translation key are built from, so changing it
    * detaches a feature from any saved state and its translation.
    */
   private final String id;

   UiWidget(String id) {
      this.id = id;
   }

   public String id() {
      return this.id;
   }

   /**
    * Prefixes the id with "widget." before the lookup, e.g. COORDS resolves the key
    * "widget.coords".
    */
   public String label() {
      return ClientTranslations.get("widget." + this.id);
   }
}
