/*
 * Registers the mod's network payload types and acts as the server-side relay between clients for
 * emotes, friend, location, chat and battle requests, music, nametags and area titles. Most
 * handlers trim and check the incoming fields, look up a target by name or gather the players in
 * the sender's level, and forward a rebuilt payload only to clients whose canSend check passes.
 * Two static maps keyed by player UUID hold persistent cosmetics and nametag settings. The JOIN
 * handler replays them to the joining client, and DISCONNECT discards them.
 */
package com.example.emoteselect;

import com.example.emoteselect.network.BattleEventPayload;
import com.example.emoteselect.network.BattleRequestPayload;
import com.example.emoteselect.network.ChatEventPayload;
import com.example.emoteselect.network.ChatRequestPayload;
import com.example.emoteselect.network.EmoteBridgeRequestPayload;
import com.example.emoteselect.network.EmoteBridgeSyncPayload;
import com.example.emoteselect.network.EmoteRequestPayload;
import com.example.emoteselect.network.EmoteSyncPayload;
import com.example.emoteselect.network.FriendEventPayload;
import com.example.emoteselect.network.FriendRequestPayload;
import com.example.emoteselect.network.LocationEventPayload;
import com.example.emoteselect.network.LocationRequestPayload;
import com.example.emoteselect.network.NametagCustomizationPayload;
import com.example.emoteselect.network.TreeAreaTitlePayload;
import com.example.emoteselect.network.TreeAreaVisitPayload;
import com.example.emoteselect.network.TreeMusicRequestPayload;
import com.example.emoteselect.network.TreeMusicSyncPayload;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public class EmoteSelectMod implements ModInitializer {
	public static final String MOD_ID = "emoteselect";

	/**
	 * Per player, maps each active persistent cosmetic id to a visibility string; rememberCosmetic
	 * deletes the outer entry once its inner map becomes empty, so a present entry normally holds
	 * at least one cosmetic.
	 */
	private static final Map<UUID, Map<String, String>> ACTIVE_COSMETICS = new HashMap<>();
	/**
	 * Holds only nametag settings that are not empty by NametagData.isEmpty; no entry means the
	 * player uses the default nametag.
	 */
	private static final Map<UUID, NametagData> NAMETAG_CUSTOMIZATIONS = new HashMap<>();

	@Override
	public void onInitialize() {
		// Types are registered before the receivers below are attached to them; each is registered
		// for the direction it travels, server-bound for requests and client-bound for syncs and
		// events.
		PayloadTypeRegistry.serverboundPlay().register(EmoteRequestPayload.TYPE, EmoteRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(EmoteSyncPayload.TYPE, EmoteSyncPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(EmoteBridgeRequestPayload.TYPE, EmoteBridgeRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(EmoteBridgeSyncPayload.TYPE, EmoteBridgeSyncPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(FriendRequestPayload.TYPE, FriendRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(FriendEventPayload.TYPE, FriendEventPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(LocationRequestPayload.TYPE, LocationRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(LocationEventPayload.TYPE, LocationEventPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ChatRequestPayload.TYPE, ChatRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ChatEventPayload.TYPE, ChatEventPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(BattleRequestPayload.TYPE, BattleRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(BattleEventPayload.TYPE, BattleEventPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(TreeMusicRequestPayload.TYPE, TreeMusicRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(TreeMusicSyncPayload.TYPE, TreeMusicSyncPayload.CODEC);
		// These three record types serve as both the request and the relayed sync, so each is
		// registered in both directions.
		PayloadTypeRegistry.serverboundPlay().register(NametagCustomizationPayload.TYPE, NametagCustomizationPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(NametagCustomizationPayload.TYPE, NametagCustomizationPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(TreeAreaTitlePayload.TYPE, TreeAreaTitlePayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(TreeAreaTitlePayload.TYPE, TreeAreaTitlePayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(TreeAreaVisitPayload.TYPE, TreeAreaVisitPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(TreeAreaVisitPayload.TYPE, TreeAreaVisitPayload.CODEC);

		// Three request forms: an empty id is broadcast as an empty sync, "stop:<id>" ends an
		// emote, and any other string starts one. Ids unknown to EmoteType.byId are dropped
		// without a reply.
		ServerPlayNetworking.registerGlobalReceiver(EmoteRequestPayload.TYPE, (payload, context) -> {
			var sender = context.player();
			EmoteSyncPayload sync;

			if ("".equals(payload.emoteId())) {
				sync = new EmoteSyncPayload(sender.getId(), "");
			} else if (payload.emoteId().startsWith("stop:")) {
				// For example "stop:strohhut" yields "strohhut", which is looked up and, being
				// persistent, removed from the sender's stored cosmetics.
				String emoteId = payload.emoteId().substring("stop:".length());
				EmoteType emote = EmoteType.byId(emoteId);
				if (emote == null) {
					return;
				}
				if (isPersistentCosmetic(emote)) {
					rememberCosmetic(sender, emote.id(), "", true);
				}
				sync = new EmoteSyncPayload(sender.getId(), "stop:" + emote.id());
			} else {
				EmoteType emote = EmoteType.byId(payload.emoteId());
				if (emote == null) {
					return;
				}
				if (isPersistentCosmetic(emote)) {
					rememberCosmetic(sender, emote.id(), "", false);
				}
				// The sync carries emote.id() from the lookup instead of the raw client string.
				sync = new EmoteSyncPayload(sender.getId(), emote.id());
			}

			// Unlike the music, nametag and title relays, this loop does not skip the sender, so
			// the sender's own client also gets the sync.
			for (var player : PlayerLookup.level(sender.level())) {
				if (ServerPlayNetworking.canSend(player, EmoteSyncPayload.TYPE)) {
					ServerPlayNetworking.send(player, sync);
				}
			}
		});

		// Deferred with server.execute so the replay runs as a task on the server. It covers only
		// players who share the joining player's level.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> {
			var joining = handler.player;
			// A client that cannot receive emote syncs also gets no nametag replay, because this
			// early return skips the whole loop.
			if (!ServerPlayNetworking.canSend(joining, EmoteSyncPayload.TYPE)) {
				return;
			}

			for (var player : PlayerLookup.level(joining.level())) {
				if (player == joining) {
					continue;
				}
				Map<String, String> cosmetics = ACTIVE_COSMETICS.get(player.getUUID());
				if (cosmetics != null && !cosmetics.isEmpty()) {
					for (var entry : cosmetics.entrySet()) {
						// Each stored cosmetic goes out as its own sync carrying only its id; the
						// stored visibility string is not sent.
						ServerPlayNetworking.send(joining, new EmoteSyncPayload(player.getId(), entry.getKey()));
					}
				}
				NametagData nametag = NAMETAG_CUSTOMIZATIONS.get(player.getUUID());
				if (nametag != null && ServerPlayNetworking.canSend(joining, NametagCustomizationPayload.TYPE)) {
					ServerPlayNetworking.send(joining, nametag.payload(player.getId()));
				}
			}
		}));

		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// Dropping both entries on disconnect means stored cosmetics and nametags last only
			// for the current connection.
			ACTIVE_COSMETICS.remove(handler.player.getUUID());
			NAMETAG_CUSTOMIZATIONS.remove(handler.player.getUUID());
		});

		// Maps the client's action to an event for the named player: "request" becomes "incoming",
		// "accept" becomes "accepted" for both sides, "decline" becomes "declined". Other actions
		// are ignored, as is a target that is offline or cannot receive, and then the sender gets
		// no echo either.
		ServerPlayNetworking.registerGlobalReceiver(FriendRequestPayload.TYPE, (payload, context) -> {
			var sender = context.player();
			String targetName = payload.playerName().trim();
			if (targetName.isEmpty()) {
				return;
			}

			var target = context.server().getPlayerList().getPlayerByName(targetName);
			if (target == null || !ServerPlayNetworking.canSend(target, FriendEventPayload.TYPE)) {
				return;
			}

			String senderName = sender.getName().getString();
			if ("request".equals(payload.action())) {
				ServerPlayNetworking.send(target, new FriendEventPayload("incoming", senderName));
			} else if ("accept".equals(payload.action())) {
				ServerPlayNetworking.send(target, new FriendEventPayload("accepted", senderName));
				if (ServerPlayNetworking.canSend(sender, FriendEventPayload.TYPE)) {
					ServerPlayNetworking.send(sender, new FriendEventPayload("accepted", targetName));
				}
			} else if ("decline".equals(payload.action())) {
				ServerPlayNetworking.send(target, new FriendEventPayload("declined", senderName));
			}
		});

		// Adds /emoteselect_friend accept|decline <player>, where the command source is the player
		// answering the request. getPlayerOrException throws for a source that is not a player,
		// such as the console.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
			dispatcher.register(Commands.literal("emoteselect_friend")
				.then(Commands.literal("accept")
					.then(Commands.argument("player", StringArgumentType.word())
						.executes(context -> {
							ServerPlayer receiver = context.getSource().getPlayerOrException();
							ServerPlayer requester = context.getSource().getServer().getPlayerList().getPlayerByName(StringArgumentType.getString(context, "player"));
							if (requester == null) {
								// Zero reports failure when the named requester is not online;
								// neither side is told.
								return 0;
							}
							if (ServerPlayNetworking.canSend(requester, FriendEventPayload.TYPE)) {
								ServerPlayNetworking.send(requester, new FriendEventPayload("accepted", receiver.getName().getString()));
							}
							if (ServerPlayNetworking.canSend(receiver, FriendEventPayload.TYPE)) {
								ServerPlayNetworking.send(receiver, new FriendEventPayload("accepted", requester.getName().getString()));
							}
							return 1;
						})
					)
				)
				.then(Commands.literal("decline")
					.then(Commands.argument("player", StringArgumentType.word())
						.executes(context -> {
							ServerPlayer receiver = context.getSource().getPlayerOrException();
							ServerPlayer requester = context.getSource().getServer().getPlayerList().getPlayerByName(StringArgumentType.getString(context, "player"));
							if (requester != null && ServerPlayNetworking.canSend(requester, FriendEventPayload.TYPE)) {
								ServerPlayNetworking.send(requester, new FriendEventPayload("declined", receiver.getName().getString()));
							}
							// Decline returns 1 even when the requester was not found, since there
							// is nothing to undo.
							return 1;
						})
					)
				)
		));

		// Same lookup and action mapping as the friend handler, but only "accept" forwards the
		// client-supplied data, and nothing is echoed to the sender.
		ServerPlayNetworking.registerGlobalReceiver(LocationRequestPayload.TYPE, (payload, context) -> {
			var sender = context.player();
			String targetName = payload.playerName().trim();
			if (targetName.isEmpty()) {
				return;
			}

			var target = context.server().getPlayerList().getPlayerByName(targetName);
			if (target == null || !ServerPlayNetworking.canSend(target, LocationEventPayload.TYPE)) {
				return;
			}

			String senderName = sender.getName().getString();
			if ("request".equals(payload.action())) {
				ServerPlayNetworking.send(target, new LocationEventPayload("incoming", senderName, ""));
			} else if ("accept".equals(payload.action())) {
				ServerPlayNetworking.send(target, new LocationEventPayload("accepted", senderName, payload.data()));
			} else if ("decline".equals(payload.action())) {
				ServerPlayNetworking.send(target, new LocationEventPayload("declined", senderName, ""));
			}
		});

		ServerPlayNetworking.registerGlobalReceiver(ChatRequestPayload.TYPE, (payload, context) -> {
			var sender = context.player();
			String targetName = payload.targetName().trim();
			String message = payload.message().trim();
			String screenshotName = payload.screenshotName().trim();
			// The message must have a target and at least one of a text message or a screenshot
			// name; for example an empty message with a screenshot name passes.
			if (targetName.isEmpty() || (message.isEmpty() && screenshotName.isEmpty())) {
				return;
			}

			var target = context.server().getPlayerList().getPlayerByName(targetName);
			if (target == null) {
				return;
			}

			String senderName = sender.getName().getString();
			// A timestamp of zero or below is replaced with the server's current time in
			// milliseconds, so both copies carry the same value.
			long timestamp = payload.timestamp() <= 0 ? System.currentTimeMillis() : payload.timestamp();

			// Each direction checks canSend on its own, so the sender still gets the "outgoing"
			// copy when the target's client cannot receive chat.
			if (ServerPlayNetworking.canSend(target, ChatEventPayload.TYPE)) {
				ServerPlayNetworking.send(target, new ChatEventPayload(
					sender.getUUID().toString(),
					senderName,
					senderName,
					message,
					screenshotName,
					timestamp,
					"incoming"
				));
			}

			if (ServerPlayNetworking.canSend(sender, ChatEventPayload.TYPE)) {
				ServerPlayNetworking.send(sender, new ChatEventPayload(
					target.getUUID().toString(),
					targetName,
					senderName,
					message,
					screenshotName,
					timestamp,
					"outgoing"
				));
			}
		});

		// Needs a target name and a game id. "accept" and "decline" are echoed to both players,
		// while "move" forwards the client data only to the opponent.
		ServerPlayNetworking.registerGlobalReceiver(BattleRequestPayload.TYPE, (payload, context) -> {
			var sender = context.player();
			String targetName = payload.playerName().trim();
			String game = payload.game().trim();
			if (targetName.isEmpty() || game.isEmpty()) {
				return;
			}

			var target = context.server().getPlayerList().getPlayerByName(targetName);
			if (target == null || !ServerPlayNetworking.canSend(target, BattleEventPayload.TYPE)) {
				return;
			}

			String senderName = sender.getName().getString();
			if ("request".equals(payload.action())) {
				ServerPlayNetworking.send(target, new BattleEventPayload("incoming", senderName, game, ""));
			} else if ("accept".equals(payload.action())) {
				ServerPlayNetworking.send(target, new BattleEventPayload("accepted", senderName, game, ""));
				if (ServerPlayNetworking.canSend(sender, BattleEventPayload.TYPE)) {
					ServerPlayNetworking.send(sender, new BattleEventPayload("accepted", targetName, game, ""));
				}
			} else if ("decline".equals(payload.action())) {
				ServerPlayNetworking.send(target, new BattleEventPayload("declined", senderName, game, ""));
				if (ServerPlayNetworking.canSend(sender, BattleEventPayload.TYPE)) {
					ServerPlayNetworking.send(sender, new BattleEventPayload("declined", targetName, game, ""));
				}
			} else if ("move".equals(payload.action())) {
				ServerPlayNetworking.send(target, new BattleEventPayload("move", senderName, game, payload.data()));
			}
		});

		ServerPlayNetworking.registerGlobalReceiver(TreeMusicRequestPayload.TYPE, (payload, context) -> {
			var sender = context.player();
			String action = payload.action().trim();
			String trackId = payload.trackId().trim();
			String displayName = trimMusicDisplayName(payload.displayName());
			// Only "play" and "stop" pass. "play" also needs a track id, but "stop" may arrive
			// with an empty one.
			if (!"play".equals(action) && !"stop".equals(action)) {
				return;
			}
			if ("play".equals(action) && trackId.isEmpty()) {
				return;
			}

			// The sender is skipped in the loop below, so only other players in the same level
			// hear about the change.
			var sync = new TreeMusicSyncPayload(sender.getId(), action, trackId, displayName);
			for (var player : PlayerLookup.level(sender.level())) {
				if (player == sender || !ServerPlayNetworking.canSend(player, TreeMusicSyncPayload.TYPE)) {
					continue;
				}
				ServerPlayNetworking.send(player, sync);
			}
		});

		ServerPlayNetworking.registerGlobalReceiver(NametagCustomizationPayload.TYPE, (payload, context) -> {
			var sender = context.player();
			// Strings are trimmed and capped at 120 characters and scales are clamped; for example
			// a name scale of 2000 becomes 1750 and an icon scale of 100 becomes 500.
			NametagData data = new NametagData(
				trimTitleText(payload.icon()),
				trimTitleText(payload.iconPosition()),
				trimTitleText(payload.frame()),
				clamp(payload.nameScalePermille(), 550, 1750),
				clamp(payload.iconScalePermille(), 500, 3000)
			);
			// Settings equal to the default are removed rather than stored, so late joiners
			// receive nothing for this player.
			if (data.isEmpty()) {
				NAMETAG_CUSTOMIZATIONS.remove(sender.getUUID());
			} else {
				NAMETAG_CUSTOMIZATIONS.put(sender.getUUID(), data);
			}

			// The sync is broadcast even when the data is empty, so other clients in the level
			// also see a reset.
			var sync = data.payload(sender.getId());
			for (var player : PlayerLookup.level(sender.level())) {
				if (player == sender || !ServerPlayNetworking.canSend(player, NametagCustomizationPayload.TYPE)) {
					continue;
				}
				ServerPlayNetworking.send(player, sync);
			}
		});

		ServerPlayNetworking.registerGlobalReceiver(TreeAreaTitlePayload.TYPE, (payload, context) -> {
			var sender = context.player();
			String title = trimTitleText(payload.title());
			String subtitle = trimTitleText(payload.subtitle());
			// A title needs text in the title or the subtitle. Colours pass through unchanged, and
			// nothing is stored, so players who join later never receive it.
			if (title.isEmpty() && subtitle.isEmpty()) {
				return;
			}

			var sync = new TreeAreaTitlePayload(
				sender.getId(),
				title,
				subtitle,
				payload.titleColor(),
				payload.subtitleColor(),
				trimTitleText(payload.style()),
				trimTitleText(payload.animation())
			);
			for (var player : PlayerLookup.level(sender.level())) {
				if (player == sender || !ServerPlayNetworking.canSend(player, TreeAreaTitlePayload.TYPE)) {
					continue;
				}
				ServerPlayNetworking.send(player, sync);
			}
		});

		ServerPlayNetworking.registerGlobalReceiver(TreeAreaVisitPayload.TYPE, (payload, context) -> {
			var sender = context.player();
			String areaId = trimTitleText(payload.areaId());
			String areaName = trimTitleText(payload.areaName());
			// Both the area id and the area name must be non-empty after trimming.
			if (areaId.isEmpty() || areaName.isEmpty()) {
				return;
			}

			var sync = new TreeAreaVisitPayload(
				sender.getId(),
				sender.getGameProfile().name(),
				areaId,
				areaName
			);
			for (var player : PlayerLookup.level(sender.level())) {
				if (player == sender || !ServerPlayNetworking.canSend(player, TreeAreaVisitPayload.TYPE)) {
					continue;
				}
				ServerPlayNetworking.send(player, sync);
			}
		});
	}

	/**
	 * Null becomes "", and text is trimmed and then cut to its first 120 characters; a
	 * 130-character title keeps characters 0 to 119.
	 */
	private static String trimTitleText(String text) {
		if (text == null) {
			return "";
		}
		String trimmed = text.trim();
		return trimmed.length() > 120 ? trimmed.substring(0, 120) : trimmed;
	}

	/**
	 * Caps at max first, then raises to min; with min 550 and max 1750, 2000 gives 1750 and 300
	 * gives 550.
	 */
	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Same as trimTitleText but with an 80-character limit for music display names.
	 */
	private static String trimMusicDisplayName(String displayName) {
		if (displayName == null) {
			return "";
		}
		String trimmed = displayName.trim();
		return trimmed.length() > 80 ? trimmed.substring(0, 80) : trimmed;
	}

	private static boolean visibleTo(String visibleTo, String playerName) {
		for (String name : visibleTo.split(",")) {
			if (name.trim().equalsIgnoreCase(playerName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * computeIfAbsent runs even for a stop, but the empty inner map is removed again at once, so a
	 * stop for an unknown cosmetic leaves no entry behind.
	 */
	private static void rememberCosmetic(ServerPlayer player, String emoteId, String visibleTo, boolean stop) {
		Map<String, String> cosmetics = ACTIVE_COSMETICS.computeIfAbsent(player.getUUID(), ignored -> new HashMap<>());
		if (stop) {
			cosmetics.remove(emoteId);
			if (cosmetics.isEmpty()) {
				ACTIVE_COSMETICS.remove(player.getUUID());
			}
			return;
		}
		EmoteType emote = EmoteType.byId(emoteId);
		// At most one aura is kept per player: starting "aura_ice" while "aura_fire" is stored
		// removes "aura_fire", while other cosmetic kinds stack.
		if (emote != null && emote.id().startsWith("aura_")) {
			cosmetics.keySet().removeIf(id -> id.startsWith("aura_") && !id.equals(emoteId));
		}
		// Putting an id that is already present only replaces its visibility string.
		cosmetics.put(emoteId, visibleTo == null ? "" : visibleTo);
	}

	/**
	 * Only the ids and prefixes below are remembered and replayed to joiners; every other emote is
	 * just relayed once and not stored.
	 */
	private static boolean isPersistentCosmetic(EmoteType emote) {
		String id = emote.id();
		return id.equals("huhn_cosmetic")
			|| id.equals("strohhut")
			|| id.equals("rote_jacke")
			|| id.equals("lava_wings")
			|| id.equals("engel_fluegel")
			|| id.equals("bee_pet")
			|| id.equals("schildkroeten_pet")
			|| id.equals("slime_pet")
			|| id.equals("kaninchen_pet")
			|| id.equals("duck_pet")
			|| id.equals("duck_pet_yellow")
			|| id.equals("engels_ring")
			|| id.equals("void_halo")
			|| id.startsWith("particle_")
			|| id.startsWith("aura_")
			|| id.startsWith("nametag_");
	}

	/**
	 * Holds one player's cleaned nametag settings, as stored in NAMETAG_CUSTOMIZATIONS and sent
	 * back out through payload.
	 */
	private record NametagData(String icon, String iconPosition, String frame, int nameScalePermille, int iconScalePermille) {
		private boolean isEmpty() {
			// Icon and frame count as absent when null, blank or "none", and the name scale only
			// needs to be within 10 of 1000; for example 1005 counts as empty and 1020 does not.
			// Icon position and icon scale are ignored here.
			return (icon == null || icon.isBlank() || "none".equals(icon))
				&& (frame == null || frame.isBlank() || "none".equals(frame))
				&& Math.abs(nameScalePermille - 1000) <= 10;
		}

		private NametagCustomizationPayload payload(int entityId) {
			// Fills defaults for the wire: a null icon or frame becomes "none", and a null or
			// blank icon position becomes "ABOVE".
			return new NametagCustomizationPayload(
				entityId,
				icon == null ? "none" : icon,
				iconPosition == null || iconPosition.isBlank() ? "ABOVE" : iconPosition,
				frame == null ? "none" : frame,
				nameScalePermille,
				iconScalePermille
			);
		}
	}
}
