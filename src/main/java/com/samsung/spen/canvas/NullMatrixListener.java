/*
 * No-op MatrixChangeListener used as the wrapper's default, ignoring each matrix update and the
 * end of a matrix change.
 */
package com.samsung.spen.canvas;

import android.graphics.Matrix;

import listener.MatrixChangeListener;

public final class NullMatrixListener
        implements MatrixChangeListener
{
    @Override
    public final void onMatrixChanged(Matrix matrix)
    {
    }

    @Override
    public final void onMatrixChangeFinished()
    {
    }
}
