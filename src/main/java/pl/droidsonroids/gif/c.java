/*
 * Delivers messages posted to this handler to an object it holds only weakly, so pending messages
 * do not keep that object alive.
 */
package pl.droidsonroids.gif;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class c extends Handler {
    private WeakReference<b> a;

    c(b drawable) {
        a = new WeakReference<>(drawable);
    }

    @Override
    public void handleMessage(Message msg) {
        b drawable = a.get();
        // Once the referent has been garbage collected, messages are silently dropped.
        if (drawable != null) {
            // -1 requests a redraw, any other value is passed to the listeners
            if (msg.what == -1) {
                drawable.invalidateSelf();
            } else for (a_2 listener : drawable.g) {
                listener.a(msg.what);
            }
        }
    }

}
