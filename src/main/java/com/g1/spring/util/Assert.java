package com.g1.spring.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Argument checks; a failure throws IllegalArgumentException. Adds the file URL check to Spring's
 * own assertions.
 */
public abstract class Assert extends org.springframework.util.Assert {
    /**
     * Fails unless the text is a URL of the file protocol, e.g. "file:/opt/engine/bin/engine".
     */
    public static void isFileURL(String text) {
        try {
            isTrue("file".equalsIgnoreCase(new URL(text).getProtocol()),
                "'" + text + "' is not a file URL");
        } catch (MalformedURLException exception) {
            throw new IllegalArgumentException("'" + text + "' is not a URL");
        }
    }
}
