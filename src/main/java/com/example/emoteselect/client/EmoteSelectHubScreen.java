package com.example.emoteselect.client;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import org.lwjgl.glfw.GLFW;

public class EmoteSelectHubScreen extends Screen {
    private static final int MIN_WIDTH = 430;
    private static final int MIN_HEIGHT = 244;
    private static final int SIDEBAR_WIDTH = 126;
    private static final int SIDEBAR_BUTTON_HEIGHT = 25;
    private static final int TAB_HEIGHT = 24;
    private static final String DISCORD_URL = "https://discord.gg/exampleinvite";
    private static final DateTimeFormatter SCREENSHOT_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    private Page currentPage = Page.SKINS;
    private SkinTab skinTab = SkinTab.MY_SKINS;
    private String skinSearch = "";
    private boolean skinSearchFocused;
    private java.util.concurrent.CompletableFuture<SkinBrowseService.SearchPage> skinSearchFuture;
    private List<SkinBrowseService.SkinResult> skinResults = List.of();
    private String skinSearchStatus = "";
    private String lastSkinSearch = "\u0000";
    private int skinBrowseIndex;
    private int skinBrowsePage;
    private boolean skinBrowseHasMore;
    private int localSkinIndex;
    private int favoriteSkinIndex;
    private String playerSearch = "";
    private boolean playerSearchFocused;
    private java.util.concurrent.CompletableFuture<SkinBrowseService.SkinResult> playerSearchFuture;
    private SkinBrowseService.SkinResult playerResult;
    private String playerSearchStatus = "";
    private final java.util.Map<String, String> skinSaveStates = new java.util.HashMap<>();
    private final Set<String> savingSkins = new HashSet<>();
    private final java.util.Map<String, String> skinApplyStates = new java.util.HashMap<>();
    private final Set<String> applyingSkins = new HashSet<>();
    private java.nio.file.Path pendingSkinDelete;
    private String localSkinStatus = "";
    private java.nio.file.Path selectedLocalSkin;
    private SkinBrowseService.SkinResult pendingSaveSkin;
    private String saveSkinName = "";
    private boolean saveSkinNameFocused;
    private java.nio.file.Path pendingRenameSkin;
    private String renameSkinName = "";
    private boolean renameSkinNameFocused;

    public EmoteSelectHubScreen() {
        super(Component.literal(ClientTranslations.get("hub.menu")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        updateSkinSearch();
        graphics.fill(0, 0, this.width, this.height, 0xD9080B12);

        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        Layout layout = layout();
        graphics.fill(layout.x() + 5, layout.y() + 6, layout.x() + layout.width() + 5, layout.y() + layout.height() + 6, 0x99000000);
        graphics.fillGradient(layout.x(), layout.y(), layout.x() + layout.width(), layout.y() + layout.height(), theme.panelTop(), theme.panelBottom());
        graphics.outline(layout.x(), layout.y(), layout.width(), layout.height(), theme.accent());

        drawSidebar(graphics, layout, mouseX, mouseY, theme);
        drawMainArea(graphics, layout, mouseX, mouseY, theme);
        drawSkinDeleteDialog(graphics, layout, mouseX, mouseY, theme);
        drawSkinNameDialog(graphics, layout, mouseX, mouseY, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left mouse button is handled here
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }

        Layout layout = layout();
        Minecraft client = Minecraft.getInstance();
        if (pendingSaveSkin != null || pendingRenameSkin != null) {
            return handleSkinNameDialogClick(event.x(), event.y(), layout);
        }
        if (pendingSkinDelete != null) {
            return handleSkinDeleteDialogClick(event.x(), event.y(), layout);
        }
        Page[] sidebarPages = Page.sidebarPages();
        for (int i = 0; i < sidebarPages.length; i++) {
            if (inside(event.x(), event.y(), layout.sidebarButtonX(), layout.sidebarButtonY(i), layout.sidebarButtonWidth(), SIDEBAR_BUTTON_HEIGHT)) {
                openSidebarPage(client, sidebarPages[i]);
                return true;
            }
        }

        Page[] tabPages = Page.topPages();
        int tabWidth = layout.tabWidth();
        for (int i = 0; i < tabPages.length; i++) {
            if (inside(event.x(), event.y(), layout.tabX(i), layout.tabY(), tabWidth, TAB_HEIGHT)) {
                currentPage = tabPages[i];
                return true;
            }
        }

        Content content = layout.content();
        if (currentPage == Page.CROSSHAIR && handleCrosshairClick(event.x(), event.y(), content)) {
            return true;
        }
        if (currentPage == Page.SKINS && handleSkinsClick(event.x(), event.y(), content)) {
            return true;
        }
        if (currentPage == Page.GALLERY && handleGalleryClick(event.x(), event.y(), content)) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (pendingSaveSkin != null || pendingRenameSkin != null) {
            if (event.key() == GLFW.GLFW_KEY_BACKSPACE) {
                if (saveSkinNameFocused && !saveSkinName.isEmpty()) {
                    saveSkinName = saveSkinName.substring(0, saveSkinName.length() - 1);
                    return true;
                }
                if (renameSkinNameFocused && !renameSkinName.isEmpty()) {
                    renameSkinName = renameSkinName.substring(0, renameSkinName.length() - 1);
                    return true;
                }
            }
            if (event.key() == GLFW.GLFW_KEY_ENTER) {
                confirmSkinNameDialog();
                return true;
            }
            if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
                closeSkinNameDialog();
                return true;
            }
            return true;
        }
        if (skinSearchFocused || playerSearchFocused) {
            if (event.key() == GLFW.GLFW_KEY_BACKSPACE) {
                if (skinSearchFocused && !skinSearch.isEmpty()) {
                    skinSearch = skinSearch.substring(0, skinSearch.length() - 1);
                    lastSkinSearch = "\u0000";
                    return true;
                }
                if (playerSearchFocused && !playerSearch.isEmpty()) {
                    playerSearch = playerSearch.substring(0, playerSearch.length() - 1);
                    return true;
                }
            }
            if (event.key() == GLFW.GLFW_KEY_ENTER) {
                if (playerSearchFocused) startPlayerLookup();
                skinSearchFocused = false;
                playerSearchFocused = false;
                return true;
            }
            if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
                skinSearchFocused = false;
                playerSearchFocused = false;
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if ((pendingSaveSkin != null || pendingRenameSkin != null) && event.isAllowedChatCharacter()) {
            String text = event.codepointAsString();
            if (saveSkinNameFocused && saveSkinName.length() < 32) {
                saveSkinName += text;
                return true;
            }
            if (renameSkinNameFocused && renameSkinName.length() < 32) {
                renameSkinName += text;
                return true;
            }
            return true;
        }
        if ((skinSearchFocused || playerSearchFocused) && event.isAllowedChatCharacter()) {
            String text = event.codepointAsString();
            if (skinSearchFocused && skinSearch.length() < 32) {
                skinSearch += text;
                lastSkinSearch = "\u0000";
                return true;
            }
            if (playerSearchFocused && playerSearch.length() < 16) {
                playerSearch += text;
                return true;
            }
        }
        return super.charTyped(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void openSidebarPage(Minecraft client, Page page) {
        switch (page) {
            case COSMETICS -> client.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.EMOTES));
            case FRIENDS -> client.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.FRIENDS));
            case MODS -> client.gui.setScreen(new UiSettingsScreen());
            case VISUAL -> client.gui.setScreen(new VisualEffectsScreen());
            case WAYPOINTS -> client.gui.setScreen(new WaypointsScreen());
            case DISCORD -> Util.getPlatform().openUri(DISCORD_URL);
            default -> currentPage = page;
        }
    }

