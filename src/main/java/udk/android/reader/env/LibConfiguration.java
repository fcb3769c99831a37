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

    // ---- annotation model settings ----
    /** Author written into new annotations and replies. */
    public static String ANNOTATION_AUTHOR = "";
    /** Subject of new annotations instead of their kind's display name (null: the kind's name). */
    public static String ANNOTATION_SUBJECT_FREEHAND_CUSTOM = null;
    /** Each annotation change is saved into the document at once. */
    public static boolean SAVE_ANNOTATION_IMMEDIATELY = true;
    /** Touch tolerance around an annotation, in pixels at zoom 1. */
    public static float ANNOTATION_CLEAR_TOLERANCE = 10.0f;
    /** Border effect of new figures: 1 solid, 2 dashed, 6 cloudy. */
    public static int ANNOTATION_BORDERSTYLE = 1;
    public static double[] ANNOTATION_LINEDASHPATTERN = {3.0, 3.0};
    public static boolean USE_ANNOTATION_EFFCET_CLOUDY = false;
    public static int ANNOTATION_COLOR_FIGURE = 0xFFFF0000;
    public static int ANNOTATION_COLOR_FIGURE_INNER = 0xFFFFFFFF;
    public static boolean ANNOTATION_COLOR_FIGURE_INNER_EXISTS = false;
    public static float ANNOTATION_BORDERWIDTH_FIGURE = 2.0f;
    public static int ANNOTATION_COLOR_POLYGON = 0xFFFF0000;
    public static int ANNOTATION_COLOR_POLYGON_INNER = 0xFFFFFFFF;
    public static boolean ANNOTATION_COLOR_POLYGON_INNER_EXISTS = false;
    public static float ANNOTATION_BORDERWIDTH_POLYGON = 2.0f;
    public static int ANNOTATION_COLOR_FREEHAND = 0xFF0000FF;
    public static float ANNOTATION_BORDERWIDTH_FREEHAND = 2.0f;
    public static int ANNOTATION_COLOR_HIGHLIGHT = 0xFFFFFF00;
    public static int ANNOTATION_COLOR_UNDERLINE = 0xFF0000FF;
    public static int ANNOTATION_COLOR_STRIKEOUT = 0xFFFF0000;
    public static int ANNOTATION_COLOR_NOTE = 0xFFFFFF00;
    /** Icon of new notes (one of NoteAnnotation.ICON_NAMES). */
    public static String ANNOTATION_NOTE_NAME = "Note";
    public static float ANNOTATION_FONTSIZE_TEXTBOX = 12.0f;
    public static int ANNOTATION_COLOR_TEXTBOX = 0xFF000000;
    public static int ANNOTATION_COLOR_TEXT_TEXTBOX = 0xFF000000;
    public static int ANNOTATION_COLOR_TEXTBOX_INNER = 0xFFFFFFFF;
    public static boolean ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS = false;
    public static float ANNOTATION_BORDERWIDTH_TEXTBOX = 1.0f;
    /** Typewriter text (FreeTextAnnotation3) may be created. */
    public static boolean USE_ANNOTATION_TYPEWRITER = true;
    /** Files attached to the document may be extracted (the file attachment service); off by licence. */
    public static boolean USE_EXTRACT_DATA = false;
    /** Icon and colour of new file attachments. */
    public static String ANNOTATION_FILEATTACHMENT_NAME = "Paperclip";
    public static int ANNOTATION_COLOR_FILEATTACHMENT = 0xFF0000FF;
    /** Edu grading marks (right, wrong) and the correct-option mark are drawn from pictures (cache.BitmapCache) instead of shapes. */
    public static boolean QUIZ_DRAWING_MARK_AS_BITMAP = false;
    public static boolean QUIZ_DRAWING_CORRECTOPTION_AS_BITMAP = false;
    /** Screen annotations show the document's replacement media (PDF.getActionContentReplaceList) at their media index. */
    public static boolean USE_MEDIA_EXTERN_RESOURCE = false;
    /** Freehand points closer than this (page units) or turning less than the angle are thinned. */
    public static float ANNOTATION_CREATE_FREEHAND_OPTIMIZE_DISTANCE = 0.0f;
    public static float ANNOTATION_CREATE_FREEHAND_OPTIMIZE_ANGLE = 0.0f;
    public static float ANNOTATION_IMPORT_EXPORT_FREEHAND_OPTIMIZE_DISTANCE = 0.0f;
    public static float ANNOTATION_IMPORT_EXPORT_FREEHAND_OPTIMIZE_ANGLE = 0.0f;
    public static float ANNOTATION_CREATE_FREEHAND_TAPE_STROKE_WIDTH = 20.0f;
    public static float ANNOTATION_CREATE_FREEHAND_TAPE_IGNORE_START_DISTANCE = 5.0f;
    public static boolean ANNOTATION_RENDER_PREDRAW_FREEHAND = false;
    public static boolean ANNOTATION_RENDER_PREDRAW_FREETEXT = false;
    public static boolean ANNOTATION_FREETEXT_BOUNDS_DECREASABLE_FOR_TEXT_FIT = false;
    public static boolean USE_ANNOTATION_FREETEXT_AUTOFIT_WHEN_INVISIBLE = false;
    public static boolean USE_FREE_TEXT_ANNOTATION_HINT = false;
    /** Stamps also carry their image as PNG. */
    public static boolean USE_ANNOTATION_CREATE_IMAGE_EXTRA_PNG = false;
    /** XFDF export includes stamp image data. */
    public static boolean XFDF_STAMP_INCLUDE_IMAGE_DATA = false;
    public static boolean ANOTATION_IMAGE_DRAW_DELEGATED_DRAW = false;
    public static boolean USE_ANNOTATION_CREATE_POLYGON_MARKX = false;
    public static boolean USE_ANNOTATION_ROTATION_POLYGON = false;
    public static boolean USE_ANNOTATION_ROTATION_EDIT_POLYGON = false;
    /** In double page view an annotation moved over the middle goes to the other page. */
    public static boolean USE_ANNOTATION_TRANSFORM_MOVE_PAGE = false;
    /** Annotations are drawn on a layer above the page (coarser ink precision). */
    public static boolean USE_TOP_LAYER_ANNOTATION = false;
    public static boolean USE_COLLABORATION = false;
    public static boolean USE_COMBO_WIDGET_DISPLAY_ARROW = false;
    public static boolean USE_COMBO_WIDGET_DISPLAY_ARROW_ADVANCED = false;
    public static boolean USE_ANIMATION_SHOW_AFTER_FRAME_PREPARED = false;
    /** Scale of annotation icons that do not zoom (notes). */
    public static float NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE = 1.0f;
    public static boolean DEBUGDRAW = false;
    public static boolean ENABLE_DIRECT_USER_INPUT = false;
    public static boolean DIRECT_INPUT_CURSOR_BLINK = false;
    public static long DIRECT_INPUT_CURSOR_BLINK_TERM = 500L;
    public static boolean SUPPORT_HEBREW = false;
    /** Font of text typed into form fields (null: the default font). */
    public static String FORM_FIELD_INPUT_FONT_PATH = null;
    /** Fields whose name ends with this are not shown as form fields. */
    public static String POSTFIX_FORMFIELD_IGNORE = null;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /** Pixels of dip at the device's density. */
    public static float dip2pixel(float dip) {
        return dip * android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }

    /** Stores a setting the user changed (as the author name) in the app's shared preferences. */
    public static void updateLocalSetting(android.content.Context context, String key, String value) {
        getLocalSettings(context).preferences.edit().putString(key, value).apply();
    }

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
    /** A text selection may be made into a highlight (HighlightTask) or an underline. */
    public static boolean USE_ANNOTATION_CREATE_HIGHLIGHT = true;
    public static boolean USE_ANNOTATION_CREATE_UNDERLINE = true;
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
    // ---- interaction settings (actions) ----
    /** Documents' scripts run (JavaScript actions). */
    public static boolean USE_JAVASCRIPT = true;
    /** Page actions run for the annotations shown enough in the view, not for the page. */
    public static boolean USE_ANNOTATION_PAGE_ACTION_BY_OBJECT = false;
    /** The share of an annotation (or of the view) that must be shown for its page action. */
    public static float USE_ANNOTATION_PAGE_ACTION_BY_OBJECT_AMOUT = 0.5f;
    /** A single page's fold: the share of the page width (and of the lift to 80% of its height) the corner moves a frame while it lifts. */
    public static float PAGE_FOLDING_SP_STEP1_EASING = 0.05f;
    /** Speeds up the lift. */
    public static float PAGE_FOLDING_STEP1_EASING_BOOST = 1f;
    /** A single page's fold: the share of the way left the corner goes a frame once lifted. */
    public static float PAGE_FOLDING_SP_STEP2_EASING = 0.25f;
    /** A double page's fold: the share of half the spread's width the corner moves a frame while it lifts. */
    public static float PAGE_FOLDING_DP_STEP1_EASING = 0.05f;
    /** A double page's fold: the share of the way left the corner goes a frame once lifted. */
    public static float PAGE_FOLDING_DP_STEP2_EASING = 0.25f;
    /** Magazine layout: a double page's fold fades its shadow out at the end and draws its fold line. */
    public static boolean EBOOK_MODE_MAGAZINE_LAYOUT = false;
    /** The back of the folded flap shows the page turned (mirrored), shaded. */
    public static boolean PAGE_FOLDING_REFLECTION = true;
    /** The most shading of the flap's back (0-255). */
    public static int PAGE_FOLDING_REFLECTION_ALPHA = 128;
    /** The flap's shading changes with the fold's progress. */
    public static boolean PAGE_FOLDING_FADE = true;
    /** The pages are framed while a fold is drawn. */
    public static boolean RENDER_PAGEBOX = false;
    /** The size of small texts (labels of the colour dialog), in sp. */
    public static float SIZE_TEXT_SMALL = 12f;
    /** The USB pen (INote) is used. */
    public static boolean SUPPORT_INOTE = false;

    /** The folder media and attached files are taken out to for playing or previewing: media in the app's cache. */
    public static String getMediaTempDir(android.content.Context context) {
        final java.io.File dir = new java.io.File(context.getCacheDir(), "media");
        dir.mkdirs();
        return dir.getPath();
    }
    // ---- the reader app's settings (BasePDFView) ----
    /** A double tap zooms the page; off, double taps do nothing. */
    public static boolean ENABLE_USERACTION_DOUBLETAP = true;
    /** Clicks on the view's own buttons within this many ms of the last are dropped. */
    public static long DOUBLE_TAP_INTERVAL_THRESHOLD = 300L;
    public static boolean USE_COLUMNFIT = false;
    public static boolean USE_MULTIPLE_CONFIGURATION = true;
    public static long ANNOTATION_APPEARENCE_UPDATE_REQ_POOLING_TERM = 100L;
    public static boolean BETA_FREEHAND_DRAWING_CALLBACK_IN_DOUBLEPAGE_VIEWING = false;
    /** Annotation kinds the reader offers. */
    public static boolean USE_ANNOTATION = true;
    public static boolean USE_ANNOTATION_HANDLE = true;
    public static boolean USE_ANNOTATION_CREATE_NOTE = true;
    public static boolean USE_ANNOTATION_CREATE_FREEHAND = true;
    public static boolean USE_ANNOTATION_CREATE_STRIKEOUT = true;
    public static boolean USE_ANNOTATION_CREATE_POLYGON = true;
    public static boolean USE_ANNOTATION_CREATE_IMAGE = true;
    public static boolean USE_ANNOTATION_CREATE_IMAGE_DRAW = true;
    public static boolean USE_ANNOTATION_CONTEXTMENU = true;
    public static boolean USE_ANNOTATION_CONTEXTMENU_DELETE = true;
    public static boolean FORCE_USE_ANNOTATION_OPEN_FOR_TEXT_ANNOTATION = false;
    public static int COLOR_32_FOR_TEXTSELECTION = 0x600000FF;
    public static boolean SAVE_ANNOTATION_ON_EXPORT = false;
    public static boolean INDICATE_PROCESSING_ENABLE = true;
    /** Outside a continuous scroll, a fling turns the page. */
    public static boolean NOSCROLL_MODE_PAGING_WITH_FLING = true;
    // ---- interaction settings (touch) ----
    /** The heads of an arrow drawn with the figure tool. */
    public static String DEFAULT_ANNOTATION_ARROW_HEADTYPE_START = "None";
    public static String DEFAULT_ANNOTATION_ARROW_HEADTYPE_END = "OpenArrow";
    /** A redaction drawn by touch: overlay text (repeated or not), colours, border and font size. */
    public static boolean DEFAULT_ANNOTATION_REDACT_REPEAT = false;
    public static String DEFAULT_ANNOTATION_REDACT_OVERLAY_TEXT = null;
    public static int ANNOTATION_COLOR_REDACT = 0xFFFF0000;
    public static boolean ANNOTATION_COLOR_REDACT_INNER_EXISTS = true;
    public static int ANNOTATION_COLOR_REDACT_INNER = 0xFF000000;
    public static float ANNOTATION_BORDERWIDTH_REDACT = 1.0f;
    public static int ANNOTATION_COLOR_REDACT_TEXT = 0xFFFF0000;
    public static float ANNOTATION_FONTSIZE_REDACT = 12.0f;
    public static int ANNOTATION_COLOR_REDACT_BLACKMARK = 0xFF000000;
    /** The stylus eraser's own filter (a subject) and the subjects it alone erases; null erases every ink. */
    public static String USE_STYLUS_ERASER_FILTER = null;
    public static java.util.List USE_STYLUS_ERASER_INCLUDE_ONLY = null;
    /** The scrap tool; SCRAP_MAINTAIN_HISTORY keeps every region picked (else only the last); DND_POSSIBLE lets a scrap be dragged out. */
    public static boolean USE_SCRAP = true;
    public static boolean SCRAP_MAINTAIN_HISTORY = false;
    public static boolean DND_POSSIBLE = true;
    /** Figure tools offered (and started from the long press menu when it offers adding annotations). */
    public static boolean USE_ANNOTATION_CREATE_LINE = true;
    public static boolean USE_ANNOTATION_CREATE_OVAL = true;
    public static boolean USE_ANNOTATION_CREATE_RECTANGLE = true;
    /** How an annotation's contents open: 1 a screen of their own, 2 a popup over the view, 3 a dialog. */
    public static int ANNOTATION_CONTENTS_OPENTYPE = 3;
    /** Long presses (with USE_ANNOTATION and USE_ANNOTATION_HANDLE above): text selection cursors are grabbed within SIZE_PX_CURSOR (px) of them; image blocks are picked;
     *  annotations are used, their handles moved, and added from the long press menu; a long press on the selected
     *  annotation is told to the long press listener; a long press selects the annotation under it. */
    public static float SIZE_PX_CURSOR = 10f;
    public static boolean USE_IMAGESELECTION = true;
    public static boolean USE_ANNOTATION_ADD_CONTEXTMENU = true;
    public static boolean LONGPRESSABLE_FROM_SELECTED_ANNOTATION = true;
    public static boolean ENABLE_ANNOTATION_LONGTAP_SELECT = true;
    /** Line quizzes are answered by dragging their lines. */
    public static boolean QUIZ_DRAGGABLE = true;

    /** Imported XFDF annotations are queued per page and built when the page is shown. */
    public static boolean USE_IMPORT_BY_PAGING = false;
    /** Up to this many imported annotations are built at once even when paging import is on. */
    public static int DIRECT_IMPORT_MAXIMUM_ANNOTATION_COUNT = 100;
}
