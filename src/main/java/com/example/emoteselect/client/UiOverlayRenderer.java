/*
 * Draws the mod's HUD overlay every frame once registered as the last HUD element. Rendering stops
 * early when there is no player or level or a screen is open. Otherwise it lays out potion tiles
 * and each enabled plain-text widget per screen corner, stacking them through a per-corner slot
 * counter, then hands off to the other HUD renderers, the block/mob info panel and the
 * area-selection hint. Text lines are cached per widget for one second, keyed by a
 * player/dimension scope and a per-widget signature so equipment changes show at once. Block info
 * refreshes every 250 ms or on target change, potions every second; all caches are shared static
 * fields with no locking.
 */
package com.example.emoteselect.client;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Static-only holder: the private constructor blocks instances, and all cache state lives in
 * static fields shared by every call.
 */
public final class UiOverlayRenderer {
    /**
     * Key under which the overlay callback is added to the Fabric HUD registry.
     */
    private static final Identifier ID = Identifier.fromNamespaceAndPath("emoteselect", "ui_overlay");
    private static final DateTimeFormatter REAL_TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Maximum age of a cached text line before computeLine runs again, unless its scope or
     * signature changed first.
     */
    private static final long HUD_VALUE_UPDATE_INTERVAL_MILLIS = 1000L;
    /**
     * Block info is rebuilt at least this often even when the looked-at target keeps the same
     * signature.
     */
    private static final long BLOCK_INFO_UPDATE_INTERVAL_MILLIS = 250L;
    /**
     * Potion tiles refresh on this period only, so shown durations and low-time colours step once
     * per second.
     */
    private static final long POTION_UPDATE_INTERVAL_MILLIS = 1000L;

    /**
     * Keyed by client entity id; holds the last known age and the game tick it was seen, so
     * growthTicks can count down between readings.
     */
    private static final Map<Integer, GrowthTimer> GROWTH_TIMERS = new HashMap<>();
    /**
     * One entry per widget, replaced whenever line() recomputes that widget.
     */
    private static final Map<UiWidget, CachedHudLine> HUD_LINE_CACHE = new EnumMap<>(UiWidget.class);
    /**
     * Starts empty, which never equals any real signature ("entity|…", "block|…" or "none"), so
     * the first updateBlockInfo call always rebuilds.
     */
    private static String blockInfoSignature = "";
    /**
     * Null means nothing is drawn for block info.
     */
    private static BlockInfoLine blockInfoLine;
    private static long blockInfoUpdatedAtMillis;
    /**
     * Beneficial/neutral and harmful effects, filled together by updatePotionCache; both empty
     * triggers the placeholder tile.
     */
    private static List<PotionRenderEntry> cachedGoodPotions = List.of();
    private static List<PotionRenderEntry> cachedBadPotions = List.of();
    /**
     * Zero at start makes the first potion refresh run immediately.
     */
    private static long potionsUpdatedAtMillis;

    private UiOverlayRenderer() {
    }

    /**
     * Must be called once during client setup; addLast places this overlay after the HUD elements
     * already registered.
     */
    public static void register() {
        HudElementRegistry.addLast(ID, (graphics, deltaTracker) -> render(graphics));
    }

