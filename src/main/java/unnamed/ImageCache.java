package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// This is a helper class that loads the images
public final class ImageCache {

    private static Hashtable cache;

    static {
        cache = new Hashtable();
    }
    
    private ImageCache() {
        // Cannot be instanciated
    }

    //Loads an Image from the given resource
    public static Image load(String resource) {
        // Returns null when the resource cannot be read, so callers get null rather than an
        // exception.
        Image img = null;
        try {
            img = Image.createImage(resource);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    //Removes an Image from the cache
    public static void evict(String resource) {
        // Images are never put into the table by load, so this only removes entries added
        // elsewhere.
        cache.remove(resource);
    }
}
