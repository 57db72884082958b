/*
 * Wraps an AlertDialog in a fluent builder. build must come first, because every setter writes to
 * the dialog it creates. Button listeners are collected in a SparseArray keyed by the dialog's
 * button slot and attached in show, once the dialog's buttons exist. An optional horizontal
 * ProgressBar becomes the dialog's content view and is then driven through setProgress.
 */
package com.zaldevel.ard.hsfs.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 提示框: create(context).build() then chain the setters and show(). A button's listener runs
 * without closing the dialog; the listener dismisses it when it should. The positive button sits
 * in the dialog's neutral slot, which callers reach through dialog.getButton(BUTTON_NEUTRAL).
 */
public class DialogBuilder {
    public AlertDialog dialog;
    private Context context;
    private ProgressBar progressBar;
    /**
     * Keyed by the DialogInterface button constant, so a second setButton for the same slot
     * replaces the earlier listener.
     */
    private SparseArray<View.OnClickListener> listeners = new SparseArray<>();

    private DialogBuilder(Context context) {
        this.context = context;
    }

    public static DialogBuilder create(Context context) {
        return new DialogBuilder(context);
    }

    public DialogBuilder build() {
        dialog = new AlertDialog.Builder(context).create();
        return this;
    }

    public DialogBuilder setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(String message, int color) {
        // A null message becomes empty text, so the colour span covers the range 0..0 instead of
        // failing.
        SpannableString text = new SpannableString(message == null ? "" : message);
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setMessage(text);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        dialog.setMessage(message);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
    }

    public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    private DialogBuilder setButton(int which, String text, View.OnClickListener listener) {
        // The dialog gets no click listener of its own; the real handler goes straight onto the
        // Button view in show, which is why a click does not close the dialog.
        dialog.setButton(which, text, (DialogInterface.OnClickListener) null);
        listeners.put(which, listener);
        return this;
    }

    /**
     * 显示下载进度条 (0-100)
     */
    public DialogBuilder showProgress() {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 lets setProgress take a percentage directly: setProgress(42) fills 42 of
        // 100 steps.
        progressBar.setMax(100);
        dialog.setView(progressBar);
        return this;
    }

    public void setProgress(int progress) {
        // Does nothing unless showProgress ran first.
        if (progressBar != null)
            progressBar.setProgress(progress);
    }

    public DialogBuilder show() {
        dialog.show();
        // Runs after dialog.show() because an AlertDialog's buttons exist only once it has been
        // shown; before that getButton returns null.
        for (int i = 0; i < listeners.size(); i++) {
            dialog.getButton(listeners.keyAt(i)).setOnClickListener(listeners.valueAt(i));
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
