/*
 * Binds three buttons to the base player, and onStateChanged keeps their labels in step with the
 * player's state and screen mode. Start toggles play, pause and restart; fullscreen switches to
 * landscape fullscreen or back; back leaves fullscreen and tells the playing listener to exit.
 */
package com.selrovex.frame.util.jcvideoplayerlib.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.jcvideoplayerlib.JCVideoPlayer;

/**
 * 功能: 带 播放/暂停、全屏、关闭 按钮的播放器
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    private TextView startButton, fullscreenButton, titleText;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        startButton = findViewById(R.id.jc_start);
        fullscreenButton = findViewById(R.id.jc_fullscreen);
        titleText = findViewById(R.id.jc_title);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayLocic();
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentScreen == SCREEN_WINDOW_FULLSCREEN) {
                    quitFullscreen();
                } else {
                    // Manual fullscreen always uses plain LANDSCAPE, the same path that a positive
                    // sensor reading takes.
                    autoFullscreenLeft();
                }
            }
        });
        findViewById(R.id.jc_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not in fullscreen this leaves the layout unchanged, but exit is still sent.
                quitFullscreen();
                if (mOnPlayingListener != null) {
                    mOnPlayingListener.exit();
                }
            }
        });
        // Sets the initial labels once the buttons exist.
        onStateChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jc_layout_standard;
    }

    @Override
    protected int getSurfaceId() {
        return R.id.jc_surface;
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        // The first setUp object becomes the title through String.valueOf; with no objects the
        // title is blank.
        titleText.setText(objects.length > 0 ? String.valueOf(objects[0]) : "");
        return true;
    }

    /** 只在页面内播放，不显示全屏按钮 */
    public void isOnlyTinyScreen() {
        fullscreenButton.setVisibility(View.GONE);
    }

    @Override
    protected void onStateChanged() {
        // Returns while the buttons are unbound, so a call made before the constructor finds them
        // does nothing.
        if (startButton == null) {
            return;
        }
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                startButton.setText(R.string.jc_pause);
                break;
            case CURRENT_STATE_PREPARING:
                startButton.setText(R.string.jc_loading);
                break;
            case CURRENT_STATE_ERROR:
                startButton.setText(R.string.jc_error);
                break;
            // NORMAL, PAUSE and AUTO_COMPLETE all show the play label, since a tap in any of them
            // starts or resumes playback.
            default:
                startButton.setText(R.string.jc_play);
                break;
        }
        fullscreenButton.setText(mCurrentScreen == SCREEN_WINDOW_FULLSCREEN ? R.string.jc_quit_fullscreen : R.string.jc_fullscreen);
    }
}
