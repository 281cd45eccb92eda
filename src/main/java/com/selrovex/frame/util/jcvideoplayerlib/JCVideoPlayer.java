/*
 * Plays one video on a SurfaceView with MediaPlayer and runs a state machine that subclasses
 * render in onStateChanged. A static manager holds the single active player: starting one releases
 * any other, and the static backPress and releaseAllVideos act on whichever is registered. The
 * surface and the player can appear in either order, so each attaches the display once the other
 * exists. Fullscreen moves this view into the Activity's content layout and back, saving its old
 * parent, index, params and orientation between startFullscreen and quitFullscreen.
 */
package com.selrovex.frame.util.jcvideoplayerlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * 功能: 视频播放器。用 MediaPlayer 播放 setUp 给的地址(本地文件路径)，同一时间只有一个在播(JCVideoPlayerManager)；
 * 全屏时占满当前 Activity 的内容区并横屏，backPress 退出全屏
 */
public abstract class JCVideoPlayer extends FrameLayout implements JCMediaPlayerListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final int SCREEN_LAYOUT_LIST = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * Shared by all instances; while it is null, onEvent reports nothing.
     */
    private static JCBuriedPoint JC_BURIED_POINT;

    /**
     * Changed only through setState, which also notifies the playing listener.
     */
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected int mCurrentScreen = SCREEN_LAYOUT_LIST;
    protected String mUrl;
    protected Object[] mObjects;
    protected OnPlayingListener mOnPlayingListener;
    /**
     * Non-null only from its creation in startPlayLocic until release or onError frees it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Kept so that a player created after the surface already exists can still be given a display.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Saved by startFullscreen and read by quitFullscreen to put the view back where it was.
     */
    private ViewGroup mTinyParent;
    private ViewGroup.LayoutParams mTinyParams;
    private int mTinyIndex;
    private int mTinyOrientation;

    /**
     * getLayoutId and getSurfaceId run here, before subclass fields are set, so they must return
     * values that need no subclass state. The inflated layout must contain the surface id.
     */
    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, getLayoutId(), this);
        SurfaceView surface = findViewById(getSurfaceId());
        surface.getHolder().addCallback(this);
    }

    protected abstract int getLayoutId();

    protected abstract int getSurfaceId();

    /** 状态变化后刷新界面 */
    protected abstract void onStateChanged();

    public static void setJcBuriedPoint(JCBuriedPoint jcBuriedPoint) {
        JC_BURIED_POINT = jcBuriedPoint;
    }

    /**
     * Sends the event code along with this player's URL, screen mode and setUp objects.
     */
    protected void onEvent(int type) {
        if (JC_BURIED_POINT != null) {
            JC_BURIED_POINT.onEvent(type, mUrl, mCurrentScreen, mObjects);
        }
    }

    /** 正在全屏时退出全屏并返回 true */
    public static boolean backPress() {
        // On a JCVideoPlayer, goBackThisListener calls quitFullscreen, which puts the view back in
        // its saved parent. For any other listener, or a player in list mode, the caller keeps the
        // back press.
        JCMediaPlayerListener listener = JCVideoPlayerManager.listener();
        if (listener instanceof JCVideoPlayer && ((JCVideoPlayer) listener).mCurrentScreen == SCREEN_WINDOW_FULLSCREEN) {
            listener.goBackThisListener();
            return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        // Releases the registered player, which also leaves fullscreen, then clears both manager
        // slots so that no player is current afterwards.
        JCMediaPlayerListener listener = JCVideoPlayerManager.listener();
        if (listener instanceof JCVideoPlayer) {
            ((JCVideoPlayer) listener).release();
        }
        JCVideoPlayerManager.setListener(null);
        JCVideoPlayerManager.setLastListener(null);
    }

    public void setmOnPlayingListener(OnPlayingListener listener) {
        mOnPlayingListener = listener;
    }

    public boolean setUp(String url, int screen, Object... objects) {
        // Releasing first stops the active player's playback of its old URL; an inactive player
        // just overwrites its fields. The manager's listener entry is left pointing at this view.
        if (JCVideoPlayerManager.listener() == this) {
            release();
        }
        mUrl = url;
        mCurrentScreen = screen;
        mObjects = objects;
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    /** 开始播放；暂停时继续，播放时暂停 */
    public void startPlayLocic() {
        // A tap while playing pauses the same MediaPlayer, and a tap while paused resumes it
        // without preparing again.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onEvent(JCBuriedPoint.ON_CLICK_PAUSE);
            mMediaPlayer.pause();
            setState(CURRENT_STATE_PAUSE);
            return;
        }
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            onEvent(JCBuriedPoint.ON_CLICK_RESUME);
            mMediaPlayer.start();
            setState(CURRENT_STATE_PLAYING);
            return;
        }
        // Every other state, including PREPARING, starts over from scratch; the event code records
        // whether the tap came after an error, after completion or from idle.
        onEvent(mCurrentState == CURRENT_STATE_ERROR ? JCBuriedPoint.ON_CLICK_START_ERROR
                : mCurrentState == CURRENT_STATE_AUTO_COMPLETE ? JCBuriedPoint.ON_CLICK_START_AUTO_COMPLETE
                : JCBuriedPoint.ON_CLICK_START_ICON);
        // Only one player may hold the manager, so a different registered player is released
        // before this one takes over, and the previous listener is stored as the last one.
        JCMediaPlayerListener current = JCVideoPlayerManager.listener();
        if (current instanceof JCVideoPlayer && current != this) {
            ((JCVideoPlayer) current).release();
        }
        JCVideoPlayerManager.setLastListener(current);
        JCVideoPlayerManager.setListener(this);
        // Drops any MediaPlayer this view still has, so a restart after completion or error builds
        // a fresh one.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        // setDataSource and prepareAsync can throw for a bad path or a wrong player state. In
        // either case the player is freed and the state becomes ERROR, the same as when the player
        // reports an error later.
        try {
            mMediaPlayer.setDataSource(mUrl);
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            // The state is set before prepareAsync because onPrepared starts playback only while
            // the state is PREPARING.
            setState(CURRENT_STATE_PREPARING);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Frees the MediaPlayer, leaves fullscreen if needed and returns to NORMAL. A second call does
     * no harm because each step is guarded.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mCurrentScreen == SCREEN_WINDOW_FULLSCREEN) {
            quitFullscreen();
        }
        setState(CURRENT_STATE_NORMAL);
    }

    /**
     * Notifies the playing listener only when the playing flag flips. PLAYING to PAUSE calls
     * getValue(false), PREPARING to PLAYING calls getValue(true), and PAUSE to NORMAL calls
     * nothing.
     */
    private void setState(int state) {
        boolean wasPlaying = mCurrentState == CURRENT_STATE_PLAYING;
        mCurrentState = state;
        onStateChanged();
        if (mOnPlayingListener != null && wasPlaying != (state == CURRENT_STATE_PLAYING)) {
            mOnPlayingListener.getValue(!wasPlaying);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface may appear after startPlayLocic has run, so a live player is attached here;
        // otherwise startPlayLocic uses the saved holder.
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the holder so a later start does not use a destroyed surface, and detaches the
        // live player from it.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Each MediaPlayer callback forwards to its listener-style counterpart below, so both entry
     * points share one handling.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onAutoCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onError(what, extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared() {
        // Ignores a prepare that arrives after the state has left PREPARING, for example after
        // release reset it to NORMAL.
        if (mCurrentState == CURRENT_STATE_PREPARING && mMediaPlayer != null) {
            mMediaPlayer.start();
            setState(CURRENT_STATE_PLAYING);
        }
    }

    @Override
    public void onAutoCompletion() {
        // When playback reaches its end, the event is logged and the state becomes AUTO_COMPLETE;
        // the next tap restarts with a new MediaPlayer.
        onEvent(JCBuriedPoint.ON_AUTO_COMPLETE);
        onCompletion();
    }

    @Override
    public void onCompletion() {
        setState(CURRENT_STATE_AUTO_COMPLETE);
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onError(int what, int extra) {
        // Frees the failed player so that the next start builds a new one; the view keeps its
        // current screen mode.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        setState(CURRENT_STATE_ERROR);
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged() {
    }

    @Override
    public void goBackThisListener() {
        quitFullscreen();
    }

    @Override
    public boolean goToOtherListener() {
        return false;
    }

    /**
     * JCAutoFullscreenListener calls this for a positive sensor x, and calls autoFullscreenRight
     * for a negative one.
     */
    @Override
    public void autoFullscreenLeft() {
        startFullscreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void autoFullscreenRight() {
        startFullscreen(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    @Override
    public void autoQuitFullscreen() {
        quitFullscreen();
    }

    /** 把播放器移到 Activity 内容区的最上层并横屏 */
    protected void startFullscreen(int orientation) {
        // Does nothing when already in fullscreen, or when the view cannot be moved: its context
        // must be an Activity and its parent a ViewGroup.
        if (mCurrentScreen == SCREEN_WINDOW_FULLSCREEN || !(getContext() instanceof Activity) || !(getParent() instanceof ViewGroup)) {
            return;
        }
        Activity activity = (Activity) getContext();
        // The parent, index, params and requested orientation are all saved before removal,
        // because quitFullscreen needs all four to restore the view exactly.
        mTinyParent = (ViewGroup) getParent();
        mTinyIndex = mTinyParent.indexOfChild(this);
        mTinyParams = getLayoutParams();
        mTinyOrientation = activity.getRequestedOrientation();
        // The view must leave its parent before it can join the content layout, where it is added
        // as the last child and fills the whole area.
        mTinyParent.removeView(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(orientation);
        mCurrentScreen = SCREEN_WINDOW_FULLSCREEN;
        onEvent(JCBuriedPoint.ON_ENTER_FULLSCREEN);
        onStateChanged();
    }

    protected void quitFullscreen() {
        if (mCurrentScreen != SCREEN_WINDOW_FULLSCREEN) {
            return;
        }
        // Reinserts the view at the saved index with the saved params so that its siblings keep
        // their order, then restores the orientation the Activity had before fullscreen.
        mCurrentScreen = SCREEN_LAYOUT_LIST;
        ((ViewGroup) getParent()).removeView(this);
        mTinyParent.addView(this, mTinyIndex, mTinyParams);
        ((Activity) getContext()).setRequestedOrientation(mTinyOrientation);
        onEvent(JCBuriedPoint.ON_QUIT_FULLSCREEN);
        onStateChanged();
    }

    /** 横向甩动手机时，让正在播放的播放器全屏 */
    public static class JCAutoFullscreenListener implements SensorEventListener {

        /**
         * Starts at 0, so the first strong reading always passes the 2-second gap check.
         */
        private long lastAutoFullscreenTime;

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            // For example, x = 13 at 10000 ms with the last trigger at 7500 ms passes both tests
            // and calls autoFullscreenLeft, while x = -13 at 9000 ms would be dropped because only
            // 1500 ms had passed. The time is stamped even when no listener is registered.
            if ((x < -12 || x > 12) && System.currentTimeMillis() - lastAutoFullscreenTime > 2000) {
                JCMediaPlayerListener listener = JCVideoPlayerManager.listener();
                if (listener != null) {
                    if (x > 0) {
                        listener.autoFullscreenLeft();
                    } else {
                        listener.autoFullscreenRight();
                    }
                }
                lastAutoFullscreenTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Receives getValue whenever playback starts or stops, and exit when the standard player's
     * back button is pressed.
     */
    public interface OnPlayingListener {
        void getValue(boolean isPlaying);

        void exit();
    }
}
