// Stand-in host: what Fabric Loader and Mixin do for the mod (entrypoints from fabric.mod.json, the mixin config's handlers wired into the hook points)
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.bytebuddy.ByteBuddy;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Loader {
    private static boolean mainDone;
    private static boolean clientDone;

    private Loader() {}

    /** Dedicated server: the "main" entrypoints. */
    public static void startServer() { start("server", false); }

    /** Client: the mixins, then the "main" and "client" entrypoints (as Fabric runs both on a client). */
    public static void startClient() { start("client", true); }

    /** Each part runs once per JVM (a test may start a server and a client in one process). */
    private static synchronized void start(String side, boolean client) {
        // Fabric loads a process only once, for one side; here a server and a client can start in
        // one JVM, so main entrypoints and server-side mixins run at most once and client ones at
        // most once.
        if (mainDone && (clientDone || !client)) return;
        JsonObject mod = read("fabric.mod.json");
        FabricLoader.addMod(mod.get("id").getAsString(), mod.has("name") ? mod.get("name").getAsString() : mod.get("id").getAsString());
        if (mod.has("mixins") && (client || !mainDone)) {
            for (JsonElement config : mod.getAsJsonArray("mixins")) applyMixins(read(config.getAsString()), side);
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (!mainDone) {
            for (Object entrypoint : create(entrypoints.getAsJsonArray("main"))) ((ModInitializer) entrypoint).onInitialize();
        }
        mainDone = true;
        if (client) {
            clientDone = true;
            for (Object entrypoint : create(entrypoints.getAsJsonArray("client"))) ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    private static JsonObject read(String resource) {
        try (InputStream in = Loader.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Not on the classpath: " + resource);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    private static List<Object> create(JsonArray classNames) {
        List<Object> instances = new ArrayList<>();
        if (classNames == null) return instances;
        for (JsonElement name : classNames) {
            try {
                instances.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + name.getAsString(), e);
            }
        }
        return instances;
    }

    /** The config's common "mixins" and the side's list. */
    private static void applyMixins(JsonObject config, String side) {
        String pkg = config.get("package").getAsString();
        for (String list : new String[] {"mixins", side}) {
            if (!config.has(list)) continue;
            for (JsonElement name : config.getAsJsonArray(list)) {
                try {
                    applyMixin(Class.forName(pkg + "." + name.getAsString()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot apply mixin " + name.getAsString(), e);
                }
            }
        }
    }

    private static void applyMixin(Class<?> mixin) throws ReflectiveOperationException {
        // Handlers run on an instance of a generated subclass of the mixin, not merged into the
        // target, so inside a handler this is never the target object and its shadowed fields are
        // not the target's.
        Object instance = new ByteBuddy().subclass(mixin).make().load(mixin.getClassLoader()).getLoaded().getDeclaredConstructor().newInstance();
        for (Class<?> target : targets(mixin)) {
            for (Method handler : mixin.getDeclaredMethods()) {
                handler.setAccessible(true);
                Inject inject = handler.getAnnotation(Inject.class);
                Redirect redirect = handler.getAnnotation(Redirect.class);
                if (inject != null) {
                    for (String method : inject.method()) {
                        for (At at : inject.at()) hook(target.getSimpleName() + "." + method + "@" + at.value(), handler, instance, inject.cancellable());
                    }
                } else if (redirect != null) {
                    // Only the invoked method's name and the ordinal are kept from the target, so
                    // the owner class and descriptor play no part in matching, unlike Mixin.
                    String invoked = redirect.at().target().replaceFirst("\\(.*$", "").replaceFirst("^.*;", "");
                    for (String method : redirect.method()) {
                        hook(target.getSimpleName() + "." + method + "@" + redirect.at().value() + " " + invoked + "#" + redirect.at().ordinal(), handler, instance, false);
                    }
                }
            }
        }
    }

    /** @Mixin is kept in the class file only (CLASS retention): its targets are read from there. */
    private static List<Class<?>> targets(Class<?> mixin) throws ReflectiveOperationException {
        List<Class<?>> targets = new ArrayList<>();
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
                if (!annotation.desc.equals(Type.getDescriptor(Mixin.class))) continue;
                for (int i = 0; i < annotation.values.size(); i += 2) {
                    if (!annotation.values.get(i).equals("value")) continue;
                    for (Object type : (List<?>) annotation.values.get(i + 1)) targets.add(Class.forName(((Type) type).getClassName()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + mixin, e);
        }
        return targets;
    }

    private static void hook(String point, Method handler, Object instance, boolean cancellable) {
        switch (point) {
            case "LevelRenderer.submitBlockOutline@HEAD" -> LevelRenderer.BLOCK_OUTLINE_HEAD.add((poseStack, collector, state, ci) ->
                    call(handler, instance, poseStack, collector, state, cancellable ? ci : new CallbackInfo("submitBlockOutline", false)));
            case "LevelRenderer.submitEntities@TAIL" -> LevelRenderer.ENTITIES_TAIL.add((poseStack, state, collector, ci) ->
                    call(handler, instance, poseStack, state, collector, ci));
            case "AvatarRenderer.extractRenderState@TAIL" -> AvatarRenderer.EXTRACT_TAIL.add((player, state, partialTick, ci) ->
                    call(handler, instance, player, state, partialTick, ci));
            case "AvatarRenderer.submitNameTag@HEAD" -> AvatarRenderer.NAME_TAG_HEAD.add((state, poseStack, collector, camera, ci) ->
                    call(handler, instance, state, poseStack, collector, camera, cancellable ? ci : new CallbackInfo("submitNameTag", false)));
            case "Hud.extractCrosshair@INVOKE blitSprite#0" -> Hud.crosshairBlit = (graphics, pipeline, sprite, x, y, width, height) ->
                    call(handler, instance, graphics, pipeline, sprite, x, y, width, height);
            default -> throw new IllegalStateException("No hook point for " + point + " (" + handler + ")");
        }
    }

    private static void call(Method handler, Object instance, Object... args) {
        try {
            handler.invoke(instance, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
