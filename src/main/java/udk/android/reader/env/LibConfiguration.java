package udk.android.reader.env;

/**
 * The viewer library's static settings: the app sets them at its start and the library reads them.
 */
public class LibConfiguration {
    /** Page merge (PageTransformer) is allowed. */
    public static boolean USE_PAGE_TRANSFORM = false;
    /** The library is used without a viewer, as the app's document tool. */
    public static boolean USE_NOVIEW_LIBRARY = false;
}