    private void drawSidebar(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY, MenuTheme theme) {
        graphics.fill(layout.x(), layout.y(), layout.x() + SIDEBAR_WIDTH, layout.y() + layout.height(), 0xAA080C14);
        graphics.fill(layout.x() + SIDEBAR_WIDTH, layout.y(), layout.x() + SIDEBAR_WIDTH + 2, layout.y() + layout.height(), theme.accent());

        graphics.fill(layout.x() + 12, layout.y() + 12, layout.x() + 17, layout.y() + 35, theme.warmAccent());
        drawText(graphics, ClientTranslations.get("hub.menu"), layout.x() + 25, layout.y() + 12, theme.text());

        Page[] sidebarPages = Page.sidebarPages();
        for (int i = 0; i < sidebarPages.length; i++) {
            drawSidebarButton(graphics, layout.sidebarButtonX(), layout.sidebarButtonY(i), layout.sidebarButtonWidth(), sidebarPages[i].label(), mouseX, mouseY, theme);
        }
    }

    private void drawMainArea(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY, MenuTheme theme) {
        graphics.fill(layout.mainX(), layout.y(), layout.x() + layout.width(), layout.y() + 46, 0x991A2438);
        drawTopNavigation(graphics, layout, mouseX, mouseY, theme);

        Content content = layout.content();
        graphics.fill(content.x(), content.y(), content.x() + content.width(), content.y() + content.height(), 0x66070A12);
        graphics.outline(content.x(), content.y(), content.width(), content.height(), 0x664B5875);

        if (currentPage == Page.CROSSHAIR) {
            drawCrosshairPage(graphics, content, mouseX, mouseY, theme);
        } else if (currentPage == Page.GALLERY) {
            drawGalleryPage(graphics, content, mouseX, mouseY, theme);
        } else {
            drawSkinsPage(graphics, content, mouseX, mouseY, theme);
        }
    }

    private void drawSkinsPage(GuiGraphicsExtractor graphics, Content content, int mouseX, int mouseY, MenuTheme theme) {
        int tabW = Math.max(54, (content.width() - 20) / SkinTab.values().length);
        for (int i = 0; i < SkinTab.values().length; i++) {
            SkinTab tab = SkinTab.values()[i];
            drawSmallButton(graphics, content.x() + 8 + i * tabW, content.y() + 8, tabW - 4, tab.label(), tab == skinTab, mouseX, mouseY, theme);
        }

        if (skinTab == SkinTab.IMPORT) {
            drawText(graphics, ClientTranslations.get("hub.skins.import_hint"), content.x() + 16, content.y() + 48, theme.text());
            drawSmallButton(graphics, content.x() + 16, content.y() + 70, 96, ClientTranslations.get("hub.open_folder"), false, mouseX, mouseY, theme);
            return;
        }

        if (skinTab == SkinTab.PLAYER || skinTab == SkinTab.BROWSE) {
            drawOnlineSkins(graphics, content, mouseX, mouseY, theme);
            return;
        }

        boolean favoritesOnly = skinTab == SkinTab.FAVORITES;
        List<TreeSkinLibrary.TreeSkin> localSkins = TreeSkinLibrary.list(TreeUserStorage.skins("library"), favoritesOnly);
        if (localSkins.isEmpty()) {
            drawCenteredText(graphics, ClientTranslations.get("hub.skins.empty"), content.x() + content.width() / 2, content.y() + content.height() / 2 - 4, 0xFF9AA8C7);
            drawSmallButton(graphics, content.x() + content.width() / 2 - 48, content.y() + content.height() / 2 + 14, 96, ClientTranslations.get("hub.open_folder"), false, mouseX, mouseY, theme);
            return;
        }
        if (!localSkinStatus.isBlank()) {
            drawText(graphics, localSkinStatus, content.x() + 16, content.y() + content.height() - 16, 0xFF9AA8C7);
        }
        drawLocalSkinCarousel(graphics, content, localSkins, mouseX, mouseY, theme);
    }

    private void drawOnlineSkins(GuiGraphicsExtractor graphics, Content content, int mouseX, int mouseY, MenuTheme theme) {
        boolean browse = skinTab == SkinTab.BROWSE;
        String value = browse ? skinSearch : playerSearch;
        boolean focused = browse ? skinSearchFocused : playerSearchFocused;
        int inputX = content.x() + 16;
        int inputY = content.y() + 42;
        int inputW = Math.min(content.width() - 126, 170);
        drawInput(graphics, inputX, inputY, inputW, value, focused, browse ? ClientTranslations.get("hub.skins.search") : ClientTranslations.get("hub.skins.player_name"), theme);
        if (!browse) {
            drawSmallButton(graphics, inputX + inputW + 8, inputY, 72, ClientTranslations.get("hub.skins.load"), false, mouseX, mouseY, theme);
        }

        if (browse) {
            if (!skinSearchStatus.isBlank()) {
                drawText(graphics, skinSearchStatus, content.x() + 16, content.y() + 66, 0xFF9AA8C7);
            }
            SkinCardLayout layout = skinCardLayout(content, 78, true, true);
            drawBrowseCarousel(graphics, skinResults, layout, mouseX, mouseY, theme);
            return;
        }

        if (!playerSearchStatus.isBlank()) {
            drawText(graphics, playerSearchStatus, content.x() + 16, content.y() + 70, 0xFF9AA8C7);
        }
        if (playerResult != null) {
            Identifier texture = RemoteImageTextureCache.texture(playerResult.skinUrl());
            if (texture == null) {
                playerSearchStatus = ClientTranslations.get("hub.skins.preparing_preview");
            } else if (ClientTranslations.get("hub.skins.preparing_preview").equals(playerSearchStatus)
                || ClientTranslations.get("hub.skins.downloading").equals(playerSearchStatus)) {
                playerSearchStatus = "";
            }
            drawPlayerSkinPreview(graphics, playerResult, texture, content, mouseX, mouseY, theme);
        }
    }

    private void drawBrowseCarousel(GuiGraphicsExtractor graphics, List<SkinBrowseService.SkinResult> skins, SkinCardLayout layout, int mouseX, int mouseY, MenuTheme theme) {
        int x = layout.areaX();
        int y = layout.areaY();
        int width = layout.areaW();
        int height = layout.areaH();
        graphics.fill(x, y, x + width, y + height, 0x66070A12);
        graphics.outline(x, y, width, height, 0x664B5875);
        if (skins.isEmpty()) {
            drawCenteredText(graphics, skinSearchFuture == null ? ClientTranslations.get("hub.skins.no_results") : ClientTranslations.get("hub.skins.loading"), x + width / 2, y + height / 2 - 4, 0xFF9AA8C7);
            return;
        }
        skinBrowseIndex = wrapIndex(skinBrowseIndex, skins.size());
        drawCarouselArrow(graphics, layout.leftArrowX(), layout.arrowY(), "<", skins.size() > 1, mouseX, mouseY, theme);
        drawCarouselArrow(graphics, layout.rightArrowX(), layout.arrowY(), ">", skins.size() > 1, mouseX, mouseY, theme);
        drawOnlineSkinCard(graphics, skins.get(skinBrowseIndex), layout.cardX(), layout.cardY(), layout.cardW(), layout.cardH(), mouseX, mouseY, theme);
        drawCenteredText(graphics, (skinBrowseIndex + 1) + " / " + skins.size(), x + width / 2, layout.counterY(), 0xFF9AA8C7);
        if (skinSearchFuture != null) {
            drawCenteredText(graphics, ClientTranslations.get("hub.skins.loading"), x + width / 2, layout.counterY() + 13, 0xFF9AA8C7);
        }
    }

