package com.alsavo.baseui.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the app framework's media type check, by file extension.
 */
public class DDMediaJudger {
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "wma", "ogg", "aac", "m4a", "amr", "flac");

    public static boolean isAudioFile(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot >= 0 && AUDIO.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
