package com.branoro.iot.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads a whole file into memory.
 */
public interface FileBytesReader {

    /**
     * @param path file path
     * @return the file's bytes, or null when it cannot be read
     */
    static byte[] readBytes(String path) {
        // A read failure is printed and turned into null, so callers must check for null instead
        // of catching.
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
