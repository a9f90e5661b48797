/*
 * Offers two duck pet choices as indexes 0 and 1 into DUCKS. label looks up the emote's display
 * text, accent colours choice 0 white and any other index yellow, and choose sends the picked
 * emote through EmoteSelectClient.sendFromMenu.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import net.minecraft.client.gui.screens.Screen;

// Picks the white or the yellow duck pet.
public final class DuckPetTextureScreen extends PetChoiceScreen {
    private static final EmoteType[] DUCKS = {EmoteType.DUCK_PET, EmoteType.DUCK_PET_YELLOW};

    public DuckPetTextureScreen(Screen parent) {
        super(parent, "duck_pet.title");
    }

    @Override
    String label(int choice) {
        return EmoteSelectScreen.emoteLabel(DUCKS[choice]);
    }

    @Override
    int accent(int choice, MenuTheme theme) {
        return choice == 0 ? 0xFFFFFFFF : 0xFFFFD166;
    }

    @Override
    void choose(int choice) {
        EmoteSelectClient.sendFromMenu(DUCKS[choice]);
    }
}
