package callback;

import android.graphics.Matrix;

/**
 * Stand-in for the pen SDK's MatrixListener (the device SDK is not available): only what this project
 * calls.
 */
public interface MatrixListener {
    void onMatrixChanged(Matrix matrix);
}
