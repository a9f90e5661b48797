/*
 * Draws a Minecraft client screen that combines a friend list, a profile card for the selected
 * friend and a one-to-one chat view inside one panel, with side tabs leading to other screens.
 * Each frame rebuilds the layout from the screen size and `chatOnlyMode`, draws the list, then
 * picks the empty placeholder, the profile or the conversation from `targetName` and
 * `chatOnlyMode`. Mouse, key, character and scroll handlers change the shared state: three focus
 * flags, three text buffers and two scroll offsets. Click hit tests repeat the rectangles used for
 * drawing, so the two must be changed together. Friend rows merge stored friends, chat partners
 * and players in the current level, and a nested screen confirms removal before returning to this
 * same instance.
 */
package com.example.emoteselect.client;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Stays open while the game runs, because `isPauseScreen` returns false. The click, key, character
 * and scroll handlers all read the layout and state that the render pass uses.
 */
public class FriendChatScreen extends Screen {
    /**
     * Upper bound only; `layout()` narrows the panel down to 320 on small screens.
     */
    private static final int PANEL_WIDTH = 430;
    private static final int PANEL_HEIGHT = 236;
    /**
     * Tab size is shared by `drawTab` and the tab hit tests in `mouseClicked`.
     */
    private static final int TAB_WIDTH = 78;
    private static final int TAB_HEIGHT = 24;
    /**
     * 24-hour hours:minutes; `messageViews` applies it in the system time zone.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * An empty string means no friend is selected, which shows the placeholder instead of the
     * profile or chat and disables the profile/chat clicks.
     */
    private String targetName = "";
    /**
     * Key used to load messages from `ChatStorage`; set by `chatKey` on selection and cleared by
     * the remove-confirm screen.
     */
    private String targetUuid = "";
    /**
     * Filter text for the friend list and also the name sent by the add button; capped at 32
     * characters in `charTyped`.
     */
    private String search = "";
    /**
     * Message draft, capped at 360 characters; cleared on every `select` and `send`.
     */
    private String input = "";
    /**
     * Nickname being edited, capped at 24 characters; loaded on `select` and saved to preferences
     * only by Enter or the Done button.
     */
    private String nicknameDraft = "";
    /**
     * Starts true so typing goes straight into the search box when the screen opens.
     */
    private boolean searchFocused = true;
    private boolean inputFocused;
    private boolean nicknameFocused;
    /**
     * Switches the right column between the profile and the conversation, and also moves `chatY`
     * in `layout()`.
     */
    private boolean chatOnlyMode;
    /**
     * Index of the first visible friend row; clamped each frame in `drawFriendList` to the range 0
     * to rows minus 5.
     */
    private int friendScrollOffset;
    /**
     * Counts messages scrolled back from the newest; 0 shows the latest messages and larger values
     * show older ones.
     */
    private int messageScrollOffset;

