// Stand-in for OkGo (com.lzy.okgo): saves the reply as a file in the app's external files dir.
package com.lzy.okgo.callback;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCallback extends AbsCallback<File> {
    private final String fileName;

    public FileCallback(String fileName) {
        this.fileName = fileName;
    }

    /** Writes the body to the file, reporting downloadProgress on the main thread at each whole percent. */
    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        Context context = OkGo.getInstance().getContext();
        // Real OkGo's FileCallback defaults to a download folder on shared external storage; this
        // stub writes to the app's own external files dir, or its internal files dir when that is
        // unavailable.
        File dir = context.getExternalFilesDir(null);
        File file = new File(dir != null ? dir : context.getFilesDir(), fileName);
        long total = response.body().contentLength();
        long current = 0;
        int percent = -1;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                if (total > 0 && current * 100 / total != percent && current < total) {
                    percent = (int) (current * 100 / total);
                    post(new Progress(current, total));
                }
            }
        }
        post(new Progress(current, current));
        return file;
    }

    private void post(Progress progress) {
        OkGo.getInstance().getDelivery().post(() -> downloadProgress(progress));
    }
}
