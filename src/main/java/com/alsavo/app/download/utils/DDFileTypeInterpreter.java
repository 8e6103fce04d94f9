package com.alsavo.app.download.utils;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Tells a downloaded file's type from its leading bytes.
 */
public class DDFileTypeInterpreter {

    /**
     * The extension, without the dot, that the file's leading bytes show; "" for a null, empty or
     * missing path and for an unknown type. Zip containers (apk, epub, zip) give "" too, since
     * their bytes alone do not tell them apart, so the URL decides.
     */
    public static String getFileType(String absolutePath) {
        if (TextUtils.isEmpty(absolutePath)) {
            return "";
        }
        byte[] head = new byte[12];
        int read;
        try (InputStream in = new FileInputStream(absolutePath)) {
            read = in.read(head);
        } catch (IOException e) {
            return "";
        }
        // Every signature needs 4 bytes, and head[0] and head[1] are read below. Longer checks on
        // a short read just fail in startsWith.
        if (read < 4) {
            return "";
        }
        String text = new String(head, 0, read, StandardCharsets.ISO_8859_1);
        int b0 = head[0] & 0xff;
        int b1 = head[1] & 0xff;
        if (text.startsWith("%PDF")) {
            return "pdf";
        } else if (text.startsWith("\u0089PNG")) {
            return "png";
        } else if (b0 == 0xff && b1 == 0xd8) {
            return "jpg";
        } else if (text.startsWith("GIF8")) {
            return "gif";
        } else if (text.startsWith("ID3") || (b0 == 0xff && (b1 & 0xe0) == 0xe0)) {
            return "mp3";
        } else if (text.startsWith("ftyp", 4)) {
            return "mp4";
        } else if (text.startsWith("RIFF") && text.startsWith("WAVE", 8)) {
            return "wav";
        } else if (text.startsWith("RIFF") && text.startsWith("AVI ", 8)) {
            return "avi";
        } else if (text.startsWith("OggS")) {
            return "ogg";
        } else if (text.startsWith("Rar!")) {
            return "rar";
        } else if (text.startsWith(".RMF")) {
            return "rmvb";
        }
        return "";
    }
}
