/*
 * PenBase subclass that adds nothing of its own.
 */
package com.samsung.sdraw;

public final class PenBrush extends PenBase {
}
