package com.example.emoteselect;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class HarnessSmokeTest {
    @Test
    void keyBOpensTheHub() throws Exception {
        try (GameClient alice = GameClient.start("Alice")) {
            alice.run("key B");
            System.out.println(String.join("\n", alice.texts()));
            assertTrue(alice.shows("Skins"));
        }
    }
}
