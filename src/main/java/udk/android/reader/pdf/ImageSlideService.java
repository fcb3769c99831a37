package udk.android.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The frames of an image slide and the one shown. */
public class ImageSlideService {

    /** Who moves the slide on: nobody (the owner steps currentIndex) or the service itself. */
    public enum ControlType { None }

    /** Told about the slide's progress. */
    public interface SlideListener {}

    /** One frame of the slide. */
    public static class SlideFrame {
        public Bitmap bitmap;
    }

    public final ArrayList<SlideFrame> frames = new ArrayList<SlideFrame>();
    public int currentIndex;
    public final ControlType controlType;
    public SlideListener slideListener;
    /** How often the slide runs through its frames (0: without end). */
    public int repeat;

    public ImageSlideService(ControlType controlType) {
        this.controlType = controlType;
    }

    /**
     * Reads the slide's frames: the images of a ZIP in entry order, or one image. Returns whether
     * any frame was read; the stream is closed.
     */
    public boolean load(InputStream in, int repeat) throws IOException {
        this.repeat = repeat;
        final ArrayList<SlideFrame> read = new ArrayList<SlideFrame>();
        try {
            final byte[] data = readAll(in);
            if (data.length > 1 && data[0] == 'P' && data[1] == 'K') {
                final ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(data));
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (entry.isDirectory()) continue;
                    final byte[] image = readAll(zip);
                    addFrame(read, BitmapFactory.decodeByteArray(image, 0, image.length));
                }
            } else {
                addFrame(read, BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        } finally {
            in.close();
        }
        synchronized (frames) {
            frames.clear();
            frames.addAll(read);
            currentIndex = 0;
        }
        return !read.isEmpty();
    }

    private static void addFrame(ArrayList<SlideFrame> frames, Bitmap bitmap) {
        if (bitmap == null) return;
        final SlideFrame frame = new SlideFrame();
        frame.bitmap = bitmap;
        frames.add(frame);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Recycles the frames' bitmaps and drops them. */
    public void release() {
        synchronized (frames) {
            for (SlideFrame frame : frames) {
                if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
                    frame.bitmap.recycle();
                }
            }
            frames.clear();
            currentIndex = 0;
        }
    }
}
