package udk.android.reader;

/**
 * The library's process-wide context: the services shared by every document view.
 */
public class ReaderAppContext {
    private static ReaderAppContext instance;

    private final JavaScriptService javaScriptService = new JavaScriptService();

    public static synchronized ReaderAppContext getInstance() {
        if (instance == null) instance = new ReaderAppContext();
        return instance;
    }

    /** Runs the documents' scripts (on the document the current view shows). */
    public JavaScriptService getJavaScriptService() {
        return javaScriptService;
    }
}
