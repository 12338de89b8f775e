package com.norvonor.gpa;

import java.util.HashMap;
import java.util.Map;

/**
 * The extra HTTP headers that the home page is loaded with.
 */
public class ExtraHeaders {
    private static final Map<String, String> headers = new HashMap<>();

    public static void putInitialHeader(int runCount) {
        headers.put("X-Run-Count", String.valueOf(runCount));
    }

    public static Map<String, String> getHeaders() {
        return headers;
    }
}
