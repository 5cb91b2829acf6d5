package com.zebra.waltermartmobilecollector.services;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public final class FileService {
    /**
     * The app's own folder, set by BaseActivity.
     */
    public static String mainFolder;

    private FileService() {}

    /**
     * Writes the text to mainFolder + folder + filename, creating the folders.
     */
    public static void download(String filename, String folder, String data) throws Exception {
        File dir = new File(mainFolder + folder);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new Exception("Unable to create folder " + dir);
        try (FileOutputStream out = new FileOutputStream(new File(dir, filename))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }
}
