/*
 * A TextSource that hands out a fresh, empty StringBuilder on each call.
 */
package com.samsung.sdraw;

public final class StringBuilderFactory implements TextSource {
    @Override
    public StringBuilder buildText() {
        return new StringBuilder();
    }
}
