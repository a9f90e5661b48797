/*
 * Builds per-user file paths under a .treeclient folder in the home directory, laid out as users,
 * then the local player's UUID, then one subfolder per kind of data. Paths are worked out on each
 * call and not created here. migrateFile copies a legacy file to its new location once and keeps a
 * timestamped backup beside the legacy file.
 */
package com.example.emoteselect.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.Minecraft;

public final class TreeUserStorage {
    /**
     * The stamp is precise to the second, so backup names repeat only within the same second.
     */
    private static final DateTimeFormatter BACKUP_STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private TreeUserStorage() {
    }

    public static Path userRoot() {
        Minecraft client = Minecraft.getInstance();
        // Before a player exists, paths fall under users/legacy, so the same call can return a
        // different path after joining a world.
        String uuid = client.player == null ? "legacy" : client.player.getUUID().toString();
        return treeRoot().resolve("users").resolve(uuid);
    }

    public static Path settings(String fileName) {
        return userRoot().resolve("settings").resolve(fileName);
    }

    public static Path profiles(String fileName) {
        return userRoot().resolve("profiles").resolve(fileName);
    }

    public static Path cosmetics(String fileName) {
        return userRoot().resolve("cosmetics").resolve(fileName);
    }

    public static Path emotes(String fileName) {
        return userRoot().resolve("emotes").resolve(fileName);
    }

    public static Path hud(String fileName) {
        return userRoot().resolve("hud").resolve(fileName);
    }

    public static Path waypoints(String fileName) {
        return userRoot().resolve("waypoints").resolve(fileName);
    }

    public static Path music(String fileName) {
        return userRoot().resolve("music").resolve(fileName);
    }

    public static Path skins(String fileName) {
        return userRoot().resolve("skins").resolve(fileName);
    }

    public static Path clips(String fileName) {
        return userRoot().resolve("clips").resolve(fileName);
    }

    public static Path other(String fileName) {
        return userRoot().resolve("other").resolve(fileName);
    }

    public static void migrateFile(Path legacy, Path target) {
        // Does nothing when the target already exists, when both paths are equal, or when the
        // legacy path is not a regular file, so an existing target is never overwritten.
        if (legacy == null || target == null || legacy.equals(target) || Files.exists(target) || !Files.isRegularFile(legacy)) return;
        try {
            Files.createDirectories(target.getParent());
            // The legacy file stays in place; copying without a replace option fails if the target
            // appears in the meantime, and that failure is absorbed below.
            Files.copy(legacy, target, StandardCopyOption.COPY_ATTRIBUTES);
            // "settings.json" gets a backup named "settings.json.migrated-" followed by the stamp
            // and ".bak".
            Path backup = legacy.resolveSibling(legacy.getFileName() + ".migrated-" + BACKUP_STAMP.format(LocalDateTime.now()) + ".bak");
            if (!Files.exists(backup)) {
                Files.copy(legacy, backup, StandardCopyOption.COPY_ATTRIBUTES);
            }
        } catch (IOException ignored) {
        }
    }

    private static Path treeRoot() {
        // The root is built from the JVM's user.home property.
        return Path.of(System.getProperty("user.home"), ".treeclient");
    }
}
