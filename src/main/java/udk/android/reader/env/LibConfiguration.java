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

    // ---- viewer settings (PDFView, rendering, layout, zoom) ----
    /** Highest zoom a gesture may leave the page at; larger zooms are pulled back to it. */
    public static float ZOOM_MAX = 5.0f;
    /** Zoom animations keep the view's centre rather than the touch point. */
    public static boolean ZOOM_FOCUS_TO_VIEW_CENTER = false;
    /** The app shows two pages side by side (a spread) in double-page viewing. */
    public static boolean USE_DOUBLE_PAGE_VIEWING = false;
    /** In double-page viewing the first page (the cover) stands alone. */
    public static boolean DOUBLE_PAGE_COVER_EXISTS = false;
    /** Page layout for e-books: whole pages, no tiles. */
    public static boolean USE_EBOOK_MODE = false;
    /** A long press selects text (and a drag extends the selection). */
    public static boolean USE_TEXTSELECTION = true;
    /** A tap near a view edge turns the page or scrolls one view. */
    public static boolean USE_SMART_NAVIGATION = false;
    /** Share of the view's width or height that counts as its edge for smart navigation. */
    public static float SMART_INTERACTION_RATIO = 0.2f;
    /** Tiles are rendered at fit zoom too. */
    public static boolean USE_TILE_RENDERING_SMALL = false;
    /** Missing tiles are looked for column by column (else row by row). */
    public static boolean USE_TILE_RENDERING_VERTICAL = false;
    /** Tile size as a multiple of the view size. */
    public static float TILESIZE_RATIO_FOR_DISPLAYRESOLUTION = 1.0f;
    /** Pages next to the current one get tiles too. */
    public static boolean OTHERPAGE_TILEWORK = false;
    /** The engine's native tile cache ("NRDS"); pdfbox has none. */
    public static boolean USE_NRDS = false;
    public static boolean NATIVE_FILE_CACHING_FOR_TILE_EXTRA = false;
    public static int NATIVE_FILE_CACHING_FOR_TILE_COUNTLIMIT_PER_PAGE = 30;
    public static int NATIVE_FILE_CACHING_FOR_TILE_SIZE_FAULT_IGNORE_ADJ = 10;
    public static boolean PRERENDER_CURRENTPAGE_TILE = true;
    public static boolean PRERENDER_NEXTPAGE_TILE = true;
    public static int TILE_DATA_CACHING_MAX_PAGE_COUNT = 3;
    public static boolean TRY_FIND_CACHED_TILE = false;
    /** Only the current page's whole-page image is cached (no neighbours). */
    public static boolean CACHING_CURRENT_BASIC_ONLY = false;
    /** While zoomed in, whole-page images of other pages are not kept in memory. */
    public static boolean DONT_MEMORY_CACHE_BAGIC_IN_ZOOM = false;
    /** Whole pages come from the cache without waiting for their render. */
    public static boolean NO_BLOCK_IN_NO_EBOOKMODE_BASIC_RENDER = true;
    /** Low-quality prerender of whole pages. */
    public static boolean LQ_PRERENDER = false;
    /** Closing waits for the render threads to end. */
    public static boolean RENDERDATA_MAANGE_JOIN_FINALIZE = false;
    /** 1 = continuous scroll never snaps to a page. */
    public static int CONTINUOUS_SCROLL_TYPE = 0;
    public static boolean CONTINUOUS_SCROLL_SEAMLESS = false;

    /** Gap between two pages in continuous scroll: a fortieth of the view, at least 10 px. */
    public static float CONTINUOUS_SCROLL_PAGE_TERM(float pageSize, int viewSize) {
        return Math.max(10f, viewSize / 40f);
    }
    // ---- pdf engine settings (2) ----
    /** The folder a content's own files (its configuration) are kept in: meta/<contentId> in the app's files. */
    public static String metaDirPathForContent(android.content.Context context, String contentId) {
        return new java.io.File(context.getFilesDir(), "meta/" + contentId).getPath();
    }
}