    private void drawOnlineSkinCard(GuiGraphicsExtractor graphics, SkinBrowseService.SkinResult skin, int x, int y, int w, int h, int mouseX, int mouseY, MenuTheme theme) {
        Identifier preview = RemoteImageTextureCache.texture(skin.skinUrl());
        // Requests the skin download so the preview texture can appear later
        RemoteImageTextureCache.bytes(skin.skinUrl());
        TreeSkinCardRenderer.render(graphics, new TreeSkinCardRenderer.SkinCard(skin.uuid(), skin.name(), preview,
            "SLIM".equalsIgnoreCase(skin.model()), false, TreeSkinOverrideService.isActiveRemote(skin.uuid())),
            x, y, w, h, 24, mouseX, mouseY, theme);
        String applyState = skinApplyStates.getOrDefault(skin.uuid(), TreeSkinOverrideService.isActiveRemote(skin.uuid())
            ? ClientTranslations.get("hub.skins.active") : ClientTranslations.get("hub.skins.use"));
        String saveState = skinSaveStates.getOrDefault(skin.uuid(), ClientTranslations.get("hub.skins.save"));
        int buttonW = Math.max(64, (w - 22) / 2);
        int buttonY = y + h - 52;
        drawSmallButton(graphics, x + 8, buttonY, buttonW, applyState, applyingSkins.contains(skin.uuid()), mouseX, mouseY, theme);
        drawSmallButton(graphics, x + w - 8 - buttonW, buttonY, buttonW, saveState, savingSkins.contains(skin.uuid()), mouseX, mouseY, theme);
    }

    private void drawPlayerSkinPreview(GuiGraphicsExtractor graphics, SkinBrowseService.SkinResult skin, Identifier texture, Content content, int mouseX, int mouseY, MenuTheme theme) {
        SkinCardLayout layout = skinCardLayout(content, 74, false, false);
        int x = layout.cardX();
        int y = layout.cardY();
        int w = layout.cardW();
        int h = layout.cardH();
        TreeSkinCardRenderer.render(graphics, new TreeSkinCardRenderer.SkinCard(skin.uuid(), skin.name(), texture,
            "SLIM".equalsIgnoreCase(skin.model()), false, TreeSkinOverrideService.isActiveRemote(skin.uuid())),
            x, y, w, h, 24, mouseX, mouseY, theme);
        String applyState = skinApplyStates.getOrDefault(skin.uuid(), TreeSkinOverrideService.isActiveRemote(skin.uuid())
            ? ClientTranslations.get("hub.skins.active") : ClientTranslations.get("hub.skins.use"));
        String saveState = skinSaveStates.getOrDefault(skin.uuid(), ClientTranslations.get("hub.skins.save"));
        int buttonW = Math.max(64, (w - 22) / 2);
        int buttonY = y + h - 52;
        drawSmallButton(graphics, x + 8, buttonY, buttonW, applyState, applyingSkins.contains(skin.uuid()), mouseX, mouseY, theme);
        drawSmallButton(graphics, x + w - 8 - buttonW, buttonY, buttonW, saveState, savingSkins.contains(skin.uuid()), mouseX, mouseY, theme);
    }

    private void drawInput(GuiGraphicsExtractor graphics, int x, int y, int width, String value, boolean focused, String placeholder, MenuTheme theme) {
        graphics.fill(x, y, x + width, y + 18, 0xCC070B14);
        graphics.outline(x, y, width, 18, focused ? theme.warmAccent() : theme.accent());
        String text = value == null || value.isBlank() ? placeholder : value;
        drawText(graphics, trim(text, width - 10), x + 6, y + 5, value == null || value.isBlank() ? 0xFF66708D : 0xFFFFFFFF);
    }

    private void drawLocalSkinCarousel(GuiGraphicsExtractor graphics, Content content, List<TreeSkinLibrary.TreeSkin> skins, int mouseX, int mouseY, MenuTheme theme) {
        SkinCardLayout layout = skinCardLayout(content, 42, true, true);
        int index = currentLocalCarouselIndex(skins.size());
        TreeSkinLibrary.TreeSkin skin = skins.get(index);
        selectedLocalSkin = skin.file();
        drawCarouselArrow(graphics, layout.leftArrowX(), layout.arrowY(), "<", skins.size() > 1, mouseX, mouseY, theme);
        drawCarouselArrow(graphics, layout.rightArrowX(), layout.arrowY(), ">", skins.size() > 1, mouseX, mouseY, theme);
        Identifier preview = LocalSkinTextureCache.texture(skin.file());
        TreeSkinCardRenderer.render(graphics, new TreeSkinCardRenderer.SkinCard(skin.file().toString(), skin.displayName(), preview,
            skin.slim(), skin.favorite(), TreeSkinOverrideService.isActive(skin)),
            layout.cardX(), layout.cardY(), layout.cardW(), layout.cardH(), mouseX, mouseY, theme);
        drawLocalSkinActions(graphics, layout.cardX() + 6, layout.actionY(), layout.cardW() - 12, skin, mouseX, mouseY, theme);
        drawCenteredText(graphics, (index + 1) + " / " + skins.size(), layout.areaX() + layout.areaW() / 2, layout.counterY(), 0xFF9AA8C7);
    }

