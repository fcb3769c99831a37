/*
 * Bridges a native pen device to an Android View. open sets deviceClass to the native interface
 * class, calls its static methods by reflection and starts a daemon reader thread, and close shuts
 * the device and stops that loop. The reader polls readiness, reads 48-byte buffers, converts
 * accepted samples to screen coordinates and posts synthesized DOWN, MOVE and UP MotionEvents to
 * the view. The running, pressed, downTime, view and deviceClass fields are shared between the
 * caller's thread and the reader thread, and pressed and downTime carry pen state across samples
 * and buffers.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.usb.inote.inoteInterface;

import udk.android.reader.env.LibConfiguration;
import app.android.util.TouchEventDispatcher;

public final class InoteDevice {

    /**
     * The reader loop checks this flag; volatile makes a change by close on another thread visible
     * to that loop.
     */
    public volatile boolean running;
    public boolean pressed;
    /**
     * Time of the last synthesized ACTION_DOWN, reused as the down time of the MOVE and UP events
     * that follow.
     */
    public long downTime;
    public View view;
    public Class<?> deviceClass;
    public ReaderThread readerThread;
    public static InoteDevice instance;

    /**
     * Needs this.view set by a successful open, because the toast reads its context first.
     * Clearing running ends the reader loop at its next check.
     */
    public final void close() {
        Toast.makeText(this.view.getContext(), "End INote", Toast.LENGTH_SHORT).show();
        if (!LibConfiguration.SUPPORT_INOTE) {
            return;
        }
        try {
            this.deviceClass.getMethod("closeDeviceNative").invoke(null);
        } catch (Throwable e) {
            androidx.core.view.m0.o(e.getMessage(), e);
        }
        this.view = null;
        this.running = false;
    }

    public final void open(final View view) {
        Toast.makeText(view.getContext(), "Start INote", Toast.LENGTH_SHORT).show();
        if (!LibConfiguration.SUPPORT_INOTE) {
            return;
        }
        try {
            // touches the native interface class before it is used by reflection
            int nativeField = inoteInterface.a;
            Class<inoteInterface> inoteInterfaceClass = inoteInterface.class;
            this.deviceClass = inoteInterfaceClass;
            // Any failure returns before view and running are set, so no reader thread starts.
            int ret = (Integer) inoteInterfaceClass.getMethod("openDeviceNative").invoke(null);
        } catch (Throwable e) {
            androidx.core.view.m0.o(e.getMessage(), e);
            return;
        }
        this.view = view;
        this.running = true;
        // A new reader is created only when none is alive, so a repeated open reuses a live
        // thread. As a daemon it does not keep the process running.
        if (this.readerThread == null || !this.readerThread.isAlive()) {
            ReaderThread thread = new ReaderThread();
            this.readerThread = thread;
            thread.setDaemon(true);
            this.readerThread.start();
        }
    }

    public final class ReaderThread extends Thread {
        @Override
        public final void run() {
            try {
                // The loop ends when running is cleared, the device reports -1, a read returns a
                // negative count, or any call throws. A state of 0 loops again without reading.
                while (InoteDevice.this.running) {
                    byte[] data = new byte[48];
                    int state = ((Integer) deviceClass.getMethod("isDeviceReadyNative").invoke(null)).intValue();
                    if (state == -1) {
                        return;
                    } else if (state > 0) {
                        int ret = (Integer) deviceClass.getMethod("readDataNative", new Class[]{data.getClass()}).invoke(null, new Object[]{data});
                        if (ret >= 0) {
                            byte[] xData = new byte[2];
                            byte[] yData = new byte[2];
                            int index = 0;
                            // each sample is 6 bytes: status, flags, x (2 bytes), y (2 bytes)
                            while (index < 48) {
                                int type = data[index] & 0xff;
                                // Both 0x41 and 0x42 contain bit 0x40, so the chain gives a
                                // non-negative value exactly when bit 0x40 of the status byte is
                                // set.
                                if (((type & 0x40) == 64 ? 0 : (type & 0x41) == 65 ? 1 : (type & 0x42) == 66 ? 2 : -1) >= 0) {
                                    xData[0] = data[index + 2];
                                    xData[1] = data[index + 3];
                                    // x is a little-endian signed 16-bit value. y masks the top
                                    // bit of its high byte, so it stays between 0 and 32767.
                                    int x = (short) ((xData[1] & 0xff) << 8 | xData[0] & 0xff);
                                    yData[0] = data[index + 4];
                                    yData[1] = data[index + 5];
                                    int y = (short) (yData[0] & 0xff | (yData[1] & 0x7f) << 8);
                                    // One out-of-range sample stops processing of the rest of this
                                    // buffer, not only of this sample.
                                    if (x < -3200 || x > 3200 || y < 1200 || y > 10700) {
                                        break;
                                    }
                                    x += 3200;
                                    // Shifts to zero, then scales by 4/30. Raw x 3200 becomes
                                    // 6400, then 853, so x maps into 0 to 853. Raw y 10700 becomes
                                    // 9500, then 1266.
                                    short screenX = (short) ((x * 4) / 30);
                                    y -= 1200;
                                    short screenY = (short) ((y * 4) / 30);
                                    MotionEvent event;
                                    int status = data[index] & 0xff;
                                    byte flags = data[index + 1];
                                    // status is the same byte as type, so this repeats the earlier
                                    // test and the choice rests on bit 0 of flags. If it is set,
                                    // the first contact gives DOWN and later samples give MOVE. If
                                    // it is clear, the sample gives UP only when the pen was
                                    // pressed.
                                    if (((status & 0x40) == 64 ? 0 : (status & 0x41) == 65 ? 1 : (status & 0x42) == 66 ? 2 : -1) >= 0
                                            && (flags & 1) == 1) {
                                        if (InoteDevice.this.pressed) {
                                            event = MotionEvent.obtain(InoteDevice.this.downTime, System.currentTimeMillis(),
                                                    MotionEvent.ACTION_MOVE, screenX, screenY, 0);
                                        } else {
                                            InoteDevice.this.downTime = System.currentTimeMillis();
                                            event = MotionEvent.obtain(InoteDevice.this.downTime, System.currentTimeMillis(),
                                                    MotionEvent.ACTION_DOWN, screenX, screenY, 0);
                                        }
                                        InoteDevice.this.pressed = true;
                                    } else {
                                        if (InoteDevice.this.pressed) {
                                            event = MotionEvent.obtain(InoteDevice.this.downTime, System.currentTimeMillis(),
                                                    MotionEvent.ACTION_UP, screenX, screenY, 0);
                                        } else {
                                            // A lifted sample with no earlier press produces no
                                            // event.
                                            event = null;
                                        }
                                        InoteDevice.this.pressed = false;
                                    }
                                    if (event != null) {
                                        // view is read once, so the null check and the post use
                                        // the same reference even if close clears the field in
                                        // between.
                                        View target = InoteDevice.this.view;
                                        if (target != null) {
                                            target.post(new TouchEventDispatcher(target, event));
                                        }
                                    }
                                }
                                index += 6;
                            }
                        } else {
                            return;
                        }
                    }
                }
            } catch (Throwable e) {
                androidx.core.view.m0.o(e.getMessage(), e);
            }
        }
    }

}
