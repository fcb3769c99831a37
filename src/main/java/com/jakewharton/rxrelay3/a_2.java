package com.jakewharton.rxrelay3;

public final class a_2<T> {

    /**
     * Final reference to five slots; only the contents can change.
     */
    public final Object[] a = new Object[5];

    // Starts out as the initial array a.
    public Object[] b = a;
    public int c;
}
