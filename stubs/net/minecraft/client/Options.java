// Stand-in for Minecraft: game options (controls, camera)
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Holds only the movement, attack and use controls and the camera; vanilla Options holds every
 * control and setting, and its setCameraType prints nothing.
 */
public class Options {
    private static final KeyMapping.Category MOVEMENT = new KeyMapping.Category(net.minecraft.resources.Identifier.withDefaultNamespace("movement"));
    private static final KeyMapping.Category GAMEPLAY = new KeyMapping.Category(net.minecraft.resources.Identifier.withDefaultNamespace("gameplay"));
    public final KeyMapping keyUp = vanilla("key.forward", 87, MOVEMENT);
    public final KeyMapping keyLeft = vanilla("key.left", 65, MOVEMENT);
    public final KeyMapping keyDown = vanilla("key.back", 83, MOVEMENT);
    public final KeyMapping keyRight = vanilla("key.right", 68, MOVEMENT);
    public final KeyMapping keyJump = vanilla("key.jump", 32, MOVEMENT);
    public final KeyMapping keyShift = vanilla("key.sneak", 340, MOVEMENT);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    private static KeyMapping vanilla(String name, int key, KeyMapping.Category category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, key, category);
    }

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType cameraType) {
        if (cameraType != this.cameraType) System.out.println("[client] camera " + cameraType);
        this.cameraType = cameraType;
    }
}
