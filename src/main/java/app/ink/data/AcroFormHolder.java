/*
 * Exposes an AcroFormRoot, the virtual top node of a form-field tree.
 */
package app.ink.data;

public interface AcroFormHolder {

    AcroFormRoot getAcroForm();
}
