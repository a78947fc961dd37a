package com.zaltavio.hbzy.utils;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class ImageUtils {

    private ImageUtils() {
    }

    /** The bytes of the image file at path in Base64 (no line breaks), or null when it can't be read. */
    public static String imageAsBase64(String path) {
        // Reads the whole file into memory. RuntimeException also covers a null or invalid path.
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
