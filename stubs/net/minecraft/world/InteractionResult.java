// Stand-in for Minecraft: outcome of an interaction callback
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = Simple.SUCCESS;
    InteractionResult FAIL = Simple.FAIL;
    InteractionResult PASS = Simple.PASS;

    enum Simple implements InteractionResult { SUCCESS, FAIL, PASS }
}
