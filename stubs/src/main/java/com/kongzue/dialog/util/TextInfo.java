// Stand-in for kongzue DialogV3's TextInfo (text style of the dialogs): only the font size the app sets.
package com.kongzue.dialog.util;

public class TextInfo {
    private int fontSize = -1;

    public TextInfo setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public int getFontSize() {
        return fontSize;
    }
}
