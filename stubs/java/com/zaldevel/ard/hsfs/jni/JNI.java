// Stand-in for the app's native library (jni.JNI, loaded from a .so that is not here): HomeActivity calls
// stringFromJNI and throws the result away; this one hands back no string of its own.
package com.zaldevel.ard.hsfs.jni;

public class JNI {
    public static String stringFromJNI() {
        return "";
    }
}
