package es.qualevex.comunes.gestion_imagenes;

import android.content.Context;

import java.io.File;

/**
 * Image cache settings.
 */
public class ImageCache {

    /**
     * Where the cache keeps images on disk and how much memory it may take.
     */
    public static class ImageCacheParams {

        /**
         * Memory cache size in KB.
         */
        public int memCacheSize = 1024 * 5;
        public File diskCacheDir;

        /**
         * The disk cache is the folder diskCacheDirectoryName inside the app's cache folder.
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /**
         * Sets the memory cache to a share of the heap the app may use, between 0.01 and 0.8;
         * for example 0.25 of a 256 MB heap gives 65536 KB.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
