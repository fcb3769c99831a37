/*
 * Sets up a working area for one document. The constructor stamps the current time, makes a folder
 * from the base path and that stamp, and derives fixed-name image paths inside it. It then builds
 * the per-document holders: 255 empty slots, ImagePaths records for the updated and clear images,
 * an ObjectList, an EntryList, and an m0 given the base path and folder. All state lives in public
 * fields that the constructor fills in one pass.
 */
package app.ams;

import androidx.core.view.m0;

import java.io.File;
import java.util.LinkedList;

import kotlin.reflect.p_2;

public final class AmsDocument
{

    public final class Slot
    {
    }


    public String basePath;
    public ImagePaths clearImagePaths;
    public String clearImagePath;
    public String embedImagePath;
    public EntryList entries;
    public String folder;
    public m0 imageRenderer;
    public int imgHeight;
    public int imgWidth;
    public ObjectList objectList;
    public Slot slots[];
    public String updatedImagePath;
    public ImagePaths updatedImagePaths;
    public String timestamp;

    public AmsDocument(boolean flag1, boolean flag2, String s)
    {
        slots = null;
        entries = null;
        timestamp = null;
        folder = null;
        imgWidth = 0;
        imgHeight = 0;
        updatedImagePath = null;
        clearImagePath = null;
        embedImagePath = null;
        basePath = s;
        // The clock reading in milliseconds becomes the timestamp field and is passed with
        // basePath to p_2.g to form the folder.
        timestamp = Long.toString(System.currentTimeMillis());
        folder = p_2.g(new StringBuilder(String.valueOf(basePath)), timestamp, "/");
        (new File(folder)).mkdirs();
        // These paths are plain concatenation of the folder string and a fixed name, so they fall
        // inside the folder only if it ends with a separator.
        updatedImagePath = (new StringBuilder()).append(folder).append("UpdatedAMSBGImage").toString();
        clearImagePath = (new StringBuilder()).append(folder).append("UpdatedAMSClearImage").toString();
        embedImagePath = (new StringBuilder()).append(folder).append("EmbedImage").toString();
        new AmsData();
        new LinkedList<>();
        slots = new Slot[255];
        for(int i1 = 0; i1 < 255; i1++)
            slots[i1] = new Slot();

        updatedImagePaths = new ImagePaths(updatedImagePath);
        clearImagePaths = new ImagePaths(clearImagePath);
        imageRenderer = new m0(basePath, folder);
        objectList = new ObjectList();
        new SlotTable();
        entries = new EntryList();
        new LinkedList<>();
    }

}
