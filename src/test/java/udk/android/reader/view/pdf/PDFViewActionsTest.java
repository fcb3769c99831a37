/*
 * Drives a PDFView through annotation actions and media on documents built with PDFBox: links,
 * named actions, JavaScript, form reset, hide, sounds, file attachments, slide shows, renditions
 * and page-turn animations. Most tests edit a base file from TestPdfs, save it in the temporary
 * folder, open it in a view, trigger an annotation through the action service and idle the main
 * looper so posted work runs, then check the page, field values, dialogs or overlay elements.
 * LibConfiguration's static flags are shared state: restore() resets USE_EXTRACT_DATA after each
 * test, and the spread tests reset USE_DOUBLE_PAGE_VIEWING in finally blocks. Where work runs on
 * other threads, tests poll with short sleeps and a bounded count.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSStream;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import annotation.render.FileAttachment;
import annotation.render.SoundAnnotation;
import annotation.render.TimedAnnotation;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.TestPdfs;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.view.MediaOverlayView;

/**
 * Native graphics mode gives real bitmap and canvas drawing, which the animation tests depend on
 * when they draw the view frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewActionsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * USE_EXTRACT_DATA is static and two tests set it to true, so it is put back after every test
     * to keep one test's value from reaching the next.
     */
    @After public void restore() {
        LibConfiguration.USE_EXTRACT_DATA = false;
    }

    /** The test document with one annotation (annot, its /Rect set here) added to page 1. */
    private File withAnnotation(COSDictionary annot) throws Exception {
        File base = TestPdfs.make(tmp.getRoot(), "base.pdf", null);
        PDDocument doc = PDDocument.load(base);
        // Type and Rect are set here for every annotation passed in. PDRectangle(100, 500, 100,
        // 50) is 100 wide and 50 high from (100, 500), stored as the array [100 500 200 550].
        annot.setItem(COSName.TYPE, COSName.ANNOT);
        annot.setItem(COSName.RECT, new PDRectangle(100, 500, 100, 50).getCOSArray());
        COSArray annots = new COSArray();
        annots.add(annot);
        // This replaces the page's Annots entry with a one-element array, so the given annotation
        // is index 0 of page 1 and first() returns it.
        doc.getPage(0).getCOSObject().setItem(COSName.ANNOTS, annots);
        // The output name is fixed, so each call overwrites the previous doc.pdf; so does base.pdf
        // from TestPdfs.make.
        File f = new File(tmp.getRoot(), "doc.pdf");
        doc.save(f);
        doc.close();
        return f;
    }

    private static COSDictionary action(String type) {
        // Only the action type S is set; callers add the entries that type needs.
        COSDictionary a = new COSDictionary();
        a.setName("S", type);
        return a;
    }

    private static COSDictionary link(COSDictionary action) {
        // The Link has no Type or Rect yet; withAnnotation adds both.
        COSDictionary link = new COSDictionary();
        link.setName("Subtype", "Link");
        link.setItem("A", action);
        return link;
    }

    private PDFView open(File f) throws Exception {
        // Defaults to a portrait 1080 x 1920 view; the spread tests pass a landscape size instead.
        return open(f, 1080, 1920);
    }

    private PDFView open(File f, int width, int height) throws Exception {
        return TestPdfs.openInView(f, width, height);
    }

    /** The first annotation on page 1, as the annotation service has it. */
    private static Annotation first(PDFView view) {
        // Page numbers here start at 1 and list indexes at 0, so this is page 1's first annotation
        // after its annotations are loaded.
        view.getAnnotationService().ensurePageLoaded(1, true);
        return view.getAnnotationService().getPageAnnotations(1).get(0);
    }

    private static void tap(PDFView view, Annotation a) {
        view.getActionService().triggerAnnotation(a, 0, null);
        // Running the queued main-looper tasks lets whatever the action posted happen before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void linkMovesToItsPage() throws Exception {
        COSDictionary link = new COSDictionary();
        link.setName("Subtype", "Link");
        // The link is saved first and reloaded, so the destination can refer to page 3's object in
        // the same document that is saved again.
        File base = withAnnotation(link);
        // the destination is page 3, by its page object
        PDDocument doc = PDDocument.load(base);
        COSArray dest = new COSArray();
        // getPage is zero-based here, so index 2 is page 3; the destination array is [page /Fit].
        dest.add(doc.getPage(2).getCOSObject());
        dest.add(COSName.getPDFName("Fit"));
        ((COSDictionary) ((COSArray) doc.getPage(0).getCOSObject().getDictionaryObject(COSName.ANNOTS)).getObject(0)).setItem("Dest", dest);
        File f = new File(tmp.getRoot(), "link.pdf");
        doc.save(f);
        doc.close();
        PDFView view = open(f);
        Annotation a = first(view);
        // The link comes back from the annotation service as a TimedAnnotation.
        assertTrue(a instanceof TimedAnnotation);
        tap(view, a);
        // The view's getPage is one-based, so landing on the destination's page reads 3.
        assertEquals(3, view.getPage());
    }

    @Test public void namedActionRuns() throws Exception {
        COSDictionary next = action("Named");
        // NextPage from page 1, where the view opens, should leave it on page 2.
        next.setName("N", "NextPage");
        PDFView view = open(withAnnotation(link(next)));
        tap(view, first(view));
        assertEquals(2, view.getPage());
    }

    @Test public void documentScriptChangesAFieldAndShowsAnAlert() throws Exception {
        COSDictionary js = action("JavaScript");
        // The script must evaluate 40 + 2 to give "forty-42", and numPages on the three-page base
        // file gives the alert text "Checked 3 pages".
        js.setString("JS", "this.getField('answer').value = 'forty-' + (40 + 2); app.alert('Checked ' + numPages + ' pages');");
        // withField runs after withAnnotation, so the widget is appended after the link and the
        // link stays first on page 1.
        PDFView view = open(withField(withAnnotation(link(js)), ""));
        assertEquals("", view.pdf.getFieldValue("answer"));
        tap(view, first(view));
        assertEquals("forty-42", view.pdf.getFieldValue("answer"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals("Checked 3 pages", shadowOf(alert).getMessage().toString());
    }

    @Test public void resetActionClearsTheForm() throws Exception {
        // The field starts as "typed", so the empty value after the tap shows the reset cleared
        // it.
        PDFView view = open(withField(withAnnotation(link(action("ResetForm"))), "typed"));
        assertEquals("typed", view.pdf.getFieldValue("answer"));
        tap(view, first(view));
        assertEquals("", view.pdf.getFieldValue("answer"));
    }

    /** base with a text field "answer" (its value given) on page 1. */
    private File withField(File base, String value) throws Exception {
        // The page must already have an Annots array, as withAnnotation creates, because the
        // widget is appended to it. Without one, the cast gives null and add throws a
        // NullPointerException.
        PDDocument doc = PDDocument.load(base);
        PDAcroForm form = new PDAcroForm(doc);
        doc.getDocumentCatalog().setAcroForm(form);
        // Helv in the default resources and the default appearance "/Helv 12 Tf 0 g" give PDFBox a
        // font to build the field's appearance with when setValue runs.
        PDResources dr = new PDResources();
        dr.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
        form.setDefaultResources(dr);
        form.setDefaultAppearance("/Helv 12 Tf 0 g");
        PDTextField field = new PDTextField(form);
        field.setPartialName("answer");
        // A new PDTextField comes with one widget merged into the field, so get(0) is its only
        // widget.
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setRectangle(new PDRectangle(100, 300, 200, 30));
        widget.setPage(doc.getPage(0));
        ((COSArray) doc.getPage(0).getCOSObject().getDictionaryObject(COSName.ANNOTS)).add(widget.getCOSObject());
        form.getFields().add(field);
        // An empty value skips setValue, leaving the field without a value; the tests then expect
        // getFieldValue to report "".
        if (value.length() > 0) field.setValue(value);
        // The output name is fixed as form.pdf, so each call overwrites the last one.
        File f = new File(tmp.getRoot(), "form.pdf");
        doc.save(f);
        doc.close();
        return f;
    }

    @Test public void soundAnnotationPlaysAndStops() throws Exception {
        COSDictionary sound = new COSDictionary();
        sound.setName("Subtype", "Sound");
        // The scratch document only supplies a COSStream. It is closed after withAnnotation has
        // saved, because the stream's data belongs to it until then.
        PDDocument scratch = new PDDocument();
        COSStream samples = scratch.getDocument().createCOSStream();
        OutputStream out = samples.createOutputStream();
        out.write(new byte[800]);
        out.close();
        // R gives the sampling rate of the 800 zero-byte samples.
        samples.setInt("R", 8000);
        sound.setItem("Sound", samples);
        File f = withAnnotation(sound);
        scratch.close();
        // The shadow player then reports every data source as 100 ms long with no preparation
        // delay, so playback can start without real media decoding.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });

        PDFView view = open(f);
        assertTrue(first(view) instanceof SoundAnnotation);
        // Page 1, annotation index 0. With a last argument of 2 this call starts playback; the
        // same call with 1 further down removes the overlay.
        view.playAnnotation(1, 0, 2, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one overlay element must be on the page while the sound plays.
        assertEquals(1, view.viewController.elements.size());
        MediaOverlayView overlay = (MediaOverlayView) view.viewController.elements.get(0);
        MediaPlayer player = overlay.playView.mediaPlayer;
        assertTrue(player.isPlaying());
        // the sound went out as a WAV file: a 44-byte header before the 800 samples
        assertEquals(844, new File(overlay.media.getPath()).length());

        view.playAnnotation(1, 0, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.viewController.elements.isEmpty());
        // END is the shadow player's state after release, so stopping also released the player,
        // not just paused it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private File withAttachment() throws Exception {
        // Builds a FileAttachment whose FS file specification names notes.txt and embeds the 14
        // UTF-8 bytes "attached notes" under EF/F. Three tests use it.
        COSDictionary fa = new COSDictionary();
        fa.setName("Subtype", "FileAttachment");
        PDDocument scratch = new PDDocument();
        COSStream data = scratch.getDocument().createCOSStream();
        OutputStream out = data.createOutputStream();
        out.write("attached notes".getBytes("UTF-8"));
        out.close();
        data.setItem(COSName.TYPE, COSName.getPDFName("EmbeddedFile"));
        COSDictionary ef = new COSDictionary();
        ef.setItem("F", data);
        COSDictionary fs = new COSDictionary();
        fs.setItem(COSName.TYPE, COSName.getPDFName("Filespec"));
        fs.setString("F", "notes.txt");
        fs.setItem("EF", ef);
        fa.setItem("FS", fs);
        File f = withAnnotation(fa);
        // The scratch document is closed only after the file that holds its stream has been saved.
        scratch.close();
        return f;
    }

    @Test public void fileAttachmentIsSavedToTheFileTheUserNames() throws Exception {
        // With extraction allowed, tapping the attachment opens an options dialog titled with the
        // file's name.
        LibConfiguration.USE_EXTRACT_DATA = true;
        PDFView view = open(withAttachment());
        Annotation a = first(view);
        assertTrue(a instanceof FileAttachment);
        tap(view, a);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("notes.txt", shadowOf(options).getTitle().toString());
        shadowOf(options).clickOnItem(0); // Save As File
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pathDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing Save As File opens a BasePDFReactor dialog, whose path field takes the target
        // path before the positive button is pressed.
        assertTrue(pathDialog instanceof app.ui.colordialog.BasePDFReactor);
        File target = new File(tmp.getRoot(), "saved-notes.txt");
        ((app.ui.colordialog.BasePDFReactor) pathDialog).pathInput.setText(target.getPath());
        pathDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is written off the main thread, so this waits up to 100 x 20 ms (about 2 s) for
        // it to appear. The extra 100 ms lets writing finish, since the file can exist before all
        // bytes are in.
        for (int i = 0; i < 100 && !target.exists(); i++) Thread.sleep(20);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("attached notes", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test public void fileAttachmentIsRefusedWithoutExtractPermission() throws Exception {
        LibConfiguration.USE_EXTRACT_DATA = false;
        PDFView view = open(withAttachment());
        // Tapping must throw an Error whose message is "No Permission". fail() also throws an
        // AssertionError, which is an Error, so the catch takes it too. Its message then fails the
        // assertEquals, so the test still fails if no refusal happens.
        try {
            tap(view, first(view));
            fail("the attachment was offered");
        } catch (Error e) {
            assertEquals("No Permission", e.getMessage());
        }
    }

    @Test public void slideShowStepsThroughItsImages() throws Exception {
        // a ZIP of three images, played by a screen annotation's rendition, each for 50 ms
        java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(zipped);
        // Three 8 x 8 PNGs, solid red, green and blue, go into the ZIP as slide0.png to
        // slide2.png.
        int[] colors = {android.graphics.Color.RED, android.graphics.Color.GREEN, android.graphics.Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            zip.putNextEntry(new java.util.zip.ZipEntry("slide" + i + ".png"));
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, zip);
            zip.closeEntry();
        }
        zip.close();
        PDDocument scratch = new PDDocument();
        COSStream data = scratch.getDocument().createCOSStream();
        OutputStream out = data.createOutputStream();
        out.write(zipped.toByteArray());
        out.close();
        COSDictionary ef = new COSDictionary();
        ef.setItem("F", data);
        COSDictionary fs = new COSDictionary();
        fs.setItem(COSName.TYPE, COSName.getPDFName("Filespec"));
        fs.setString("F", "slides.zip");
        fs.setItem("EF", ef);
        COSDictionary clip = new COSDictionary();
        clip.setName("S", "MCD");
        clip.setString("CT", "application/zip");
        clip.setItem("D", fs);
        COSDictionary span = new COSDictionary();
        span.setName("S", "S");
        // V 0.05 is a timespan in seconds, so each slide's duration is 50 ms.
        span.setFloat("V", 0.05f);
        COSDictionary duration = new COSDictionary();
        duration.setName("S", "T");
        duration.setItem("T", span);
        COSDictionary be = new COSDictionary();
        be.setItem("D", duration);
        COSDictionary params = new COSDictionary();
        params.setItem("BE", be);
        // The media rendition joins the clip (C) and the play parameters (P); P/BE/D holds the
        // duration as a timespan of type T.
        COSDictionary rendition = new COSDictionary();
        rendition.setName("S", "MR");
        rendition.setItem("C", clip);
        rendition.setItem("P", params);
        COSDictionary play = action("Rendition");
        // OP 0 is the play operation of a PDF rendition action.
        play.setInt("OP", 0);
        play.setItem("R", rendition);
        COSDictionary screen = new COSDictionary();
        screen.setName("Subtype", "Screen");
        screen.setItem("A", play);
        File f = withAnnotation(screen);
        scratch.close();

        PDFView view = open(f);
        view.playAnnotation(1, 0, 2, null);
        shadowOf(Looper.getMainLooper()).idle();
        MediaOverlayView overlay = (MediaOverlayView) view.viewController.elements.get(0);
        udk.android.widget.media.imageslide.ImageSlideViewEx slides = overlay.slideView;
        assertEquals(3, slides.slides.size());
        java.util.List<Integer> shown = new java.util.ArrayList<Integer>();
        // This polls every 5 ms, up to 200 times (about 1 s), recording each new index until the
        // show reaches index 2. Negative indexes are skipped because no slide is showing yet.
        for (int i = 0; i < 200 && slides.currentIndex < 2; i++) {
            if (slides.currentIndex >= 0 && !shown.contains(slides.currentIndex)) shown.add(slides.currentIndex);
            Thread.sleep(5);
        }
        // The final index is added without the contains check. If the show stopped at 1 the list
        // would be [0, 1, 1], and if a slide were passed over between polls it would be [0, 2];
        // either fails against [0, 1, 2].
        shown.add(slides.currentIndex);
        assertEquals(java.util.Arrays.asList(0, 1, 2), shown);
        assertTrue(view.slideController.isSlideShowing(1, 0));
        // closing the show takes it off the page
        slides.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.slideController.isSlideShowing(1, 0));
        assertTrue(view.viewController.elements.isEmpty());
    }

    @Test public void pageTurnWithTheFoldEndsOnTheNextPage() throws Exception {
        PDFView view = open(TestPdfs.make(tmp.getRoot(), "plain.pdf", null));
        // nextPage(true) returns true when the turn is accepted; the true argument asks for the
        // animated turn.
        assertTrue(view.nextPage(true));
        app.jallavo.PageFoldAnimator fold = view.getPageFoldAnimator();
        // the turn moves the page on its own thread, then the fold animates
        for (int i = 0; i < 200 && !fold.isAnimating(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(fold.isAnimating());
        assertEquals(2, view.getPage());
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        int frames = 0;
        // The loop relies on each draw to move the fold on. The cap of 300 frames makes a fold
        // that never ends fail the test instead of hanging it, and more than 10 frames shows it
        // animated rather than ending at once.
        while (fold.isAnimating() && frames < 300) {
            view.draw(new android.graphics.Canvas(b));
            frames++;
        }
        assertFalse(fold.isAnimating());
        assertTrue(frames > 10);
        shadowOf(Looper.getMainLooper()).idle();
        // After the last frame, the listener's finished state, read once the looper has run, must
        // record a turn to the next page.
        assertTrue(((app.jallavo.FoldAnimationHost.Listener) fold.listener).finishedState.turnedToNext);
        assertEquals(2, view.getPage());
    }

    /** In a spread the turn curls the page to the next spread; the turn's thread ends without an error. */
    @Test public void aSpreadTurnsWithTheCurl() throws Exception {
        // The flag is set before opening, so the view is built for double-page viewing.
        LibConfiguration.USE_DOUBLE_PAGE_VIEWING = true;
        final java.util.List<Throwable> failures = new java.util.ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught throwables from any thread, including the turn's own, are collected here
        // instead of being lost. The previous handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            PDFView view = TestPdfs.openInView(TestPdfs.make(tmp.getRoot(), "plain.pdf", null), 1920, 1080);
            assertTrue(view.nextPage(true));
            app.jallavo.JallaVoController curl = view.getPageCurlController();
            // This waits up to 200 x 10 ms for the curl to become active, then 100 ms more for the
            // turn's thread to finish.
            for (int i = 0; i < 200 && !curl.active; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Thread.sleep(100);
            // In a landscape spread of pages 1 and 2, the next spread starts at page 3.
            assertEquals(3, view.getPage());
            // Comparing against an empty list makes any collected throwable show up in the failure
            // message.
            assertEquals(new java.util.ArrayList<Throwable>(), failures);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            LibConfiguration.USE_DOUBLE_PAGE_VIEWING = false;
        }
    }

    @Test public void hideActionHidesItsTarget() throws Exception {
        COSDictionary square = new COSDictionary();
        square.setItem(COSName.TYPE, COSName.ANNOT);
        square.setName("Subtype", "Square");
        square.setItem(COSName.RECT, new PDRectangle(300, 300, 50, 50).getCOSArray());
        COSDictionary hide = action("Hide");
        // T names the target annotation by its dictionary; the square is added to the page
        // separately below.
        hide.setItem("T", square);
        File base = withAnnotation(link(hide));
        PDDocument doc = PDDocument.load(base);
        COSArray annots = (COSArray) doc.getPage(0).getCOSObject().getDictionaryObject(COSName.ANNOTS);
        // the square the link's action names goes on the page too
        annots.add(((COSDictionary) ((COSDictionary) annots.getObject(0)).getDictionaryObject("A")).getDictionaryObject("T"));
        File f = new File(tmp.getRoot(), "hide.pdf");
        doc.save(f);
        doc.close();

        PDFView view = open(f);
        Annotation link = first(view);
        // Index 1 is the square, after the link at index 0.
        Annotation target = view.getAnnotationService().getPageAnnotations(1).get(1);
        assertTrue(target.visible);
        tap(view, link);
        // Bit value 2 of an annotation's F entry is the Hidden flag in the PDF annotation flags,
        // so the mask gives 2 only once the action has hidden the target.
        assertEquals(2, view.pdf.getAnnotationDictionary(target).getInt("F") & 2);
    }

    @Test public void spreadTurnsWithACurlToTheNextSpread() throws Exception {
        LibConfiguration.USE_DOUBLE_PAGE_VIEWING = true;
        try {
            PDFView view = open(TestPdfs.make(tmp.getRoot(), "spread.pdf", null), 1920, 1080);
            assertTrue(view.nextPage(true));
            app.jallavo.JallaVoController curl = view.getPageCurlController();
            // This waits up to 200 x 10 ms for the curl to start animating, idling the looper
            // between checks.
            for (int i = 0; i < 200 && !curl.isAnimating(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(curl.isAnimating());
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1920, 1080, android.graphics.Bitmap.Config.ARGB_8888);
            int frames = 0;
            // As with the fold, each draw moves the curl on. The 300-frame cap bounds the loop,
            // and more than 10 frames shows it really animated.
            while (curl.isAnimating() && frames < 300) {
                view.draw(new android.graphics.Canvas(b));
                frames++;
            }
            assertFalse(curl.isAnimating());
            assertTrue(frames > 10);
            // from the spread of pages 1 and 2 to the one of page 3
            assertEquals(3, view.getPage());
        } finally {
            LibConfiguration.USE_DOUBLE_PAGE_VIEWING = false;
        }
    }

    @Test public void documentsOwnCommandPlaysAnAnnotationsMedia() throws Exception {
        // a Named action with the document's own command: play the media of page 1's annotation 1
        COSDictionary command = action("Named");
        command.setName("N", "ezpdf_play_annot?page=1&index=1");
        COSDictionary sound = new COSDictionary();
        sound.setItem(COSName.TYPE, COSName.ANNOT);
        sound.setName("Subtype", "Sound");
        sound.setItem(COSName.RECT, new PDRectangle(300, 300, 20, 20).getCOSArray());
        File base = withAnnotation(link(command));
        PDDocument doc = PDDocument.load(base);
        // The sound stream is created in the same loaded document, so it is written out with it on
        // save.
        COSStream samples = doc.getDocument().createCOSStream();
        OutputStream out = samples.createOutputStream();
        out.write(new byte[400]);
        out.close();
        sound.setItem("Sound", samples);
        ((COSArray) doc.getPage(0).getCOSObject().getDictionaryObject(COSName.ANNOTS)).add(sound);
        File f = new File(tmp.getRoot(), "command.pdf");
        doc.save(f);
        doc.close();
        // Any media the view plays is reported as 100 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });

        PDFView view = open(f);
        tap(view, first(view));
        // The command is checked by its effect: one overlay holding the sound annotation, with its
        // player running.
        assertEquals(1, view.viewController.elements.size());
        MediaOverlayView overlay = (MediaOverlayView) view.viewController.elements.get(0);
        assertTrue(overlay.annotation instanceof SoundAnnotation);
        assertTrue(overlay.playView.isPlaying());
    }

    @Test public void pageOpenActionsRunButNotThoseAlsoOnView() throws Exception {
        // on page open (PO) a screen annotation's script runs, unless it also has a page-view (PV) action
        COSDictionary screen = new COSDictionary();
        screen.setName("Subtype", "Screen");
        COSDictionary aa = new COSDictionary();
        COSDictionary open = action("JavaScript");
        open.setString("JS", "app.alert('opened');");
        aa.setItem("PO", open);
        screen.setItem("AA", aa);
        // the document's open and a move back to the page run it
        PDFView view = open(withAnnotation(screen));
        // On turn 0 the alert comes from opening the document. After a reset, moving to page 2 and
        // back to page 1 must raise it again on turn 1, and then the loop ends.
        for (int turn = 0; turn < 2; turn++) {
            // This polls up to 200 x 10 ms until any alert appears, since the page-open action
            // runs off the main thread.
            for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("opened", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Clearing the latest dialog makes the next wait see only a new alert, not the
            // previous one.
            ShadowAlertDialog.reset();
            if (turn == 1) break;
            assertTrue(view.gotoPage(2));
            assertTrue(view.gotoPage(1));
        }

        ShadowAlertDialog.reset();
        COSDictionary shown = action("JavaScript");
        shown.setString("JS", "app.alert('viewed');");
        // The PV action is added to the AA dictionary of the annotation the view already holds, so
        // no reload is needed.
        view.pdf.getAnnotationDictionary(first(view)).getCOSDictionary(COSName.getPDFName("AA")).setItem("PV", shown);
        // run() executes the page-open thread's work here on the test thread, so it has finished
        // when the looper is idled. The reset above ensures a null latest dialog can only mean no
        // alert was shown.
        new app.reader.action.AnnotationActionThread(view.getActionService(), 1, "PO", 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A media clip dictionary of contentType embedding 64 bytes as the file name. */
    private static COSDictionary clip(PDDocument doc, String name, String contentType) throws Exception {
        // The 64 zero bytes only give the clip an embedded file to write out; the shadow player
        // supplies the length.
        COSStream data = doc.getDocument().createCOSStream();
        OutputStream out = data.createOutputStream();
        out.write(new byte[64]);
        out.close();
        COSDictionary ef = new COSDictionary();
        ef.setItem("F", data);
        COSDictionary fs = new COSDictionary();
        fs.setItem(COSName.TYPE, COSName.getPDFName("Filespec"));
        fs.setString("F", name);
        fs.setItem("EF", ef);
        COSDictionary clip = new COSDictionary();
        clip.setName("S", "MCD");
        clip.setString("CT", contentType);
        clip.setItem("D", fs);
        return clip;
    }

    /** Saves doc as name; the player then reports its media as 10 s long. */
    private File saveWithTenSecondMedia(PDDocument doc, String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        doc.save(f);
        doc.close();
        // The provider is static shadow state and applies to the players the view creates after
        // this. 10000 ms is the 10 s length, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(10000, 0);
            }
        });
        return f;
    }

    /** A document whose page has a screen annotation playing a clip of contentType (hidden: as background music); the player reports 10 s. */
    private File withRendition(String contentType, boolean hidden, int page) throws Exception {
        File base = TestPdfs.make(tmp.getRoot(), "base.pdf", null);
        PDDocument doc = PDDocument.load(base);
        COSDictionary clip = clip(doc, "music.wav", contentType);
        COSDictionary be = new COSDictionary();
        be.setInt("W", hidden ? 2 : 0);
        COSDictionary params = new COSDictionary();
        params.setItem("BE", be);
        COSDictionary rendition = new COSDictionary();
        rendition.setName("S", "MR");
        rendition.setItem("C", clip);
        rendition.setItem("P", params);
        COSDictionary play = action("Rendition");
        play.setItem("R", rendition);
        COSDictionary screen = new COSDictionary();
        screen.setItem(COSName.TYPE, COSName.ANNOT);
        screen.setName("Subtype", "Screen");
        screen.setItem(COSName.RECT, new PDRectangle(10, 10, 10, 10).getCOSArray());
        screen.setItem("A", play);
        COSArray annots = new COSArray();
        annots.add(screen);
        // page is one-based, so page - 1 picks the PDFBox page; its Annots array is replaced with
        // one holding only the screen.
        doc.getPage(page - 1).getCOSObject().setItem(COSName.ANNOTS, annots);
        return saveWithTenSecondMedia(doc, "media.pdf");
    }

    @Test public void aVideoPlaysWithItsMediaBar() throws Exception {
        PDFView view = open(withRendition("video/mp4", false, 1));
        tap(view, first(view));
        MediaOverlayView video = (MediaOverlayView) view.viewController.elements.get(0);
        pdf.media.MediaControlToolbar bar = video.controlBar;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.playView.isPlaying());
        // The seek bar's maximum matches the reported length in milliseconds, 10000.
        assertEquals(10000, bar.seekBar.getMax());
        // forward goes a tenth of the length on; repeat on swaps the repeat buttons; pause keeps the player where it was
        int at = video.playView.getCurrentPosition();
        bar.forwardButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tenth of 10000 ms is 1000 ms, so forward must put the position at least 1000 ms past
        // where it was.
        assertTrue(video.playView.getCurrentPosition() >= at + 1000);
        bar.repeatOffButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, bar.repeatOnButton.getVisibility());
        assertEquals(android.view.View.GONE, bar.repeatOffButton.getVisibility());
        bar.pauseButton.performClick();
        // Advancing the looper clock by 2 s lets any delayed playback work run. The paused player
        // must still exist and keep its position rather than reset to the start.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(video.playView.isPlaying());
        assertTrue(video.playView.hasPlayer());
        assertTrue(video.playView.getCurrentPosition() >= at + 1000);
    }

    @Test public void backgroundMusicPlaysFromItsPageOnAcrossTurns() throws Exception {
        // page 2 has a screen annotation whose rendition plays hidden: background music
        File f = withRendition("audio/wav", true, 2);
        PDFView view = open(f);
        // The view opens on page 1; turning to page 2 reaches the page whose screen holds the
        // hidden rendition.
        assertTrue(view.nextPage(true));
        // This polls up to 200 x 10 ms until the background music's overlay is added.
        for (int i = 0; i < 200 && view.viewController.elements.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, view.getPage());
        MediaOverlayView music = (MediaOverlayView) view.viewController.elements.get(0);
        assertTrue(music.background);
        assertTrue(music.playView.isPlaying());
        // turned on to page 3, the music goes on
        app.jallavo.PageFoldAnimator fold = view.getPageFoldAnimator();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        // Drawing finishes the first turn's fold, up to 300 frames, before the second turn starts.
        for (int i = 0; i < 300 && fold.isAnimating(); i++) view.draw(new android.graphics.Canvas(b));
        assertTrue(view.nextPage(true));
        // This waits up to 200 x 10 ms for the second turn to reach page 3.
        for (int i = 0; i < 200 && view.getPage() != 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, view.getPage());
        // The same overlay object must still be on the view after the turn, and still playing.
        assertTrue(view.viewController.elements.contains(music));
        assertTrue(music.playView.isPlaying());
    }

    @Test public void fieldScriptSeesItsEventAndField() throws Exception {
        // the field's own mouse-up script writes into the field it belongs to
        File base = withField(withAnnotation(link(action("Named"))), "");
        PDDocument doc = PDDocument.load(base);
        COSDictionary widget = (COSDictionary) ((COSArray) doc.getPage(0).getCOSObject().getDictionaryObject(COSName.ANNOTS)).getObject(1);
        COSDictionary up = action("JavaScript");
        // For a mouse-up action event.name is "U", so the field should end up with "pressed on U".
        up.setString("JS", "event.target.value = 'pressed on ' + event.name;");
        COSDictionary aa = new COSDictionary();
        aa.setItem("U", up);
        widget.setItem("AA", aa);
        File f = new File(tmp.getRoot(), "fieldjs.pdf");
        doc.save(f);
        doc.close();

        PDFView view = open(f);
        // The widget is looked up by field name on page 1 rather than by index.
        Annotation field = view.pdf.getFieldAnnotationsInPage("answer", 1).get(0);
        tap(view, field);
        assertEquals("pressed on U", view.pdf.getFieldValue("answer"));
    }

    @Test public void renditionsPlayPauseAndCloseTheirScreensMedia() throws Exception {
        // a screen and three links whose renditions play, pause and close the screen's clip
        File base = TestPdfs.make(tmp.getRoot(), "base.pdf", null);
        PDDocument doc = PDDocument.load(base);
        COSDictionary clip = clip(doc, "clip.wav", "audio/wav");
        COSDictionary rendition = new COSDictionary();
        rendition.setName("S", "MR");
        rendition.setItem("C", clip);
        COSDictionary screen = new COSDictionary();
        screen.setItem(COSName.TYPE, COSName.ANNOT);
        screen.setName("Subtype", "Screen");
        screen.setItem(COSName.RECT, new PDRectangle(300, 300, 100, 100).getCOSArray());
        COSArray annots = new COSArray();
        // The links are added in the order OP 0, 2, 1, so page annotations 0, 1 and 2 play, pause
        // and close. Their x positions are 10 + 50 x op: 10, 110 and 60, each 40 wide, so none
        // overlap.
        for (int op : new int[] {0, 2, 1}) {
            COSDictionary rend = action("Rendition");
            rend.setInt("OP", op);
            rend.setItem("R", rendition);
            // AN points each action at the same screen dictionary, so all three act on one clip.
            rend.setItem("AN", screen);
            COSDictionary link = link(rend);
            link.setItem(COSName.TYPE, COSName.ANNOT);
            link.setItem(COSName.RECT, new PDRectangle(10 + 50 * op, 10, 40, 40).getCOSArray());
            annots.add(link);
        }
        // The screen is added last, at index 3, after the three links.
        annots.add(screen);
        doc.getPage(0).getCOSObject().setItem(COSName.ANNOTS, annots);
        File f = saveWithTenSecondMedia(doc, "renditions.pdf");

        PDFView view = open(f);
        view.getAnnotationService().ensurePageLoaded(1, true);
        java.util.List<Annotation> page = view.getAnnotationService().getPageAnnotations(1);
        tap(view, page.get(0));
        MediaOverlayView overlay = (MediaOverlayView) view.viewController.elements.get(0);
        assertTrue(overlay.annotation instanceof annotation.render.ScreenAnnotation);
        assertTrue(overlay.playView.isPlaying());
        tap(view, page.get(1));
        // Pausing stops playback but leaves the overlay on the view; only the close at index 2
        // removes it.
        assertFalse(overlay.playView.isPlaying());
        assertTrue(view.viewController.elements.contains(overlay));
        tap(view, page.get(2));
        assertTrue(view.viewController.elements.isEmpty());
    }

    @Test public void attachmentTheAppAddedCanBeDeleted() throws Exception {
        // The test only reaches the options dialog when extraction is allowed.
        LibConfiguration.USE_EXTRACT_DATA = true;
        PDFView view = open(withAttachment());
        Annotation a = first(view);
        // with the icon the app gives the attachments it adds, Delete is offered too
        assertEquals(FileAttachment.DELETABLE_ICON, ((FileAttachment) a).icon);
        tap(view, a);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the options is Delete, after Save As File at item 0.
        shadowOf(options).clickOnItem(1); // Delete
        shadowOf(Looper.getMainLooper()).idle();
        // The attachment was page 1's only annotation, so deleting it leaves the page's list
        // empty.
        assertTrue(view.pdf.getAnnotations(1).isEmpty());
    }
}
