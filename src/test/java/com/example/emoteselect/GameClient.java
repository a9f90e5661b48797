package com.example.emoteselect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import standin.ServerMain;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * A player as the README starts one: `standin.ClientMain --username NAME --gameDir DIR` in its own process, joined to one
 * stand-in server shared by the test run, and driven through its console (standard input), reading what it prints.
 */
final class GameClient implements AutoCloseable {
    /**
     * One server for the whole test run, started by the first client. Port 0 takes a free port.
     */
    private static ServerMain server;

    final String name;
    final Path gameDir;
    final Path home;
    private final Process process;
    private final PrintWriter in;
    /**
     * Filled by the reader thread. Only the test thread takes from it.
     */
    private final BlockingQueue<String> out = new LinkedBlockingQueue<>();
    /** Lines printed since the last command was sent (its output, chat, world events), kept for {@link #await}. */
    private final List<String> seen = new ArrayList<>();

    private GameClient(String name, Path dir, String... jvmArgs) throws IOException {
        this.name = name;
        this.gameDir = dir.resolve("game");
        this.home = dir.resolve("home");
        Files.createDirectories(gameDir);
        Files.createDirectories(home);
        // The client runs on the test's own java and class path. user.home points at its own
        // home/, so each player keeps its own .treeclient.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home, "-Djava.awt.headless=true"));
        // JVM options must come before the main class, so they are added before -cp.
        command.addAll(List.of(jvmArgs));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "standin.ClientMain", "--username", name,
                "--gameDir", gameDir.toString(), "--server", "127.0.0.1:" + server().port()));
        // Error output is merged, so an exception also reaches the queue and shows in a failure
        // message.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        in = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // readLine returns null once the process ends its output, which ends the thread.
                for (String line; (line = lines.readLine()) != null; ) out.add(line);
            } catch (IOException ignored) {
                // the process ended
            }
        }, "client " + name);
        // A daemon thread, so a client that never ends does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Synchronized, so two clients starting at once still share one server.
     */
    static synchronized ServerMain server() throws IOException {
        if (server == null) server = ServerMain.start(0);
        return server;
    }

    /** Starts a player in a fresh game directory and home (JVM options such as -Dkey=value may follow), and waits until it has joined. */
    static GameClient start(String name, String... jvmArgs) throws IOException {
        return start(Files.createTempDirectory("emoteselect-" + name), name, jvmArgs);
    }

    /** Starts a player in dir, whose game/ and home/ the test may have filled beforehand (files the player already has). */
    static GameClient start(Path dir, String name, String... jvmArgs) throws IOException {
        GameClient client = new GameClient(name, dir, jvmArgs);
        client.await("joined");
        // The run clears what was printed while joining, so later awaits only see new lines.
        client.run("wait 2"); // forgets what it printed while starting
        return client;
    }

    /** Starts a player without waiting: until its first command, {@link #await} sees what it prints while starting. */
    static GameClient launch(String name) throws IOException {
        return new GameClient(name, Files.createTempDirectory("emoteselect-" + name));
    }

    /** Runs one console command and returns what it printed; fails on "> error". Lines printed before it are forgotten. */
    List<String> run(String command) {
        // Lines printed between commands are dropped here. An await must come before the next
        // command to see them.
        seen.clear();
        out.clear();
        in.println(command);
        List<String> lines = new ArrayList<>();
        // A command ends at "> ok". "> error" fails at once, and 20 s of silence fails in next().
        for (String line = next(); !line.equals("> ok"); line = next()) {
            if (line.startsWith("> error")) fail(name + ": " + command + " -> " + line + "\n" + String.join("\n", lines));
            lines.add(line);
            seen.add(line);
        }
        return lines;
    }

    /** The strings drawn in the last frame, one per line as "x y text". */
    List<String> texts() {
        return run("texts");
    }

    boolean shows(String text) {
        return texts().stream().anyMatch(line -> line.split(" ", 3)[2].contains(text));
    }

    /** Clicks the first drawn string that contains the text (a little inside its start). */
    void click(String text) {
        for (String line : texts()) {
            String[] parts = line.split(" ", 3);
            if (parts.length == 3 && parts[2].contains(text)) {
                run("click " + (Integer.parseInt(parts[0]) + 2) + " " + (Integer.parseInt(parts[1]) + 3));
                return;
            }
        }
        fail(name + ": no drawn text contains '" + text + "'");
    }

    /** Waits (up to 10 s) for a line printed since the last command that contains the text, ticking the client meanwhile. */
    String await(String text) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // A matched line is removed, so one line never answers two awaits.
        for (int i = 0; i < seen.size(); i++) {
            if (seen.get(i).contains(text)) return seen.remove(i);
        }
        while (System.nanoTime() < end) {
            // Short polls, so the 10 s deadline is checked again at least every 200 ms.
            String line = poll(200);
            if (line == null) continue;
            if (line.contains(text)) return line;
            if (!line.equals("> ok")) seen.add(line);
        }
        // fail always throws. The return only satisfies the compiler.
        return fail(name + ": no line with '" + text + "' in 10 s; saw:\n" + String.join("\n", seen));
    }

    private String next() {
        String line = poll(20_000);
        if (line == null) fail(name + ": the client printed nothing for 20 s");
        return line;
    }

    private String poll(long millis) {
        try {
            return out.poll(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Override
    public void close() {
        in.println("quit");
        try {
            // Five seconds to quit on its own, then the process is killed.
            if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly();
        } catch (InterruptedException e) {
            process.destroyForcibly();
        }
    }
}
