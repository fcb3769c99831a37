/*
 * Exposes a path string and an integer width and height.
 */
package samm.library;

public interface SammInfo {
    String getPath();
    int getWidth();
    int getHeight();
}
