/*
 * Contract with two state queries, busy and disposed, plus release.
 */
package udk.android.reader.view.pdf;

public interface LifecycleGate {

    boolean isBusy();

    void release();

    boolean isDisposed();
}
