/*
 * Android screen that records a front-camera video within a time limit while the user reads
 * on-screen text, replays it and uploads it for an order. The start extras set the time limits,
 * the text and the order id; once the preview surface exists and all four permissions are held,
 * the front camera is opened for preview. Starting builds a MediaRecorder on that camera and runs
 * a one-second countdown that reveals the finish button after the minimum time and stops on its
 * own at the maximum. Stopping releases both recorder and camera, so every new take must reopen
 * the camera first. The outcome goes back through GDApplication.handler.complete: "ok" after a
 * successful upload, an empty string when the user leaves.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.BaseRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.request.MapRequest;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.jcvideoplayerlib.JCVideoPlayer;
import com.selrovex.frame.util.jcvideoplayerlib.MyJCBuriedPointStandard;
import com.selrovex.frame.util.jcvideoplayerlib.customview.JCVideoPlayerStandard;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.utils.CameraUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

@Inject(R.layout.a_record_video)
public class RecordVideoActivity extends ClickActivity implements SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks {

    private static final String TAG = RecordVideoActivity.class.getSimpleName();

    /**
     * Live countdown of seconds left in the current take; the default 30 only serves as the
     * fallback for the "videoTime" extra, and the countdown changes this value while recording.
     */
    private int recordTotalTime = 30;
    /**
     * Live countdown until the finish button may appear; the default 1 only serves as the fallback
     * for the "videoMinTime" extra.
     */
    private int disableTotalTime = 1;

    @Inject(R.id.stateView)
    private View stateView;

    @Inject(value = R.id.completeRecord, click = true)
    private LinearLayout ll_completeRecord;
    @Inject(value = R.id.ll_start, click = true)
    private LinearLayout ll_start;
    @Inject(value = R.id.again, click = true)
    private LinearLayout ll_again;
    @Inject(value = R.id.submit, click = true)
    private LinearLayout ll_submit;
    @Inject(value = R.id.nav_left, click = true)
    private LinearLayout ll_nav_left;

    @Inject(R.id.jc_video)
    private JCVideoPlayerStandard jcVideoPlayerStandard;

    @Inject(R.id.timeCount)
    private TextView tv_timeCount;
    @Inject(R.id.timeCountText)
    private TextView tv_timeCountText;
    @Inject(R.id.videoDes)
    private TextView tv_videoDes;

    @Inject(R.id.surfaceView)
    private SurfaceView surfaceView;

    private Camera mCamera;
    private MediaRecorder mediaRecorder;
    /**
     * Output file of the latest take, set by start() and read by playback and upload.
     */
    private String mVideoPath;
    private int videoWidth;
    private int videoHeight;
    private Point mScreenResolution;

    private Timer recordTimer;
    private TimerTask recordTimerTask;

    private String videoDes;
    /**
     * Unchanged copies of the limits from the intent, used to reset both countdowns before a new
     * take.
     */
    private int videoTime;
    private int videoMinTime;
    private MapRequest mapRequest;

    /**
     * Kept in step with the player through its playing listener and set directly when playback
     * starts or closes; decides whether back or a new take must close the player first.
     */
    private boolean isPlaying;
    private SensorManager sensorManager;
    private JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;

    private SurfaceHolder surfaceHolder;
    /**
     * Four permissions checked together; onPermissionsGranted compares against this array's
     * length, so all four must be granted.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Order id sent with the uploaded file.
     */
    private String onlyOrderId;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            // New take: close any playback, cancel the countdown, release recorder and camera,
            // restore both countdowns from the saved limits, then reopen the camera before
            // recording, since stop() has set it to null.
            case R.id.again:

                JCVideoPlayer.backPress();
                if (isPlaying) {
                    closeVideo();
                }
                cancelRecordTimer();
                this.stop();
                recordTotalTime = videoTime;
                disableTotalTime = videoMinTime;
                this.initCamera();
                doStart();
                break;
            // Early finish, only reachable after the minimum time: stop recording so the MP4 is
            // complete, then play it back.
            case R.id.completeRecord:
                ll_completeRecord.setVisibility(View.GONE);
                cancelRecordTimer();
                this.stop();
                initVideo(this.mVideoPath);
                break;
            case R.id.ll_start:
                doStart();
                break;
            case R.id.submit:
                doSubmit();
                break;
            // Leaving without uploading reports an empty result to the handler.
            case R.id.nav_left:
                GDApplication.handler.complete("");
                finish();
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void init() {

        LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams) stateView.getLayoutParams();
        vParams.height = StatusBarUtil.getStatusBarHeight(mContext);
        stateView.setLayoutParams(vParams);

        // Each extra falls back to the field's current value, so a missing "videoMinTime" gives 1
        // and a missing "videoTime" gives 30.
        videoMinTime = getIntent().getIntExtra("videoMinTime", disableTotalTime);
        disableTotalTime = videoMinTime;
        videoTime = getIntent().getIntExtra("videoTime", recordTotalTime);
        recordTotalTime = videoTime;
        videoDes = getIntent().getStringExtra("videoDes");
        onlyOrderId = getIntent().getStringExtra("onlyOrderId");
        tv_timeCountText.setText("请于" + recordTotalTime + "秒内对着镜头读出以下文字内容并录制视频：");
        if (StringUtil.isNotEmpty(videoDes)) {
            tv_videoDes.setText(videoDes);
        }


        // Screen size in pixels, used by initCamera to choose preview and picture sizes.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point theScreenResolution = new Point();
        display.getSize(theScreenResolution);
        mScreenResolution = theScreenResolution;

        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    /**
     * The camera can only preview once a surface exists, so opening waits for this callback;
     * without permissions the request goes out instead and onPermissionsGranted opens the camera
     * later.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        surfaceHolder = holder;
        boolean isGranted = EasyPermissions.hasPermissions(this, permissions);
        if (isGranted) {
            this.initCamera();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.app_name) + "需要您的授权才能正常使用录制视频功能，是否继续？", 123, permissions);
        }
    }

    /**
     * The surface is gone, so the references are dropped and recorder and camera are released; a
     * later take needs a new surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceView = null;
        surfaceHolder = null;
        surfaceView = null;
        this.stop();
    }


    /**
     * Opens the front camera only if none is open, attaches the preview surface, applies sizes and
     * starts the preview. Without a front camera a warning is shown and mCamera stays null, which
     * start() then handles by not recording.
     */
    private void initCamera() {
        if (!this.checkFrontCamera()) {
            toastWarning("无前置摄像头");
        } else {
            if (mCamera == null) {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                // Rotates the preview by 90 degrees for the portrait screen.
                mCamera.setDisplayOrientation(90);
            }
            if (mCamera != null) {
                try {
                    mCamera.setPreviewDisplay(surfaceHolder);

                    Camera.Parameters parameters = mCamera.getParameters();

                    // Preview size is chosen by CameraUtils from the supported sizes and the
                    // screen size; an IOException from setPreviewDisplay skips all of the sizing
                    // and preview below.
                    Point previewSizeOnScreen = CameraUtils.findBestPreviewSizeValue(parameters, mScreenResolution);
                    videoWidth = previewSizeOnScreen.x;
                    videoHeight = previewSizeOnScreen.y;
                    parameters.setPreviewSize(previewSizeOnScreen.x, previewSizeOnScreen.y);

                    Point pictureSizeOnScreen = CameraUtils.findBestPictureSizeValue(parameters, mScreenResolution);
                    parameters.setPictureSize(pictureSizeOnScreen.x, pictureSizeOnScreen.y);
                    parameters.setJpegQuality(100);

                    mCamera.setParameters(parameters);
                    mCamera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Scans every camera's info and returns true on the first front-facing one; false when the
     * count is zero or none faces front.
     */
    private boolean checkFrontCamera() {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records at once when permissions are held; otherwise asks for them, and a full grant then
     * opens the camera and records.
     */
    private void doStart() {
        boolean isGranted = EasyPermissions.hasPermissions(this, permissions);
        if (isGranted) {
            this.start();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.app_name) + "需要您的授权才能正常使用录制视频功能，是否继续？", 123, permissions);
        }
    }

    private void doSubmit() {
        // Recording must end first so the MP4 is finished and the recorder lets go of the file
        // before it is read for upload.
        cancelRecordTimer();
        this.stop();
        new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                Map<String, Object> result = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<Map<String, Object>>() {
                });
                if (result != null) {
                    if (StringUtil.toBoolean(result.get("Result"))) {
                        toastSuccess("上传成功！");
                        GDApplication.handler.complete("ok");
                        finish();
                    } else {
                        toastError(StringUtil.toString(result.get("Msg")));
                    }
                }
            }

            @Override
            public void onTimeout() {

            }
        });
        // A non-null reply whose "Result" reads true closes the screen with "ok"; otherwise its
        // "Msg" is shown and the user may retry. A null reply, an error or a timeout changes
        // nothing.
        mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> obj) {
                if (obj != null) {
                    if (StringUtil.toBoolean(obj.get("Result"))) {
                        toastSuccess("上传成功！");
                        GDApplication.handler.complete("ok");
                        finish();
                    } else {
                        toastError(StringUtil.toString(obj.get("Msg")));
                    }
                }
            }

            @Override
            public void onError(int code, Object message) {

            }

            @Override
            public void onTimeout() {

            }
        });
        // The file goes to the server from the stored user info as the "video" part, with the
        // order id as a form field.
        mapRequest.requestCustomerByFile(userInfoSave.docViewUrl + "/FileOperate/SaveEvidenceVideo", "video",
                new File(mVideoPath), "onlyOrderId", onlyOrderId);
    }

    /**
     * Every take writes the same fixed file, so any earlier take is deleted first. A recorder is
     * built only when none exists; stop() and a failed start both set it to null, so each take
     * gets a fresh one.
     */
    private void start() {
        mVideoPath = Constants.SDCARD_VIDEO_PATH + "verify.mp4";
        File filePath = new File(Constants.SDCARD_VIDEO_PATH);
        if (!filePath.exists()) {
            //noinspection ResultOfMethodCallIgnored
            filePath.mkdirs();
        }
        File file = new File(mVideoPath);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
            // Reached when no front camera was found, leaving mCamera null.
            if (mCamera == null) {
                // no camera: drop the unconfigured recorder so a later start does not use it
                mediaRecorder.release();
                mediaRecorder = null;
                return;
            }
            mediaRecorder.setCamera(mCamera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Rotation of 270 degrees is stored in the MP4 for players to apply, matching the
            // portrait front camera.
            mediaRecorder.setOrientationHint(270);

            // MediaRecorder needs this order: sources, then output format, then encoders and size,
            // then output file.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoSize(640, 480);
            // 900 * 1024 = 921600 bits per second.
            mediaRecorder.setVideoEncodingBitRate(900 * 1024);
            mediaRecorder.setOutputFile(mVideoPath);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        }
        mCamera.lock();
        // Unlocking lets the recorder take the camera for prepare() and start().
        mCamera.unlock();
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordCountDown();
        } catch (IllegalStateException | IOException e) {
            // On failure the camera is locked again so this activity can use and release it, and
            // the recorder is cleared so the next start builds a new one.
            e.printStackTrace();
            // the broken recorder is dropped and the camera taken back, so the next start sets up anew
            mediaRecorder.release();
            mediaRecorder = null;
            mCamera.lock();
            toastError("录像启动失败，请重试");
        }
    }

    /**
     * Clears the listeners and preview, then stops; a stop on a take that produced no data throws,
     * which is caught so release still runs. Safe to call repeatedly because each part is
     * null-checked and nulled.
     */
    private void stop() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // The camera is fully released here, so callers that record again must call initCamera
        // first.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Switches the buttons to recording mode and ticks every second on the UI thread, since the
     * views are changed from the timer task.
     */
    private void recordCountDown() {
        ll_start.setVisibility(View.GONE);
        ll_again.setVisibility(View.VISIBLE);
        ll_completeRecord.setVisibility(View.GONE);
        ll_submit.setVisibility(View.GONE);
        tv_timeCount.setVisibility(View.VISIBLE);

        recordTimer = new Timer(true);
        // Both counters go up by one because the first tick runs at once and takes one off: with
        // videoTime 30 the label first shows "30s", and 30 ticks later it hits 0.
        recordTotalTime++;
        disableTotalTime++;
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        recordTotalTime--;
                        disableTotalTime--;
                        tv_timeCount.setText(StringUtil.toString(recordTotalTime) + "s");

                        // Only the exact value 0 matters, so the button shows once; with
                        // videoMinTime 1 the counter goes 2, then 1 on the first tick and 0 a
                        // second later. Later ticks push it below zero without effect.
                        if (disableTotalTime == 0) {
                            ll_completeRecord.setVisibility(View.VISIBLE);
                        }

                        // Time is up: hide the finish button, stop the timer and recorder, and
                        // replay the take.
                        if (recordTotalTime == 0) {
                            ll_completeRecord.setVisibility(View.GONE);
                            cancelRecordTimer();
                            stop();
                            initVideo(mVideoPath);
                        }

                    }
                });
            }
        };
        // Zero delay and one-second period; the timer thread is a daemon so it will not keep the
        // process alive.
        recordTimer.schedule(recordTimerTask, 0, 1000);
    }

    /**
     * Null-safe and repeatable; cancels and forgets both timer and task so the next countdown
     * makes new ones.
     */
    private void cancelRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    /**
     * Shows the submit button and the player for the recorded file, follows its playing state, and
     * starts playback unless it is already playing or the path is empty.
     */
    private void initVideo(String videoUrl) {
        ll_submit.setVisibility(View.VISIBLE);
        jcVideoPlayerStandard.setVisibility(View.VISIBLE);
        jcVideoPlayerStandard.setmOnPlayingListener(new JCVideoPlayer.OnPlayingListener() {
            @Override
            public void getValue(boolean isPaying) {
                isPlaying = isPaying;
            }

            @Override
            public void exit() {
                closeVideo();
            }
        });
        jcVideoPlayerStandard.setUp(videoUrl, 0, "");
        jcVideoPlayerStandard.isOnlyTinyScreen();
        JCVideoPlayer.setJcBuriedPoint(new MyJCBuriedPointStandard());
        // The accelerometer drives the player's auto-fullscreen listener; closeVideo unregisters
        // it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

        if (!isPlaying && StringUtil.isNotEmpty(videoUrl)) {
            isPlaying = true;
            jcVideoPlayerStandard.startPlayLocic();
        }
    }

    /**
     * Unregisters the sensor listener, releases all players, hides the player and clears
     * isPlaying.
     */
    private void closeVideo() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        JCVideoPlayer.releaseAllVideos();
        jcVideoPlayerStandard.setVisibility(View.GONE);
        isPlaying = false;
    }


    /**
     * Hides any upload loading, closes playback, cancels the countdown and releases recorder and
     * camera before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mapRequest != null) {
            mapRequest.hintLoading();
        }
        JCVideoPlayer.backPress();
        if (isPlaying) {
            closeVideo();
        }
        cancelRecordTimer();
        this.stop();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean handled = true;
        // Only key-down of back is handled here; ACTION_DOWN is the one action below ACTION_UP.
        // When the player's backPress returns false, back closes playback if it is running,
        // otherwise reports an empty result and leaves. Other keys, and back key-up, go to the
        // base class, and that result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < KeyEvent.ACTION_UP) {
            if (!JCVideoPlayer.backPress()) {
                if (isPlaying) {
                    closeVideo();
                } else {
                    GDApplication.handler.complete("");
                    this.finish();
                }
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Opens the camera and records only if the granted list is as long as the four requested; a
     * partial grant does nothing.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        if (permissions.length == perms.size()) {
            this.initCamera();
            this.start();
        }
    }

    /**
     * Any denial closes the screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        finish();
    }

    /**
     * On return from the settings screen the permissions are checked again: all held opens the
     * camera and records, otherwise the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {

            if (EasyPermissions.hasPermissions(this, permissions)) {
                this.initCamera();
                this.start();
            } else {
                finish();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
