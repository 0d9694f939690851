/*
 * Keeps parameters in the order added. Once any file is added, the whole body becomes multipart,
 * with each part framed by the fixed boundary and a closing marker at the end. Otherwise, pairs
 * are URL-encoded in UTF-8 and joined by &.
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's RequestParams: the body is form-urlencoded, or multipart/form-data
 * once a file is added.
 */
public class RequestParams {
    private static final String BOUNDARY = "----RequestParamsBoundary7d93b1";
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();
    private boolean multipart;

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
        multipart = true;
    }

    public String contentType() {
        return multipart ? "multipart/form-data; boundary=" + BOUNDARY : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public byte[] body() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            Object value = values.get(i);
            if (!multipart) {
                String pair = (i > 0 ? "&" : "") + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
                out.write(pair.getBytes(StandardCharsets.UTF_8));
            } else if (value instanceof File) {
                File file = (File) value;
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(Files.readAllBytes(file.toPath()));
                write(out, "\r\n");
            } else {
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n");
            }
        }
        if (multipart) {
            write(out, "--" + BOUNDARY + "--\r\n");
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
