/*
 * Empty abstract base shared by the airbrush, pen and spray brushes.
 */
package app.draw;

public abstract class StrokeBrush extends BrushBase {
}
