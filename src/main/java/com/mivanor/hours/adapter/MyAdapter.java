package com.mivanor.hours.adapter;

import android.os.Environment;

import java.io.File;

/**
 * Holder of the storage helpers the photo screens use to place camera pictures.
 */
public class MyAdapter {

    /**
     * Paths on the shared external storage; getSDPATH ends with a separator, so callers append a
     * directory name directly.
     */
    public static class FileUtils {
        private final String SDPATH;

        public FileUtils() {
            SDPATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
        }

        public String getSDPATH() {
            return SDPATH;
        }

        public boolean isSDCardMounted() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        public boolean isDirectory(String path) {
            return new File(path).isDirectory();
        }

        /**
         * Creates the directory under the storage root, with any missing parents.
         */
        public File createSDDir(String dirName) {
            File dir = new File(SDPATH + dirName);
            dir.mkdirs();
            return dir;
        }
    }
}
