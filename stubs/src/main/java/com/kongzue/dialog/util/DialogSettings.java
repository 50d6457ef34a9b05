// Stand-in for kongzue DialogV3's DialogSettings: the global look of the stand-in dialogs.
package com.kongzue.dialog.util;

public class DialogSettings {
    /**
     * Only STYLE_IOS exists here; the library's enum also has STYLE_MATERIAL, STYLE_KONGZUE and
     * STYLE_MIUI.
     */
    public enum STYLE { STYLE_IOS }
    public enum THEME { LIGHT, DARK }

    /** Kept as set: the stand-in dialogs have one style. */
    public static STYLE style;
    /** Theme of the message dialogs. */
    public static THEME theme = THEME.LIGHT;
    /** Theme of the tip and wait dialogs. */
    public static THEME tipTheme = THEME.DARK;
    /** Kept as set: there is no menu dialog here. */
    public static TextInfo menuTextInfo;
    /** Message text size (sp) of the dialogs. */
    public static TextInfo contentTextInfo;
    /** Button text size (sp) of the message dialogs. */
    public static TextInfo buttonTextInfo;
    /** Kept as set: a message dialog has a cancel button only when given its text. */
    public static String defaultCancelButtonText;
}
