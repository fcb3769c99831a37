package androidx.appcompat.widget;

/**
 * A change of the view's image selection (PendingStatusNotifier, its ChangeListeners): a_5 is the
 * value before (or the pending one dispatched), b the value after (null when dispatched).
 */
public final class o_2 {
    public Object a_5;
    public Object b;
}
