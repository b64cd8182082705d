/*
 * Replacement for the wire codec of a third-party SDK that no registry serves.
 * It is not that SDK's algorithm: it is this project's own encoding, shared with the
 * backend stand-in server in stubs/server. A request's JSON travels as Base64 of its
 * UTF-8 bytes; a response body that does not start with '[' is Base64 text that
 * decodes to gzip data.
 */
package com.hzy.tvmao.model.legacy.api;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StreamHelper {

    /** Encodes the request JSON for the form field "d2" (ASCII only). */
    public static String a(String json) {
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes a response body that does not start with '['; the result is gzip data. */
    public static byte[] dec2(byte[] body) {
        return Base64.getMimeDecoder().decode(body);
    }
}
