/*
 * Callback contract exposing an index, an active flag and an update hook.
 */
package annotation.render;

public interface AnnotationCallback {

    int getIndex();
    void onUpdate();
    boolean isActive();
}
