package com.welranex.app.util.cache;

import com.welranex.app.util.codec.Md5Encoder;

import java.nio.charset.Charset;

/**
 * Turns a request's url and params into a file-safe key for the response cache.
 */
public class CacheKeyHelper {

    public static String createKey(String s) {
        return Md5Encoder.encode(s.getBytes(Charset.forName("UTF-8")));
    }
}
