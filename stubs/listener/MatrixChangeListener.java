package listener;

import android.graphics.Matrix;

/** Stand-in for the pen SDK's MatrixChangeListener (the device SDK is not available): only what this project calls. */
public interface MatrixChangeListener {
    default void onMatrixChanged(Matrix matrix) {
    }

    default void onMatrixChangeFinished() {
    }
}
