/*
 * Exercises the standard video player view inside a bare activity. player() hosts it full width at
 * 300 px and records each listener callback into events. The tests drive local files whose
 * playback ShadowMediaPlayer scripts: either a 3000 ms clip that plays, goes fullscreen, returns
 * and completes, or a file whose data source throws.
 */
package com.selrovex.frame.util.jcvideoplayerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.jcvideoplayerlib.customview.JCVideoPlayerStandard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class JCVideoPlayerStandardTest {

    /**
     * One builder per test instance, so the expected sequence in each test starts empty.
     */
    private final StringBuilder events = new StringBuilder();

    private JCVideoPlayerStandard player(Activity activity) {
        FrameLayout holder = new FrameLayout(activity);
        activity.setContentView(holder);
        JCVideoPlayerStandard player = new JCVideoPlayerStandard(activity, null);
        holder.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        // as RecordVideoActivity.initVideo sets it up
        player.setmOnPlayingListener(new JCVideoPlayer.OnPlayingListener() {
            @Override
            public void getValue(boolean isPlaying) {
                events.append(isPlaying ? "playing;" : "stopped;");
            }

            @Override
            public void exit() {
                events.append("exit;");
            }
        });
        return player;
    }

    @Test
    public void aRecordedFilePlaysGoesFullscreenAndBackAndEnds() {
        String video = "/sdcard/jzrealestateregistrationapp/videos/verify.mp4";
        // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay, so prepare
        // completes on the next looper pass.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JCVideoPlayerStandard player = player(activity);
        player.setUp(video, 0, "");
        player.isOnlyTinyScreen();
        JCVideoPlayer.setJcBuriedPoint(new MyJCBuriedPointStandard());
        player.startPlayLocic();
        // Runs the queued prepared callback; without it the player would not yet be in the playing
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, player.mCurrentState);
        assertEquals("暂停", ((TextView) player.findViewById(R.id.jc_start)).getText().toString());

        player.autoFullscreenLeft(); // a sideways flick of the phone
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The first back press is consumed by leaving fullscreen; the second finds nothing left to
        // close and returns false.
        assertTrue(JCVideoPlayer.backPress());
        assertFalse(JCVideoPlayer.backPress());

        // 3100 ms passes the 3000 ms duration, so the shadow player reports completion.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        assertEquals(JCVideoPlayer.CURRENT_STATE_AUTO_COMPLETE, player.mCurrentState);
        player.findViewById(R.id.jc_back).performClick();
        // Exactly one playing and one stopped callback are expected, then exit from the back
        // button.
        assertEquals("playing;stopped;exit;", events.toString());
    }

    @Test
    public void aFileThatCannotBePlayedShowsTheError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JCVideoPlayerStandard player = player(activity);
        String video = "/sdcard/missing.mp4";
        // setDataSource for this path throws the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video), new java.io.IOException("no file"));
        player.setUp(video, 0, "");
        player.startPlayLocic();
        // The state is checked without idling the looper, so the error state must be reached
        // within startPlayLocic itself. The listener is expected never to fire.
        assertEquals(JCVideoPlayer.CURRENT_STATE_ERROR, player.mCurrentState);
        assertEquals("", events.toString());
    }
}
