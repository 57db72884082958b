// Stand-in for OkGo (com.lzy.okgo): download progress.
package com.lzy.okgo.model;

public class Progress {
    /** From 0 to 1. */
    public float fraction;
    public long currentSize;
    public long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}
