// Stand-in host: the Minecraft client for one player (joins the stand-in server, runs the mod's client part, ticks 20 times a second, draws each frame)
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ClientMain {
    static final Minecraft MC = Minecraft.getInstance();
    static final double SPAWN_X = 0.5, SPAWN_Y = 64, SPAWN_Z = 0.5;
    /**
     * One reach of 5 blocks serves entities and blocks alike; Minecraft's survival defaults are
     * 4.5 blocks for blocks and 3 for entities.
     */
    private static final double REACH = 5.0, WALK_PER_TICK = 0.21585;
    /**
     * The partial tick is always 1, where Minecraft's tracker gives the fraction of a tick elapsed
     * since the last one.
     */
    private static final DeltaTracker DELTA = runsNormally -> 1.0F;
    private static final LevelRenderer LEVEL_RENDERER = new LevelRenderer();
    static final CommandDispatcher<FabricClientCommandSource> CLIENT_COMMANDS = new CommandDispatcher<>();
    static final FabricClientCommandSource COMMAND_SOURCE = new FabricClientCommandSource() {};
    static ServerLink link;
    /** The last frame: image, strings drawn, world submissions. */
    static BufferedImage lastFrame;
    static List<GuiGraphicsExtractor.DrawnText> lastTexts = List.of();
    static List<String> lastWorld = List.of();
    static double mouseX, mouseY;
    /** Keys and mouse buttons held down, with the ticks left until they are released. */
    private static final Map<Input, Integer> HELD = new HashMap<>();
    private static int deathTicks;
    private static long statsRequestedAt;
    private static int latency;
    private static double[] sentPosition = new double[5];
    private static int frames;
    private static long fpsSecond;

    record Input(InputConstants.Type type, int code) {}

    private ClientMain() {}

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        String username = null, gameDir = ".", server = "127.0.0.1:" + Integer.getInteger("emoteselect.port", 25565);
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--username" -> username = args[i + 1];
                case "--gameDir" -> gameDir = args[i + 1];
                case "--server" -> server = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        if (username == null) throw new IllegalArgumentException("Usage: ClientMain --username NAME --gameDir DIR [--server 127.0.0.1:PORT]");
        MC.gameDirectory = new File(gameDir);
        MC.gameDirectory.mkdirs();
        Loader.startClient();
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            callback.register(CLIENT_COMMANDS, new net.minecraft.commands.CommandBuildContext() {});
        }
        int colon = server.lastIndexOf(':');
        link = ServerLink.connect(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)), username);
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer player = new LocalPlayer(level, new GameProfile(link.uuid(), username));
        player.id = link.entityId();
        player.setPos(SPAWN_X, SPAWN_Y, SPAWN_Z);
        level.players().add(player);
        MC.level = level;
        MC.player = player;
        MC.connection = new ClientPacketListener(packet -> {
            if (packet instanceof ServerboundClientCommandPacket command && command.action() == ServerboundClientCommandPacket.Action.REQUEST_STATS) {
                statsRequestedAt = System.currentTimeMillis();
                link.sendStatsRequest();
            }
        });
        MC.currentServer = new ServerData("Minecraft Server", server);
        ClientPlayNetworking.transport = link::sendPayload;
        System.out.println("[client] " + username + " joined " + server + " as entity " + player.getId() + " (" + player.getUUID() + ")");
        Console.start();
        // Each pass runs one tick, then one frame, and sleeps out the rest of 50 ms, so frames are
        // drawn at most 20 times a second; Minecraft draws frames apart from its ticks.
        while (true) {
            long start = System.nanoTime();
            try {
                tick();
                frame();
            } catch (RuntimeException | Error e) {
                System.out.println("[error] " + e);
                e.printStackTrace(System.out);
            }
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
        }
    }

    private static void tick() {
        for (ServerLink.Message message : link.poll()) receive(message);
        MC.runTasks();
        Console.tick();
        if (MC.gui.screen() == null) move();
        pick();
        while (MC.options.keyAttack.consumeClick()) {
            if (MC.gui.screen() == null) attack();
        }
        while (MC.options.keyUse.consumeClick()) {
            // using items has no effect in the flat world
        }
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(MC);
        MC.runTasks();
        advanceWorld();
        HELD.replaceAll((input, ticks) -> ticks - 1);
        HELD.entrySet().removeIf(entry -> {
            if (entry.getValue() > 0) return false;
            release(entry.getKey());
            return true;
        });
        LocalPlayer p = MC.player;
        double[] position = {p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot()};
        if (!java.util.Arrays.equals(position, sentPosition)) {
            sentPosition = position;
            link.sendPosition(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
        }
    }

    private static void receive(ServerLink.Message message) {
        if (message instanceof ServerLink.Payload payload) {
            System.out.println("[net] received " + payload.payload());
            if (!ClientPlayNetworking.receive(payload.payload())) System.out.println("[net] no receiver for " + payload.payload().type().id());
        } else if (message instanceof ServerLink.Players players) {
            players(players.players());
        } else if (message instanceof ServerLink.Stats stats) {
            if (statsRequestedAt > 0) latency = (int) (System.currentTimeMillis() - statsRequestedAt);
            stats.values().forEach((path, value) -> MC.player.getStats().setValue(Stats.CUSTOM.get(Identifier.parse(path)), value));
            PlayerInfo own = MC.connection.getPlayerInfo(MC.player.getUUID());
            if (own != null) own.setLatency(latency);
        } else if (message instanceof ServerLink.Chat chat) {
            MC.gui.hud.getChat().addClientSystemMessage(Component.literal(chat.text()));
        }
    }

    /** Keeps one player object per other player in the level, the tab list, and the other players as locator-bar waypoints. */
    private static void players(List<ServerLink.PlayerEntry> entries) {
        List<AbstractClientPlayer> known = MC.level.players();
        Set<Integer> present = new HashSet<>();
        Set<UUID> online = new HashSet<>();
        for (ServerLink.PlayerEntry entry : entries) {
            online.add(entry.uuid());
            PlayerInfo info = MC.connection.playerInfos.computeIfAbsent(entry.uuid(), uuid -> new PlayerInfo());
            if (entry.entityId() == MC.player.getId()) {
                info.setLatency(latency);
                continue;
            }
            present.add(entry.entityId());
            AbstractClientPlayer other = known.stream().filter(p -> p.getId() == entry.entityId()).findFirst().orElse(null);
            if (other == null) {
                other = new RemotePlayer(MC.level, new GameProfile(entry.uuid(), entry.name()));
                other.id = entry.entityId();
                other.setPos(entry.x(), entry.y(), entry.z());
                known.add(other);
            }
            other.deltaMovement = new Vec3(entry.x() - other.getX(), entry.y() - other.getY(), entry.z() - other.getZ());
            other.setPos(entry.x(), entry.y(), entry.z());
            other.yRot = entry.yRot();
            other.xRot = entry.xRot();
        }
        known.removeIf(p -> p != MC.player && !present.contains(p.getId()));
        MC.connection.playerInfos.keySet().retainAll(online);
        online.remove(MC.player.getUUID());
        MC.connection.getWaypointManager().tracked.retainAll(online);
        MC.connection.getWaypointManager().tracked.addAll(online);
    }

    /** Walking with the movement keys, on top of the flat world and placed blocks. */
    private static void move() {
        LocalPlayer p = MC.player;
        int forward = (MC.options.keyUp.isDown() ? 1 : 0) - (MC.options.keyDown.isDown() ? 1 : 0);
        int strafe = (MC.options.keyLeft.isDown() ? 1 : 0) - (MC.options.keyRight.isDown() ? 1 : 0);
        if (forward == 0 && strafe == 0 || deathTicks > 0) {
            p.deltaMovement = Vec3.ZERO;
            return;
        }
        double yaw = Math.toRadians(p.getYRot());
        double scale = WALK_PER_TICK / Math.sqrt(forward * forward + strafe * strafe);
        double dx = (strafe * Math.cos(yaw) - forward * Math.sin(yaw)) * scale;
        double dz = (forward * Math.cos(yaw) + strafe * Math.sin(yaw)) * scale;
        p.deltaMovement = new Vec3(dx, 0, dz);
        p.setPos(p.getX() + dx, p.getY(), p.getZ() + dz);
        // The player snaps to the top of the column it stands in, with none of the gravity,
        // jumping or wall collision of Minecraft's movement, so walking into a wall lifts the
        // player onto its top.
        p.setPos(p.getX(), MC.level.surfaceHeight(p.getBlockX(), p.getBlockZ()), p.getZ());
    }

    /** What the crosshair points at: the nearest entity or block along the look within reach, else nothing. */
    private static void pick() {
        LocalPlayer p = MC.player;
        MC.hitResult = null;
        MC.crosshairPickEntity = null;
        double yaw = Math.toRadians(p.getYRot()), pitch = Math.toRadians(p.getXRot());
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        BlockPos previous = BlockPos.containing(p.getX(), p.getEyeY(), p.getZ());
        // The look ray is sampled every 0.05 blocks, with each entity as a box 0.6 wide, rather
        // than traced exactly as in Minecraft.
        for (double t = 0; t <= REACH; t += 0.05) {
            double x = p.getX() + dx * t, y = p.getEyeY() + dy * t, z = p.getZ() + dz * t;
            for (Entity entity : MC.level.entities()) {
                if (entity != p && entity.isAlive() && Math.abs(x - entity.getX()) <= 0.3 && Math.abs(z - entity.getZ()) <= 0.3
                        && y >= entity.getY() && y <= entity.getY() + entity.getBbHeight()) {
                    MC.hitResult = new EntityHitResult(entity, new Vec3(x, y, z));
                    MC.crosshairPickEntity = entity;
                    return;
                }
            }
            BlockPos pos = BlockPos.containing(x, y, z);
            if (!MC.level.getBlockState(pos).isAir()) {
                MC.hitResult = new BlockHitResult(new Vec3(x, y, z), face(previous, pos), pos);
                return;
            }
            previous = pos;
        }
    }

    private static Direction face(BlockPos from, BlockPos to) {
        if (from.getY() != to.getY()) return from.getY() > to.getY() ? Direction.UP : Direction.DOWN;
        if (from.getX() != to.getX()) return from.getX() > to.getX() ? Direction.EAST : Direction.WEST;
        return from.getZ() > to.getZ() ? Direction.SOUTH : Direction.NORTH;
    }

    /** The attack control: hits the entity in the crosshair, or starts breaking the block (AttackBlockCallback may cancel it). */
    private static void attack() {
        String name = MC.player.getName().getString();
        if (MC.hitResult instanceof EntityHitResult hit && hit.getEntity() instanceof LivingEntity target) {
            // Each hit removes exactly 1 health whatever is held, unlike Minecraft, where weapon
            // and attributes set the damage.
            target.setHealth(target.getHealth() - 1.0F);
            String who = target.getName().getString();
            System.out.println("[world] " + name + " hit " + who + " (health " + target.getHealth() + "/" + target.getMaxHealth() + ")");
            if (target.getHealth() > 0) return;
            System.out.println("[world] " + who + " was killed by " + name);
            // A killed remote player is only counted and set back to full health here.
            if (target instanceof RemotePlayer) {
                link.sendStat("player_kills", 1);
                target.setHealth(target.getMaxHealth());
            } else {
                target.removed = true;
                MC.level.mobs.remove(target);
            }
        } else if (MC.hitResult instanceof BlockHitResult hit) {
            BlockPos pos = hit.getBlockPos();
            String block = MC.level.getBlockState(pos).getBlock().toString();
            for (AttackBlockCallback callback : AttackBlockCallback.EVENT.listeners()) {
                InteractionResult result = callback.interact(MC.player, MC.level, InteractionHand.MAIN_HAND, pos, hit.getDirection());
                if (result != InteractionResult.PASS) {
                    System.out.println("[world] attack on " + block + " at " + at(pos) + ": " + result);
                    return;
                }
            }
            // The block goes on the first click, with no mining time and no drop as Minecraft
            // survival would have.
            MC.level.setBlock(pos, Blocks.AIR.defaultBlockState());
            System.out.println("[world] " + name + " broke " + block + " at " + at(pos));
        } else {
            System.out.println("[world] " + name + " swings at nothing");
        }
    }

    private static String at(BlockPos pos) { return pos.getX() + " " + pos.getY() + " " + pos.getZ(); }

    /** The player's own health; at 0 the player dies and respawns at the spawn after a second. */
    static void damage(float amount) {
        LocalPlayer p = MC.player;
        if (deathTicks > 0) throw new IllegalStateException("the player is dead");
        p.setHealth(p.getHealth() - amount);
        String name = p.getName().getString();
        System.out.println("[world] " + name + " health " + p.getHealth() + "/" + p.getMaxHealth());
        if (p.getHealth() > 0) return;
        System.out.println(String.format(Locale.ROOT, "[world] %s died at %.1f %.1f %.1f", name, p.getX(), p.getY(), p.getZ()));
        link.sendStat("deaths", 1);
        // After 20 ticks advanceWorld respawns the player at the spawn by itself, while Minecraft
        // waits on its death screen for the player to respawn.
        deathTicks = 20;
    }

    private static void advanceWorld() {
        ClientLevel level = MC.level;
        level.gameTime++;
        level.dayTime++;
        for (Entity entity : level.entities()) {
            if (entity instanceof Mob mob && mob.age < 0) mob.age++;
            if (entity instanceof LivingEntity living) {
                for (MobEffectInstance effect : living.getActiveEffects()) {
                    if (effect.isInfiniteDuration()) continue;
                    effect.setDuration(effect.getDuration() - 1);
                    if (effect.getDuration() <= 0) living.removeEffect(effect.getEffect());
                }
            }
        }
        if (deathTicks > 0 && --deathTicks == 0) {
            LocalPlayer p = MC.player;
            p.setHealth(p.getMaxHealth());
            p.setPos(SPAWN_X, SPAWN_Y, SPAWN_Z);
            System.out.println("[world] " + p.getName().getString() + " respawned");
        }
    }

    /** Presses a key or mouse button for some ticks: held keys for InputConstants.isKeyDown, key mappings while no screen is open. */
    static void press(Input input, int ticks) {
        if (input.type() == InputConstants.Type.KEYSYM) MC.getWindow().keysDown.add(input.code());
        if (MC.gui.screen() == null) {
            for (KeyMapping mapping : KeyMapping.ALL) {
                if (mapping.getType() == input.type() && mapping.getKey() == input.code()) mapping.setDown(true);
            }
        }
        HELD.merge(input, ticks, Math::max);
    }

    private static void release(Input input) {
        if (input.type() == InputConstants.Type.KEYSYM) MC.getWindow().keysDown.remove(input.code());
        for (KeyMapping mapping : KeyMapping.ALL) {
            if (mapping.getType() == input.type() && mapping.getKey() == input.code()) mapping.setDown(false);
        }
    }

    /** One frame: the world behind (sky and ground), the crosshair, the HUD elements (all addLast: after the vanilla HUD), the open screen; then the world hooks. */
    private static void frame() {
        LocalPlayer p = MC.player;
        BufferedImage image = new BufferedImage(MC.gui.width, MC.gui.height, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image);
        int horizon = (int) Math.max(0, Math.min(image.getHeight(), image.getHeight() / 2 - p.getXRot() / 90.0 * image.getHeight()));
        // The world is drawn only as two flat fills, sky over grass, split at a horizon moved by
        // pitch: in a 240-high image it is at 120 when looking level and at 120 - 0.5 * 240 = 0
        // when looking 45 degrees down.
        graphics.fill(0, 0, image.getWidth(), horizon, MC.level.isRaining() ? 0xFF5A6470 : 0xFF78A7FF);
        graphics.fill(0, horizon, image.getWidth(), image.getHeight(), 0xFF5D8C3A);
        if (MC.options.getCameraType() == CameraType.FIRST_PERSON) MC.gui.hud.extractCrosshair(graphics, DELTA);
        for (HudElement element : HudElementRegistry.ELEMENTS.values()) element.extractRenderState(graphics, DELTA);
        Screen screen = MC.gui.screen();
        if (screen != null) screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0);
        lastFrame = image;
        lastTexts = List.copyOf(graphics.texts());
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = new Vec3(p.getX(), p.getEyeY(), p.getZ());
        state.cameraRenderState.orientation.rotationYXZ((float) Math.PI - (float) Math.toRadians(p.getYRot()), (float) -Math.toRadians(p.getXRot()), 0);
        SubmitNodeCollector.Recorder recorder = new SubmitNodeCollector.Recorder();
        LEVEL_RENDERER.submitFrame(state, recorder);
        lastWorld = recorder.lines();
        frames++;
        long second = System.currentTimeMillis() / 1000;
        if (second != fpsSecond) {
            MC.fps = frames;
            frames = 0;
            fpsSecond = second;
        }
    }
}
