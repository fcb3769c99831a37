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
}
