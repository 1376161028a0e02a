// Stand-in for the outside HTTP library (a NoHttp-like client) the AppLog code imports: only the members it calls.
package com.valrovan.sdk.common.base.network.tools;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class IOUtils {

    /** Decodes data with charset, or UTF-8 when charset is empty. */
    public static String toString(byte[] data, String charset) {
        return new String(data, charset == null || charset.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charset));
    }
}
