/*
 * Computes the MD5 hash of a string as 32 hex digits, uppercase unless lowerCase is set.
 */
package com.zaldevel.ard.hsfs.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F",};

    private static String byteToHex(byte b) {
        // Bytes are signed, so -1 becomes 255, and then 255 / 16 and 255 % 16 both pick "F".
        int n = b;
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    private static String bytesToHex(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHex(b[i]));
        }
        return resultSb.toString();
    }

    /**
     * MD5(32)
     */
    public static String md5(String tx, boolean lowerCase) {
        String resultString = null;

        try {
            // A null tx throws NullPointerException here; if the MD5 lookup then fails, this copy
            // of tx is what gets returned.
            resultString = new String(tx);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            resultString = bytesToHex(md.digest(tx.getBytes()));
            if (lowerCase) {
                resultString = resultString.toLowerCase();
            }
        } catch (NoSuchAlgorithmException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return resultString;
    }
}