    public FriendChatScreen() {
        super(Component.literal(ClientTranslations.get("chat.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        this.extractTransparentBackground(g);
        Layout layout = layout();
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        // Drop shadow offset 5 right and 6 down from the panel.
        g.fill(layout.panelX() + 5, layout.panelY() + 6, layout.panelX() + layout.panelWidth() + 5,
                layout.panelY() + PANEL_HEIGHT + 6, 0x99000000);
        g.fillGradient(layout.panelX(), layout.panelY(), layout.panelX() + layout.panelWidth(),
                layout.panelY() + PANEL_HEIGHT, theme.panelTop(), theme.panelBottom());
        g.outline(layout.panelX(), layout.panelY(), layout.panelWidth(), PANEL_HEIGHT, theme.accent());
        // Header band is 44 pixels tall; the next fill paints its last 2 pixels with the theme
        // accent as a divider.
        g.fill(layout.panelX(), layout.panelY(), layout.panelX() + layout.panelWidth(), layout.panelY() + 44, 0xEE1A2438);
        g.fill(layout.panelX(), layout.panelY() + 42, layout.panelX() + layout.panelWidth(), layout.panelY() + 44, theme.accent());
        drawText(g, ClientTranslations.get("friends.social_title"), layout.panelX() + 18, layout.panelY() + 10, 0xFFFFFFFF);
        drawText(g, ClientTranslations.get("friends.status", presenceLabel(EmoteSelectPreferences.friendPresence())),
                layout.panelX() + 18, layout.panelY() + 27, presenceColor(EmoteSelectPreferences.friendPresence()));
        // The rectangle must stay in step with the presence hit test in `mouseClicked` (98 wide,
        // 18 tall from `drawSmallButton`).
        drawSmallButton(g, layout.panelX() + layout.panelWidth() - 114, layout.panelY() + 12, 98,
                ClientTranslations.get("friends.status_change"), mouseX, mouseY, 0xFFFFD166);
        drawTab(g, layout.tabX(), layout.tabY(), ClientTranslations.get("hub.friends"), false, mouseX, mouseY);
        // The chat tab sits at tabY + 30 and is drawn active; it has no click handler because it
        // stands for this screen.
        drawTab(g, layout.tabX(), layout.tabY() + TAB_HEIGHT + 6, ClientTranslations.get("chat.title"), true, mouseX, mouseY);
        drawTab(g, layout.tabX(), layout.tabY() + 60, ClientTranslations.get("games.title"), false, mouseX, mouseY);

        drawFriendList(g, layout, mouseX, mouseY);
        // An empty `targetName` wins over `chatOnlyMode`, so a cleared selection always shows the
        // placeholder.
        if (targetName.isEmpty()) {
            drawEmptyProfile(g, layout);
        } else if (chatOnlyMode) {
            drawConversation(g, layout, mouseX, mouseY);
        } else {
            drawProfile(g, layout, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here; other buttons go to the base screen.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        Layout layout = layout();
        double mouseX = event.x();
        double mouseY = event.y();
        // The friends tab opens the emote screen on its FRIENDS category; the games tab is checked
        // next at tabY + 60.
        if (inside(mouseX, mouseY, layout.tabX(), layout.tabY(), TAB_WIDTH, TAB_HEIGHT)) {
            Minecraft.getInstance().gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.FRIENDS));
            return true;
        }
        if (inside(mouseX, mouseY, layout.tabX(), layout.tabY() + 60, TAB_WIDTH, TAB_HEIGHT)) {
            Minecraft.getInstance().gui.setScreen(new GameSelectScreen());
            return true;
        }
        if (inside(mouseX, mouseY, layout.panelX() + layout.panelWidth() - 114, layout.panelY() + 12, 98, 18)) {
            EmoteSelectPreferences.cycleFriendPresence();
            return true;
        }

        // Focus is recomputed on every left click, so a click outside all three fields clears
        // focus. The message field only counts in chat mode and the nickname field only in profile
        // mode, both needing a selected friend.
        searchFocused = inside(mouseX, mouseY, layout.listX(), layout.panelY() + 56, layout.listWidth() - 50, 18);
        inputFocused = !targetName.isEmpty() && chatOnlyMode
                && inside(mouseX, mouseY, layout.chatX(), layout.inputY(), layout.chatWidth() - 76, 18);
        nicknameFocused = !targetName.isEmpty() && !chatOnlyMode
                && inside(mouseX, mouseY, layout.profileX() + 8, layout.panelY() + 101, layout.profileWidth() - 72, 18);
        // A click on a field stops here so it cannot also trigger a button underneath.
        if (searchFocused || inputFocused || nicknameFocused) return true;

        if (inside(mouseX, mouseY, layout.listX() + layout.listWidth() - 44, layout.panelY() + 56, 44, 18)) {
            addFriendFromSearch();
            return true;
        }
        List<FriendRow> rows = friendRows();
        // Rows start at panelY + 84 and are 25 pixels apart with 22-pixel hit boxes, so the third
        // visible row (i = 2) spans panelY + 134 to + 156.
        int visibleRows = Math.min(5, rows.size() - friendScrollOffset);
        for (int i = 0; i < visibleRows; i++) {
            int y = layout.panelY() + 84 + i * 25;
            if (inside(mouseX, mouseY, layout.listX(), y, layout.listWidth(), 22)) {
                select(rows.get(friendScrollOffset + i).name());
                return true;
            }
        }
        // Up arrow; the down arrow below caps the offset at rows minus 5, e.g. 8 rows allow
        // offsets 0 to 3.
        if (inside(mouseX, mouseY, layout.listX() + layout.listWidth() - 18, layout.panelY() + 194, 18, 18)) {
            friendScrollOffset = Math.max(0, friendScrollOffset - 1);
            return true;
        }
        if (inside(mouseX, mouseY, layout.listX() + layout.listWidth() - 18, layout.panelY() + 216, 18, 18)) {
            friendScrollOffset = Math.min(Math.max(0, rows.size() - 5), friendScrollOffset + 1);
            return true;
        }
        // Every remaining left click is consumed, whether or not it hit anything.
        if (!targetName.isEmpty()) return clickProfileAndChat(layout, mouseX, mouseY);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The first Escape only clears field focus; Escape with nothing focused goes to the base
        // screen.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            if (inputFocused || searchFocused || nicknameFocused) {
                inputFocused = false;
                searchFocused = false;
                nicknameFocused = false;
                return true;
            }
            return super.keyPressed(event);
        }
        // While a field is focused only Backspace and Enter are handled here; other keys fall
        // through to the base screen.
        if (searchFocused || inputFocused || nicknameFocused) {
            if (event.key() == GLFW.GLFW_KEY_BACKSPACE) {
                backspaceFocused();
                return true;
            }
            if (event.key() == GLFW.GLFW_KEY_ENTER) {
                // Enter acts on the focused field in order: send the message, add the searched
                // name, or save the nickname.
                if (inputFocused) send(false);
                else if (searchFocused) addFriendFromSearch();
                else {
                    EmoteSelectPreferences.setFriendNickname(targetName, nicknameDraft);
                    nicknameFocused = false;
                }
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // At a field's length cap the character is dropped but still reported as handled.
        if ((searchFocused || inputFocused || nicknameFocused) && isAllowedInput(event)) {
            String typed = event.codepointAsString();
            if (searchFocused && search.length() < 32) {
                search += typed;
                // The filtered list changes with each keystroke, so scrolling restarts at the top.
                friendScrollOffset = 0;
            } else if (inputFocused && input.length() < 360) {
                input += typed;
            } else if (nicknameFocused && nicknameDraft.length() < 24) {
                nicknameDraft += typed;
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        Layout layout = layout();
        // The scroll area runs from panelY + 56 down to the input row (154 pixels tall). Scrolling
        // there with a friend selected enters chat mode even from the profile view.
        if (!targetName.isEmpty() && inside(mouseX, mouseY, layout.profileX(), layout.panelY() + 56,
                layout.profileWidth(), layout.inputY() - layout.panelY() - 56)) {
            chatOnlyMode = true;
            // Layout is recomputed because `chatY` depends on `chatOnlyMode`, which was just set.
            layout = layout();
            int max = maxMessageOffset(layout);
            // Wheel up (positive) raises the offset to show older messages, capped by
            // `maxMessageOffset`.
            messageScrollOffset = scrollY > 0
                    ? Math.min(max, messageScrollOffset + 1)
                    : Math.max(0, messageScrollOffset - 1);
            return true;
        }
        List<FriendRow> rows = friendRows();
        // Anywhere else the wheel scrolls the friend list: wheel down moves one row toward the
        // end, capped at rows minus 5.
        friendScrollOffset = scrollY < 0
                ? Math.min(Math.max(0, rows.size() - 5), friendScrollOffset + 1)
                : Math.max(0, friendScrollOffset - 1);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Handles clicks in the right column once a friend is selected and always reports them as
     * handled. In chat mode only the two arrows and the two send buttons respond; in profile mode
     * the rectangles match those drawn by `drawProfile`.
     */
    private boolean clickProfileAndChat(Layout layout, double mouseX, double mouseY) {
        if (chatOnlyMode) {
            // The "^" arrow raises the offset (older messages) and "v" lowers it, the reverse of
            // the friend list arrows.
            if (inside(mouseX, mouseY, layout.chatX() + layout.chatWidth() - 18, layout.chatY() + 2, 18, 18)) {
                messageScrollOffset = Math.min(maxMessageOffset(layout), messageScrollOffset + 1);
                return true;
            }
            if (inside(mouseX, mouseY, layout.chatX() + layout.chatWidth() - 18, layout.chatY() + 24, 18, 18)) {
                messageScrollOffset = Math.max(0, messageScrollOffset - 1);
                return true;
            }
            // Send sits from chatWidth - 72 to - 38 and the screenshot button from - 34 to - 4, so
            // the two do not overlap.
            if (inside(mouseX, mouseY, layout.chatX() + layout.chatWidth() - 72, layout.inputY(), 34, 18)) {
                send(false);
                return true;
            }
            if (inside(mouseX, mouseY, layout.chatX() + layout.chatWidth() - 34, layout.inputY(), 30, 18)) {
                send(true);
                return true;
            }
            return true;
        }

        if (inside(mouseX, mouseY, layout.profileX() + 8, layout.panelY() + 124, 68, 18)) {
            EmoteSelectPreferences.toggleFavoriteFriend(targetName);
            return true;
        }
        if (inside(mouseX, mouseY, layout.profileX() + 82, layout.panelY() + 124, 64, 18)) {
            EmoteSelectClient.requestLocation(targetName);
            return true;
        }
        if (inside(mouseX, mouseY, layout.profileX() + 8, layout.panelY() + 147, 68, 18)) {
            Minecraft.getInstance().gui.setScreen(new FriendActionScreen(targetName));
            return true;
        }
        if (inside(mouseX, mouseY, layout.profileX() + 82, layout.panelY() + 147, 64, 18)) {
            // Passes this instance so the confirm screen can return to it with its state intact.
            Minecraft.getInstance().gui.setScreen(new RemoveFriendConfirmScreen(this, targetName));
            return true;
        }
        // The chat button opens the conversation at the newest message with the message field
        // focused.
        if (inside(mouseX, mouseY, layout.profileX() + 8, layout.panelY() + 176, layout.profileWidth() - 16, 18)) {
            chatOnlyMode = true;
            inputFocused = true;
            messageScrollOffset = 0;
            return true;
        }
        if (inside(mouseX, mouseY, layout.profileX() + layout.profileWidth() - 58, layout.panelY() + 101, 50, 18)) {
            EmoteSelectPreferences.setFriendNickname(targetName, nicknameDraft);
            nicknameFocused = false;
            return true;
        }
        return true;
    }

    private void drawFriendList(GuiGraphicsExtractor g, Layout layout, int mouseX, int mouseY) {
        drawInputBox(g, layout.listX(), layout.panelY() + 56, layout.listWidth() - 50, searchFocused, search,
                ClientTranslations.get("common.search"), 0xFF65C7FF);
        drawSmallButton(g, layout.listX() + layout.listWidth() - 44, layout.panelY() + 56, 44,
                ClientTranslations.get("friends.add_short"), mouseX, mouseY, 0xFF75F0A6);
        List<FriendRow> rows = friendRows();
        // Rows can shrink between frames (filter, removal, players leaving), so the offset is
        // clamped before use; e.g. 7 rows with offset 4 becomes offset 2.
        friendScrollOffset = Math.max(0, Math.min(friendScrollOffset, Math.max(0, rows.size() - 5)));
        int visibleRows = Math.min(5, rows.size() - friendScrollOffset);
        for (int i = 0; i < visibleRows; i++) {
            FriendRow row = rows.get(friendScrollOffset + i);
            int y = layout.panelY() + 84 + i * 25;
            // Selection is matched without regard to case, in line with the case-insensitive row
            // set.
            boolean selected = row.name().equalsIgnoreCase(targetName);
            boolean hovered = inside(mouseX, mouseY, layout.listX(), y, layout.listWidth(), 22);
            // The card's left strip is green for players present in the level and grey otherwise.
            drawCard(g, layout.listX(), y, layout.listWidth(), 22, selected || hovered,
                    row.online() ? 0xFF75F0A6 : 0xFF69758E);
            // Favorites get a "* " prefix; the name is trimmed to leave room for it.
            drawText(g, (row.favorite() ? "* " : "") + trimToWidth(row.display(), layout.listWidth() - 26),
                    layout.listX() + 10, y + 4, 0xFFFFFFFF);
            drawText(g, row.online() ? ClientTranslations.get("friends.online")
                            : ClientTranslations.get("friends.last_seen",
                            relativeTime(EmoteSelectPreferences.lastSeen(row.name()))),
                    layout.listX() + 10, y + 14, row.online() ? 0xFF75F0A6 : 0xFF8D9AB6);
        }
        if (rows.isEmpty()) {
            g.centeredText(font, ClientTranslations.get("friends.empty"), layout.listX() + layout.listWidth() / 2,
                    layout.panelY() + 132, 0xFF96A5C2);
        }
        // Arrow enabled states use the same bounds as the scroll clamps, so a dimmed arrow means
        // that scrolling direction is at its limit.
        drawArrow(g, layout.listX() + layout.listWidth() - 18, layout.panelY() + 194, "^",
                friendScrollOffset > 0, mouseX, mouseY);
        drawArrow(g, layout.listX() + layout.listWidth() - 18, layout.panelY() + 216, "v",
                friendScrollOffset < Math.max(0, rows.size() - 5), mouseX, mouseY);
    }

    private void drawEmptyProfile(GuiGraphicsExtractor g, Layout layout) {
        g.outline(layout.profileX(), layout.panelY() + 56, layout.profileWidth(), 156, 0x553C4761);
        g.centeredText(font, ClientTranslations.get("friends.select_friend"),
                layout.profileX() + layout.profileWidth() / 2, layout.panelY() + 126, 0xFF96A5C2);
        g.centeredText(font, ClientTranslations.get("friends.mutual_unavailable"),
                layout.profileX() + layout.profileWidth() / 2, layout.panelY() + 141, 0xFF68758D);
    }

    /**
     * Offsets here are relative to y = panelY + 56 and match the absolute ones in
     * `clickProfileAndChat`: the nickname row at y + 45 is panelY + 101, the button rows at y + 68
     * and y + 91 are + 124 and + 147, and the chat button at y + 120 is + 176.
     */
    private void drawProfile(GuiGraphicsExtractor g, Layout layout, int mouseX, int mouseY) {
        int x = layout.profileX();
        int y = layout.panelY() + 56;
        drawCard(g, x, y, layout.profileWidth(), 114, false, isOnline(targetName) ? 0xFF75F0A6 : 0xFF69758E);
        drawText(g, trimToWidth(EmoteSelectPreferences.friendDisplayName(targetName), layout.profileWidth() - 20),
                x + 8, y + 8, 0xFFFFFFFF);
        drawText(g, trimToWidth(statusLine(targetName), layout.profileWidth() - 20), x + 8, y + 20,
                isOnline(targetName) ? 0xFF75F0A6 : 0xFF9AA8C7);
        drawText(g, ClientTranslations.get("friends.nickname"), x + 8, y + 34, 0xFFFFD166);
        drawInputBox(g, x + 8, y + 45, layout.profileWidth() - 72, nicknameFocused, nicknameDraft,
                ClientTranslations.get("friends.nickname_empty"), 0xFF65C7FF);
        drawSmallButton(g, x + layout.profileWidth() - 58, y + 45, 50, ClientTranslations.get("common.done"),
                mouseX, mouseY, 0xFF75F0A6);
        drawSmallButton(g, x + 8, y + 68, 68, EmoteSelectPreferences.isFavoriteFriend(targetName)
                ? ClientTranslations.get("friends.unfavorite") : ClientTranslations.get("friends.favorite"),
                mouseX, mouseY, 0xFFFFD166);
        drawSmallButton(g, x + 82, y + 68, 64, ClientTranslations.get("friends.coords_short"), mouseX, mouseY, 0xFF65C7FF);
        drawSmallButton(g, x + 8, y + 91, 68, ClientTranslations.get("friends.challenge"), mouseX, mouseY, 0xFFFFD166);
        drawSmallButton(g, x + 82, y + 91, 64, ClientTranslations.get("friends.remove_short"), mouseX, mouseY, 0xFFFF6868);
        drawSmallButton(g, x + 8, y + 120, layout.profileWidth() - 16, ClientTranslations.get("chat.title"),
                mouseX, mouseY, 0xFF65C7FF);
    }

    private void drawConversation(GuiGraphicsExtractor g, Layout layout, int mouseX, int mouseY) {
        int x = layout.chatX();
        int y = layout.chatY();
        // Wrapping width leaves room for the bubble indent and the arrows, with at least 48
        // pixels.
        int lineWidth = Math.max(48, layout.chatWidth() - 56);
        drawText(g, trimToWidth(ClientTranslations.get("chat.with", targetName), layout.chatWidth() - 8), x, y - 13, 0xFFFFFFFF);

        // Messages are reloaded and rewrapped every frame, so newly stored messages appear without
        // extra refresh code.
        List<MessageView> views = messageViews(lineWidth);
        int visibleCount = visibleMessageCount(views, layout);
        int maxOffset = Math.max(0, views.size() - visibleCount);
        messageScrollOffset = Math.max(0, Math.min(messageScrollOffset, maxOffset));
        // Views are oldest first, so the start index counts back from the end; e.g. 10 views, 4
        // visible and offset 2 give a maximum offset of 6 and start at view 4.
        int start = Math.max(0, views.size() - visibleCount - messageScrollOffset);
        int chatBottom = layout.inputY() - 8;
        for (int i = start, currentY = y; i < views.size() && currentY < chatBottom; i++) {
            MessageView view = views.get(i);
            // Bubble height is 18 plus 10 per line, so a 3-line message is 48 pixels, followed by
            // a 5-pixel gap.
            int height = 18 + view.lines().size() * 10;
            // The first message drawn is always shown even if taller than the space; later ones
            // stop at the input row.
            if (currentY + height > chatBottom && i > start) break;
            // Incoming bubbles sit at the left edge; outgoing ones are indented 24 pixels, both
            // chatWidth - 44 wide.
            int bubbleX = view.incoming() ? x : x + 24;
            int bubbleWidth = layout.chatWidth() - 44;
            drawCard(g, bubbleX, currentY, bubbleWidth, height, false,
                    view.incoming() ? 0xFF65C7FF : 0xFF75F0A6);
            drawText(g, view.time(), bubbleX + 8, currentY + 5, 0xFF8D9AB6);
            for (int line = 0; line < view.lines().size(); line++) {
                drawText(g, view.lines().get(line), bubbleX + 8, currentY + 16 + line * 10, 0xFFFFFFFF);
            }
            currentY += height + 5;
        }
        if (views.isEmpty()) {
            g.centeredText(font, ClientTranslations.get("chat.empty"), x + layout.chatWidth() / 2, y + 24, 0xFF96A5C2);
        }
        drawArrow(g, x + layout.chatWidth() - 18, y + 2, "^",
                messageScrollOffset < maxOffset, mouseX, mouseY);
        drawArrow(g, x + layout.chatWidth() - 18, y + 24, "v",
                messageScrollOffset > 0, mouseX, mouseY);
        drawInputBox(g, x, layout.inputY(), layout.chatWidth() - 76, inputFocused, input,
                ClientTranslations.get("chat.message_placeholder"), 0xFF65C7FF);
        drawSmallButton(g, x + layout.chatWidth() - 72, layout.inputY(), 34,
                ClientTranslations.get("chat.send"), mouseX, mouseY, 0xFF65C7FF);
        drawSmallButton(g, x + layout.chatWidth() - 34, layout.inputY(), 30,
                ClientTranslations.get("chat.shot"), mouseX, mouseY, 0xFFFFD166);
    }

    /**
     * Builds one view per stored message in storage order. A message with a screenshot name shows
     * a translated screenshot label instead of its text.
     */
    private List<MessageView> messageViews(int lineWidth) {
        List<MessageView> views = new ArrayList<>();
        for (ChatStorage.Message msg : ChatStorage.messages(targetUuid, targetName)) {
            String time = Instant.ofEpochMilli(msg.timestamp()).atZone(ZoneId.systemDefault()).format(TIME);
            String body = msg.screenshotName().isEmpty() ? msg.message()
                    : ClientTranslations.get("chat.screenshot", msg.screenshotName());
            views.add(new MessageView(msg.incoming(), time, wrap(body, lineWidth)));
        }
        return views;
    }

    /**
     * Uses the same wrap width formula as `drawConversation`, so click and wheel limits match the
     * clamp applied while drawing.
     */
    private int maxMessageOffset(Layout layout) {
        List<MessageView> views = messageViews(Math.max(48, layout.chatWidth() - 56));
        return Math.max(0, views.size() - visibleMessageCount(views, layout));
    }

    /**
     * Sums message heights plus the 5-pixel gap from the newest backwards until the next one would
     * overflow, and returns at least 1. In chat mode the space is 210 - 66 - 8 = 136 pixels, so
     * four one-line messages (33 each, 132) fit and a fifth does not; in profile mode the space is
     * raised to the 24-pixel minimum.
     */
    private int visibleMessageCount(List<MessageView> views, Layout layout) {
        int available = Math.max(24, layout.inputY() - layout.chatY() - 8);
        int used = 0;
        int count = 0;
        for (int i = views.size() - 1; i >= 0; i--) {
            int height = 18 + views.get(i).lines().size() * 10 + 5;
            if (count > 0 && used + height > available) break;
            used += height;
            count++;
        }
        return Math.max(1, count);
    }

    /**
     * Greedy width-based wrapping: a remainder that fits is one line, otherwise it breaks at the
     * last space before the fitting prefix, or hard-cuts at least one character. For "hello world
     * foo" with "hello wor" fitting, the break falls at the space at index 5, leaving "world foo".
     * Null or blank text yields a single empty line.
     */
    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String remaining = text == null ? "" : text.trim();
        while (!remaining.isEmpty()) {
            if (font.width(remaining) <= maxWidth) {
                lines.add(remaining);
                break;
            }
            int cut = font.plainSubstrByWidth(remaining, maxWidth).length();
            int space = remaining.lastIndexOf(' ', Math.max(1, cut - 1));
            if (space > 0) cut = space;
            else cut = Math.max(1, cut);
            lines.add(remaining.substring(0, cut).trim());
            remaining = remaining.substring(cut).trim();
        }
        if (lines.isEmpty()) lines.add("");
        return lines;
    }

    /**
     * Resets all per-friend state: chat key, nickname draft, message draft, scroll, profile mode
     * and focus.
     */
    private void select(String name) {
        targetName = name;
        targetUuid = chatKey(name);
        nicknameDraft = EmoteSelectPreferences.friendNickname(name);
        input = "";
        messageScrollOffset = 0;
        chatOnlyMode = false;
        searchFocused = false;
        inputFocused = false;
        nicknameFocused = false;
    }

    /**
     * Blank input and the player's own name (ignoring case) are ignored. A request is sent only
     * for names that are not already friends, but the name is selected either way.
     */
    private void addFriendFromSearch() {
        String clean = search.trim();
        if (clean.isEmpty()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && clean.equalsIgnoreCase(client.player.getName().getString())) return;
        if (!EmoteSelectPreferences.isFriend(clean)) EmoteSelectClient.sendFriendRequest(clean);
        select(clean);
    }

    /**
     * Forwards the draft and screenshot flag to `EmoteSelectClient.sendChat`, then clears the
     * draft and stays in chat mode at the newest message with the field focused.
     */
    private void send(boolean screenshot) {
        EmoteSelectClient.sendChat(targetName, input, screenshot);
        input = "";
        messageScrollOffset = 0;
        chatOnlyMode = true;
        inputFocused = true;
    }

    /**
     * Merges stored friends, chat partners and other players in the current level into a
     * case-insensitive set. Names that differ only in case become one entry, keeping the spelling
     * added first. The search needle matches the name or nickname in lower case. Rows sort
     * favorites first, then online, then by display name ignoring case.
     */
    private List<FriendRow> friendRows() {
        String needle = search.trim().toLowerCase(Locale.ROOT);
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER); // friends are stored lower-case, players are not
        names.addAll(EmoteSelectPreferences.friends());
        ChatStorage.conversations().stream().map(ChatStorage.Conversation::partnerName).forEach(names::add);
        Minecraft client = Minecraft.getInstance();
        if (client.level != null) {
            client.level.players().stream()
                    .map(player -> player.getName().getString())
                    .filter(name -> client.player == null || !name.equalsIgnoreCase(client.player.getName().getString()))
                    .forEach(names::add);
        }
        return names.stream()
                .filter(name -> needle.isEmpty() || name.toLowerCase(Locale.ROOT).contains(needle)
                        || EmoteSelectPreferences.friendNickname(name).toLowerCase(Locale.ROOT).contains(needle))
                .map(name -> new FriendRow(name, EmoteSelectPreferences.friendDisplayName(name), isOnline(name),
                        EmoteSelectPreferences.isFavoriteFriend(name)))
                .sorted(Comparator.comparing(FriendRow::favorite).reversed()
                        .thenComparing(FriendRow::online, Comparator.reverseOrder())
                        .thenComparing(row -> row.display().toLowerCase(Locale.ROOT)))
                .toList();
    }

    /**
     * "Online" means present in the current level's player list, compared without case; with no
     * level loaded everyone is offline.
     */
    private boolean isOnline(String name) {
        Minecraft client = Minecraft.getInstance();
        return client.level != null && name != null && client.level.players().stream()
                .anyMatch(player -> player.getName().getString().equalsIgnoreCase(name));
    }

    private String statusLine(String name) {
        return isOnline(name) ? ClientTranslations.get("friends.online")
                : ClientTranslations.get("friends.last_seen", relativeTime(EmoteSelectPreferences.lastSeen(name)));
    }

    /**
     * Non-positive timestamps mean never seen. Elapsed time is floored to whole units; e.g.
     * 7,500,000 ms gives 7500 s, 125 min, then 2 hours. A day count is whole hours divided by 24.
     */
    private String relativeTime(long timestamp) {
        if (timestamp <= 0) return ClientTranslations.get("friends.never_seen");
        long seconds = Math.max(1, (System.currentTimeMillis() - timestamp) / 1000L);
        if (seconds < 60) return ClientTranslations.get("friends.just_now");
        long minutes = seconds / 60;
        if (minutes < 60) return ClientTranslations.get("friends.minutes_ago", minutes);
        long hours = minutes / 60;
        if (hours < 24) return ClientTranslations.get("friends.hours_ago", hours);
        return ClientTranslations.get("friends.days_ago", hours / 24);
    }

    /**
     * Unknown presence values fall back to the online label; `presenceColor` uses the same
     * fallback with green.
     */
    private String presenceLabel(String presence) {
        return switch (presence) {
            case "AFK" -> ClientTranslations.get("friends.presence.afk");
            case "BUSY" -> ClientTranslations.get("friends.presence.busy");
            case "DND" -> ClientTranslations.get("friends.presence.dnd");
            default -> ClientTranslations.get("friends.presence.online");
        };
    }

    private int presenceColor(String presence) {
        return switch (presence) {
            case "AFK" -> 0xFFFFD166;
            case "BUSY" -> 0xFFFF9F43;
            case "DND" -> 0xFFFF6868;
            default -> 0xFF75F0A6;
        };
    }
    /**
     * Prefers the UUID known to `EmoteSelectClient`; a null or blank result falls back to a
     * name-based key from `ChatStorage`.
     */
    private String chatKey(String playerName) {
        String uuid = EmoteSelectClient.uuidForName(playerName);
        return uuid == null || uuid.isBlank() ? ChatStorage.keyForName(playerName) : uuid;
    }

    /**
     * Deletes the last character of the focused buffer only; editing the search resets the list
     * scroll, like typing does.
     */
    private void backspaceFocused() {
        if (searchFocused && !search.isEmpty()) {
            search = search.substring(0, search.length() - 1);
            friendScrollOffset = 0;
        }
        else if (inputFocused && !input.isEmpty()) input = input.substring(0, input.length() - 1);
        else if (nicknameFocused && !nicknameDraft.isEmpty()) {
            nicknameDraft = nicknameDraft.substring(0, nicknameDraft.length() - 1);
        }
    }

    /**
     * Fixed 18 pixels tall; when empty it shows the placeholder in grey, and the outline turns
     * white while focused.
     */
    private void drawInputBox(GuiGraphicsExtractor g, int x, int y, int width, boolean focused, String value, String placeholder, int accent) {
        g.fill(x, y, x + width, y + 18, 0xAA0B101A);
        g.outline(x, y, width, 18, focused ? 0xFFFFFFFF : accent);
        String text = value == null || value.isEmpty() ? placeholder : value;
        drawText(g, trimToWidth(text, width - 12), x + 6, y + 5, value == null || value.isEmpty() ? 0xFF6F7B93 : 0xFFFFFFFF);
    }

    /**
     * All small buttons are 18 tall, matching the heights used in the click hit tests; the label
     * is trimmed to width - 6.
     */
    private void drawSmallButton(GuiGraphicsExtractor g, int x, int y, int width, String label, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        g.fill(x, y, x + width, y + 18, hovered ? 0xCC252D43 : 0xAA0B101A);
        g.outline(x, y, width, 18, accent);
        g.centeredText(font, trimToWidth(label, width - 6), x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private void drawTab(GuiGraphicsExtractor g, int x, int y, String label, boolean active, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, TAB_WIDTH, TAB_HEIGHT);
        g.fill(x + 3, y + 4, x + TAB_WIDTH + 3, y + TAB_HEIGHT + 4, 0x66000000);
        g.fill(x, y, x + TAB_WIDTH, y + TAB_HEIGHT, active ? 0xEE2B6BFF : (hovered ? 0xCC252D43 : 0xAA111520));
        g.outline(x, y, TAB_WIDTH, TAB_HEIGHT, active ? 0xFFFFFFFF : 0x663C4761);
        g.centeredText(font, label, x + TAB_WIDTH / 2, y + 8, 0xFFFFFFFF);
    }

    /**
     * A card is a shadow, a body, an outline and a 4-pixel accent strip on its left edge.
     */
    private void drawCard(GuiGraphicsExtractor g, int x, int y, int width, int height, boolean hovered, int accent) {
        g.fill(x + 2, y + 3, x + width + 2, y + height + 3, 0x66000000);
        g.fill(x, y, x + width, y + height, hovered ? 0xEE263246 : 0xDD171C29);
        g.outline(x, y, width, height, hovered ? 0xFFE7F0FF : 0x884B5875);
        g.fill(x, y, x + 4, y + height, accent);
    }

    /**
     * A disabled arrow is dimmed and never shows hover, though clicks are still tested by position
     * alone.
     */
    private void drawArrow(GuiGraphicsExtractor g, int x, int y, String text, boolean active, int mouseX, int mouseY) {
        boolean hovered = active && inside(mouseX, mouseY, x, y, 18, 18);
        g.fill(x, y, x + 18, y + 18, active ? (hovered ? 0xEE2B6BFF : 0xCC171C29) : 0x66171C29);
        g.outline(x, y, 18, 18, active ? 0xFF65C7FF : 0x554B5875);
        g.centeredText(font, text, x + 9, y + 6, active ? 0xFFFFFFFF : 0xFF5C667A);
    }

    /**
     * Returns the text unchanged when it fits; otherwise keeps the widest prefix that leaves room
     * for "...", with at least 1 pixel of budget.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        return font.plainSubstrByWidth(text, Math.max(1, maxWidth - font.width("...")))+"...";
    }

    private void drawText(GuiGraphicsExtractor g, String text, int x, int y, int color) {
        g.text(font, text, x, y, color);
    }

    private Layout layout() {
        // Panel width is the screen width less the tab column and a 32-pixel margin, kept within
        // 320 to 430.
        int panelWidth = Math.min(PANEL_WIDTH, Math.max(320, width - TAB_WIDTH - 32));
        int totalWidth = panelWidth + TAB_WIDTH + 12;
        int tabX = Math.max(6, (width - totalWidth) / 2);
        int panelY = Math.max(8, (height - PANEL_HEIGHT) / 2);
        int panelX = tabX + TAB_WIDTH + 12;
        // For a 480-wide screen: panelWidth 370, tabX 10, panelX 100, listWidth 157 (370/2 - 28,
        // within 130 to 178), contentX 287, and contentWidth 370 - 187 - 16 = 167.
        int listWidth = Math.max(130, Math.min(178, panelWidth / 2 - 28));
        int contentX = panelX + 16 + listWidth + 14;
        int contentWidth = Math.max(140, panelWidth - (contentX - panelX) - 16);
        // Chat starts just below the header in chat mode and much lower in profile mode, so any
        // mode change needs a fresh layout.
        int chatY = chatOnlyMode ? panelY + 66 : panelY + 191;
        return new Layout(panelX, panelY, tabX, panelY + 10, panelWidth, panelX + 16, listWidth,
                contentX, contentWidth, contentX, contentWidth, chatY, panelY + 210);
    }

    /**
     * Accepts the game's chat-allowed characters plus the listed German umlauts and sharp s.
     */
    private static boolean isAllowedInput(CharacterEvent event) {
        return event.isAllowedChatCharacter() || "äöüÄÖÜß".contains(event.codepointAsString());
    }

    /**
     * Half-open test: the right and bottom edges are outside the rectangle.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * The profile and chat columns share the same x and width; tabY sits 10 below the panel top
     * and inputY is 210 below it.
     */
    private record Layout(int panelX, int panelY, int tabX, int tabY, int panelWidth, int listX, int listWidth,
                          int profileX, int profileWidth, int chatX, int chatWidth, int chatY, int inputY) {}

    /**
     * The name is the lookup key for preferences and selection; `display` is what the list shows.
     */
    private record FriendRow(String name, String display, boolean online, boolean favorite) {}
    /**
     * Lines are already wrapped to the conversation width.
     */
    private record MessageView(boolean incoming, String time, List<String> lines) {}

    /**
     * Centered 220 by 94 confirm box that returns to the given parent instance rather than a new
     * screen, so the parent's state is kept.
     */
    private static final class RemoveFriendConfirmScreen extends Screen {
        private final FriendChatScreen parent;
        private final String friend;

        private RemoveFriendConfirmScreen(FriendChatScreen parent, String friend) {
            super(Component.literal(ClientTranslations.get("friends.remove")));
            this.parent = parent;
            this.friend = friend;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            this.extractTransparentBackground(g);
            // Render and click both derive the box position from the screen size, so the buttons
            // at x + 20 and x + 124 line up.
            int x = (width - 220) / 2;
            int y = (height - 94) / 2;
            g.fill(x + 4, y + 5, x + 224, y + 99, 0x88000000);
            g.fillGradient(x, y, x + 220, y + 94, 0xF0070A12, 0xF0182034);
            g.outline(x, y, 220, 94, 0xFFFF6868);
            g.centeredText(font, ClientTranslations.get("friends.remove_confirm", friend), x + 110, y + 18, 0xFFFFFFFF);
            g.centeredText(font, ClientTranslations.get("friends.remove_confirm_hint"), x + 110, y + 33, 0xFF9AA8C7);
            drawButton(g, x + 20, y + 60, 76, ClientTranslations.get("common.back"), mouseX, mouseY, 0xFF65C7FF);
            drawButton(g, x + 124, y + 60, 76, ClientTranslations.get("friends.remove"), mouseX, mouseY, 0xFFFF6868);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            if (event.button() == 0) {
                int x = (width - 220) / 2;
                int y = (height - 94) / 2;
                if (FriendChatScreen.inside(event.x(), event.y(), x + 20, y + 60, 76, 18)) {
                    Minecraft.getInstance().gui.setScreen(parent);
                    return true;
                }
                if (FriendChatScreen.inside(event.x(), event.y(), x + 124, y + 60, 76, 18)) {
                    EmoteSelectPreferences.removeFriend(friend);
                    // Clearing the parent's selection makes it show the placeholder on return,
                    // whatever `chatOnlyMode` holds.
                    parent.targetName = "";
                    parent.targetUuid = "";
                    Minecraft.getInstance().gui.setScreen(parent);
                    return true;
                }
            }
            return super.mouseClicked(event, doubleClick);
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            // Escape goes back to the parent instead of closing all screens.
            if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
                Minecraft.getInstance().gui.setScreen(parent);
                return true;
            }
            return super.keyPressed(event);
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        /**
         * Unlike `drawSmallButton`, the label is not trimmed to the button width.
         */
        private void drawButton(GuiGraphicsExtractor g, int x, int y, int width, String label, int mouseX, int mouseY, int accent) {
            boolean hovered = FriendChatScreen.inside(mouseX, mouseY, x, y, width, 18);
            g.fill(x, y, x + width, y + 18, hovered ? 0xCC252D43 : 0xAA0B101A);
            g.outline(x, y, width, 18, accent);
            g.centeredText(font, label, x + width / 2, y + 5, 0xFFFFFFFF);
        }
    }
}
