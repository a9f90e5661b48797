// Stand-in for Minecraft: platform helpers; opening a link or folder prints what was asked
package net.minecraft.util;

import java.nio.file.Path;

public final class Util {
    private Util() {}

    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase();
        return name.contains("win") ? OS.WINDOWS : name.contains("mac") ? OS.OSX : name.contains("linux") ? OS.LINUX : OS.UNKNOWN;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        /**
         * Minecraft passes these to the operating system to open; here nothing is launched.
         */
        public void openUri(String uri) { System.out.println("[browser] open " + uri); }

        public void openPath(Path path) { System.out.println("[browser] open folder " + path.toAbsolutePath()); }
    }
}
