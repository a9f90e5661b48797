/*
 * Client entry point that registers two key bindings, a set of renderers and managers, three
 * clickable chat commands, one end-of-tick handler and receivers for ten server payload types.
 * Each tick it advances the other subsystems and watches local input, look and position. That
 * tracking drives an inactivity (AFK) emote and the stop rules of the running emote. The same tick
 * re-applies saved cosmetics one by one, throttles statistic requests and resends nametag settings
 * when they change. Emote and cosmetic requests all end in sendOrPlayLocal, which updates
 * ClientEmoteState at once and then sends to the server and bridge channels when each is
 * registered. Friend, location and battle requests keep open requests in two static sets and show
 * chat lines whose click events run the registered commands.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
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
import com.example.emoteselect.network.TreeMusicSyncPayload;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.Identifier;

public class EmoteSelectClient implements ClientModInitializer {
    /**
     * Opens the hub screen (default B). Both bindings are drained inside the tick handler, never
     * from input callbacks.
     */
    private static KeyMapping openMenuKey;
    private static KeyMapping openEmotesKey;
    /**
     * Health seen on the previous tick. The value -1 means unknown, so the first tick after a
     * reset can never count as damage.
     */
    private static float previousHealth = -1f;
    /**
     * Set when a non-cosmetic emote started while the camera was first person. restoreFirstPerson
     * switches the camera back once and clears it.
     */
    private static boolean returnToFirstPersonAfterEmote;
    /**
     * Whether the local player had an active emote on the last tick. It marks the tick on which an
     * emote ends so the camera can be restored.
     */
    private static boolean localActiveEmoteLastTick;
    /**
     * True once the AFK emote id held in pendingAutoAfkEmote was confirmed by updateAutoAfkState.
     * Any activity while it runs then stops the emote.
     */
    private static boolean autoAfkEmoteStarted;
    /**
     * True only during sendAfk's call to send, so that send does not wipe the pending AFK id that
     * sendAfk has just set.
     */
    private static boolean startingAutoAfkEmote;
    /**
     * Id of an AFK emote that was sent but not yet confirmed. It is empty when nothing is pending.
     */
    private static String pendingAutoAfkEmote = "";
    /**
     * Attack state from the previous tick, kept for edge detection so that holding the button
     * counts as one click.
     */
    private static boolean attackWasDown;
    private static boolean cancelEmoteWasDown;
    /**
     * Game time of the last detected activity. The value -1 means untracked, and it forces the
     * next tick to count as active.
     */
    private static long lastActivityTick = -1L;
    /**
     * Position and look saved at the last activity, not on the last tick. Slow drift therefore
     * adds up until it passes the movement thresholds.
     */
    private static double lastX;
    private static double lastY;
    private static double lastZ;
    private static float lastYRot;
    private static float lastXRot;
    /**
     * Level, player UUID, entity id and last seen game time together define the play context. Any
     * change resets AFK tracking and the cosmetic restore.
     */
    private static Object trackedLevel;
    private static UUID trackedPlayerUuid;
    private static int trackedPlayerEntityId = -1;
    private static long lastObservedGameTime = -1L;
    /**
     * UUID string for which saved cosmetics were last queued. The empty string forces a fresh
     * queue on the next tick.
     */
    private static String restoredCosmeticsKey = "";
    /**
     * Saved cosmetics waiting to be played again, polled one per restore step.
     */
    private static final Queue<EmoteType> pendingRestoreCosmetics = new ArrayDeque<>();
    private static long nextRestoreCosmeticTick = -1L;
    /**
     * Connection the statistics timer belongs to, compared by reference. A new connection object
     * restarts the timer.
     */
    private static Object statisticsConnection;
    private static long lastStatisticsRequestMillis;
    /**
     * Key built from the nametag settings last sent. It is emptied whenever sending is impossible,
     * so the settings are sent again once possible.
     */
    private static String lastNametagCustomizationSyncKey = "";
    /**
     * Names with open friend requests in arrival order. Adding is exact, but removal ignores case.
     */
    private static final Set<String> INCOMING_FRIEND_REQUESTS = new LinkedHashSet<>();
    private static final Set<String> INCOMING_LOCATION_REQUESTS = new LinkedHashSet<>();

    /**
     * Registers everything once at startup. Inside the tick handler, updateLocalEmote runs before
     * the key loops, so a screen opened by a key this tick only affects the cancel check from the
     * next tick on.
     */
    @Override
    public void onInitializeClient() {
        // Both bindings share one category in the controls menu.
        KeyMapping.Category category =
                KeyMapping.Category.register(Identifier.fromNamespaceAndPath("emoteselect", "category"));
        openMenuKey =
                KeyMappingHelper.registerKeyMapping(new KeyMapping(
                        "key.emoteselect.open", InputConstants.Type.KEYSYM, org.lwjgl.glfw.GLFW.GLFW_KEY_B, category));
        openEmotesKey =
                KeyMappingHelper.registerKeyMapping(new KeyMapping(
                        "key.emoteselect.open_emotes",
                        InputConstants.Type.KEYSYM,
                        org.lwjgl.glfw.GLFW.GLFW_KEY_R,
                        category));
        VisualToolDurabilityPack.register();
        VisualPostOverlayRenderer.register();
        UiOverlayRenderer.register();
        TreeAreaTitleRenderer.register();
        TreeAreaManager.register();
        LocatorBarRenderer.register();
        // The commands must exist before any chat line whose click event runs them can appear.
        registerLocalChatCommands();
        // Runs after every client tick, in a fixed order; subsystems later in the list see the
        // state the earlier ones left behind.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            CpsCounter.tick(client);
            ComboCounter.tick(client);
            updateLocalEmote(client);
            requestStatistics(client);
            WaypointManager.tick(client);
            TreeAreaManager.tick(client);
            AtlasChunkData.tick(client);
            ParticleCosmeticRenderer.tick(client);
            VisualEffectsRenderer.tick(client);
            DamageNumberRenderer.tick(client);
            TntOptimizer.tick(client);
            VisualToolDurabilityPack.sync(client);
            ChatHeadsIntegration.sync();
            TreeMusicManager.tick(client);
            syncNametagCustomization(client);
            // consumeClick is looped so every press queued this tick is used up and none carry
            // over. Without a player, the press is dropped.
            while (openMenuKey.consumeClick()) {
                if (client.player != null) {
                    client.gui.setScreen(new EmoteSelectHubScreen());
                }
            }
            while (openEmotesKey.consumeClick()) {
                if (client.player != null) {
                    client.gui.setScreen(new EmoteWheelScreen());
                }
            }
        });
        // An empty id stops every emote of the entity, "stop:<id>" stops that one emote, and any
        // other id starts it. Unknown ids are ignored. The work runs inside client.execute, and
        // nothing happens while no level is loaded.
        ClientPlayNetworking.registerGlobalReceiver(EmoteSyncPayload.TYPE, (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                if (client.level == null) {
                    return;
                }
                if ("".equals(payload.emoteId())) {
                    ClientEmoteState.stop(payload.entityId());
                    updateAutoAfkState(client, payload.entityId(), null);
                    restoreFirstPersonIfLocal(payload.entityId());
                } else if (payload.emoteId().startsWith("stop:")) {
                    // For example "stop:wave" looks up "wave" after cutting the five-character
                    // prefix.
                    EmoteType emote = EmoteType.byId(payload.emoteId().substring("stop:".length()));
                    if (emote != null) {
                        ClientEmoteState.stop(payload.entityId(), emote);
                        updateAutoAfkState(client, payload.entityId(), null);
                        restoreFirstPersonIfLocal(payload.entityId());
                    }
                } else {
                    EmoteType emote = EmoteType.byId(payload.emoteId());
                    if (emote != null) {
                        // Drops the server's echo of an emote the local player already runs, since
                        // sendOrPlayLocal started it locally; a second play call would replace
                        // that start.
                        if (client.player != null && payload.entityId() == client.player.getId() && isAlreadyPlayingLocally(client, emote)) {
                            return;
                        }
                        ClientEmoteState.play(payload.entityId(), emote, client.level.getGameTime());
                        // Lets a matching echo confirm a pending AFK emote, or clear AFK state for
                        // any other emote of the local player.
                        updateAutoAfkState(client, payload.entityId(), emote);
                    }
                }
            });
        });
        // Bridge updates name the sender by UUID rather than entity id; handleBridgeSync finds the
        // matching player in the level.
        ClientPlayNetworking.registerGlobalReceiver(EmoteBridgeSyncPayload.TYPE, (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> handleBridgeSync(client, payload.senderUuid(), payload.emoteId()));
        });
        ClientPlayNetworking.registerGlobalReceiver(FriendEventPayload.TYPE, (payload, context) -> context.client().execute(() -> handleFriendEvent(payload)));
        ClientPlayNetworking.registerGlobalReceiver(LocationEventPayload.TYPE, (payload, context) -> context.client().execute(() -> handleLocationEvent(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ChatEventPayload.TYPE, (payload, context) -> context.client().execute(() -> handleChatEvent(payload)));
        ClientPlayNetworking.registerGlobalReceiver(BattleEventPayload.TYPE, (payload, context) -> context.client().execute(() -> handleBattleEvent(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TreeMusicSyncPayload.TYPE, (payload, context) -> context.client().execute(() ->
                TreeMusicManager.handleRemoteSync(context.client(), payload.entityId(), payload.action(), payload.trackId(), payload.displayName())));
        ClientPlayNetworking.registerGlobalReceiver(NametagCustomizationPayload.TYPE, (payload, context) -> context.client().execute(() ->
                NametagCustomizationState.set(payload.entityId(), payload.icon(), payload.iconPosition(), payload.frame(), payload.nameScalePermille(), payload.iconScalePermille())));
        // Area titles sent for the local player's own entity are skipped, so only other players'
        // area entries show a title here.
        ClientPlayNetworking.registerGlobalReceiver(TreeAreaTitlePayload.TYPE, (payload, context) -> context.client().execute(() -> {
            Minecraft client = context.client();
            if (client.player == null || payload.entityId() == client.player.getId()) {
                return;
            }
            TreeAreaTitleRenderer.show(payload.title(), payload.subtitle(), payload.titleColor(), payload.subtitleColor(), TreeArea.Style.byName(payload.style()), TreeArea.Animation.byName(payload.animation()));
        }));
        // A visit popup is shown only when the area id is found in local storage and the visitor
        // is not the local player.
        ClientPlayNetworking.registerGlobalReceiver(TreeAreaVisitPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            Minecraft client = context.client();
            if (client.player == null || payload.entityId() == client.player.getId()) {
                return;
            }
            TreeArea area = TreeAreaStorage.areaById(payload.areaId());
            if (area != null) {
                ChatPopup.show(ClientTranslations.get("areas.title"), ClientTranslations.get("areas.owner_enter_popup", payload.playerName(), area.name()), "");
            }
        }));
    }

    /**
     * Adds three client commands, each with accept and decline branches taking single-word
     * arguments; the battle branches also take a game id. They are the targets of the click events
     * built in the chat-line methods below. Each returns 1 to report success.
     */
    private static void registerLocalChatCommands() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommands.literal("emoteselect_friend")
                    .then(ClientCommands.literal("accept")
                            .then(ClientCommands.argument("player", StringArgumentType.word())
                                    .executes(context -> {
                                        acceptFriendRequest(StringArgumentType.getString(context, "player"));
                                        return 1;
                                    })))
                    .then(ClientCommands.literal("decline")
                            .then(ClientCommands.argument("player", StringArgumentType.word())
                                    .executes(context -> {
                                        declineFriendRequest(StringArgumentType.getString(context, "player"));
                                        return 1;
                                    }))));
            dispatcher.register(ClientCommands.literal("emoteselect_location")
                    .then(ClientCommands.literal("accept")
                            .then(ClientCommands.argument("player", StringArgumentType.word())
                                    .executes(context -> {
                                        acceptLocationRequest(StringArgumentType.getString(context, "player"));
                                        return 1;
                                    })))
                    .then(ClientCommands.literal("decline")
                            .then(ClientCommands.argument("player", StringArgumentType.word())
                                    .executes(context -> {
                                        declineLocationRequest(StringArgumentType.getString(context, "player"));
                                        return 1;
                                    }))));
            dispatcher.register(ClientCommands.literal("emoteselect_battle")
                    .then(ClientCommands.literal("accept")
                            .then(ClientCommands.argument("player", StringArgumentType.word())
                                    .then(ClientCommands.argument("game", StringArgumentType.word())
                                            .executes(context -> {
                                                acceptBattleRequest(StringArgumentType.getString(context, "player"), StringArgumentType.getString(context, "game"));
                                                return 1;
                                            }))))
                    .then(ClientCommands.literal("decline")
                            .then(ClientCommands.argument("player", StringArgumentType.word())
                                    .then(ClientCommands.argument("game", StringArgumentType.word())
                                            .executes(context -> {
                                                declineBattleRequest(StringArgumentType.getString(context, "player"), StringArgumentType.getString(context, "game"));
                                                return 1;
                                            })))));
        });
    }

    /**
     * Cosmetics are checked in their own cosmetic slot. Any other emote counts as playing only if
     * the single active emote has the same type.
     */
    private static boolean isAlreadyPlayingLocally(Minecraft client, EmoteType emote) {
        if (client.level == null || client.player == null) {
            return false;
        }
        long gameTime = client.level.getGameTime();
        if (ClientEmoteState.isCosmetic(emote)) {
            return ClientEmoteState.getCosmetic(client.player.getId(), emote, gameTime) != null;
        }
        ActiveEmote active = ClientEmoteState.get(client.player.getId(), gameTime);
        return active != null && active.type() == emote;
    }

    /**
     * Asks the server for statistics at most once every 10 seconds per connection. Example: sent
     * at 1,000 ms, skipped at 5,000 ms (4,000 < 10,000), sent again at 11,000 ms.
     */
    private static void requestStatistics(Minecraft client) {
        if (client.player == null || client.getConnection() == null) {
            // With no player or connection the timer resets, so the next connection gets its first
            // request at once.
            statisticsConnection = null;
            lastStatisticsRequestMillis = 0L;
            return;
        }
        long now = System.currentTimeMillis();
        // A new connection object sets the last time to 0, so now minus 0 passes the 10-second
        // check on the same tick.
        if (statisticsConnection != client.getConnection()) {
            statisticsConnection = client.getConnection();
            lastStatisticsRequestMillis = 0L;
        }
        if (now - lastStatisticsRequestMillis < 10_000L) {
            return;
        }
        client.getConnection().send(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.REQUEST_STATS));
        lastStatisticsRequestMillis = now;
    }

    /**
     * Formats the time left until the AFK emote as m:ss. Example: activity at tick 1,000 and now
     * tick 1,600 gives 600 elapsed, 1,800 left, 90 seconds, "1:30". Time past the limit clamps to
     * "0:00".
     */
    public static String afkCountdownText(Minecraft client) {
        if (client.level == null || lastActivityTick < 0L) {
            // With no level, or before tracking starts, the full countdown is shown.
            return "2:00";
        }
        // 2400 ticks = two minutes of inactivity before the AFK emote starts
        long afkThresholdTicks = 2400L;
        long remainingTicks = Math.max(0L, afkThresholdTicks - (client.level.getGameTime() - lastActivityTick));
        long remainingSeconds = remainingTicks / 20L;
        return (remainingSeconds / 60L) + ":" + String.format(Locale.ROOT, "%02d", remainingSeconds % 60L);
    }

    /**
     * Per-tick driver for the local player's emote. It checks the play context, restores saved
     * cosmetics and updates activity tracking. It then either starts the AFK emote after 2,400
     * idle ticks or stops the running emote when its stop rules match. The activity part runs
     * whether or not an emote is active.
     */
    private static void updateLocalEmote(Minecraft client) {
        // Leaving the world clears all tracking, so the next join starts from a clean state.
        if (client.player == null || client.level == null) {
            previousHealth = -1f;
            localActiveEmoteLastTick = false;
            autoAfkEmoteStarted = false;
            startingAutoAfkEmote = false;
            pendingAutoAfkEmote = "";
            returnToFirstPersonAfterEmote = false;
            attackWasDown = false;
            cancelEmoteWasDown = false;
            lastActivityTick = -1L;
            trackedLevel = null;
            trackedPlayerUuid = null;
            trackedPlayerEntityId = -1;
            lastObservedGameTime = -1L;
            restoredCosmeticsKey = "";
            pendingRestoreCosmetics.clear();
            nextRestoreCosmeticTick = -1L;
            return;
        }
        // After a change of world, player or time, this tick only sets new baselines and returns.
        // Clearing the restore key makes the next tick queue saved cosmetics again.
        if (changedPlayContext(client)) {
            resetAfkTimer(client);
            restoredCosmeticsKey = "";
            pendingRestoreCosmetics.clear();
            nextRestoreCosmeticTick = -1L;
            return;
        }
        // Stored every tick so that a game time that goes backwards is noticed by
        // changedPlayContext.
        lastObservedGameTime = client.level.getGameTime();
        restoreSavedCosmetics(client);
        // Every player currently in the level is marked as seen on each tick.
        for (AbstractClientPlayer player : client.level.players()) {
            EmoteSelectPreferences.markSeen(player.getName().getString());
        }
        ActiveEmote active = ClientEmoteState.get(client.player.getId(), client.level.getGameTime());
        boolean attackDown = client.options.keyAttack.isDown();
        // True only on the tick the button goes down, so holding attack is one click.
        boolean attackClicked = attackDown && !attackWasDown;
        attackWasDown = attackDown;
        boolean cancelDown = cancelEmoteDown(client);
        // A cancel counts only with no screen open, so clicks inside menus do not stop emotes. The
        // previous state is still updated, so a press made in a menu cannot fire after the menu
        // closes.
        boolean cancelClicked = client.gui.screen() == null && cancelDown && !cancelEmoteWasDown;
        cancelEmoteWasDown = cancelDown;
        // Only these movement keys can trigger the disable-on-move rule. Use, sneak and attack
        // clicks add to activity but never count as movement.
        boolean moveInput = client.options.keyUp.isDown()
                || client.options.keyDown.isDown()
                || client.options.keyLeft.isDown()
                || client.options.keyRight.isDown()
                || client.options.keyJump.isDown();
        boolean activeInput = moveInput
                || attackClicked
                || client.options.keyUse.isDown()
                || client.options.keyShift.isDown();
        // Look must change by more than 0.01 degrees. The squared threshold 0.0004 means moving
        // more than 0.02 blocks from the saved position.
        boolean lookMoved = Math.abs(client.player.getYRot() - lastYRot) > 0.01f
                || Math.abs(client.player.getXRot() - lastXRot) > 0.01f;
        boolean positionMoved = client.player.distanceToSqr(lastX, lastY, lastZ) > 0.0004D;
        boolean activityThisTick = activeInput || lookMoved || positionMoved;
        // The first tick after tracking starts always counts as activity, which sets the
        // baselines.
        if (lastActivityTick < 0L) {
            activityThisTick = true;
        }
        // Baselines move only on activity, so the idle time is measured from the last real input
        // or movement.
        if (activityThisTick) {
            lastActivityTick = client.level.getGameTime();
            lastX = client.player.getX();
            lastY = client.player.getY();
            lastZ = client.player.getZ();
            lastYRot = client.player.getYRot();
            lastXRot = client.player.getXRot();
        }

        if (active == null) {
            // The emote ended since the last tick, so the camera goes back to first person if an
            // emote switched it.
            if (localActiveEmoteLastTick) {
                restoreFirstPerson(client);
            }
            localActiveEmoteLastTick = false;
            // While an AFK emote is still unconfirmed, the started flag is kept so the
            // confirmation is not lost.
            if (pendingAutoAfkEmote.isEmpty()) {
                autoAfkEmoteStarted = false;
            }
            // Health is kept current while idle, so damage taken before an emote starts does not
            // count against it.
            previousHealth = client.player.getHealth();
            EmoteType afkEmote = EmoteSelectPreferences.afkEmote();
            long inactiveFor = lastActivityTick < 0L ? 0L : client.level.getGameTime() - lastActivityTick;
            // After 2,400 idle ticks the AFK emote is sent. It is sent again on any later tick
            // where no emote is active and the player stays idle.
            if (afkEmote != null && lastActivityTick >= 0L && inactiveFor >= 2400L) {
                sendAfk(afkEmote);
            }
            return;
        }
        localActiveEmoteLastTick = true;
        float health = client.player.getHealth();
        // Damage means health fell since the last tick. The -1 start value makes the first tick
        // never count.
        boolean damaged = previousHealth >= 0f && health < previousHealth;
        previousHealth = health;
        // Any activity stops the AFK emote, but only when the running emote is still the chosen
        // AFK emote and it was started by the idle timer.
        boolean movedDuringAfk = autoAfkEmoteStarted && activityThisTick && active.type() == EmoteSelectPreferences.afkEmote();
        // The emote stops on activity during AFK, on a cancel click, on movement if its settings
        // disable it on move, or on damage if they disable it on hit.
        if (movedDuringAfk
                || cancelClicked
                || (active.settings().disableOnMove() && moveInput)
                || (active.settings().disableOnHit() && damaged)) {
            stopActiveEmote(client, active.type());
        }
    }

    /**
     * Without the emote widget enabled, attack cancels. Otherwise the preference "mouse:<n>" uses
     * the attack binding only for n = 0 and returns false for other buttons, while "key:<code>"
     * reads that key directly. Unparsable numbers or other formats fall back to attack.
     */
    private static boolean cancelEmoteDown(Minecraft client) {
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BETTER_EMOTES.id())) {
            return client.options.keyAttack.isDown();
        }
        String input = EmoteSelectPreferences.cancelEmoteInput();
        try {
            if (input.startsWith("mouse:")) {
                int button = Integer.parseInt(input.substring("mouse:".length()));
                return button == 0 && client.options.keyAttack.isDown();
            }
            if (input.startsWith("key:")) {
                int key = Integer.parseInt(input.substring("key:".length()));
                return InputConstants.isKeyDown(client.getWindow(), key);
            }
        } catch (NumberFormatException ignored) {
        }
        return client.options.keyAttack.isDown();
    }

    /**
     * The context counts as changed when the level object, player UUID or entity id differ, or the
     * game time went back. Example: last seen 5,000, now 120, so it changed.
     */
    private static boolean changedPlayContext(Minecraft client) {
        return trackedLevel != client.level
                || !client.player.getUUID().equals(trackedPlayerUuid)
                || client.player.getId() != trackedPlayerEntityId
                || (lastObservedGameTime >= 0L && client.level.getGameTime() < lastObservedGameTime);
    }

    /**
     * Sets new baselines as if the player were active now, so the AFK countdown restarts at 2:00.
     * Copying the attack state stops a held button from counting as a click, and copying health
     * stops the first tick from counting damage.
     */
    private static void resetAfkTimer(Minecraft client) {
        trackedLevel = client.level;
        trackedPlayerUuid = client.player.getUUID();
        trackedPlayerEntityId = client.player.getId();
        lastObservedGameTime = client.level.getGameTime();
        lastActivityTick = lastObservedGameTime;
        lastX = client.player.getX();
        lastY = client.player.getY();
        lastZ = client.player.getZ();
        lastYRot = client.player.getYRot();
        lastXRot = client.player.getXRot();
        attackWasDown = client.options.keyAttack.isDown();
        previousHealth = client.player.getHealth();
    }

    /**
     * Toggles cosmetics: an active one is stopped. An inactive one first stops others in its
     * exclusive group (nametag styles, wings, exclusive pets, ducks, auras) and is then played.
     * Non-cosmetic emotes clear AFK state unless they come from sendAfk.
     */
    public static void send(EmoteType emote) {
        Minecraft client = Minecraft.getInstance();
        if (!ClientEmoteState.isCosmetic(emote) && !startingAutoAfkEmote) {
            autoAfkEmoteStarted = false;
            pendingAutoAfkEmote = "";
        }
        if (client.level != null && client.player != null && ClientEmoteState.isCosmetic(emote)) {
            ActiveEmote active = ClientEmoteState.getCosmetic(client.player.getId(), emote, client.level.getGameTime());
            if (ClientEmoteState.isAuraCosmetic(emote)) {
                // Picking any aura removes queued auras from the restore queue, so a later restore
                // step cannot re-enable an older aura after this choice.
                pendingRestoreCosmetics.removeIf(ClientEmoteState::isAuraCosmetic);
            }
            if (active != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + emote.id()), emote, true);
                return;
            }
            if (ClientEmoteState.isNametagStyleCosmetic(emote)) {
                stopOtherNametagStyles(client, emote);
            }
            if (ClientEmoteState.isWingCosmetic(emote)) {
                stopOtherWings(client, emote);
            }
            if (ClientEmoteState.isExclusivePetCosmetic(emote)) {
                stopOtherExclusivePets(client, emote);
            }
            if (ClientEmoteState.isDuckPetCosmetic(emote)) {
                stopOtherDuckPets(client, emote);
            }
            if (ClientEmoteState.isAuraCosmetic(emote)) {
                stopOtherAuras(client, emote);
            }
        }
        // Reached for non-cosmetic emotes, and for cosmetics that were not active or when no level
        // or player exists.
        sendOrPlayLocal(client, emotePayload(emote.id()), emote, false);
    }

    /**
     * For non-cosmetic emotes chosen from a menu, first person is switched to third person behind
     * and flagged for return. sendOrPlayLocal sees the camera no longer in first person and leaves
     * the flag as set here.
     */
    public static void sendFromMenu(EmoteType emote) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && !ClientEmoteState.isCosmetic(emote) && client.options.getCameraType() == CameraType.FIRST_PERSON) {
            returnToFirstPersonAfterEmote = true;
            client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
        send(emote);
    }

    /**
     * Replaces the active cosmetic set. Every cosmetic except nametags that is active or enabled
     * is stopped first, then the selection is played, so a cosmetic in both lists ends enabled.
     * The group rules from send are not applied to the selection. An empty or null bundle returns
     * before anything changes, arrow trail included.
     */
    public static void applyCosmeticBundle(Collection<EmoteType> cosmetics, EmoteType arrowTrail) {
        if (cosmetics == null || cosmetics.isEmpty()) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // Set.copyOf drops duplicates; its iteration order is unspecified, so the play order of
        // the selection is not fixed.
        Set<EmoteType> selected = Set.copyOf(cosmetics);
        Set<EmoteType> enabled = EmoteSelectPreferences.enabledCosmetics();
        long gameTime = client.level == null ? 0L : client.level.getGameTime();
        int playerId = client.player == null ? -1 : client.player.getId();
        for (EmoteType emote : EmoteType.values()) {
            if (!isBundleManagedCosmetic(emote)) {
                continue;
            }
            boolean active = client.level != null
                    && client.player != null
                    && ClientEmoteState.getCosmetic(playerId, emote, gameTime) != null;
            if (active || enabled.contains(emote)) {
                sendOrPlayLocal(client, emotePayload("stop:" + emote.id()), emote, true);
            }
        }
        for (EmoteType emote : selected) {
            if (isBundleManagedCosmetic(emote)) {
                sendOrPlayLocal(client, emotePayload(emote.id()), emote, false);
            }
        }
        EmoteSelectPreferences.setArrowTrailParticle(arrowTrail);
    }

    /**
     * Same stop pass as applyCosmeticBundle, without playing anything, and the arrow trail
     * preference is cleared.
     */
    public static void clearCosmeticBundle() {
        Minecraft client = Minecraft.getInstance();
        Set<EmoteType> enabled = EmoteSelectPreferences.enabledCosmetics();
        long gameTime = client.level == null ? 0L : client.level.getGameTime();
        int playerId = client.player == null ? -1 : client.player.getId();
        for (EmoteType emote : EmoteType.values()) {
            if (!isBundleManagedCosmetic(emote)) {
                continue;
            }
            boolean active = client.level != null
                    && client.player != null
                    && ClientEmoteState.getCosmetic(playerId, emote, gameTime) != null;
            if (active || enabled.contains(emote)) {
                sendOrPlayLocal(client, emotePayload("stop:" + emote.id()), emote, true);
            }
        }
        EmoteSelectPreferences.setArrowTrailParticle(null);
    }

    /**
     * Marks the emote as pending before sending. When sendOrPlayLocal plays it locally,
     * updateAutoAfkState finds the match, sets started and empties pending. The guard flag keeps
     * send from clearing pending first.
     */
    private static void sendAfk(EmoteType emote) {
        pendingAutoAfkEmote = emote.id();
        startingAutoAfkEmote = true;
        try {
            send(emote);
        } finally {
            startingAutoAfkEmote = false;
        }
        // If it did not start locally, for example with no level or player, the id is pending
        // again so a later server echo can confirm it.
        if (!autoAfkEmoteStarted) {
            pendingAutoAfkEmote = emote.id();
        }
    }

    /**
     * Only events for the local entity matter. A start matching the pending AFK id confirms it.
     * Any other start, or a stop (null emote), clears all AFK flags.
     */
    private static void updateAutoAfkState(Minecraft client, int entityId, EmoteType emote) {
        if (client.player == null || client.player.getId() != entityId) {
            return;
        }
        if (emote != null && emote.id().equals(pendingAutoAfkEmote)) {
            autoAfkEmoteStarted = true;
            pendingAutoAfkEmote = "";
            return;
        }
        autoAfkEmoteStarted = false;
        startingAutoAfkEmote = false;
        pendingAutoAfkEmote = "";
    }

    /**
     * Read-only view over the live set, so later additions and removals show through it.
     */
    public static Set<String> incomingFriendRequests() {
        return Collections.unmodifiableSet(INCOMING_FRIEND_REQUESTS);
    }

    public static Set<String> incomingLocationRequests() {
        return Collections.unmodifiableSet(INCOMING_LOCATION_REQUESTS);
    }

    /**
     * Blank names are ignored. Nothing is sent when the friend channel is not registered.
     */
    public static void sendFriendRequest(String playerName) {
        if (playerName == null || playerName.trim().isEmpty() || !canSendFriendRequest()) {
            return;
        }
        ClientPlayNetworking.send(new FriendRequestPayload("request", playerName.trim()));
    }

    /**
     * The request is removed and the friend saved locally even when the channel is missing; only
     * the network reply is skipped.
     */
    public static void acceptFriendRequest(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) {
            return;
        }
        String clean = playerName.trim();
        removeRequest(INCOMING_FRIEND_REQUESTS, clean);
        EmoteSelectPreferences.addFriend(clean);
        if (canSendFriendRequest()) {
            ClientPlayNetworking.send(new FriendRequestPayload("accept", clean));
        }
    }

    public static void declineFriendRequest(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) {
            return;
        }
        String clean = playerName.trim();
        removeRequest(INCOMING_FRIEND_REQUESTS, clean);
        if (canSendFriendRequest()) {
            ClientPlayNetworking.send(new FriendRequestPayload("decline", clean));
        }
    }

    /**
     * The third payload field carries coordinates and stays empty for a request.
     */
    public static void requestLocation(String playerName) {
        if (playerName == null || playerName.trim().isEmpty() || !canSendLocationRequest()) {
            return;
        }
        ClientPlayNetworking.send(new LocationRequestPayload("request", playerName.trim(), ""));
    }

    /**
     * Local battle state is reset before the challenge is sent, and a confirmation line is shown.
     */
    public static void challengeBattle(String playerName, FriendBattleManager.BattleGame game) {
        if (playerName == null || playerName.trim().isEmpty() || game == null || !canSendBattle()) {
            return;
        }
        String clean = playerName.trim();
        FriendBattleManager.reset(clean, game);
        ClientPlayNetworking.send(new BattleRequestPayload("request", clean, game.id(), ""));
        showLocalInfo(ClientTranslations.get("friends.battle_sent", clean, game.label()));
    }

    /**
     * The game is looked up by trimmed id and local state is reset before the accept is sent.
     */
    public static void acceptBattleRequest(String playerName, String gameId) {
        if (playerName == null || playerName.trim().isEmpty() || gameId == null || gameId.trim().isEmpty()) {
            return;
        }
        String clean = playerName.trim();
        FriendBattleManager.BattleGame game = FriendBattleManager.BattleGame.byId(gameId.trim());
        FriendBattleManager.reset(clean, game);
        if (canSendBattle()) {
            ClientPlayNetworking.send(new BattleRequestPayload("accept", clean, game.id(), ""));
        }
    }

    public static void declineBattleRequest(String playerName, String gameId) {
        if (playerName == null || playerName.trim().isEmpty() || gameId == null || gameId.trim().isEmpty()) {
            return;
        }
        String clean = playerName.trim();
        FriendBattleManager.BattleGame game = FriendBattleManager.BattleGame.byId(gameId.trim());
        if (canSendBattle()) {
            ClientPlayNetworking.send(new BattleRequestPayload("decline", clean, game.id(), ""));
        }
    }

    /**
     * Move data is sent as given. Null data stops the send, but an empty string is allowed.
     */
    public static void sendBattleMove(String playerName, FriendBattleManager.BattleGame game, String data) {
        if (playerName == null || playerName.trim().isEmpty() || game == null || data == null || !canSendBattle()) {
            return;
        }
        ClientPlayNetworking.send(new BattleRequestPayload("move", playerName.trim(), game.id(), data));
    }

    /**
     * Shares block coordinates as "x y z", for example "12 64 -30". The request is removed and the
     * confirmation shown even when the channel is missing.
     */
    public static void acceptLocationRequest(String playerName) {
        Minecraft client = Minecraft.getInstance();
        if (playerName == null || playerName.trim().isEmpty() || client.player == null) {
            return;
        }
        String clean = playerName.trim();
        removeRequest(INCOMING_LOCATION_REQUESTS, clean);
        String location = client.player.getBlockX() + " " + client.player.getBlockY() + " " + client.player.getBlockZ();
        if (canSendLocationRequest()) {
            ClientPlayNetworking.send(new LocationRequestPayload("accept", clean, location));
        }
        showLocalInfo(ClientTranslations.get("friends.coordinates_shared_to", clean));
    }

    public static void declineLocationRequest(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) {
            return;
        }
        String clean = playerName.trim();
        removeRequest(INCOMING_LOCATION_REQUESTS, clean);
        if (canSendLocationRequest()) {
            ClientPlayNetworking.send(new LocationRequestPayload("decline", clean, ""));
        }
        showLocalInfo(ClientTranslations.get("friends.coordinates_declined_to", clean));
    }

    /**
     * Needs a target and either text or a screenshot. Only the file name of the newest screenshot
     * is sent. The message is stored locally as outgoing before the payload goes out.
     */
    public static void sendChat(String playerName, String message, boolean includeScreenshot) {
        if (playerName == null || playerName.trim().isEmpty() || !canSendChat()) {
            return;
        }
        // A null message becomes empty, so a screenshot-only message is possible.
        String cleanMessage = message == null ? "" : message.trim();
        String screenshotName = includeScreenshot ? latestScreenshotName() : "";
        if (cleanMessage.isEmpty() && screenshotName.isEmpty()) {
            return;
        }
        String cleanTarget = playerName.trim();
        long timestamp = System.currentTimeMillis();
        // Conversations are keyed by uuidForName, so a partner out of range is stored under the
        // lowercased name.
        ChatStorage.add(
                uuidForName(cleanTarget),
                cleanTarget,
                Minecraft.getInstance().player == null ? "" : Minecraft.getInstance().player.getName().getString(),
                cleanMessage,
                screenshotName,
                timestamp,
                false
        );
        ClientPlayNetworking.send(new ChatRequestPayload(cleanTarget, cleanMessage, screenshotName, timestamp));
    }

    /**
     * Matches loaded players by name, ignoring case, and returns the UUID string. Otherwise the
     * trimmed, lowercased name is the key, for example " Alex " becomes "alex"; null gives an
     * empty string.
     */
    public static String uuidForName(String playerName) {
        Minecraft client = Minecraft.getInstance();
        if (client.level != null && playerName != null) {
            for (AbstractClientPlayer player : client.level.players()) {
                if (player.getName().getString().equalsIgnoreCase(playerName)) {
                    return player.getUUID().toString();
                }
            }
        }
        return playerName == null ? "" : playerName.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Shared path for all emote changes. Cosmetics save their enabled state, true for play and
     * false for stop. Local state changes first so effects show without waiting for the server.
     * The same id then goes to the server channel and to the bridge channel, each only if
     * registered.
     */
    private static void sendOrPlayLocal(Minecraft client, EmoteRequestPayload payload, EmoteType emote, boolean stopOne) {
        if (ClientEmoteState.isCosmetic(emote)) {
            EmoteSelectPreferences.setCosmeticEnabled(emote, !stopOne);
        } else if (!stopOne && client.options.getCameraType() == CameraType.FIRST_PERSON) {
            returnToFirstPersonAfterEmote = true;
        }
        if (client.level != null && client.player != null) {
            if (stopOne) {
                ClientEmoteState.stop(client.player.getId(), emote);
                updateAutoAfkState(client, client.player.getId(), null);
                // Runs on every stop, so a stop also returns the camera if the flag is set.
                restoreFirstPerson(client);
            } else {
                ClientEmoteState.play(client.player.getId(), emote, client.level.getGameTime());
                updateAutoAfkState(client, client.player.getId(), emote);
            }
        }
        if (canSendToServer()) {
            ClientPlayNetworking.send(payload);
        }
        if (canSendBridge()) {
            ClientPlayNetworking.send(new EmoteBridgeRequestPayload(payload.emoteId()));
        }
    }

    /**
     * On the first tick for a player UUID, saved cosmetics are queued in enum order. The first
     * plays after 20 ticks, the rest every 4 ticks. Example: queued at tick 100, three cosmetics
     * play at 120, 124 and 128.
     */
    private static void restoreSavedCosmetics(Minecraft client) {
        String key = client.player.getUUID().toString();
        if (!restoredCosmeticsKey.equals(key)) {
            restoredCosmeticsKey = key;
            pendingRestoreCosmetics.clear();
            pendingRestoreCosmetics.addAll(sortedCosmeticRestoreList(EmoteSelectPreferences.enabledCosmetics()));
            nextRestoreCosmeticTick = client.level.getGameTime() + 20L;
        }
        if (pendingRestoreCosmetics.isEmpty() || client.level.getGameTime() < nextRestoreCosmeticTick) {
            return;
        }
        EmoteType cosmetic = pendingRestoreCosmetics.poll();
        if (cosmetic != null) {
            // Played without the group rules from send, and the enabled flag is saved as true
            // again.
            sendOrPlayLocal(client, emotePayload(cosmetic.id()), cosmetic, false);
        }
        nextRestoreCosmeticTick = client.level.getGameTime() + 4L;
    }

    /**
     * Sends nametag settings when any part changes. Scales become integer thousandths, for example
     * 1.25 becomes 1250. The player UUID in the key forces a resend after switching players. The
     * entity id field is sent as 0.
     */
    private static void syncNametagCustomization(Minecraft client) {
        if (client.player == null || client.level == null || !canSendNametagCustomization()) {
            lastNametagCustomizationSyncKey = "";
            return;
        }
        int nameScaleMilli = Math.round(EmoteSelectPreferences.nametagScale() * 1000f);
        int iconScaleMilli = Math.round(EmoteSelectPreferences.nametagIconScale() * 1000f);
        String key = client.player.getUUID() + "|"
                + EmoteSelectPreferences.nametagIcon() + "|"
                + EmoteSelectPreferences.nametagIconPosition() + "|"
                + EmoteSelectPreferences.nametagFrame() + "|"
                + nameScaleMilli + "|"
                + iconScaleMilli;
        if (key.equals(lastNametagCustomizationSyncKey)) {
            return;
        }
        lastNametagCustomizationSyncKey = key;
        ClientPlayNetworking.send(new NametagCustomizationPayload(
                0,
                EmoteSelectPreferences.nametagIcon(),
                EmoteSelectPreferences.nametagIconPosition(),
                EmoteSelectPreferences.nametagFrame(),
                nameScaleMilli,
                iconScaleMilli
        ));
    }

    /**
     * Sorting by ordinal gives a fixed restore order whatever the set's own iteration order is.
     */
    private static List<EmoteType> sortedCosmeticRestoreList(Set<EmoteType> cosmetics) {
        List<EmoteType> sorted = new ArrayList<>(cosmetics);
        sorted.sort(Comparator.comparingInt(Enum::ordinal));
        return sorted;
    }

    /**
     * Stops the emote and clears the AFK flags, so the next idle period can start the AFK emote
     * again.
     */
    private static void stopActiveEmote(Minecraft client, EmoteType emote) {
        sendOrPlayLocal(client, emotePayload("stop:" + emote.id()), emote, true);
        localActiveEmoteLastTick = false;
        autoAfkEmoteStarted = false;
        startingAutoAfkEmote = false;
        pendingAutoAfkEmote = "";
    }

    /**
     * Of the nametag cosmetics, only style ones other than the selection are stopped; other
     * nametag cosmetics stay.
     */
    private static void stopOtherNametagStyles(Minecraft client, EmoteType selected) {
        if (client.level == null || client.player == null) {
            return;
        }
        long now = client.level.getGameTime();
        for (EmoteType nametag : ClientEmoteState.nametagCosmetics()) {
            if (nametag != selected && ClientEmoteState.isNametagStyleCosmetic(nametag)
                    && ClientEmoteState.getCosmetic(client.player.getId(), nametag, now) != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + nametag.id()), nametag, true);
            }
        }
    }

    /**
     * The two wings are mutually exclusive; only the one not selected is stopped, and only if
     * active.
     */
    private static void stopOtherWings(Minecraft client, EmoteType selected) {
        if (client.level == null || client.player == null) {
            return;
        }
        long now = client.level.getGameTime();
        for (EmoteType wing : new EmoteType[] { EmoteType.LAVA_WINGS, EmoteType.ENGEL_FLUEGEL }) {
            if (wing != selected && ClientEmoteState.getCosmetic(client.player.getId(), wing, now) != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + wing.id()), wing, true);
            }
        }
    }

    /**
     * Same exclusive-pair rule for these two pets.
     */
    private static void stopOtherExclusivePets(Minecraft client, EmoteType selected) {
        if (client.level == null || client.player == null) {
            return;
        }
        long now = client.level.getGameTime();
        for (EmoteType pet : new EmoteType[] { EmoteType.SLIME_PET, EmoteType.KANINCHEN_PET }) {
            if (pet != selected && ClientEmoteState.getCosmetic(client.player.getId(), pet, now) != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + pet.id()), pet, true);
            }
        }
    }

    /**
     * Same exclusive-pair rule for the two duck colours.
     */
    private static void stopOtherDuckPets(Minecraft client, EmoteType selected) {
        if (client.level == null || client.player == null) {
            return;
        }
        long now = client.level.getGameTime();
        for (EmoteType duck : new EmoteType[] { EmoteType.DUCK_PET, EmoteType.DUCK_PET_YELLOW }) {
            if (duck != selected && ClientEmoteState.getCosmetic(client.player.getId(), duck, now) != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + duck.id()), duck, true);
            }
        }
    }

    /**
     * All other active auras are stopped, so at most one aura is left from this path.
     */
    private static void stopOtherAuras(Minecraft client, EmoteType selected) {
        if (client.level == null || client.player == null) {
            return;
        }
        long now = client.level.getGameTime();
        for (EmoteType aura : ClientEmoteState.auraCosmetics()) {
            if (aura != selected && ClientEmoteState.getCosmetic(client.player.getId(), aura, now) != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + aura.id()), aura, true);
            }
        }
    }

    /**
     * Bundles cover cosmetics but never nametag cosmetics, which keep their own selection.
     */
    private static boolean isBundleManagedCosmetic(EmoteType emote) {
        return ClientEmoteState.isCosmetic(emote) && !ClientEmoteState.isNametagCosmetic(emote);
    }

    /**
     * The second payload field is always empty for requests built here.
     */
    private static EmoteRequestPayload emotePayload(String emoteId) {
        return new EmoteRequestPayload(emoteId, "");
    }

    /**
     * Each canSend helper treats an IllegalStateException from Fabric as not sendable, so callers
     * can check at any time without try blocks.
     */
    private static boolean canSendToServer() {
        try {
            return ClientPlayNetworking.canSend(EmoteRequestPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private static boolean canSendBridge() {
        try {
            return ClientPlayNetworking.canSend(EmoteBridgeRequestPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private static boolean canSendNametagCustomization() {
        try {
            return ClientPlayNetworking.canSend(NametagCustomizationPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private static boolean canSendFriendRequest() {
        try {
            return ClientPlayNetworking.canSend(FriendRequestPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private static boolean canSendLocationRequest() {
        try {
            return ClientPlayNetworking.canSend(LocationRequestPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private static boolean canSendChat() {
        try {
            return ClientPlayNetworking.canSend(ChatRequestPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private static boolean canSendBattle() {
        try {
            return ClientPlayNetworking.canSend(BattleRequestPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * The name is trimmed and blank names are ignored. "incoming" stores the request and shows
     * buttons, "accepted" saves the friend, "declined" only drops the request. Unknown actions do
     * nothing.
     */
    private static void handleFriendEvent(FriendEventPayload payload) {
        String playerName = payload.playerName().trim();
        if (playerName.isEmpty()) {
            return;
        }
        if ("incoming".equals(payload.action())) {
            INCOMING_FRIEND_REQUESTS.add(playerName);
            showFriendRequestInChat(playerName);
        } else if ("accepted".equals(payload.action())) {
            removeRequest(INCOMING_FRIEND_REQUESTS, playerName);
            EmoteSelectPreferences.addFriend(playerName);
            showFriendResultInChat(playerName, true);
        } else if ("declined".equals(payload.action())) {
            removeRequest(INCOMING_FRIEND_REQUESTS, playerName);
            showFriendResultInChat(playerName, false);
        }
    }

    /**
     * Green and red buttons run the friend command with the requester's name appended. Nothing is
     * shown without a player or GUI.
     */
    private static void showFriendRequestInChat(String requester) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui == null) {
            return;
        }
        Component message = Component.literal(requester + " " + ClientTranslations.get("friends.wants_to_be_friend") + " ")
                .append(Component.literal("[" + ClientTranslations.get("friends.accept") + "]")
                        .withStyle(style -> style
                                .withColor(0x55FF55)
                                .withClickEvent(new ClickEvent.RunCommand("/emoteselect_friend accept " + requester))))
                .append(Component.literal(" "))
                .append(Component.literal("[" + ClientTranslations.get("friends.decline") + "]")
                        .withStyle(style -> style
                                .withColor(0xFF5555)
                                .withClickEvent(new ClickEvent.RunCommand("/emoteselect_friend decline " + requester))));
        client.gui.hud.getChat().addClientSystemMessage(message);
    }

    private static void showFriendResultInChat(String otherPlayer, boolean accepted) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui == null) {
            return;
        }
        String ownName = client.player.getName().getString();
        String message = accepted
                ? ClientTranslations.get("friends.now_friends", ownName, otherPlayer)
                : ClientTranslations.get("friends.declined", otherPlayer);
        client.gui.hud.getChat().addClientSystemMessage(Component.literal(message));
    }

    /**
     * "accepted" saves the shared coordinates and shows them with a copy button. "declined"
     * removes any stored request from that name; "incoming" stores one. Unknown actions do
     * nothing.
     */
    private static void handleLocationEvent(LocationEventPayload payload) {
        String playerName = payload.playerName().trim();
        if (playerName.isEmpty()) {
            return;
        }
        if ("incoming".equals(payload.action())) {
            INCOMING_LOCATION_REQUESTS.add(playerName);
            showLocationRequestInChat(playerName);
        } else if ("accepted".equals(payload.action())) {
            EmoteSelectPreferences.setSharedLocation(playerName, payload.data());
            showSharedLocationInChat(playerName, payload.data());
        } else if ("declined".equals(payload.action())) {
            removeRequest(INCOMING_LOCATION_REQUESTS, playerName);
            showLocalInfo(playerName + " " + ClientTranslations.get("friends.coordinates_declined"));
        }
    }

    /**
     * Same button layout as friend requests, running the location command.
     */
    private static void showLocationRequestInChat(String requester) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui == null) {
            return;
        }
        Component message = Component.literal(requester + " " + ClientTranslations.get("friends.coordinates_request") + " ")
                .append(Component.literal("[" + ClientTranslations.get("friends.accept") + "]")
                        .withStyle(style -> style
                                .withColor(0x55FF55)
                                .withClickEvent(new ClickEvent.RunCommand("/emoteselect_location accept " + requester))))
                .append(Component.literal(" "))
                .append(Component.literal("[" + ClientTranslations.get("friends.decline") + "]")
                        .withStyle(style -> style
                                .withColor(0xFF5555)
                                .withClickEvent(new ClickEvent.RunCommand("/emoteselect_location decline " + requester))));
        client.gui.hud.getChat().addClientSystemMessage(message);
    }

    /**
     * Blank or null coordinates show nothing, though handleLocationEvent has already saved them.
     */
    private static void showSharedLocationInChat(String playerName, String coordinates) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui == null || coordinates == null || coordinates.isBlank()) {
            return;
        }
        Component message = Component.literal(playerName + " " + ClientTranslations.get("friends.coordinates_shared") + " " + coordinates + " ")
                .append(Component.literal("[" + ClientTranslations.get("friends.copy") + "]")
                        .withStyle(style -> style
                                .withColor(0x55FF55)
                                .withClickEvent(new ClickEvent.CopyToClipboard(coordinates))));
        client.gui.hud.getChat().addClientSystemMessage(message);
    }

    /**
     * "accepted" resets state and opens the battle screen. "move" passes data to the manager. A
     * move of "leave" while the battle screen is open returns to the friend action screen.
     */
    private static void handleBattleEvent(BattleEventPayload payload) {
        String playerName = payload.playerName().trim();
        FriendBattleManager.BattleGame game = FriendBattleManager.BattleGame.byId(payload.game());
        if (playerName.isEmpty()) {
            return;
        }
        if ("incoming".equals(payload.action())) {
            showBattleChallengeInChat(playerName, game);
        } else if ("accepted".equals(payload.action())) {
            FriendBattleManager.reset(playerName, game);
            showLocalInfo(ClientTranslations.get("friends.battle_started"));
            Minecraft client = Minecraft.getInstance();
            if (client.player != null && client.gui != null) {
                client.gui.setScreen(new FriendBattleScreen(playerName, game));
            }
        } else if ("declined".equals(payload.action())) {
            showLocalInfo(ClientTranslations.get("friends.battle_declined"));
        } else if ("move".equals(payload.action())) {
            FriendBattleManager.receiveMove(playerName, game, payload.data());
            Minecraft client = Minecraft.getInstance();
            if ("leave".equals(payload.data()) && client.gui != null && client.gui.screen() instanceof FriendBattleScreen) {
                showLocalInfo(ClientTranslations.get("friends.battle_left", playerName));
                client.gui.setScreen(new FriendActionScreen(playerName));
            }
        }
    }

    /**
     * The click commands carry requester and game id, matching the two arguments of the battle
     * command.
     */
    private static void showBattleChallengeInChat(String requester, FriendBattleManager.BattleGame game) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui == null) {
            return;
        }
        Component message = Component.literal(ClientTranslations.get("friends.battle_challenge", requester, game.label()) + " ")
                .append(Component.literal("[" + ClientTranslations.get("friends.accept") + "]")
                        .withStyle(style -> style
                                        .withColor(0x55FF55)
                                        .withClickEvent(new ClickEvent.RunCommand("/emoteselect_battle accept " + requester + " " + game.id()))))
                .append(Component.literal(" "))
                .append(Component.literal("[" + ClientTranslations.get("friends.decline") + "]")
                        .withStyle(style -> style
                                        .withColor(0xFF5555)
                                        .withClickEvent(new ClickEvent.RunCommand("/emoteselect_battle decline " + requester + " " + game.id()))));
        client.gui.hud.getChat().addClientSystemMessage(message);
    }

    /**
     * Blank or null messages and a missing player or GUI show nothing.
     */
    private static void showLocalInfo(String message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.gui != null && message != null && !message.isBlank()) {
            client.gui.hud.getChat().addClientSystemMessage(Component.literal(message));
        }
    }

    /**
     * Removes every entry equal to the name ignoring case, so "Alex" also removes "alex".
     */
    private static void removeRequest(Set<String> requests, String playerName) {
        requests.removeIf(request -> request.equalsIgnoreCase(playerName));
    }

    /**
     * Messages in both directions are stored; only incoming ones raise a popup.
     */
    private static void handleChatEvent(ChatEventPayload payload) {
        boolean incoming = "incoming".equals(payload.direction());
        ChatStorage.add(
                payload.partnerUuid(),
                payload.partnerName(),
                payload.senderName(),
                payload.message(),
                payload.screenshotName(),
                payload.timestamp(),
                incoming
        );
        if (incoming) {
            ChatPopup.show(payload.senderName(), payload.message(), payload.screenshotName());
        }
    }

    /**
     * Returns the file name of the newest .png in the screenshots folder, by last-modified time. A
     * missing folder, empty folder or IO error gives an empty string.
     */
    private static String latestScreenshotName() {
        Path screenshots = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
        if (!Files.isDirectory(screenshots)) {
            return "";
        }
        try (Stream<Path> stream = Files.list(screenshots)) {
            return stream.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                    .max(Comparator.comparingLong(EmoteSelectClient::modifiedTime))
                    .map(path -> path.getFileName().toString())
                    .orElse("");
        } catch (IOException ignored) {
            return "";
        }
    }

    /**
     * Unreadable times count as 0, so such files lose to any readable one.
     */
    private static long modifiedTime(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            return 0L;
        }
    }

    /**
     * Applies bridge emote updates to players in the level, with the same id rules as the server
     * sync. The local player's own updates and unknown senders are ignored. Unlike the server
     * path, AFK state and the camera are not touched.
     */
    private static void handleBridgeSync(Minecraft client, UUID senderUuid, String emoteId) {
        if (client.level == null || client.player == null || client.player.getUUID().equals(senderUuid)) {
            return;
        }
        AbstractClientPlayer player = null;
        for (AbstractClientPlayer candidate : client.level.players()) {
            if (candidate.getUUID().equals(senderUuid)) {
                player = candidate;
                break;
            }
        }
        if (player == null) {
            return;
        }
        if ("".equals(emoteId)) {
            ClientEmoteState.stop(player.getId());
        } else if (emoteId.startsWith("stop:")) {
            EmoteType emote = EmoteType.byId(emoteId.substring("stop:".length()));
            if (emote != null) {
                ClientEmoteState.stop(player.getId(), emote);
            }
        } else {
            EmoteType emote = EmoteType.byId(emoteId);
            if (emote != null) {
                ClientEmoteState.play(player.getId(), emote, client.level.getGameTime());
            }
        }
    }

    /**
     * Only the local player's stops restore the camera and clear the last-tick emote flag.
     */
    private static void restoreFirstPersonIfLocal(int entityId) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.getId() == entityId) {
            restoreFirstPerson(client);
            localActiveEmoteLastTick = false;
        }
    }

    /**
     * A one-shot restore: the flag is cleared whether or not the camera was switched.
     */
    private static void restoreFirstPerson(Minecraft client) {
        if (returnToFirstPersonAfterEmote) {
            client.options.setCameraType(CameraType.FIRST_PERSON);
        }
        returnToFirstPersonAfterEmote = false;
    }
}
