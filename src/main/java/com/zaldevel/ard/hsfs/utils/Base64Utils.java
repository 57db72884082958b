/*
 * Converts strings to and from single-line Base64 over their UTF-8 bytes, returning an empty
 * string for null input.
 */
package com.zaldevel.ard.hsfs.utils;

import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;

/**
 * Base64编解码
 */
public class Base64Utils {

    /**
     * 编码
     */
    public static String encode(String decode) {
        if (decode != null) {
            try {
                // NO_WRAP leaves out line breaks, so encode("hi") gives "aGk=" with no trailing
                // newline.
                return new String(Base64.encode(decode.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return "";
    }

    /**
     * 解码
     */
    public static String decode(String encode) {
        if (encode != null) {
            try {
                // Malformed Base64 makes Android's decoder throw IllegalArgumentException, which
                // is not caught here.
                return new String(Base64.decode(encode, Base64.NO_WRAP), "utf-8");
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return "";
    }
}