    private void drawCarouselArrow(GuiGraphicsExtractor graphics, int x, int y, String label, boolean enabled, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, 18, 18);
        graphics.fill(x, y, x + 18, y + 18, enabled ? (hovered ? 0xEE2B6BFF : 0xCC171C29) : 0x66171C29);
        graphics.outline(x, y, 18, 18, enabled ? theme.accent() : 0x554B5875);
        drawCenteredText(graphics, label, x + 9, y + 5, enabled ? 0xFFFFFFFF : 0xFF5C667A);
    }

    private void drawLocalSkinActions(GuiGraphicsExtractor graphics, int x, int y, int width, TreeSkinLibrary.TreeSkin skin, int mouseX, int mouseY, MenuTheme theme) {
        int buttonW = Math.max(40, (width - 9) / 4);
        drawSmallButton(graphics, x, y, buttonW, ClientTranslations.get("hub.skins.use"), false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x + buttonW + 3, y, buttonW, ClientTranslations.get("hub.skins.rename"), false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x + (buttonW + 3) * 2, y, buttonW, skin.favorite() ? "*" : "+", skin.favorite(), mouseX, mouseY, theme);
        drawSmallButton(graphics, x + (buttonW + 3) * 3, y, buttonW, ClientTranslations.get("hub.skins.delete_short"), false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x, y + 22, width, ClientTranslations.get("hub.skins.default_skin"), false, mouseX, mouseY, theme);
    }

    private void drawGalleryPage(GuiGraphicsExtractor graphics, Content content, int mouseX, int mouseY, MenuTheme theme) {
        drawText(graphics, ClientTranslations.get("hub.gallery.screenshots"), content.x() + 14, content.y() + 10, theme.warmAccent());
        List<java.nio.file.Path> screenshots = screenshotFiles();
        if (screenshots.isEmpty()) {
            drawCenteredText(graphics, ClientTranslations.get("hub.gallery.empty_screenshots"), content.x() + content.width() / 2, content.y() + content.height() / 2 - 4, 0xFF9AA8C7);
            drawSmallButton(graphics, content.x() + content.width() / 2 - 45, content.y() + content.height() / 2 + 14, 90, ClientTranslations.get("hub.open_folder"), false, mouseX, mouseY, theme);
            return;
        }

        int columns = content.width() >= 330 ? 3 : 2;
        int gap = 8;
        int cardW = Math.max(82, (content.width() - 28 - gap * (columns - 1)) / columns);
        int previewH = Math.max(44, Math.round(cardW * 0.56f));
        int cardH = previewH + 32;
        int startX = content.x() + 14;
        int startY = content.y() + 30;
        int availableRows = Math.max(1, (content.height() - 42) / (cardH + gap));
        int maxCards = Math.min(screenshots.size(), availableRows * columns);
        for (int i = 0; i < maxCards; i++) {
            int x = startX + (i % columns) * (cardW + gap);
            int y = startY + (i / columns) * (cardH + gap);
            drawScreenshotCard(graphics, screenshots.get(i), x, y, cardW, previewH, i, mouseX, mouseY, theme);
        }
    }

    private void drawScreenshotCard(GuiGraphicsExtractor graphics, java.nio.file.Path screenshot, int x, int y, int w, int previewH, int index, int mouseX, int mouseY, MenuTheme theme) {
        int cardH = previewH + 32;
        boolean hovered = inside(mouseX, mouseY, x, y, w, cardH);
        graphics.fill(x + 2, y + 3, x + w + 2, y + cardH + 3, 0x66000000);
        graphics.fill(x, y, x + w, y + cardH, hovered ? 0xEE263246 : 0xCC121A2A);
        graphics.outline(x, y, w, cardH, hovered ? theme.text() : 0x884B5875);

        Identifier preview = ScreenshotThumbnailCache.texture(screenshot, w - 8, previewH - 6);
        if (preview == null) {
            graphics.fill(x + 4, y + 4, x + w - 4, y + previewH - 2, 0xFF101827);
            drawCenteredText(graphics, "!", x + w / 2, y + previewH / 2 - 4, 0xFFFF6B6B);
        } else {
            graphics.blit(RenderPipelines.GUI_TEXTURED, preview, x + 4, y + 4, 0.0F, 0.0F, w - 8, previewH - 6, w - 8, previewH - 6);
        }
        drawText(graphics, trim(fileName(screenshot), w - 10), x + 5, y + previewH + 2, 0xFFFFFFFF);
        drawText(graphics, trim(screenshotDate(screenshot), w - 10), x + 5, y + previewH + 15, 0xFF9AA8C7);
    }

    private void drawCrosshairPage(GuiGraphicsExtractor graphics, Content content, int mouseX, int mouseY, MenuTheme theme) {
        drawCenteredText(graphics, ClientTranslations.get("hub.crosshair"), content.x() + content.width() / 2, content.y() + 14, theme.warmAccent());
        int previewW = Math.min(content.width() - 42, 210);
        int previewH = Math.min(content.height() - 88, 110);
        int previewX = content.x() + (content.width() - previewW) / 2;
        int previewY = content.y() + 34;
        graphics.fill(previewX, previewY, previewX + previewW, previewY + previewH, 0xAA0A0D14);
        graphics.outline(previewX, previewY, previewW, previewH, theme.accent());
        TreeCrosshairRenderer.renderPreview(graphics, previewX + previewW / 2, previewY + previewH / 2, 4);

        int buttonW = Math.min(136, content.width() - 70);
        int buttonX = content.x() + (content.width() - buttonW) / 2;
        int buttonY = previewY + previewH + 14;
        drawSmallButton(graphics, buttonX, buttonY, buttonW, ClientTranslations.get("hub.crosshair.draw"), false, mouseX, mouseY, theme);
        drawSmallButton(graphics, buttonX, buttonY + 24, buttonW, ClientTranslations.get("hub.crosshair.settings"), false, mouseX, mouseY, theme);
    }

    private boolean handleSkinsClick(double mouseX, double mouseY, Content content) {
        int tabW = Math.max(54, (content.width() - 20) / SkinTab.values().length);
        for (int i = 0; i < SkinTab.values().length; i++) {
            if (inside(mouseX, mouseY, content.x() + 8 + i * tabW, content.y() + 8, tabW - 4, 18)) {
                skinTab = SkinTab.values()[i];
                skinSearchFocused = false;
                playerSearchFocused = false;
                return true;
            }
        }

        if (skinTab == SkinTab.BROWSE || skinTab == SkinTab.PLAYER) {
            boolean browse = skinTab == SkinTab.BROWSE;
            int inputX = content.x() + 16;
            int inputY = content.y() + 42;
            int inputW = Math.min(content.width() - 126, 170);
            if (inside(mouseX, mouseY, inputX, inputY, inputW, 18)) {
                skinSearchFocused = browse;
                playerSearchFocused = !browse;
                return true;
            }
            if (!browse && inside(mouseX, mouseY, inputX + inputW + 8, inputY, 72, 18)) {
                startPlayerLookup();
                return true;
            }
            if (browse && clickBrowseCarousel(mouseX, mouseY, skinResults, skinCardLayout(content, 78, true, true))) {
                return true;
            }
            if (!browse && playerResult != null && clickPlayerSkin(mouseX, mouseY, playerResult, content)) {
                return true;
            }
            skinSearchFocused = false;
            playerSearchFocused = false;
        }
        if (skinTab == SkinTab.IMPORT && inside(mouseX, mouseY, content.x() + 16, content.y() + 70, 96, 18)) {
            Util.getPlatform().openPath(TreeUserStorage.skins("library"));
            return true;
        }
        if ((skinTab == SkinTab.MY_SKINS || skinTab == SkinTab.FAVORITES) && clickLocalSkinCarousel(mouseX, mouseY, content)) {
            return true;
        }
        if (listFiles(TreeUserStorage.skins("library"), ".png").isEmpty() && inside(mouseX, mouseY, content.x() + content.width() / 2 - 48, content.y() + content.height() / 2 + 14, 96, 18)) {
            Util.getPlatform().openPath(TreeUserStorage.skins("library"));
            return true;
        }
        return false;
    }

    private boolean clickLocalSkinCarousel(double mouseX, double mouseY, Content content) {
        List<TreeSkinLibrary.TreeSkin> skins = TreeSkinLibrary.list(TreeUserStorage.skins("library"), skinTab == SkinTab.FAVORITES);
        if (skins.isEmpty()) {
            return false;
        }
        SkinCardLayout layout = skinCardLayout(content, 42, true, true);
        int index = currentLocalCarouselIndex(skins.size());
        if (skins.size() > 1 && inside(mouseX, mouseY, layout.leftArrowX(), layout.arrowY(), 18, 18)) {
            setLocalCarouselIndex(index - 1, skins.size());
            return true;
        }
        if (skins.size() > 1 && inside(mouseX, mouseY, layout.rightArrowX(), layout.arrowY(), 18, 18)) {
            setLocalCarouselIndex(index + 1, skins.size());
            return true;
        }
        TreeSkinLibrary.TreeSkin skin = skins.get(currentLocalCarouselIndex(skins.size()));
        if (inside(mouseX, mouseY, layout.cardX() + 6, layout.actionY(), layout.cardW() - 12, 40)) {
            return clickLocalSkinAction(mouseX, mouseY, layout.cardX() + 6, layout.actionY(), layout.cardW() - 12, skin);
        }
        return inside(mouseX, mouseY, layout.cardX(), layout.cardY(), layout.cardW(), layout.cardH());
    }

    private boolean clickLocalSkinAction(double mouseX, double mouseY, int x, int y, int width, TreeSkinLibrary.TreeSkin skin) {
        int buttonW = Math.max(40, (width - 9) / 4);
        if (inside(mouseX, mouseY, x, y, buttonW, 18)) {
            if (!TreeSkinOverrideService.applyLocal(skin)) {
                localSkinStatus = ClientTranslations.get("hub.skins.apply_error");
                return true;
            }
            localSkinStatus = ClientTranslations.get("hub.skins.applied");
            return true;
        }
        if (inside(mouseX, mouseY, x + buttonW + 3, y, buttonW, 18)) {
            pendingRenameSkin = skin.file();
            renameSkinName = skin.displayName();
            renameSkinNameFocused = true;
            return true;
        }
        if (inside(mouseX, mouseY, x + (buttonW + 3) * 2, y, buttonW, 18)) {
            TreeSkinLibrary.toggleFavorite(skin);
            return true;
        }
        if (inside(mouseX, mouseY, x + (buttonW + 3) * 3, y, buttonW, 18)) {
            pendingSkinDelete = skin.file();
            localSkinStatus = "";
            return true;
        }
        if (inside(mouseX, mouseY, x, y + 22, width, 18)) {
            TreeSkinOverrideService.clear();
            localSkinStatus = ClientTranslations.get("hub.skins.applied");
            return true;
        }
        return true;
    }

    private void drawSkinDeleteDialog(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY, MenuTheme theme) {
        if (pendingSkinDelete == null) {
            return;
        }
        graphics.fill(0, 0, this.width, this.height, 0x99000000);
        int w = Math.min(260, layout.width() - 54);
        int h = 96;
        int x = layout.x() + (layout.width() - w) / 2;
        int y = layout.y() + (layout.height() - h) / 2;
        graphics.fill(x + 4, y + 5, x + w + 4, y + h + 5, 0x88000000);
        graphics.fill(x, y, x + w, y + h, 0xF0111A2A);
        graphics.outline(x, y, w, h, theme.accent());
        drawCenteredText(graphics, ClientTranslations.get("hub.skins.delete_title"), x + w / 2, y + 16, 0xFFFFFFFF);
        drawCenteredText(graphics, ClientTranslations.get("hub.skins.delete_message"), x + w / 2, y + 38, 0xFFB8C7E6);
        drawSmallButton(graphics, x + 24, y + h - 28, 84, ClientTranslations.get("common.cancel"), false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x + w - 108, y + h - 28, 84, ClientTranslations.get("hub.skins.delete"), false, mouseX, mouseY, theme);
    }

    private boolean handleSkinDeleteDialogClick(double mouseX, double mouseY, Layout layout) {
        int w = Math.min(260, layout.width() - 54);
        int h = 96;
        int x = layout.x() + (layout.width() - w) / 2;
        int y = layout.y() + (layout.height() - h) / 2;
        if (inside(mouseX, mouseY, x + 24, y + h - 28, 84, 18)) {
            pendingSkinDelete = null;
            localSkinStatus = "";
            return true;
        }
        if (inside(mouseX, mouseY, x + w - 108, y + h - 28, 84, 18)) {
            java.nio.file.Path deleted = pendingSkinDelete;
            SkinBrowseService.DeleteResult result = SkinBrowseService.deleteLocalSkin(deleted, TreeUserStorage.skins("library"));
            if (deleted != null) {
                LocalSkinTextureCache.invalidate(deleted);
            }
            if (deleted != null && deleted.equals(selectedLocalSkin)) {
                selectedLocalSkin = null;
            }
            pendingSkinDelete = null;
            localSkinStatus = result == SkinBrowseService.DeleteResult.DELETED
                ? ClientTranslations.get("hub.skins.deleted")
                : ClientTranslations.get("hub.skins.delete_error");
            return true;
        }
        return true;
    }

    private void drawSkinNameDialog(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY, MenuTheme theme) {
        if (pendingSaveSkin == null && pendingRenameSkin == null) {
            return;
        }
        graphics.fill(0, 0, this.width, this.height, 0x99000000);
        int w = Math.min(286, layout.width() - 42);
        int h = 112;
        int x = layout.x() + (layout.width() - w) / 2;
        int y = layout.y() + (layout.height() - h) / 2;
        boolean save = pendingSaveSkin != null;
        String value = save ? saveSkinName : renameSkinName;
        boolean focused = save ? saveSkinNameFocused : renameSkinNameFocused;
        graphics.fill(x + 4, y + 5, x + w + 4, y + h + 5, 0x88000000);
        graphics.fill(x, y, x + w, y + h, 0xF0111A2A);
        graphics.outline(x, y, w, h, theme.accent());
        drawCenteredText(graphics, ClientTranslations.get(save ? "hub.skins.save_title" : "hub.skins.rename_title"), x + w / 2, y + 14, 0xFFFFFFFF);
        drawText(graphics, ClientTranslations.get("hub.skins.name"), x + 18, y + 36, 0xFFB8C7E6);
        drawInput(graphics, x + 18, y + 50, w - 36, value, focused, ClientTranslations.get("hub.skins.name_placeholder"), theme);
        if (TreeSkinLibrary.cleanDisplayName(value).isEmpty()) {
            drawCenteredText(graphics, ClientTranslations.get("hub.skins.name_required"), x + w / 2, y + 73, 0xFFFF6673);
        }
        drawSmallButton(graphics, x + 24, y + h - 28, 84, ClientTranslations.get("common.cancel"), false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x + w - 108, y + h - 28, 84, ClientTranslations.get(save ? "hub.skins.save" : "hub.skins.rename"), false, mouseX, mouseY, theme);
    }

    private boolean handleSkinNameDialogClick(double mouseX, double mouseY, Layout layout) {
        int w = Math.min(286, layout.width() - 42);
        int h = 112;
        int x = layout.x() + (layout.width() - w) / 2;
        int y = layout.y() + (layout.height() - h) / 2;
        if (inside(mouseX, mouseY, x + 18, y + 50, w - 36, 18)) {
            saveSkinNameFocused = pendingSaveSkin != null;
            renameSkinNameFocused = pendingRenameSkin != null;
            return true;
        }
        saveSkinNameFocused = false;
        renameSkinNameFocused = false;
        if (inside(mouseX, mouseY, x + 24, y + h - 28, 84, 18)) {
            closeSkinNameDialog();
            return true;
        }
        if (inside(mouseX, mouseY, x + w - 108, y + h - 28, 84, 18)) {
            confirmSkinNameDialog();
            return true;
        }
        return true;
    }

    private void confirmSkinNameDialog() {
        if (pendingSaveSkin != null) {
            String displayName = TreeSkinLibrary.cleanDisplayName(saveSkinName);
            if (displayName.isEmpty()) {
                return;
            }
            SkinBrowseService.SkinResult skin = pendingSaveSkin;
            closeSkinNameDialog();
            saveSkinNow(skin, displayName);
            skinTab = SkinTab.MY_SKINS;
            localSkinIndex = 0;
            return;
        }
        if (pendingRenameSkin != null) {
            String displayName = TreeSkinLibrary.cleanDisplayName(renameSkinName);
            if (displayName.isEmpty()) {
                return;
            }
            for (TreeSkinLibrary.TreeSkin skin : TreeSkinLibrary.list(TreeUserStorage.skins("library"), false)) {
                if (skin.file().equals(pendingRenameSkin)) {
                    TreeSkinLibrary.rename(skin, displayName);
                    break;
                }
            }
            closeSkinNameDialog();
        }
    }

    private void closeSkinNameDialog() {
        pendingSaveSkin = null;
        saveSkinName = "";
        saveSkinNameFocused = false;
        pendingRenameSkin = null;
        renameSkinName = "";
        renameSkinNameFocused = false;
    }

    private boolean clickBrowseCarousel(double mouseX, double mouseY, List<SkinBrowseService.SkinResult> skins, SkinCardLayout layout) {
        if (skins.isEmpty()) {
            return false;
        }
        skinBrowseIndex = wrapIndex(skinBrowseIndex, skins.size());
        if (skins.size() > 1 && inside(mouseX, mouseY, layout.leftArrowX(), layout.arrowY(), 18, 18)) {
            skinBrowseIndex = wrapIndex(skinBrowseIndex - 1, skins.size());
            return true;
        }
        if (skins.size() > 1 && inside(mouseX, mouseY, layout.rightArrowX(), layout.arrowY(), 18, 18)) {
            skinBrowseIndex = wrapIndex(skinBrowseIndex + 1, skins.size());
            prefetchBrowseIfNeeded();
            return true;
        }
        SkinBrowseService.SkinResult skin = skins.get(skinBrowseIndex);
        int buttonW = Math.max(64, (layout.cardW() - 22) / 2);
        int buttonY = layout.cardY() + layout.cardH() - 52;
        if (inside(mouseX, mouseY, layout.cardX() + 8, buttonY, buttonW, 18)) {
            applyRemoteSkin(skin);
            return true;
        }
        if (inside(mouseX, mouseY, layout.cardX() + layout.cardW() - 8 - buttonW, buttonY, buttonW, 18)) {
            openSaveSkinDialog(skin);
            return true;
        }
        return inside(mouseX, mouseY, layout.cardX(), layout.cardY(), layout.cardW(), layout.cardH());
    }

    private boolean clickPlayerSkin(double mouseX, double mouseY, SkinBrowseService.SkinResult skin, Content content) {
        SkinCardLayout layout = skinCardLayout(content, 74, false, false);
        int buttonW = Math.max(64, (layout.cardW() - 22) / 2);
        int buttonY = layout.cardY() + layout.cardH() - 52;
        if (inside(mouseX, mouseY, layout.cardX() + 8, buttonY, buttonW, 18)) {
            applyRemoteSkin(skin);
            return true;
        }
        if (inside(mouseX, mouseY, layout.cardX() + layout.cardW() - 8 - buttonW, buttonY, buttonW, 18)) {
            openSaveSkinDialog(skin);
            return true;
        }
        return inside(mouseX, mouseY, layout.cardX(), layout.cardY(), layout.cardW(), layout.cardH());
    }

    private void openSaveSkinDialog(SkinBrowseService.SkinResult skin) {
        pendingSaveSkin = skin;
        saveSkinName = TreeSkinLibrary.cleanDisplayName(skin.name());
        saveSkinNameFocused = true;
        pendingRenameSkin = null;
        renameSkinNameFocused = false;
        skinSearchFocused = false;
        playerSearchFocused = false;
    }

    private void saveSkinNow(SkinBrowseService.SkinResult skin, String displayName) {
        if (skin == null || displayName == null || displayName.trim().isEmpty() || savingSkins.contains(skin.uuid())) {
            return;
        }
        savingSkins.add(skin.uuid());
        skinSaveStates.put(skin.uuid(), ClientTranslations.get("hub.skins.saving"));
        SkinBrowseService.saveSkin(skin, TreeUserStorage.skins("library"), displayName).thenAccept(result -> Minecraft.getInstance().execute(() -> {
            savingSkins.remove(skin.uuid());
            String label = switch (result) {
                case SAVED -> ClientTranslations.get("hub.skins.saved");
                case DUPLICATE -> ClientTranslations.get("hub.skins.duplicate");
                case ERROR -> ClientTranslations.get("hub.skins.error_short");
            };
            skinSaveStates.put(skin.uuid(), label);
        }));
    }

    private void applyRemoteSkin(SkinBrowseService.SkinResult skin) {
        if (skin == null || applyingSkins.contains(skin.uuid())) {
            return;
        }
        applyingSkins.add(skin.uuid());
        skinApplyStates.put(skin.uuid(), ClientTranslations.get("hub.skins.applying"));
        RemoteImageTextureCache.bytes(skin.skinUrl()).thenAccept(bytes -> Minecraft.getInstance().execute(() -> {
            Identifier texture = RemoteImageTextureCache.texture(skin.skinUrl());
            boolean applied = texture != null && TreeSkinOverrideService.applyRemote(skin.uuid(), texture,
                "SLIM".equalsIgnoreCase(skin.model()));
            applyingSkins.remove(skin.uuid());
            skinApplyStates.clear();
            skinApplyStates.put(skin.uuid(), applied ? ClientTranslations.get("hub.skins.active")
                : ClientTranslations.get("hub.skins.apply_error"));
        })).exceptionally(exception -> {
            Minecraft.getInstance().execute(() -> {
                applyingSkins.remove(skin.uuid());
                skinApplyStates.put(skin.uuid(), ClientTranslations.get("hub.skins.apply_error"));
            });
            return null;
        });
    }

    private SkinCardLayout skinCardLayout(Content content, int topOffset, boolean localActions, boolean showCounter) {
        int areaX = content.x() + 16;
        int areaY = content.y() + topOffset;
        int areaW = Math.max(120, content.width() - 32);
        int areaH = Math.max(112, content.height() - topOffset - 12);
        int bottomReserved = localActions ? 68 : (showCounter ? 24 : 4);
        int cardW = Math.max(96, Math.min(230, areaW - 72));
        int cardH = Math.max(92, Math.min(128, areaH - bottomReserved));
        int cardX = areaX + (areaW - cardW) / 2;
        int cardY = areaY + Math.max(4, (areaH - cardH - bottomReserved) / 2);
        int arrowY = cardY + Math.max(8, (cardH - 18) / 2);
        return new SkinCardLayout(areaX, areaY, areaW, areaH, cardX, cardY, cardW, cardH, arrowY, localActions);
    }

    private int currentLocalCarouselIndex(int count) {
        if (skinTab == SkinTab.FAVORITES) {
            favoriteSkinIndex = wrapIndex(favoriteSkinIndex, count);
            return favoriteSkinIndex;
        }
        localSkinIndex = wrapIndex(localSkinIndex, count);
        return localSkinIndex;
    }

    private void setLocalCarouselIndex(int index, int count) {
        if (skinTab == SkinTab.FAVORITES) {
            favoriteSkinIndex = wrapIndex(index, count);
        } else {
            localSkinIndex = wrapIndex(index, count);
        }
        localSkinStatus = "";
    }

    private int wrapIndex(int index, int count) {
        if (count <= 0) {
            return 0;
        }
        int wrapped = index % count;
        return wrapped < 0 ? wrapped + count : wrapped;
    }

    private void prefetchBrowseIfNeeded() {
        if (skinBrowseHasMore && skinBrowseIndex >= Math.max(0, skinResults.size() - 3)) {
            requestNextSkinPage();
        }
    }

    private void updateSkinSearch() {
        if (currentPage != Page.SKINS) {
            return;
        }
        if (skinTab == SkinTab.BROWSE && !skinSearch.equals(lastSkinSearch)) {
            lastSkinSearch = skinSearch;
            skinBrowseIndex = 0;
            skinBrowsePage = 0;
            skinBrowseHasMore = false;
            skinResults = List.of();
            skinSearchStatus = ClientTranslations.get("hub.skins.loading");
            skinSearchFuture = SkinBrowseService.search(skinSearch, skinBrowsePage, 12);
        }
        if (skinSearchFuture != null && skinSearchFuture.isDone()) {
            try {
                SkinBrowseService.SearchPage result = skinSearchFuture.join();
                List<SkinBrowseService.SkinResult> merged = new java.util.ArrayList<>(skinResults);
                merged.addAll(result.results());
                skinResults = merged;
                skinBrowseHasMore = result.hasMore();
                skinSearchStatus = skinResults.isEmpty() ? ClientTranslations.get("hub.skins.no_results") : "";
            } catch (Exception exception) {
                skinResults = List.of();
                skinBrowseHasMore = false;
                skinSearchStatus = ClientTranslations.get("hub.skins.error");
            }
            skinSearchFuture = null;
        }
        if (skinTab == SkinTab.BROWSE) {
            prefetchBrowseIfNeeded();
        }
        if (playerSearchFuture != null && playerSearchFuture.isDone()) {
            try {
                playerResult = playerSearchFuture.join();
                playerSearchStatus = playerResult == null ? ClientTranslations.get("hub.skins.no_results") : ClientTranslations.get("hub.skins.downloading");
            } catch (Exception exception) {
                playerResult = null;
                playerSearchStatus = ClientTranslations.get("hub.skins.error");
            }
            playerSearchFuture = null;
        }
    }

    private void startPlayerLookup() {
        if (playerSearch.isBlank()) {
            playerSearchStatus = ClientTranslations.get("hub.skins.idle");
            playerResult = null;
            return;
        }
        playerSearchStatus = ClientTranslations.get("hub.skins.resolving");
        playerResult = null;
        playerSearchFuture = SkinBrowseService.lookup(playerSearch);
    }

    private void requestNextSkinPage() {
        if (skinSearchFuture != null || !skinBrowseHasMore) {
            return;
        }
        skinBrowsePage++;
        skinSearchFuture = SkinBrowseService.search(skinSearch, skinBrowsePage, 12);
    }

    private boolean handleGalleryClick(double mouseX, double mouseY, Content content) {
        List<java.nio.file.Path> screenshots = screenshotFiles();
        if (screenshots.isEmpty()) {
            if (inside(mouseX, mouseY, content.x() + content.width() / 2 - 45, content.y() + content.height() / 2 + 14, 90, 18)) {
                Util.getPlatform().openPath(Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots"));
                return true;
            }
            return false;
        }

        int columns = content.width() >= 330 ? 3 : 2;
        int gap = 8;
        int cardW = Math.max(82, (content.width() - 28 - gap * (columns - 1)) / columns);
        int previewH = Math.max(44, Math.round(cardW * 0.56f));
        int cardH = previewH + 32;
        int startX = content.x() + 14;
        int startY = content.y() + 30;
        int availableRows = Math.max(1, (content.height() - 42) / (cardH + gap));
        int maxCards = Math.min(screenshots.size(), availableRows * columns);
        for (int i = 0; i < maxCards; i++) {
            int x = startX + (i % columns) * (cardW + gap);
            int y = startY + (i / columns) * (cardH + gap);
            if (inside(mouseX, mouseY, x, y, cardW, cardH)) {
                Minecraft.getInstance().gui.setScreen(new ScreenshotViewerScreen(this, screenshots, i));
                return true;
            }
        }
        return false;
    }

    private boolean handleCrosshairClick(double mouseX, double mouseY, Content content) {
        int previewW = Math.min(content.width() - 42, 210);
        int previewH = Math.min(content.height() - 88, 110);
        int previewY = content.y() + 34;
        int buttonW = Math.min(136, content.width() - 70);
        int buttonX = content.x() + (content.width() - buttonW) / 2;
        int buttonY = previewY + previewH + 14;

        if (inside(mouseX, mouseY, buttonX, buttonY, buttonW, 18)) {
            Minecraft.getInstance().gui.setScreen(new CrosshairDrawingScreen(this));
            return true;
        }
        if (inside(mouseX, mouseY, buttonX, buttonY + 24, buttonW, 18)) {
            Minecraft.getInstance().gui.setScreen(new CrosshairSettingsScreen(this));
            return true;
        }
        return false;
    }

    private void adjustCrosshair(int row, int direction) {
        switch (row) {
            case 0 -> EmoteSelectPreferences.adjustTreeCrosshairWidth(direction);
            case 1 -> EmoteSelectPreferences.adjustTreeCrosshairHeight(direction);
            case 2 -> EmoteSelectPreferences.adjustTreeCrosshairThickness(direction);
            case 3 -> EmoteSelectPreferences.adjustTreeCrosshairGap(direction);
            case 4 -> EmoteSelectPreferences.adjustTreeCrosshairScale(direction * 0.1f);
            default -> {
            }
        }
    }

    private void drawValueRow(GuiGraphicsExtractor graphics, int x, int y, int width, String label, int value, int mouseX, int mouseY, MenuTheme theme) {
        drawText(graphics, label + ": " + value, x, y + 5, 0xFFB8C7E6);
        drawSmallButton(graphics, x + width - 64, y, 18, "-", false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x + width - 22, y, 18, "+", false, mouseX, mouseY, theme);
    }

    private void drawFloatRow(GuiGraphicsExtractor graphics, int x, int y, int width, String label, float value, int mouseX, int mouseY, MenuTheme theme) {
        drawText(graphics, label + ": " + Math.round(value * 100.0f) + "%", x, y + 5, 0xFFB8C7E6);
        drawSmallButton(graphics, x + width - 64, y, 18, "-", false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x + width - 22, y, 18, "+", false, mouseX, mouseY, theme);
    }

    private void drawSmallButton(GuiGraphicsExtractor graphics, int x, int y, int width, String label, boolean active, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x + 1, y + 2, x + width + 1, y + 20, 0x55000000);
        graphics.fill(x, y, x + width, y + 18, active ? 0xEE2B6BFF : hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, active ? 0xFFFFFFFF : hovered ? theme.text() : theme.accent());
        drawCenteredText(graphics, trim(label, width - 8), x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private List<java.nio.file.Path> listFiles(java.nio.file.Path directory, String extension) {
        try {
            Files.createDirectories(directory);
            try (Stream<java.nio.file.Path> files = Files.list(directory)) {
                return files.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase().endsWith(extension))
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase()))
                    .toList();
            }
        } catch (IOException exception) {
            return List.of();
        }
    }

    private List<java.nio.file.Path> screenshotFiles() {
        java.nio.file.Path screenshots = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
        try {
            Files.createDirectories(screenshots);
            try (Stream<java.nio.file.Path> files = Files.list(screenshots)) {
                return files.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase().endsWith(".png"))
                    .sorted(Comparator.comparingLong(this::lastModified).reversed())
                    .toList();
            }
        } catch (IOException exception) {
            return List.of();
        }
    }

    private long lastModified(java.nio.file.Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException exception) {
            return 0L;
        }
    }

    private String screenshotDate(java.nio.file.Path path) {
        long millis = lastModified(path);
        if (millis <= 0L) {
            return "";
        }
        return SCREENSHOT_DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private String fileName(java.nio.file.Path path) {
        String name = path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    private String onOff(boolean value) {
        return ClientTranslations.get(value ? "common.on" : "common.off");
    }

    private String presetLabel(String preset) {
        return ClientTranslations.getOrDefault("hub.crosshair.preset." + preset.toLowerCase(), preset);
    }

    private void drawTopNavigation(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY, MenuTheme theme) {
        Page[] pages = Page.topPages();
        int tabWidth = layout.tabWidth();
        for (int i = 0; i < pages.length; i++) {
            Page page = pages[i];
            int x = layout.tabX(i);
            boolean active = page == currentPage;
            boolean hovered = inside(mouseX, mouseY, x, layout.tabY(), tabWidth, TAB_HEIGHT);
            int fill = active ? 0xEE263246 : hovered ? 0xCC202A3C : 0xAA111722;
            int outline = active ? theme.warmAccent() : hovered ? theme.text() : theme.accent();
            graphics.fill(x + 2, layout.tabY() + 3, x + tabWidth + 2, layout.tabY() + TAB_HEIGHT + 3, 0x55000000);
            graphics.fill(x, layout.tabY(), x + tabWidth, layout.tabY() + TAB_HEIGHT, fill);
            graphics.outline(x, layout.tabY(), tabWidth, TAB_HEIGHT, outline);
            if (active) {
                graphics.fill(x + 8, layout.tabY() + TAB_HEIGHT - 3, x + tabWidth - 8, layout.tabY() + TAB_HEIGHT - 1, theme.warmAccent());
            }
            drawCenteredText(graphics, trim(page.label(), tabWidth - 12), x + tabWidth / 2, layout.tabY() + 8, active ? 0xFFFFFFFF : theme.text());
        }
    }

    private void drawSidebarButton(GuiGraphicsExtractor graphics, int x, int y, int width, String label, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, SIDEBAR_BUTTON_HEIGHT);
        graphics.fill(x + 2, y + 3, x + width + 2, y + SIDEBAR_BUTTON_HEIGHT + 3, 0x66000000);
        graphics.fill(x, y, x + width, y + SIDEBAR_BUTTON_HEIGHT, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, SIDEBAR_BUTTON_HEIGHT, hovered ? theme.text() : 0x884B5875);
        drawCenteredText(graphics, trim(label, width - 14), x + width / 2, y + 8, hovered ? 0xFFFFFFFF : theme.text());
    }

    private void drawText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        switch (EmoteSelectPreferences.menuFont()) {
            case SHADOW -> graphics.text(this.font, text, x, y, color, true);
            case BOLD -> {
                graphics.text(this.font, text, x, y, color);
                graphics.text(this.font, text, x + 1, y, color);
            }
            default -> graphics.text(this.font, text, x, y, color);
        }
    }

    private void drawCenteredText(GuiGraphicsExtractor graphics, String text, int centerX, int y, int color) {
        drawText(graphics, text, centerX - this.font.width(text) / 2, y, color);
    }

    private String trim(String value, int maxWidth) {
        if (this.font.width(value) <= maxWidth) {
            return value;
        }
        return this.font.plainSubstrByWidth(value, maxWidth - this.font.width("...")) + "...";
    }

    private Layout layout() {
        int panelWidth = Math.min(Math.max(MIN_WIDTH, this.width - 34), 520);
        int panelHeight = Math.min(Math.max(MIN_HEIGHT, this.height - 28), 302);
        int x = (this.width - panelWidth) / 2;
        int y = Math.max(8, (this.height - panelHeight) / 2);
        return new Layout(x, y, panelWidth, panelHeight);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    private enum Page {
        COSMETICS("hub.cosmetics", ""),
        FRIENDS("hub.friends", ""),
        MODS("hub.mods", ""),
        VISUAL("hub.visual_graphics", ""),
        WAYPOINTS("hub.waypoints", ""),
        DISCORD("hub.tree_discord", ""),
        SKINS("hub.skins", "hub.skins.placeholder"),
        CROSSHAIR("hub.crosshair", "hub.crosshair.placeholder"),
        GALLERY("hub.gallery", "hub.gallery.placeholder");

        private final String labelKey;
        private final String placeholderKey;

        Page(String labelKey, String placeholderKey) {
            this.labelKey = labelKey;
            this.placeholderKey = placeholderKey;
        }

        String label() {
            return ClientTranslations.get(labelKey);
        }

        String placeholder() {
            return placeholderKey.isEmpty() ? "" : ClientTranslations.get(placeholderKey);
        }

        static Page[] sidebarPages() {
            return new Page[] { COSMETICS, FRIENDS, MODS, VISUAL, WAYPOINTS, DISCORD };
        }

        static Page[] topPages() {
            return new Page[] { SKINS, CROSSHAIR, GALLERY };
        }
    }

    private enum SkinTab {
        MY_SKINS("hub.skins.my_skins"),
        BROWSE("hub.skins.browse"),
        PLAYER("hub.skins.player"),
        IMPORT("hub.skins.import"),
        FAVORITES("hub.skins.favorites");

        private final String labelKey;

        SkinTab(String labelKey) {
            this.labelKey = labelKey;
        }

        String label() {
            return ClientTranslations.get(labelKey);
        }
    }

    private record Layout(int x, int y, int width, int height) {
        int mainX() {
            return x + SIDEBAR_WIDTH + 2;
        }

        int sidebarButtonX() {
            return x + 10;
        }

        int sidebarButtonY(int index) {
            return y + 50 + index * (SIDEBAR_BUTTON_HEIGHT + 6);
        }

        int sidebarButtonWidth() {
            return SIDEBAR_WIDTH - 20;
        }

        int tabY() {
            return y + 12;
        }

        int tabWidth() {
            return Math.max(76, (width - SIDEBAR_WIDTH - 38) / 3);
        }

        int tabX(int index) {
            return mainX() + 12 + index * (tabWidth() + 6);
        }

        Content content() {
            int contentX = mainX() + 14;
            int contentY = y + 60;
            return new Content(contentX, contentY, x + width - contentX - 14, y + height - contentY - 14);
        }
    }

    private record Content(int x, int y, int width, int height) {
    }

    private record SkinCardLayout(int areaX, int areaY, int areaW, int areaH, int cardX, int cardY, int cardW, int cardH,
                                  int arrowY, boolean localMode) {
        int leftArrowX() {
            return areaX + 12;
        }

        int rightArrowX() {
            return areaX + areaW - 30;
        }

        int actionY() {
            return cardY + cardH + 6;
        }

        int counterY() {
            return localMode ? actionY() + 47 : cardY + cardH + 8;
        }
    }

}
