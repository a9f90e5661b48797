/*
 * Holds one set of panel colours per theme, here only DARK, read through one getter per colour.
 */
package com.example.emoteselect.client;

// Panel colours (ARGB) of the menu screens.
public enum MenuTheme {
    /**
     * Arguments follow the constructor order: gradient top and bottom, header band, accent, warm
     * accent, text.
     */
    DARK(0xF0070A12, 0xF0182034, 0xEE1A2438, 0xFF65C7FF, 0xFFFFD166, 0xFFE7F0FF);

    private final int panelTop;
    private final int panelBottom;
    private final int header;
    private final int accent;
    private final int warmAccent;
    private final int text;

    MenuTheme(int panelTop, int panelBottom, int header, int accent, int warmAccent, int text) {
        this.panelTop = panelTop;
        this.panelBottom = panelBottom;
        this.header = header;
        this.accent = accent;
        this.warmAccent = warmAccent;
        this.text = text;
    }

    public int panelTop() {
        return panelTop;
    }

    public int panelBottom() {
        return panelBottom;
    }

    public int header() {
        return header;
    }

    public int accent() {
        return accent;
    }

    public int warmAccent() {
        return warmAccent;
    }

    public int text() {
        return text;
    }

    /**
     * Steps to the next constant by ordinal and wraps at the end; with DARK alone, (0+1)%1 = 0
     * returns DARK.
     */
    public MenuTheme next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
