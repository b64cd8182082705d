/*
 * Keeps the API base address in a static field that code can reassign at runtime.
 */
package com.welranex.app.config;

public final class ApiConfig {
    public static String baseUrl = "http://api.photoapp.example";
}
