/*
 * Holds string pairs in buffer.properties in the given folder; write saves all pairs together.
 */
package com.hyphenate.easeui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the chat UI kit's BufferStore: a small key-value store kept in a file in the given
 * folder.
 */
public class BufferStore {
    private final File file;
    private final Properties values = new Properties();

    public BufferStore(String dir) {
        new File(dir).mkdirs();
        file = new File(dir, "buffer.properties");
    }

    public void read() {
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (IOException e) {
            values.clear();
        }
    }

    public void write(String key, String value) {
        values.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
