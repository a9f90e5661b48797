/*
 * Defines the catalogue of emotes and cosmetics. Each constant carries a lowercase id taken from
 * its constant name, a German display label and a length in game ticks. A static map is built once
 * at class load so that byId can turn an id string back into its constant. Entries declared with
 * only a label get a duration of 0 and therefore report infinite(), so WINKEN, at 60 ticks, is the
 * only one that ends by itself. Id prefixes such as "particle_", "aura_" and "nametag_mod_" come
 * straight from the constant names, so renaming a constant changes both its id and every
 * prefix-based category test in ClientEmoteState.
 */
package com.example.emoteselect;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum EmoteType {
	WINKEN("Winken", 60),
	TANZEN("Tanzen"),

	HUHN_COSMETIC("Huhn"),
	BEE_PET("Bienen-Pet"),
	SCHILDKROETEN_PET("Schildkröten-Pet"),
	SLIME_PET("Schleim-Pet"),
	KANINCHEN_PET("Kaninchen-Pet"),
	DUCK_PET("Enten-Pet"),
	DUCK_PET_YELLOW("Gelbes Enten-Pet"),
	LAVA_WINGS("Lava-Flügel"),
	ENGEL_FLUEGEL("Engelsflügel"),
	VOID_WING("Void-Flügel"),
	STROHHUT("Strohhut"),
	ENGELS_RING("Engelsring"),
	VOID_HALO("Void-Heiligenschein"),
	ROTE_JACKE("Rote Jacke"),

	PARTICLE_CLOUD("Wolken-Partikel"),
	PARTICLE_GLOW("Leucht-Partikel"),
	PARTICLE_LEAVES("Blätter-Partikel"),

	AURA_CHARGED_CREEPER("Creeper-Aura"),
	AURA_WITHER("Wither-Aura"),
	AURA_BLAZE("Lohen-Aura"),
	AURA_RAINBOW("Regenbogen-Aura"),
	AURA_ENCHANTMENT_GLINT("Verzauberungs-Aura"),

	NAMETAG_RAINBOW("Nametag Regenbogen"),
	NAMETAG_OUTLINE("Nametag Umriss"),
	NAMETAG_NEON("Nametag Neon"),
	NAMETAG_MATRIX("Nametag Matrix"),
	NAMETAG_FIRESTORM("Nametag Feuersturm"),
	NAMETAG_PULSE("Nametag Puls"),
	NAMETAG_SHADOW("Nametag Schatten"),
	NAMETAG_OCEAN("Nametag Ozean"),
	NAMETAG_ICE("Nametag Eis"),
	NAMETAG_CANDY("Nametag Bonbon"),
	NAMETAG_GALAXY("Nametag Galaxie"),
	NAMETAG_GOLD_WAVE("Nametag Goldwelle"),
	NAMETAG_CRYSTAL("Nametag Kristall"),
	NAMETAG_LAVA("Nametag Lava"),
	NAMETAG_TOXIC("Nametag Giftig"),
	NAMETAG_SHIMMER("Nametag Schimmer"),
	NAMETAG_CHROMATIC("Nametag Chromatisch"),
	NAMETAG_AURORA("Nametag Polarlicht"),
	NAMETAG_COPPER("Nametag Kupfer"),
	NAMETAG_REDSTONE("Nametag Redstone"),
	NAMETAG_SLIME("Nametag Schleim"),
	NAMETAG_PRISMARINE("Nametag Prismarin"),
	NAMETAG_ENDER("Nametag Ender"),
	NAMETAG_SUNSET("Nametag Sonnenuntergang"),
	NAMETAG_FROSTFIRE("Nametag Frostfeuer"),
	NAMETAG_HONEY("Nametag Honig"),
	NAMETAG_SCULK("Nametag Sculk"),
	NAMETAG_COLOR_RUBY("Nametag Rubin"),
	NAMETAG_COLOR_PLASMA("Nametag Plasma"),
	NAMETAG_COLOR_NEBULA("Nametag Sternennebel"),
	NAMETAG_COLOR_EMERALD_DREAM("Nametag Smaragdtraum"),

	NAMETAG_FLIPPING("Nametag Umdrehen"),
	NAMETAG_MOD_ACCORDION("Nametag Akkordeon"),
	NAMETAG_MOD_ASCEND("Nametag Aufsteigen"),
	NAMETAG_MOD_BLINK("Nametag Blinken"),
	NAMETAG_MOD_BOUNCE("Nametag Hüpfen"),
	NAMETAG_MOD_BREATH("Nametag Atmen"),
	NAMETAG_MOD_CASCADE("Nametag Kaskade"),
	NAMETAG_MOD_CHROMA_SHIFT("Nametag Farbwechsel"),
	NAMETAG_MOD_DESCEND("Nametag Absteigen"),
	NAMETAG_MOD_DRIFT("Nametag Driften"),
	NAMETAG_MOD_ELASTIC("Nametag Elastisch"),
	NAMETAG_MOD_FLICKER("Nametag Flackern"),
	NAMETAG_MOD_FLIP_X("Nametag Spiegeln X"),
	NAMETAG_MOD_FLIP_Y("Nametag Spiegeln Y"),
	NAMETAG_MOD_FLOAT("Nametag Schweben"),
	NAMETAG_MOD_FOCUS("Nametag Fokus"),
	NAMETAG_MOD_GLITCH("Nametag Glitch"),
	NAMETAG_MOD_GLITCH_HEAVY("Nametag Starker Glitch"),
	NAMETAG_MOD_HEARTBEAT("Nametag Herzschlag"),
	NAMETAG_MOD_HOVER("Nametag Gleitflug"),
	NAMETAG_MOD_JITTER("Nametag Zittern"),
	NAMETAG_MOD_ORBIT("Nametag Umkreisen"),
	NAMETAG_MOD_PIXEL_SWAP("Nametag Pixeltausch"),
	NAMETAG_MOD_POPCORN("Nametag Popcorn"),
	NAMETAG_MOD_PULSE("Nametag Pulsieren"),
	NAMETAG_MOD_RAIN("Nametag Regen"),
	NAMETAG_MOD_REVEAL("Nametag Enthüllen"),
	NAMETAG_MOD_RIPPLE("Nametag Kräuseln"),
	NAMETAG_MOD_RISE_FALL("Nametag Auf und Ab"),
	NAMETAG_MOD_ROTATE_LETTERS("Nametag Buchstaben drehen"),
	NAMETAG_MOD_SHAKE("Nametag Schütteln"),
	NAMETAG_MOD_SLIDE_LEFT("Nametag Nach links gleiten"),
	NAMETAG_MOD_SLIDE_RIGHT("Nametag Nach rechts gleiten"),
	NAMETAG_MOD_SMOOTH_WAVE("Nametag Sanfte Welle"),
	NAMETAG_MOD_SNAKE("Nametag Schlange"),
	NAMETAG_MOD_SOFT_POP("Nametag Sanftes Ploppen"),
	NAMETAG_MOD_SPARKLE("Nametag Funkeln"),
	NAMETAG_MOD_SPARKLE_BURST("Nametag Funkenregen"),
	NAMETAG_MOD_SPIN("Nametag Drehen"),
	NAMETAG_MOD_SPOTLIGHT("Nametag Scheinwerfer"),
	NAMETAG_MOD_SQUISH("Nametag Quetschen"),
	NAMETAG_MOD_STEP("Nametag Stufen"),
	NAMETAG_MOD_STRETCH("Nametag Strecken"),
	NAMETAG_MOD_SWAY("Nametag Wiegen"),
	NAMETAG_MOD_TILT("Nametag Neigen"),
	NAMETAG_MOD_TREMOR("Nametag Beben"),
	NAMETAG_MOD_TYPEWRITER("Nametag Schreibmaschine"),
	NAMETAG_MOD_VANISH("Nametag Verschwinden"),
	NAMETAG_MOD_WAVE("Nametag Welle"),
	NAMETAG_MOD_WAVE_FAST("Nametag Schnelle Welle"),
	NAMETAG_MOD_WAVE_SLOW("Nametag Langsame Welle"),
	NAMETAG_MOD_WOBBLE("Nametag Wackeln"),
	NAMETAG_MOD_ZIGZAG("Nametag Zickzack");

	/**
	 * Keys are the lowercase ids, e.g. "duck_pet_yellow" for DUCK_PET_YELLOW. Ids come from unique
	 * constant names, so no two entries can overwrite each other.
	 */
	private static final Map<String, EmoteType> BY_ID = new HashMap<>();

	static {
		// Enum constants are built before this block runs, so every constant has already set its
		// id when the map is filled.
		for (EmoteType emote : values()) {
			BY_ID.put(emote.id, emote);
		}
	}

	/**
	 * The constant name lowercased under Locale.ROOT, so the id does not change with the default
	 * locale; a Turkish locale would otherwise alter the letter "i".
	 */
	private final String id;
	private final String label;
	/**
	 * A value of 0 means the emote runs until it is stopped. A positive value is the number of
	 * ticks after which ClientEmoteState.get drops the emote.
	 */
	private final int durationTicks;

	// Loops until stopped (looping emotes and all cosmetics).
	EmoteType(String label) {
		this(label, 0);
	}

	EmoteType(String label, int durationTicks) {
		this.id = name().toLowerCase(Locale.ROOT);
		this.label = label;
		this.durationTicks = durationTicks;
	}

	/**
	 * Returns null both for a null id and for a string that matches no constant. The lookup is
	 * case-sensitive: "winken" finds WINKEN, but "WINKEN" finds nothing.
	 */
	public static EmoteType byId(String id) {
		return id == null ? null : BY_ID.get(id);
	}

	public String id() {
		return id;
	}

	public String label() {
		return label;
	}

	/**
	 * Any non-positive duration counts as endless, so both the 0 set by the one-argument
	 * constructor and any negative value report true.
	 */
	public boolean infinite() {
		return durationTicks <= 0;
	}

	// Length of a finite emote in game ticks.
	public int durationTicks() {
		return durationTicks;
	}
}
