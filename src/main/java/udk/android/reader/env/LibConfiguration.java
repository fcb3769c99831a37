package udk.android.reader.env;

/**
 * The viewer library's static settings: the app sets them at its start and the library reads them.
 */
public class LibConfiguration {
    /** Page merge (PageTransformer) is allowed. */
    public static boolean USE_PAGE_TRANSFORM = false;
    /** The library is used without a viewer, as the app's document tool. */
    public static boolean USE_NOVIEW_LIBRARY = false;
    /** Number fields round to their decimal places (otherwise the extra decimals are cut). */
    public static boolean ROUNDED_FORMAT_VALUE = false;
    /** Phone, postal and ID fields are formatted the Korean way whatever the language. */
    public static boolean FIELD_FORMATTING_WITH_KOREAN_STYLE = false;
    public static final String LANGUAGE_KO = "ko";
    /** The UI language (ISO 639 code). */
    public static String CURRENT_LANGUAGE = java.util.Locale.getDefault().getLanguage();
    /** A text search also collects the text around each hit (TextSearcher). */
    public static boolean TEXT_SEARCH_INCLUDE_TEXT = false;
    /** Characters taken on each side of a hit for its surrounding text. */
    public static int TEXT_SEARCH_INCLUDE_TEXT_WORD_INDEX_COUNT = 0;
    /** The caret lookups for a hit's ends step one pixel inside the marked area. */
    public static boolean ADJUST_MARKED_AREA_FOR_TEXT = false;
    // ---- drawing settings ----
    /** Palm rejection: while set, touches not made with the pen are refused on drawing pages. */
    public static boolean PALM_REJECTION = false;
    /** With palm rejection on, a palm touch moves the page instead of being swallowed. */
    public static boolean PAGEMOVE_WITH_PALM_REJECTION = false;
    /** Pixel format of the bitmaps annotation images are drawn into. */
    public static android.graphics.Bitmap.Config ANNOTATION_IMAGE_DRAW_BITMAPCONFIG = android.graphics.Bitmap.Config.ARGB_8888;

    /** The settings kept on this device (brush widths and colours under "draw.brush.*"). */
    public static LocalSettings getLocalSettings(android.content.Context context) {
        return new LocalSettings(context.getSharedPreferences("LocalSettings", android.content.Context.MODE_PRIVATE));
    }

    /** Values kept in the app's private preferences. */
    public static final class LocalSettings {
        public final android.content.SharedPreferences preferences;

        public LocalSettings(android.content.SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /** The int stored under key, or def when none is. */
        public int d(String key, int def) {
            return preferences.getInt(key, def);
        }
    }
    /** Night-mode text colour (red, green, blue) of the reflowed text (ParagraphHtmlBuilder). */
    public static int NIGHTMODE_FONT_COLOR_R = 255;
    public static int NIGHTMODE_FONT_COLOR_G = 255;
    public static int NIGHTMODE_FONT_COLOR_B = 255;
    /** Audio-synchronised text highlight takes the page's colour when it has none of its own. */
    public static boolean AUDIO_TEXT_HIGHLIGHT_USE_PAGE_INFO_COLOR = false;
    /** Audio-synchronised text highlight colour when neither the action nor the page gives one. */
    public static int AUDIO_TEXT_HIGHLIGHT_COLOR = 0x60FFFF00;
}
