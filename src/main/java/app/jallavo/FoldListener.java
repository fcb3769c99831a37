package app.jallavo;

/**
 * Told about a fold's page turn (its host view, see FoldAnimationHost.Listener).
 */
public interface FoldListener {
}
