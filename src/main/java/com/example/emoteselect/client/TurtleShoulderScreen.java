package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import net.minecraft.client.gui.screens.Screen;

// Picks the shoulder the turtle pet sits on (0 = left, 1 = right), then wears it.
public final class TurtleShoulderScreen extends PetChoiceScreen {
    public TurtleShoulderScreen(Screen parent) {
        super(parent, "turtle_pet.title");
    }

    @Override
    String label(int choice) {
        return ClientTranslations.get(choice == 0 ? "turtle_pet.left" : "turtle_pet.right");
    }

    @Override
    int accent(int choice, MenuTheme theme) {
        return (choice == 1) == EmoteSelectPreferences.isTurtlePetRightShoulder() ? theme.warmAccent() : theme.accent();
    }

    @Override
    void choose(int choice) {
        EmoteSelectPreferences.setTurtlePetRightShoulder(choice == 1);
        EmoteSelectClient.sendFromMenu(EmoteType.SCHILDKROETEN_PET);
    }
}
