/*
 * Holds a single static skin override for the local player. The override is either a library skin,
 * keyed by its file path, or a remote skin, keyed by "remote:" plus its id. skinForLocalPlayer
 * hands back the override in place of the given skin once a player exists. On the first query,
 * ensureLoaded restores the override from a library skin whose sidecar is marked active. Applying
 * or clearing also sets the loaded flag, so that restore never runs later and replaces the user's
 * choice.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class TreeSkinOverrideService {
    private static PlayerSkin overrideSkin;
    private static String activeId = "";
    /**
     * Set once a restore has been attempted or an override has been set or cleared.
     */
    private static boolean loadedActiveSkin;

    private TreeSkinOverrideService() {
    }

    public static PlayerSkin skinForLocalPlayer(PlayerSkin original) {
        Minecraft client = Minecraft.getInstance();
        // With no player the restore is put off. The library path comes from TreeUserStorage and
        // depends on the player's UUID.
        if (client.player == null) return original;
        ensureLoaded();
        return overrideSkin == null ? original : overrideSkin;
    }

    public static boolean applyLocal(TreeSkinLibrary.TreeSkin skin) {
        if (skin == null) return false;
        Identifier texture = LocalSkinTextureCache.texture(skin.file());
        if (texture == null) {
            System.err.println("[TreeClient/Skins] Local skin override failed: texture registration failed for " + skin.file());
            return false;
        }
        setOverride(skin.file().toString(), texture, skin.slim());
        // Marks this skin as the only active one on disk, so the next session restores it.
        TreeSkinLibrary.setActive(skin, TreeUserStorage.skins("library"));
        return true;
    }

    public static boolean applyRemote(String id, Identifier texture, boolean slim) {
        if (id == null || id.isBlank() || texture == null) return false;
        // Remote overrides leave the library sidecars unchanged.
        setOverride("remote:" + id, texture, slim);
        return true;
    }

    public static void clear() {
        overrideSkin = null;
        activeId = "";
        // Marked as loaded so that ensureLoaded does not bring back the skin that was just
        // cleared.
        loadedActiveSkin = true;
        TreeSkinLibrary.setActive(null, TreeUserStorage.skins("library"));
        System.out.println("[TreeClient/Skins] Disabled Tree local skin override");
    }

    public static boolean isActive(TreeSkinLibrary.TreeSkin skin) {
        ensureLoaded();
        // Matches on file.toString(), the same key that applyLocal passes to setOverride.
        return skin != null && !activeId.isBlank() && activeId.equals(skin.file().toString());
    }

    public static boolean isActiveRemote(String id) {
        ensureLoaded();
        return id != null && !id.isBlank() && activeId.equals("remote:" + id);
    }

    private static void ensureLoaded() {
        if (loadedActiveSkin) return;
        // Set before the scan so only one attempt is made, even when no skin is active or every
        // texture fails to register.
        loadedActiveSkin = true;
        var activeSkins = TreeSkinLibrary.list(TreeUserStorage.skins("library"), false);
        for (TreeSkinLibrary.TreeSkin skin : activeSkins) {
            // When an active skin's texture fails to register, the next skin marked active is
            // tried.
            if (skin.active() && applyLocal(skin)) {
                break;
            }
        }
    }

    private static void setOverride(String id, Identifier texture, boolean slim) {
        PlayerModelType model = slim ? PlayerModelType.SLIM : PlayerModelType.WIDE;
        ClientAsset.ResourceTexture body = new ClientAsset.ResourceTexture(texture, texture);
        // Only the body texture is given; the other two texture arguments are null.
        overrideSkin = PlayerSkin.insecure(body, null, null, model);
        activeId = id;
        loadedActiveSkin = true;
        System.out.println("[TreeClient/Skins] Applied local skin override: " + id);
        System.out.println("[TreeClient/Skins] Model: " + model.getSerializedName());
        System.out.println("[TreeClient/Skins] Texture registered: " + texture);
    }
}
