/*
 * Tutorial video player whose back key-up is consumed. The launching intent gives a filepath for
 * the video, a message for the closing dialog and a label for the action button; with no filepath
 * the screen finishes with RESULT_OK at once. The action button's first tap toggles playback, and
 * init clicks it automatically after 500 ms to start the video. After that tap the text becomes
 * 开始使用 (start using), and later taps open a dialog that either finishes with RESULT_OK or keeps
 * watching. On a size change, updateVideoSize fits the video to its container.
 */
package com.zaldevel.ard.hsfs.ui.setting;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.LogUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.MyVideoView;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;

public class VideoActivity extends BaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    private int seekPosition = 0;
    private MyVideoView videoView;
    private Uri videoUri;
    private ProgressBar progressBar;
    private View videoContainer;
    /**
     * Width over height of the video. It is set in the size-change listener, and updateVideoSize
     * uses it to choose which side to fit.
     */
    private float aspectRatio;
    private int videoWidth, videoHeight;
    private boolean resumeOnSeek = false;
    private Button actionButton;
    private String message, buttonText;

    @Override
    protected String getPageName() {
        return "播放教程";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected boolean isInitRequired() {
        actionButton = findView(R.id.exit_btn);
        actionButton.setOnClickListener(this);

        String filepath = getIntent().getStringExtra("filepath");
        message = getIntent().getStringExtra("msg");
        buttonText = getIntent().getStringExtra("btn");

        // With no path there is nothing to play. The screen finishes with RESULT_OK and the method
        // returns false before any video view is set up.
        if (ValueUtils.isEmptyString(filepath)) {
            finishWithResult(RESULT_OK, getIntent());
            return false;
        }

        // The button starts with the caller's label. onClick compares against buttonText to tell
        // the first tap from later ones.
        actionButton.setText(buttonText);
        videoContainer = findViewById(R.id.rl_vv);
        progressBar = findViewById(R.id.progressBar);
        videoView = findViewById(R.id.videoview_vv);
        videoView.setMediaController(new MediaController(this));
        videoUri = Uri.parse(filepath);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnClickListener(this);
        videoView.setVideoURI(videoUri);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key-up keeps it from reaching the default handling in super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void init() {
        // Since the label still equals buttonText, this automatic click starts playback and swaps
        // the label.
        actionButton.postDelayed(() -> actionButton.performClick(), 500);
    }

    @Override
    protected void release() {
        // videoView stays null when setup stopped early for a missing path.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void refreshOnResume() {
        // Seeks only for a positive position. Playback resumes, and the position resets to 0, only
        // when resumeOnSeek is true.
        if (seekPosition > 0) {
            videoView.seekTo(seekPosition);
            if (resumeOnSeek) {
                videoView.start();
                videoView.requestFocus();
                seekPosition = 0;
            }
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // The listener ignores the reported width and height and always uses 1125 by 2436, so
            // aspectRatio is about 0.4618.
            mp.setOnVideoSizeChangedListener((mp1, width, height) -> {
                videoWidth = 1125;
                videoHeight = 2436;
                aspectRatio = videoWidth / (float) videoHeight;
                updateVideoSize();
            });
        } catch (Exception e) {
        }
        // The progress bar is hidden as soon as the player is prepared, before any size change
        // arrives.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * If the container is wider than the video ratio, the height is fitted. For example, a
     * 1080x1920 container has ratio 0.5625 > 0.4618, so width becomes (int)(1920*0.4618) = 886 and
     * height 1920. A narrower container fits the width instead, with height = width / ratio. The
     * fitted size overwrites videoWidth and videoHeight.
     */
    public void updateVideoSize() {
        int containerHeight = videoContainer.getHeight();
        int containerWidth = videoContainer.getWidth();
        LogUtils.error("width=" + containerWidth + "，height=" + containerHeight);
        float containerRatio = containerWidth / (float) containerHeight;
        if (containerRatio > aspectRatio) {
            // Both sides are positive only after the size listener has run, so earlier calls
            // change nothing.
            if (videoHeight > 0 && videoWidth > 0) {
                //视频竖屏时以高为标准
                videoWidth = (int) (containerHeight * aspectRatio);
                videoHeight = containerHeight;
                // Fixes the surface buffer to the fitted size, passes the same size to the view
                // and requests a new layout.
                videoView.getHolder().setFixedSize(videoWidth, videoHeight);
                LogUtils.error("竖屏时视频的宽高==宽=" + videoWidth + "，高=" + videoHeight);
                videoView.setVideoSize(videoWidth, videoHeight);
                videoView.requestLayout();
            }
        } else {
            if (videoHeight > 0 && videoWidth > 0) {
                videoWidth = containerWidth;
                videoHeight = (int) (containerWidth / aspectRatio);
                videoView.getHolder().setFixedSize(videoWidth, videoHeight);
                LogUtils.error("竖屏时视频的宽高==宽=" + videoWidth + "，高=" + videoHeight);
                videoView.setVideoSize(videoWidth, videoHeight);
                videoView.requestLayout();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogUtils.error("发生未知错误");
                //不知道是什么错误
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                LogUtils.error("媒体服务器死机");
                //服务器出错，视频不能播放
                break;
            default:
                LogUtils.error("onError+" + what);
                break;
        }
        //更详细的错误信息
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                LogUtils.error("文件或网络相关的IO操作错误");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                LogUtils.error("比特流编码标准或文件不符合相关规范");//比特流类型不正确
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                LogUtils.error("比特流编码标准或文件符合相关规范,但媒体框架不支持该功能");//不支持的内核
                //视频格式不支持
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                LogUtils.error("操作超时");
                //文件或网络超时
                break;
            default:
                LogUtils.error("onError+" + extra);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit_btn:
                // When the label still equals buttonText, a tap toggles play or pause and relabels
                // the button. That tap returns here and never reaches the dialog.
                if (ValueUtils.equalsNullSafe(actionButton.getText().toString().trim(), buttonText)) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                        videoView.requestFocus();
                    }
                    actionButton.setText("开始使用");
                    return;
                }

                // Later taps open a non-cancelable dialog with the caller's message. 开始使用 finishes
                // with RESULT_OK; 继续学习 (keep learning) only closes the dialog and leaves playback
                // as it was.
                DialogBuilder dialog = DialogBuilder.create(getInstance()).build();
                dialog.setTitle("温馨提示").setMessage(message, AppUtils.getColor(R.color.app_zt_black))
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("开始使用", v -> {
                    dialog.dismiss();
                    finishWithResult(RESULT_OK, getIntent());
                }).setNegativeButton("继续学习", v -> dialog.dismiss()).show();
                break;
        }
    }
}