    /**
     * Order matters: potion tiles claim two slots in their corner before any text widget, then
     * each text widget claims one slot in UiWidget declaration order, and the later renderers draw
     * on top of those boxes.
     */
    private static void render(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        // Any open screen hides the whole overlay, including the popup and the hint drawn at the
        // end.
        if (client.player == null || client.level == null || client.gui.screen() != null) {
            return;
        }
        // Slots already used per corner; a corner missing from the map starts at 0.
        Map<UiPosition, Integer> textOffsets = new EnumMap<>(UiPosition.class);
        // Only the corner chosen for potions matches, so tiles draw at most once. For example,
        // potions in LEFT_TOP advance that corner to 2, so a later FPS box there sits at y = 6 + 2
        // * 14 = 34 at scale 1.
        for (UiPosition position : UiPosition.values()) {
            if (EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.POTIONS.id())
                    && EmoteSelectPreferences.uiWidgetPosition(UiWidget.POTIONS.id()) == position) {
                int offset = textOffsets.getOrDefault(position, 0);
                renderPotionTiles(graphics, client, position, offset);
                textOffsets.put(position, offset + 2);
            }
        }
        // Special widgets are skipped here because they either draw through their own renderer or
        // have no text line.
        for (UiWidget widget : UiWidget.values()) {
            if (isSpecialWidget(widget) || !EmoteSelectPreferences.isUiWidgetEnabled(widget.id())) {
                continue;
            }
            UiPosition position = EmoteSelectPreferences.uiWidgetPosition(widget.id());
            int offset = textOffsets.getOrDefault(position, 0);
            renderTextWidget(graphics, client, widget, position, offset, line(client, widget));
            textOffsets.put(position, offset + 1);
        }
        // These renderers run after the text boxes, so they paint over anything placed in the same
        // spot.
        ArmorHudRenderer.render(graphics, client);
        renderBlockInfo(graphics, client);
        KeystrokesRenderer.render(graphics, client);
        ModTimerRenderer.render(graphics, client);
        TreeMusicNowPlayingHudRenderer.render(graphics, client);
        renderTreeAreaSelectionHint(graphics, client);
        ChatPopup.render(graphics, client);
    }

    /**
     * Centered dialog shown only while an area selection is active; it stacks the title, the
     * current hint and the cancel text.
     */
    private static void renderTreeAreaSelectionHint(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!TreeAreaManager.selecting()) {
            return;
        }
        String title = ClientTranslations.get("areas.title");
        String hint = TreeAreaManager.selectionHint();
        String cancel = ClientTranslations.get("areas.selection_cancel");
        // Box width is the widest of the three strings plus 28 px, i.e. 14 px padding on each side
        // of the centred text.
        int width = Math.max(client.font.width(title), Math.max(
                client.font.width(hint), client.font.width(cancel))) + 28;
        int x = (client.getWindow().getGuiScaledWidth() - width) / 2;
        int y = 18;
        // Drop shadow offset 3 px right and 4 px down behind the 44 px tall gradient panel.
        graphics.fill(x + 3, y + 4, x + width + 3, y + 48, 0x88000000);
        graphics.fillGradient(x, y, x + width, y + 44, 0xEE070A12, 0xEE182034);
        graphics.outline(x, y, width, 44, 0xFF65C7FF);
        graphics.centeredText(client.font, title, x + width / 2, y + 7, 0xFFFFFFFF);
        graphics.centeredText(client.font, hint, x + width / 2, y + 21, 0xFFFFD166);
        graphics.centeredText(client.font, cancel, x + width / 2, y + 33, 0xFF96A5C2);
    }

    /**
     * Collects the text of every enabled non-special widget by its configured corner, keeping
     * UiWidget order inside each list.
     */
    private static Map<UiPosition, List<String>> groupedLines(Minecraft client) {
        Map<UiPosition, List<String>> groups = new EnumMap<>(UiPosition.class);
        for (UiWidget widget : UiWidget.values()) {
            if (isSpecialWidget(widget) || !EmoteSelectPreferences.isUiWidgetEnabled(widget.id())) {
                continue;
            }
            groups.computeIfAbsent(
                EmoteSelectPreferences.uiWidgetPosition(widget.id()),
                ignored -> new ArrayList<>()
            ).add(line(client, widget));
        }
        return groups;
    }

    /**
     * Returns the cached text when scope and signature both match and it is under one second old;
     * otherwise recomputes and stores it. FPS has an empty signature, so its value changes at most
     * once a second, while damaging a held tool changes the TOOL signature and refreshes at once.
     */
    static String line(Minecraft client, UiWidget widget) {
        long now = System.currentTimeMillis();
        // A different player UUID or dimension changes the scope and invalidates every cached line
        // regardless of age.
        String scope = hudCacheScope(client);
        String signature = hudCacheSignature(client, widget);
        CachedHudLine cached = HUD_LINE_CACHE.get(widget);
        if (cached != null
            && cached.scope().equals(scope)
            && cached.signature().equals(signature)
            && now - cached.updatedAtMillis() < HUD_VALUE_UPDATE_INTERVAL_MILLIS) {
            return cached.text();
        }
        String text = computeLine(client, widget);
        HUD_LINE_CACHE.put(widget, new CachedHudLine(scope, signature, text, now));
        return text;
    }

    /**
     * The switch expression has no default, so it must list every UiWidget constant; a new
     * constant needs a case here or compilation fails.
     */
    private static String computeLine(Minecraft client, UiWidget widget) {
        return switch (widget) {
            case FPS -> ClientTranslations.get("hud.fps", client.getFps());
            case PING -> ClientTranslations.get("hud.ping", ping(client));
            case CPS -> ClientTranslations.get("hud.cps", CpsCounter.cps());
            case COORDS -> ClientTranslations.get("hud.coords", client.player.getBlockX(), client.player.getBlockY(), client.player.getBlockZ());
            case SPEED -> ClientTranslations.get("hud.speed", speed(client));
            case DIRECTION -> ClientTranslations.get("hud.direction", client.player.getDirection().getName());
            case BIOME -> ClientTranslations.get("hud.biome", biome(client));
            case WEATHER -> ClientTranslations.get("hud.weather", weather(client));
            case ARMOR -> ClientTranslations.get("hud.armor", armorDurability(client));
            case TOOL -> ClientTranslations.get("hud.tool", durability(client.player.getMainHandItem()));
            case TOTEMS -> ClientTranslations.get("hud.totems", totems(client));
            case DEATHS -> ClientTranslations.get("hud.deaths", client.player.getStats().getValue(Stats.CUSTOM.get(Stats.DEATHS)));
            case KILLS -> ClientTranslations.get("hud.kills", client.player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAYER_KILLS)));
            case GAME_TIME -> ClientTranslations.get("hud.game_time", gameTime(client.level.getLevelData().getDayTime()));
            case WORLD_PLAY_TIME -> ClientTranslations.get("hud.world_play_time", playTime(client.level.getLevelData().getGameTime()));
            case REAL_TIME -> ClientTranslations.get("hud.real_time", LocalTime.now().format(REAL_TIME));
            case COMBO_COUNTER -> ComboCounter.text();
            case TPS -> ClientTranslations.get("hud.tps", "n/a");
            // The walk statistic is in centimetres, so dividing by 100 and rounding gives blocks,
            // e.g. 12345 cm becomes 123.
            case DISTANCE -> ClientTranslations.get("hud.distance", Math.round(client.player.getStats().getValue(Stats.CUSTOM.get(Stats.WALK_ONE_CM)) / 100.0));
            case AFK_TIMER -> ClientTranslations.get("hud.afk", EmoteSelectClient.afkCountdownText(client));
            case ITEM_COUNTER -> itemCounter(client);
            case BLOCK_INFO -> ClientTranslations.get("widget.block_info");
            // Widgets without a text line yield an empty string.
            case NO_FOG, RED_ENTITY_CROSSHAIR, TNT_OPTIMIZER, COLOR_SATURATION, HIT_COLOR, CUSTOM_DEATH_MESSAGE, TREE_PROFILES, BETTER_EMOTES, LIGHTLEVEL, XP_BAR, ARMOR_VISIBILITY, BLOCK_OUTLINE -> "";
            case POTIONS, TIMER, DAMAGE_NUMBERS, KEYSTROKES, CHAT_HEADS, VISUAL_TOOL_DURABILITY, RECOVERED_RESOURCEPACK, KUPFERTOOL_OXIDIERUNG, PLAYER_HEAD_LOCATORBAR, LOCATOR_BAR, CUSTOM_GLINT, STATISTICS, MUSIC_NOW_PLAYING, TREE_MUSIC, TREE_AREAS -> "";
        };
    }

    /**
     * Builds the cache scope from player UUID and dimension id; "no_world" covers a missing player
     * or level.
     */
    private static String hudCacheScope(Minecraft client) {
        if (client.player == null || client.level == null) {
            return "no_world";
        }
        return client.player.getUUID() + "|" + client.level.dimension().identifier();
    }

    /**
     * Only widgets whose value follows the held item, worn armor or combo state get a signature;
     * every other widget relies on the one-second expiry alone.
     */
    private static String hudCacheSignature(Minecraft client, UiWidget widget) {
        if (client.player == null || client.level == null) {
            return "";
        }
        return switch (widget) {
            case ARMOR -> armorSignature(client);
            case TOOL -> itemSignature(client.player.getMainHandItem());
            case ITEM_COUNTER -> itemTargetSignature(client.player.getMainHandItem());
            case COMBO_COUNTER -> ComboCounter.signature();
            default -> "";
        };
    }

    /**
     * Item registry key plus display name, so a renamed stack of the same item counts as a
     * different target.
     */
    private static String itemTargetSignature(ItemStack stack) {
        if (stack.isEmpty()) {
            return "empty";
        }
        return String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())) + '|' + stack.getHoverName().getString();
    }

    /**
     * Extends the target signature with damage, max damage and count, so wear or a stack size
     * change alters it.
     */
    private static String itemSignature(ItemStack stack) {
        if (stack.isEmpty()) {
            return "empty";
        }
        return itemTargetSignature(stack) + '|' + stack.getDamageValue() + '|' + stack.getMaxDamage()
            + '|' + stack.getCount();
    }

    /**
     * Concatenates the four armor slots in head-to-feet order, separated by ';'.
     */
    private static String armorSignature(Minecraft client) {
        return itemSignature(client.player.getItemBySlot(EquipmentSlot.HEAD)) + ';'
            + itemSignature(client.player.getItemBySlot(EquipmentSlot.CHEST)) + ';'
            + itemSignature(client.player.getItemBySlot(EquipmentSlot.LEGS)) + ';'
            + itemSignature(client.player.getItemBySlot(EquipmentSlot.FEET));
    }

    /**
     * One cached text line: the scope and signature it was computed under, the text, and its
     * wall-clock timestamp.
     */
    private record CachedHudLine(String scope, String signature, String text, long updatedAtMillis) {
    }

    /**
     * Widgets listed here are left out of the generic text loop in render and in groupedLines.
     * POTIONS and BLOCK_INFO have dedicated renderers in this class, and ARMOR is also excluded,
     * so its durability line is never drawn by that loop.
     */
    private static boolean isSpecialWidget(UiWidget widget) {
        return widget == UiWidget.POTIONS || widget == UiWidget.TIMER || widget == UiWidget.DAMAGE_NUMBERS
            || widget == UiWidget.KEYSTROKES || widget == UiWidget.CHAT_HEADS
            || widget == UiWidget.VISUAL_TOOL_DURABILITY || widget == UiWidget.RECOVERED_RESOURCEPACK
            || widget == UiWidget.KUPFERTOOL_OXIDIERUNG || widget == UiWidget.PLAYER_HEAD_LOCATORBAR
            || widget == UiWidget.LOCATOR_BAR
            || widget == UiWidget.CUSTOM_GLINT
            || widget == UiWidget.STATISTICS
            || widget == UiWidget.BLOCK_INFO
            || widget == UiWidget.BLOCK_OUTLINE
            || widget == UiWidget.ARMOR_VISIBILITY
            || widget == UiWidget.NO_FOG
            || widget == UiWidget.RED_ENTITY_CROSSHAIR
            || widget == UiWidget.TNT_OPTIMIZER
            || widget == UiWidget.COLOR_SATURATION
            || widget == UiWidget.HIT_COLOR
            || widget == UiWidget.MUSIC_NOW_PLAYING
            || widget == UiWidget.TREE_AREAS
            || widget == UiWidget.CUSTOM_DEATH_MESSAGE
            || widget == UiWidget.TREE_PROFILES
            || widget == UiWidget.BETTER_EMOTES
            || widget == UiWidget.LIGHTLEVEL
            || widget == UiWidget.XP_BAR
            || widget == UiWidget.ARMOR;
    }

    /**
     * Skips when the BLOCK_INFO widget is off or there is no level; otherwise refreshes the cached
     * panel and draws it if present.
     */
    private static void renderBlockInfo(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BLOCK_INFO.id()) || client.level == null) {
            return;
        }
        updateBlockInfo(client);
        if (blockInfoLine == null) {
            return;
        }
        renderBlockInfoLine(graphics, client, blockInfoLine);
    }

    /**
     * Rebuilds the panel when the target signature changes or 250 ms have passed. A living entity
     * under the crosshair wins; a block hit gives a block panel; air, a non-living entity or no
     * hit clears the panel.
     */
    private static void updateBlockInfo(Minecraft client) {
        String signature = blockInfoSignature(client);
        long now = System.currentTimeMillis();
        if (signature.equals(blockInfoSignature)
            && now - blockInfoUpdatedAtMillis < BLOCK_INFO_UPDATE_INTERVAL_MILLIS) {
            return;
        }
        blockInfoSignature = signature;
        blockInfoUpdatedAtMillis = now;
        // A non-living entity hit skips this branch and, not being a BlockHitResult, ends at the
        // null assignment below.
        if (client.hitResult instanceof EntityHitResult hit && hit.getEntity() instanceof LivingEntity entity) {
            blockInfoLine = createMobInfo(client, entity);
            return;
        }
        if (client.hitResult instanceof BlockHitResult blockHit) {
            BlockState state = client.level.getBlockState(blockHit.getBlockPos());
            if (state.isAir()) {
                blockInfoLine = null;
                return;
            }
            Block block = state.getBlock();
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            // Uses the display name of the loaded Fabric mod whose id equals the block's
            // namespace, or the bare namespace when no such mod exists.
            String source = FabricLoader.getInstance().getModContainer(id.getNamespace())
                .map(container -> container.getMetadata().getName())
                .orElse(id.getNamespace());
            String title = block.getName().getString();
            // At least 108 px wide; the extra 34 px covers the icon column (text starts at x 25)
            // plus the right margin.
            int rawWidth = Math.max(108, client.font.width(title) + 34);
            // Blocks with no item form give an empty icon stack, which sends renderBlockInfoLine
            // to its bar layout.
            blockInfoLine = new BlockInfoLine(title, source, null, block.asItem().getDefaultInstance(), rawWidth, 28);
            return;
        }
        blockInfoLine = null;
    }

    /**
     * Entity signatures include health times ten, rounded, so a 0.1 change forces a rebuild; e.g.
     * 19.96 health gives 200. Block signatures use the packed position and block id, so a state
     * change on the same block waits for the 250 ms refresh.
     */
    private static String blockInfoSignature(Minecraft client) {
        if (client.hitResult instanceof EntityHitResult hit && hit.getEntity() instanceof LivingEntity entity) {
            return "entity|" + entity.getId() + '|' + Math.round(entity.getHealth() * 10.0F)
                + '|' + Math.round(entity.getMaxHealth() * 10.0F);
        }
        if (client.hitResult instanceof BlockHitResult blockHit && client.level != null) {
            return "block|" + blockHit.getBlockPos().asLong() + '|'
                + BuiltInRegistries.BLOCK.getKey(client.level.getBlockState(blockHit.getBlockPos()).getBlock());
        }
        return "none";
    }

    /**
     * The outer box is scaled from the raw size, while the contents are drawn in raw coordinates
     * under a pose scale, so the layout offsets below stay fixed at any scale. Corner fallbacks
     * use a 6 px margin, and hudX/hudY may replace them.
     */
    private static void renderBlockInfoLine(GuiGraphicsExtractor graphics, Minecraft client, BlockInfoLine line) {
        float scale = EmoteSelectPreferences.hudScale(UiWidget.BLOCK_INFO.id());
        int rawWidth = line.rawWidth();
        int rawHeight = line.rawHeight();
        int boxWidth = Math.round(rawWidth * scale);
        int boxHeight = Math.round(rawHeight * scale);
        UiPosition position = EmoteSelectPreferences.uiWidgetPosition(UiWidget.BLOCK_INFO.id());
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
            ? graphics.guiWidth() - boxWidth - 6 : 6;
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
            ? graphics.guiHeight() - boxHeight - 6 : 6;
        int x = EmoteSelectPreferences.hudX(UiWidget.BLOCK_INFO.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(UiWidget.BLOCK_INFO.id(), fallbackY);
        // Shadow offset 2 px right and 3 px down, drawn before the panel.
        graphics.fill(x + 2, y + 3, x + boxWidth + 2, y + boxHeight + 3, 0x77000000);
        graphics.fill(x, y, x + boxWidth, y + boxHeight, EmoteSelectPreferences.hudTransparent(UiWidget.BLOCK_INFO.id())
            ? 0x99070A12 : 0xE9070A12);
        graphics.outline(x, y, boxWidth, boxHeight, EmoteSelectPreferences.hudColor(UiWidget.BLOCK_INFO.id()));
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        // Blocks carry an icon and use the icon layout; mob panels have an empty icon and use the
        // red bar layout, which alone can show a third line.
        if (!line.icon().isEmpty()) {
            graphics.item(line.icon(), 5, 6);
            graphics.text(client.font, line.title(), 25, 5, 0xFFFFFFFF);
            graphics.text(client.font, line.subtitle(), 25, 16, 0xFF9AA8C7);
        } else {
            // Vertical accent bar running from 6 px below the top to 6 px above the bottom of the
            // raw box.
            graphics.fill(5, 6, 9, rawHeight - 6, 0xFFFF5C69);
            graphics.text(client.font, line.title(), 14, 5, 0xFFFFFFFF);
            graphics.text(client.font, line.subtitle(), 14, 16, 0xFFFF9AA2);
            // The growth line at y 27 fits only because createMobInfo sets height 39 whenever
            // extra is present.
            if (line.extra() != null) {
                graphics.text(client.font, line.extra(), 14, 27, 0xFF9AA8C7);
            }
        }
        graphics.pose().popMatrix();
    }

    /**
     * Health is shown to one decimal. Growth text is a countdown when the remaining time is known,
     * a fixed "unknown" message for other babies, and null for adults or non-ageable mobs; the box
     * is 28 px tall without it and 39 px with it.
     */
    private static BlockInfoLine createMobInfo(Minecraft client, LivingEntity entity) {
        String title = entity.getDisplayName().getString();
        String health = ClientTranslations.get("block_info.health", Math.round(entity.getHealth() * 10.0F) / 10.0F,
            Math.round(entity.getMaxHealth() * 10.0F) / 10.0F);
        long remainingGrowthTicks = entity instanceof AgeableMob ageable && ageable.isBaby() ? growthTicks(client, ageable) : -1L;
        String growth = remainingGrowthTicks >= 0L
            ? ClientTranslations.get("block_info.grows_in", formatGrowthTime(remainingGrowthTicks))
            : entity instanceof AgeableMob ageable && ageable.isBaby()
                ? ClientTranslations.get("block_info.grows_unknown")
                : null;
        // Width is the widest of the lines plus 18 px (bar at x 5 to 9, text at x 14, 4 px
        // margin), never below 108.
        int rawWidth = Math.max(108, Math.max(client.font.width(title),
            Math.max(client.font.width(health), growth == null ? 0 : client.font.width(growth))) + 18);
        int rawHeight = growth == null ? 28 : 39;
        return new BlockInfoLine(title, health, growth, ItemStack.EMPTY, rawWidth, rawHeight);
    }

    /**
     * In singleplayer, a baby's age is read from the integrated server's copy of the mob, found by
     * UUID. Remaining ticks are the negative age minus ticks elapsed since that age was first
     * seen, clamped at 0: age -24000 seen at tick 1000 gives 24000 - 600 = 23400 at tick 1600.
     */
    private static long growthTicks(Minecraft client, AgeableMob mob) {
        long now = client.level.getGameTime();
        int age = mob.getAge();
        // Only negative client ages are looked up; adults already return -1 below.
        if (age < 0 && client.getSingleplayerServer() != null) {
            ServerLevel serverLevel = client.getSingleplayerServer().getLevel(client.level.dimension());
            if (serverLevel != null
                && serverLevel.getEntityInAnyDimension(mob.getUUID()) instanceof AgeableMob serverMob) {
                age = serverMob.getAge();
            }
        }
        // -1 is only the placeholder the client reports for any baby: its real age is unknown
        if (age >= 0 || age == -1) {
            return -1L;
        }
        GrowthTimer timer = GROWTH_TIMERS.get(mob.getId());
        // The timer restarts when the age read differs from the stored one, so the countdown
        // always starts from the latest reading.
        if (timer == null || timer.serverAge() != age) {
            timer = new GrowthTimer(age, now);
            GROWTH_TIMERS.put(mob.getId(), timer);
        }
        return Math.max(0L, -(long) timer.serverAge() - (now - timer.receivedAtTick()));
    }

    /**
     * Age seen for one mob and the game tick when it was recorded.
     */
    private record GrowthTimer(int serverAge, long receivedAtTick) {
    }

    /**
     * Converts ticks to seconds at 20 per second, rounding up, as m:ss; 23400 ticks gives "19:30"
     * and 23401 gives "19:31".
     */
    private static String formatGrowthTime(long remainingTicks) {
        int seconds = Math.max(0, (int) Math.ceil(remainingTicks / 20.0));
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Panel content: subtitle holds the source mod for blocks or health for mobs, extra the
     * optional growth line, and the raw sizes are unscaled pixels.
     */
    private record BlockInfoLine(String title, String subtitle, String extra, ItemStack icon, int rawWidth, int rawHeight) {
    }

    /**
     * Picks a corner position from the slot offset, using a row pitch of 14 px times the scale
     * around a 13 px box. In LEFT_BOTTOM at scale 1 with offset 2, y = height - 6 - 13 - 28 =
     * height - 47.
     */
    static void renderTextWidget(
        GuiGraphicsExtractor graphics,
        Minecraft client,
        UiWidget widget,
        UiPosition position,
        int offset,
        String text
    ) {
        int textWidth = client.font.width(text);
        float scale = EmoteSelectPreferences.hudScale(widget.id());
        // Eight px of horizontal padding, matching the text drawn at x 4 inside renderTextBox.
        int width = Math.round((textWidth + 8) * scale);
        int height = Math.round(13 * scale);
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
            ? graphics.guiWidth() - width - 6 : 6;
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
            ? graphics.guiHeight() - 6 - height - offset * Math.round(14 * scale) : 6 + offset * Math.round(14 * scale);
        int x = EmoteSelectPreferences.hudX(widget.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(widget.id(), fallbackY);
        renderTextBox(graphics, client, widget, text, x, y, scale);
    }

    /**
     * Recomputes the box size from the text, so callers may pass any position. The transparent
     * preference swaps the dark fill for a lighter one, and the text goes at (4, 3) in scaled
     * space.
     */
    static void renderTextBox(
        GuiGraphicsExtractor graphics,
        Minecraft client,
        UiWidget widget,
        String text,
        int x,
        int y,
        float scale
    ) {
        int textWidth = client.font.width(text);
        int width = Math.round((textWidth + 8) * scale);
        int height = Math.round(13 * scale);
        if (!EmoteSelectPreferences.hudTransparent(widget.id())) {
            graphics.fill(x, y, x + width, y + height, 0xDD05070D);
        } else {
            graphics.fill(x, y, x + width, y + height, 0x66000000);
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.text(client.font, text, 4, 3, EmoteSelectPreferences.hudColor(widget.id()));
        graphics.pose().popMatrix();
    }

    /**
     * Draws potion tiles in their configured corner at slot offset 0 and, unlike render, does not
     * check for an open screen.
     */
    static void renderPotionsForPositioning(GuiGraphicsExtractor graphics, Minecraft client) {
        if (client.player == null || client.level == null
            || !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.POTIONS.id())) {
            return;
        }
        renderPotionTiles(graphics, client, EmoteSelectPreferences.uiWidgetPosition(UiWidget.POTIONS.id()), 0);
    }

    /**
     * Latency comes from the connection's player-info entry for the local player; without a
     * connection or an entry the result is "n/a".
     */
    private static String ping(Minecraft client) {
        if (client.getConnection() == null || client.player == null) {
            return "n/a";
        }
        PlayerInfo info = client.getConnection().getPlayerInfo(client.player.getUUID());
        return info == null ? "n/a" : info.getLatency() + " ms";
    }

    /**
     * Falls back to "unknown" when the biome holder has no registry key.
     */
    private static String biome(Minecraft client) {
        var biome = client.level.getBiome(client.player.blockPosition());
        return biome.unwrapKey().map(key -> key.identifier().toString()).orElse("unknown");
    }

    /**
     * Horizontal movement per tick times 20 ticks per second; motion of x 0.3 and z 0.4 gives 0.5,
     * shown as "10.00 b/s".
     */
    private static String speed(Minecraft client) {
        double horizontal = Math.hypot(client.player.getDeltaMovement().x, client.player.getDeltaMovement().z);
        return String.format(Locale.ROOT, "%.2f b/s", horizontal * 20.0);
    }

    /**
     * A dimension without weather is reported first; thunder is checked before rain so a storm is
     * not shown as plain rain.
     */
    private static String weather(Minecraft client) {
        if (!client.level.canHaveWeather()) {
            return "keins";
        }
        if (client.level.isThundering()) {
            return "Gewitter";
        }
        return client.level.isRaining() ? "Regen" : "Klar";
    }

    /**
     * Sums totem counts over every slot index the inventory reports.
     */
    private static int totems(Minecraft client) {
        int count = 0;
        for (int i = 0; i < client.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = client.player.getInventory().getItem(i);
            if (stack.is(Items.TOTEM_OF_UNDYING)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Counts items matching the main-hand stack across the inventory, including contents of nested
     * bundles and containers. The held stack sits in the inventory too, so it is part of the
     * total.
     */
    private static String itemCounter(Minecraft client) {
        ItemStack target = client.player.getMainHandItem();
        if (target.isEmpty()) {
            return ClientTranslations.get("hud.item_counter.empty");
        }
        int count = 0;
        for (int i = 0; i < client.player.getInventory().getContainerSize(); i++) {
            count += countMatchingItems(client.player.getInventory().getItem(i), target, 0);
        }
        return ClientTranslations.get("hud.item_counter", target.getHoverName().getString(), count);
    }

    /**
     * Depth 0 is an inventory slot, and nesting stops past depth 4. isSameItem compares item type
     * only, so renamed or enchanted variants count. A matching stack that also holds items
     * contributes its own count plus its contents.
     */
    private static int countMatchingItems(ItemStack stack, ItemStack target, int depth) {
        if (stack.isEmpty() || depth > 4) {
            return 0;
        }
        int count = ItemStack.isSameItem(stack, target) ? stack.getCount() : 0;
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null && !bundle.isEmpty()) {
            for (ItemStack nested : bundle.itemCopyStream().toList()) {
                count += countMatchingItems(nested, target, depth + 1);
            }
        }
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            for (ItemStack nested : container.nonEmptyItemCopyStream().toList()) {
                count += countMatchingItems(nested, target, depth + 1);
            }
        }
        return count;
    }

    private static String armorDurability(Minecraft client) {
        return durability(List.of(
            client.player.getItemBySlot(EquipmentSlot.HEAD),
            client.player.getItemBySlot(EquipmentSlot.CHEST),
            client.player.getItemBySlot(EquipmentSlot.LEGS),
            client.player.getItemBySlot(EquipmentSlot.FEET)
        ));
    }

    /**
     * Sums remaining and maximum durability over damageable stacks only: a helmet at 300/363 and
     * new boots at 429/429 give "729/792". With no damageable piece the result is "n/a".
     */
    private static String durability(Iterable<ItemStack> stacks) {
        int current = 0;
        int max = 0;
        for (ItemStack stack : stacks) {
            if (stack.isEmpty() || !stack.isDamageableItem()) {
                continue;
            }
            current += stack.getMaxDamage() - stack.getDamageValue();
            max += stack.getMaxDamage();
        }
        return max == 0 ? "n/a" : current + "/" + max;
    }

    /**
     * Remaining over maximum durability for one stack, or "n/a" if it is empty or cannot take
     * damage.
     */
    private static String durability(ItemStack stack) {
        if (stack.isEmpty() || !stack.isDamageableItem()) {
            return "n/a";
        }
        return (stack.getMaxDamage() - stack.getDamageValue()) + "/" + stack.getMaxDamage();
    }

    /**
     * Lays out a grid up to 5 columns wide, sized by the larger group, with the good rows above
     * the bad rows. With 7 good and 2 bad effects, columns = 5, rows = 2 + 1, width = 5 * 22 + 4 *
     * 3 = 122 and height = 3 * 22 + 2 * 3 = 72.
     */
    private static void renderPotionTiles(
        GuiGraphicsExtractor graphics,
        Minecraft client,
        UiPosition position,
        int lineCount
    ) {
        updatePotionCache(client);
        if (cachedGoodPotions.isEmpty() && cachedBadPotions.isEmpty()) {
            renderEmptyPotionTile(graphics, client, position, lineCount);
            return;
        }
        final int size = 22;
        final int icon = 13;
        final int gap = 3;
        int columns = Math.min(5, Math.max(cachedGoodPotions.size(), cachedBadPotions.size()));
        int goodRows = rows(cachedGoodPotions.size(), columns);
        int badRows = rows(cachedBadPotions.size(), columns);
        int rows = goodRows + badRows;
        int totalWidth = columns * size + (columns - 1) * gap;
        int totalHeight = rows * size + (rows - 1) * gap;
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
            ? graphics.guiWidth() - totalWidth - 6 : 6;
        // The slot offset uses an unscaled 14 px pitch, with an 8 px bottom margin in the lower
        // corners.
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
            ? graphics.guiHeight() - totalHeight - 8 - lineCount * 14 : 6 + lineCount * 14;
        int startX = EmoteSelectPreferences.hudX(UiWidget.POTIONS.id(), fallbackX);
        int startY = EmoteSelectPreferences.hudY(UiWidget.POTIONS.id(), fallbackY);
        renderPotionGroup(graphics, client, cachedGoodPotions, startX, startY, columns, size, icon, gap);
        // The bad group starts directly below the good rows; with two good rows that is 2 * 25 =
        // 50 px down.
        renderPotionGroup(graphics, client, cachedBadPotions, startX, startY + goodRows * (size + gap), columns, size, icon, gap);
    }

    /**
     * Keeps only effects whose icon is shown, sorts them in MobEffectInstance natural order and
     * caps them at 20 before splitting. Beneficial and neutral effects both land in the good list.
     */
    private static void updatePotionCache(Minecraft client) {
        long now = System.currentTimeMillis();
        if (now - potionsUpdatedAtMillis < POTION_UPDATE_INTERVAL_MILLIS) {
            return;
        }
        List<MobEffectInstance> effects = client.player.getActiveEffects().stream()
            .filter(MobEffectInstance::showIcon)
            .sorted()
            .limit(20)
            .toList();
        cachedGoodPotions = effects.stream()
            .filter(effect -> effect.getEffect().value().getCategory() != MobEffectCategory.HARMFUL)
            .map(PotionRenderEntry::from)
            .toList();
        cachedBadPotions = effects.stream()
            .filter(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
            .map(PotionRenderEntry::from)
            .toList();
        potionsUpdatedAtMillis = now;
    }

    /**
     * Row-major grid: the index gives the column by remainder and the row by quotient. Amplifier 0
     * shows no numeral; amplifier 1 shows "II".
     */
    private static void renderPotionGroup(
        GuiGraphicsExtractor graphics,
        Minecraft client,
        List<PotionRenderEntry> effects,
        int startX,
        int startY,
        int columns,
        int size,
        int icon,
        int gap
    ) {
        for (int i = 0; i < effects.size(); i++) {
            PotionRenderEntry entry = effects.get(i);
            int column = i % columns;
            int row = i / columns;
            int x = startX + column * (size + gap);
            int y = startY + row * (size + gap);
            // Forcing the alpha byte to full makes the accent strip opaque whatever the effect
            // colour holds.
            int accent = 0xFF000000 | entry.effect().getEffect().value().getColor();
            graphics.fill(x + 2, y + 3, x + size + 2, y + size + 3, 0x77000000);
            graphics.fill(x, y, x + size, y + size, 0xCC151821);
            graphics.outline(x, y, size, size, entry.lowTime() ? 0xFFFF6868 : 0xFF7B879F);
            graphics.fill(x, y, x + size, y + 2, accent);
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Hud.getMobEffectSprite(
                entry.effect().getEffect()
            ), x + 5, y + 3, icon, icon);
            if (entry.effect().getAmplifier() > 0) {
                String level = roman(entry.effect().getAmplifier() + 1);
                graphics.text(client.font, level, x + size - client.font.width(level) - 1, y + 1, 0xFFFFFFFF, true);
            }
            graphics.centeredText(
                client.font,
                entry.durationText(),
                x + size / 2,
                y + size - 8,
                entry.lowTime() ? 0xFFFFB4B4 : 0xFFFFFFFF
            );
        }
    }

    /**
     * Ceiling division, with 0 rows for an empty group; 7 entries in 5 columns give 2 rows.
     */
    private static int rows(int count, int columns) {
        return count == 0 ? 0 : (count + columns - 1) / columns;
    }

    /**
     * Placeholder for no effects: a 25 px tile marked "--", placed by the same corner rules; 31
     * and 33 are the tile size plus the 6 px side and 8 px bottom margins.
     */
    private static void renderEmptyPotionTile(
        GuiGraphicsExtractor graphics,
        Minecraft client,
        UiPosition position,
        int lineCount
    ) {
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
            ? graphics.guiWidth() - 31 : 6;
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
            ? graphics.guiHeight() - 33 - lineCount * 14 : 6 + lineCount * 14;
        int x = EmoteSelectPreferences.hudX(UiWidget.POTIONS.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(UiWidget.POTIONS.id(), fallbackY);
        graphics.fill(x, y, x + 25, y + 25, 0x99151515);
        graphics.outline(x, y, 25, 25, 0xFF777777);
        graphics.centeredText(client.font, "--", x + 12, y + 8, 0xFFAAAAAA);
    }

    /**
     * 200 ticks is 10 seconds at 20 ticks per second; infinite effects are never low.
     */
    private static boolean lowTime(MobEffectInstance effect) {
        return !effect.isInfiniteDuration() && effect.getDuration() <= 200;
    }

    /**
     * Shows only the largest whole unit, truncated: 3599 s gives "59m" and 3600 s gives "1h".
     * Infinite effects show the escaped symbol instead of a time.
     */
    private static String durationText(MobEffectInstance effect) {
        if (effect.isInfiniteDuration()) {
            return "\u221e";
        }
        int seconds = Math.max(0, effect.getDuration() / 20);
        if (seconds >= 3600) {
            return (seconds / 3600) + "h";
        }
        if (seconds >= 60) {
            return (seconds / 60) + "m";
        }
        return seconds + "s";
    }

    /**
     * Duration text and low-time flag are computed once per cache refresh, so they change only
     * when updatePotionCache runs.
     */
    private record PotionRenderEntry(MobEffectInstance effect, String durationText, boolean lowTime) {
        private static PotionRenderEntry from(MobEffectInstance effect) {
            return new PotionRenderEntry(effect, UiOverlayRenderer.durationText(effect), UiOverlayRenderer.lowTime(effect));
        }
    }

    /**
     * Numerals cover 2 to 5 only; any other level prints as digits, e.g. 6 gives "6".
     */
    private static String roman(int value) {
        return switch (value) {
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(value);
        };
    }

    /**
     * A day is 24000 ticks at 1000 ticks per hour, and tick 0 is 06:00. Day time 18000 gives 1080
     * minutes, so the hour is (18 + 6) % 24 = 0 and the result is "00:00".
     */
    private static String gameTime(long dayTime) {
        long minutes = ((dayTime % 24000L) * 60L / 1000L);
        long hour = (minutes / 60L + 6L) % 24L;
        long minute = minutes % 60L;
        return String.format("%02d:%02d", hour, minute);
    }

    /**
     * Splits ticks into days, hours and minutes, showing days only when above zero; 1,800,000
     * ticks is 90000 s and gives "1d 1h 0m".
     */
    private static String playTime(long ticks) {
        long seconds = Math.max(0L, ticks / 20L);
        long days = seconds / 86400L;
        long hours = seconds % 86400L / 3600L;
        long minutes = seconds % 3600L / 60L;
        return days > 0L ? days + "d " + hours + "h " + minutes + "m" : hours + "h " + minutes + "m";
    }

}
