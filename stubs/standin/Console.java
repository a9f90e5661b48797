// Stand-in host: the player's keyboard, mouse and game controls, read as commands from standard input (one a line, run on the game thread in order)
package standin;

import static standin.ClientMain.MC;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

/**
 * Runs console lines as player input, one per game tick, by setting player, level, inventory and
 * screen state directly rather than through real input devices; wait, hold and walk keep later
 * lines queued until their tick count runs out.
 */
final class Console {
    private static final Map<String, Integer> KEYS = glfwKeys();
    private static final ConcurrentLinkedQueue<String> LINES = new ConcurrentLinkedQueue<>();
    /** Ticks until the running command (wait, hold, walk) is done. */
    private static int busy;

    private Console() {}

    static void start() {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isBlank()) LINES.add(line.strip());
                }
            } catch (IOException e) {
                System.out.println("[console] " + e.getMessage());
            }
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Once per tick: finishes the running command, or runs the next line. */
    static void tick() {
        if (busy > 0) {
            if (--busy == 0) System.out.println("> ok");
            return;
        }
        String line = LINES.poll();
        if (line == null) return;
        try {
            run(line.split(" +"), line);
            if (busy == 0) System.out.println("> ok");
        } catch (Exception | Error e) {
            busy = 0;
            if (!(e instanceof IllegalArgumentException || e instanceof IllegalStateException)) e.printStackTrace(System.out);
            System.out.println("> error: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
    }

    private static void run(String[] a, String line) throws Exception {
        LocalPlayer player = MC.player;
        Screen screen = MC.gui.screen();
        switch (a[0]) {
            case "key" -> {
                int key = key(arg(a, 1));
                ClientMain.press(new ClientMain.Input(InputConstants.Type.KEYSYM, key), 1);
                // An open screen sees only this press, with scancode and modifiers 0, and never
                // gets a keyReleased call, unlike a real key, which Minecraft also reports on
                // release.
                if (screen != null) screen.keyPressed(new KeyEvent(key, 0, 0));
            }
            // The key stays down for TICKS while the next commands run (texts, screenshot see it held)
            case "hold" -> ClientMain.press(new ClientMain.Input(InputConstants.Type.KEYSYM, key(arg(a, 1))), num(a, 2));
            case "click" -> {
                int button = a.length > 3 ? button(a[3]) : 0;
                mouse(num(a, 1), num(a, 2));
                if (screen == null) {
                    ClientMain.press(new ClientMain.Input(InputConstants.Type.MOUSE, button), 1);
                } else {
                    screen.mouseClicked(new MouseButtonEvent(ClientMain.mouseX, ClientMain.mouseY, button), false);
                    if (MC.gui.screen() != null) MC.gui.screen().mouseReleased(new MouseButtonEvent(ClientMain.mouseX, ClientMain.mouseY, button));
                }
            }
            case "drag" -> {
                int button = a.length > 5 ? button(a[5]) : 0;
                double x1 = num(a, 1), y1 = num(a, 2), x2 = num(a, 3), y2 = num(a, 4);
                mouse(x1, y1);
                openScreen().mouseClicked(new MouseButtonEvent(x1, y1, button), false);
                int steps = (int) Math.max(1, Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 2));
                for (int i = 1; i <= steps; i++) {
                    double x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
                    openScreen().mouseDragged(new MouseButtonEvent(x, y, button), x - ClientMain.mouseX, y - ClientMain.mouseY);
                    mouse(x, y);
                }
                openScreen().mouseReleased(new MouseButtonEvent(x2, y2, button));
            }
            case "scroll" -> {
                mouse(num(a, 1), num(a, 2));
                double amount = Double.parseDouble(arg(a, 3));
                if (screen != null) {
                    screen.mouseScrolled(ClientMain.mouseX, ClientMain.mouseY, 0, amount);
                } else {
                    Inventory inventory = player.getInventory();
                    inventory.selected = Math.floorMod(inventory.selected - (int) Math.signum(amount), 9);
                }
            }
            case "type" -> {
                String text = line.substring(Math.min(line.length(), 5));
                // Only charTyped reaches the screen, one call per code point, with no key press or
                // release events around each character.
                text.codePoints().forEach(c -> openScreen().charTyped(new CharacterEvent(c, 0)));
            }
            case "chat" -> chat(line.substring(Math.min(line.length(), 5)));
            case "wait" -> busy = num(a, 1);
            case "screenshot" -> {
                File file = new File(arg(a, 1));
                if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
                ImageIO.write(ClientMain.lastFrame, "png", file);
            }
            case "texts" -> {
                for (GuiGraphicsExtractor.DrawnText text : ClientMain.lastTexts) System.out.println(text.x() + " " + text.y() + " " + text.text());
            }
            case "world" -> {
                ClientMain.lastWorld.forEach(System.out::println);
                synchronized (MC.level.particles) {
                    MC.level.particles.forEach(particle -> System.out.println("particle " + particle));
                    MC.level.particles.clear();
                }
            }
            case "quit" -> {
                ClientMain.link.close();
                System.out.println("> ok");
                System.exit(0);
            }
            case "tp" -> {
                player.setPos(dbl(a, 1), dbl(a, 2), dbl(a, 3));
                if (a.length > 5) look(player, dbl(a, 4), dbl(a, 5));
            }
            case "look" -> look(player, dbl(a, 1), dbl(a, 2));
            case "walk" -> {
                if (screen != null) throw new IllegalStateException("a screen is open");
                busy = num(a, 1);
                ClientMain.press(new ClientMain.Input(InputConstants.Type.KEYSYM, MC.options.keyUp.getKey()), busy);
            }
            case "attack" -> {
                if (screen != null) throw new IllegalStateException("a screen is open");
                ClientMain.press(new ClientMain.Input(InputConstants.Type.MOUSE, MC.options.keyAttack.getKey()), 1);
            }
            case "damage" -> ClientMain.damage(Float.parseFloat(arg(a, 1)));
            case "give" -> give(player, stack(item(arg(a, 1)), a.length > 2 ? num(a, 2) : 1, a.length > 3 ? num(a, 3) : 0));
            case "equip" -> player.setItemSlot(EquipmentSlot.valueOf(arg(a, 1).toUpperCase(Locale.ROOT)),
                    stack(item(arg(a, 2)), 1, a.length > 3 ? num(a, 3) : 0));
            case "bundle" -> {
                ItemStack bundle = new ItemStack(Items.BUNDLE);
                bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(contents(a)));
                give(player, bundle);
            }
            case "container" -> {
                ItemStack box = new ItemStack(Items.SHULKER_BOX);
                box.set(DataComponents.CONTAINER, new ItemContainerContents(contents(a)));
                give(player, box);
            }
            case "effect" -> {
                var effect = MobEffects.get(arg(a, 1));
                if (effect == null) throw new IllegalArgumentException("unknown effect " + a[1]);
                int seconds = num(a, 2);
                if (seconds == 0) player.removeEffect(effect);
                else player.addEffect(new MobEffectInstance(effect, seconds < 0 ? MobEffectInstance.INFINITE_DURATION : seconds * 20,
                        a.length > 3 ? num(a, 3) : 0, true));
            }
            case "time" -> {
                MC.level.gameTime += num(a, 1);
                MC.level.dayTime += num(a, 1);
            }
            case "weather" -> {
                String weather = arg(a, 1);
                if (!List.of("clear", "rain", "thunder").contains(weather)) throw new IllegalArgumentException("weather clear|rain|thunder");
                MC.level.raining = !weather.equals("clear");
                MC.level.thundering = weather.equals("thunder");
            }
            case "summon" -> summon(player, arg(a, 1), Float.parseFloat(arg(a, 2)), a.length > 3 && a[3].equals("baby"));
            case "tnt" -> tnt(player, num(a, 1));
            case "setblock" -> {
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(arg(a, 4)));
                if (block == null) throw new IllegalArgumentException("unknown block " + a[4]);
                MC.level.setBlock(new BlockPos(num(a, 1), num(a, 2), num(a, 3)), block.defaultBlockState());
            }
            default -> throw new IllegalArgumentException("unknown command " + a[0]);
        }
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new IllegalArgumentException("missing argument " + i + " of " + a[0]);
        return a[i];
    }

    private static int num(String[] a, int i) { return Integer.parseInt(arg(a, i)); }

    private static double dbl(String[] a, int i) { return Double.parseDouble(arg(a, i)); }

    private static Screen openScreen() {
        Screen screen = MC.gui.screen();
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    private static void mouse(double x, double y) {
        ClientMain.mouseX = x;
        ClientMain.mouseY = y;
    }

    /** A GLFW key by its name without GLFW_KEY_ (B, ESCAPE, ENTER, LEFT, F1, 0, LEFT_SHIFT...). */
    private static int key(String name) {
        Integer key = KEYS.get("GLFW_KEY_" + name.toUpperCase(Locale.ROOT));
        if (key == null) throw new IllegalArgumentException("unknown key " + name);
        return key;
    }

    /** The GLFW_KEY_ constants, read from the class file (initialising GLFW would load its native library). */
    private static Map<String, Integer> glfwKeys() {
        ClassNode node = new ClassNode();
        try (InputStream in = GLFW.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Integer> keys = new HashMap<>();
        for (FieldNode field : node.fields) {
            if (field.name.startsWith("GLFW_KEY_") && field.value instanceof Integer value) keys.put(field.name, value);
        }
        return keys;
    }

    private static int button(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "left" -> 0;
            case "right" -> 1;
            case "middle" -> 2;
            default -> Integer.parseInt(name);
        };
    }

    /** /commands run as client commands first, else on the server; other text is chat. */
    private static void chat(String text) {
        if (text.startsWith("/")) {
            try {
                ClientMain.CLIENT_COMMANDS.execute(text.substring(1), ClientMain.COMMAND_SOURCE);
                return;
            } catch (CommandSyntaxException e) {
                // not a client command: the server's
            }
        }
        ClientMain.link.sendChat(text);
    }

    private static void look(LocalPlayer player, double yaw, double pitch) {
        player.yRot = (float) yaw;
        player.xRot = (float) Math.max(-90, Math.min(90, pitch));
    }

    private static Item item(String id) {
        Identifier key = Identifier.parse(id);
        Item item = BuiltInRegistries.ITEM.getValue(key);
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    private static ItemStack stack(Item item, int count, int damage) {
        ItemStack stack = new ItemStack(item, count);
        if (damage > 0) stack.setDamageValue(damage);
        return stack;
    }

    /** ITEM [COUNT] pairs from the third word on. */
    private static List<ItemStack> contents(String[] a) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 1; i < a.length; i++) {
            Item item = item(a[i]);
            int count = i + 1 < a.length && a[i + 1].matches("\\d+") ? Integer.parseInt(a[++i]) : 1;
            items.add(new ItemStack(item, count));
        }
        return items;
    }

    /** Into the selected slot if it is empty, else the first empty slot. */
    private static void give(LocalPlayer player, ItemStack stack) {
        Inventory inventory = player.getInventory();
        int slot = inventory.getItem(inventory.selected).isEmpty() ? inventory.selected : -1;
        // Unlike Minecraft's Inventory.add, this never merges into an existing stack of the same
        // item or splits the count by max stack size; it takes the selected slot if empty, else
        // the lowest empty index.
        for (int i = 0; slot < 0 && i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).isEmpty()) slot = i;
        }
        if (slot < 0) throw new IllegalStateException("the inventory is full");
        inventory.setItem(slot, stack);
    }

    /** Lit TNT in a row in front of the player, one block apart (as /summon tnt would add it). */
    private static void tnt(LocalPlayer player, int count) {
        double yaw = Math.toRadians(player.getYRot());
        for (int i = 1; i <= count; i++) {
            PrimedTnt tnt = new PrimedTnt(MC.level);
            tnt.id = Mob.NEXT_ID.getAndDecrement();
            tnt.setPos(player.getX() - Math.sin(yaw) * i, player.getY(), player.getZ() + Math.cos(yaw) * i);
            MC.level.mobs.add(tnt);
        }
        System.out.println("[world] lit " + count + " TNT in front of " + player.getName().getString());
    }

    /** A mob two blocks in front of the player, facing it. */
    private static void summon(LocalPlayer player, String id, float health, boolean baby) {
        String name = Character.toUpperCase(id.charAt(0)) + id.substring(1).replace('_', ' ');
        Mob mob = new Mob(MC.level, name, health, baby);
        double yaw = Math.toRadians(player.getYRot());
        double x = player.getX() - Math.sin(yaw) * 2, z = player.getZ() + Math.cos(yaw) * 2;
        // The mob is placed at the level's surface height two blocks ahead, not at a position
        // given in the command as /summon takes it.
        mob.setPos(x, MC.level.surfaceHeight((int) Math.floor(x), (int) Math.floor(z)), z);
        mob.yRot = player.getYRot() + 180;
        MC.level.mobs.add(mob);
        System.out.println("[world] summoned " + name + " (entity " + mob.getId() + ") at " + mob.position());
    }
}
