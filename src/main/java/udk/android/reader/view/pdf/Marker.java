/*
 * Interface with no methods or constants, so implementing it adds nothing to call.
 */
package udk.android.reader.view.pdf;

public interface Marker {}
