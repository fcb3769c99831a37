package udk.android.reader;

import android.app.AlertDialog;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

import app.android.util.ThreadUtil;
import udk.android.reader.pdf.PDF;
import udk.android.reader.view.pdf.PDFView;

/**
 * Runs a document's scripts (Acrobat JavaScript) on Mozilla Rhino, on the document of the view that
 * ran an action last. The scripts see the document as this (getField, pageNum, numPages), app
 * (alert) and, for a field's event, event (name, value, target).
 */
public class JavaScriptService {
    /** The view whose document the scripts run on. */
    public PDFView currentView;

    /** Defines the document's members on the global object, after the host objects are in place. */
    private static final String PRELUDE = "function getField(n) { return __doc.getField(n); }\n"
            + "Object.defineProperty(this, 'pageNum', { get: function() { return __doc.getPageNum(); },"
            + " set: function(v) { __doc.setPageNum(v); } });\n"
            + "Object.defineProperty(this, 'numPages', { get: function() { return __doc.getNumPages(); } });\n";

    public void setCurrentView(PDFView view) {
        this.currentView = view;
    }

    /** Runs script on the current document. */
    public void executeScriptWithCurrentDocuemnt(String script) {
        run(script, null);
    }

    /** Runs a field's script for an event (U: mouse up, Fo: focus ...), with event naming the field. */
    public void dispatchEventFieldUserInteraction(String fieldName, String eventName, String script) {
        final PDFView view = currentView;
        if (view == null) return;
        final Field target = new Field(view.pdf, fieldName);
        run(script, new Event(eventName, target));
    }

    private void run(String script, Event event) {
        final PDFView view = currentView;
        if (view == null || script == null) return;
        final Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.getWrapFactory().setJavaPrimitiveWrap(false);
            final Context.ClassShutterSetter shutterSetter = cx.getClassShutterSetter();
            if (shutterSetter != null) {
                shutterSetter.setClassShutter(new ClassShutter() {
                    @Override
                    public boolean visibleToScripts(String className) {
                        return className.equals(Doc.class.getName()) || className.equals(Field.class.getName())
                                || className.equals(App.class.getName()) || className.equals(Event.class.getName())
                                || className.equals(String.class.getName());
                    }
                });
            }
            final ScriptableObject scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "__doc", Context.javaToJS(new Doc(view), scope));
            ScriptableObject.putProperty(scope, "app", Context.javaToJS(new App(view), scope));
            if (event != null) ScriptableObject.putProperty(scope, "event", Context.javaToJS(event, scope));
            cx.evaluateString(scope, PRELUDE, "prelude", 1, null);
            cx.evaluateString(scope, script, "document", 1, null);
        } catch (RhinoException e) {
            androidx.core.view.m0.o(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    /** The document as the scripts see it. */
    public static final class Doc {
        private final PDFView view;

        Doc(PDFView view) {
            this.view = view;
        }

        public Field getField(String name) {
            return view.pdf.getFieldValue(name) == null ? null : new Field(view.pdf, name);
        }

        /** The current page, from 0. */
        public int getPageNum() {
            return view.getPage() - 1;
        }

        public void setPageNum(final int pageNum) {
            ThreadUtil.checkAndRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.gotoPage(pageNum + 1);
                }
            });
        }

        public int getNumPages() {
            return view.pdf.getPageCount();
        }
    }

    /** A form field: its value reads and writes the document's field. */
    public static final class Field {
        private final PDF pdf;
        public final String name;

        Field(PDF pdf, String name) {
            this.pdf = pdf;
            this.name = name;
        }

        public String getValue() {
            return pdf.getFieldValue(name);
        }

        public void setValue(String value) {
            pdf.setFieldValue(name, value);
        }
    }

    /** The viewer application. */
    public static final class App {
        private final PDFView view;

        App(PDFView view) {
            this.view = view;
        }

        /** Shows message in a dialog. */
        public void alert(final String message) {
            ThreadUtil.checkAndRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(view.getContext()).setMessage(message).setPositiveButton("OK", null).show();
                }
            });
        }
    }

    /** The event a field's script runs for. */
    public static final class Event {
        public final String name;
        public final Field target;
        public String value;

        Event(String name, Field target) {
            this.name = name;
            this.target = target;
            this.value = target.getValue();
        }
    }
}
