/*
 * Stores nametag customizations received per entity id and normalizes them on entry. set trims the
 * strings, accepts only LEFT or RIGHT as the icon position (anything else becomes ABOVE), and
 * clamps the permille scales to floats. It stores nothing when no icon, frame or non-default name
 * scale results. Customization.local builds the same record from the local preferences.
 */
package com.example.emoteselect.client;

import java.util.HashMap;
import java.util.Map;

public final class NametagCustomizationState {
	private static final Map<Integer, Customization> CUSTOMIZATIONS = new HashMap<>();

	private NametagCustomizationState() {
	}

	public static void set(int entityId, String icon, String iconPosition, String frame, int nameScalePermille, int iconScalePermille) {
		Customization customization = new Customization(
				clean(icon),
				cleanPosition(iconPosition),
				clean(frame),
				clamp(nameScalePermille, 550, 1750) / 1000.0F,
				clamp(iconScalePermille, 500, 3000) / 1000.0F
		);
		// Icon scale does not count in hasAny, so an entry with only a changed icon scale is
		// removed.
		if (!customization.hasAny()) {
			CUSTOMIZATIONS.remove(entityId);
			return;
		}
		CUSTOMIZATIONS.put(entityId, customization);
	}

	public static Customization get(int entityId) {
		// Null when the entity has no stored customization.
		return CUSTOMIZATIONS.get(entityId);
	}

	private static String clean(String value) {
		return value == null || value.isBlank() ? "none" : value.trim();
	}

	private static String cleanPosition(String value) {
		// The match is case-sensitive, so "left" falls back to ABOVE.
		return "LEFT".equals(value) || "RIGHT".equals(value) ? value : "ABOVE";
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	public record Customization(String icon, String iconPosition, String frame, float nameScale, float iconScale) {
		public static final Customization NONE = new Customization("none", "ABOVE", "none", 1.0F, 1.0F);

		/**
		 * Preference values are used as returned, without the cleaning and clamping that set
		 * applies.
		 */
		public static Customization local() {
			return new Customization(
					EmoteSelectPreferences.nametagIcon(),
					EmoteSelectPreferences.nametagIconPosition(),
					EmoteSelectPreferences.nametagFrame(),
					EmoteSelectPreferences.nametagScale(),
					EmoteSelectPreferences.nametagIconScale()
			);
		}

		public boolean hasIcon() {
			return NametagCustomization.icon(icon) != null;
		}

		public boolean hasFrame() {
			return NametagCustomization.frame(frame) != null;
		}

		public boolean hasAny() {
			// Name scales within 0.01 of 1 count as default; for example 1.005 does not.
			return hasIcon() || hasFrame() || Math.abs(nameScale - 1.0F) > 0.01F;
		}
	}
}
