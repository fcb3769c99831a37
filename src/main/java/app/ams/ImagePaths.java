/*
 * Holds a base image name given to the constructor, together with x and y offsets and counts that
 * start at zero.
 */
package app.ams;

public final class ImagePaths
{


    public String baseName;
    public int xCount;
    public int xOffset;
    public int yCount;
    public int yOffset;

    public ImagePaths(String s)
    {
        xOffset = 0;
        yOffset = 0;
        xCount = 0;
        yCount = 0;
        baseName = s;
        new StringBuilder(String.valueOf(s)).append(".jpg");
        new StringBuilder(String.valueOf(baseName)).append(".png");
    }
}
