/*
 * Plays a looping frame animation on an ImageView by swapping its background through 44 drawable
 * frames every 50 ms with a Handler. One shared instance is kept in a static field, so the frame
 * index and the pending task persist across calls. removeAnimation stops the loop and resets
 * playback to the first frame.
 */
package com.selrovex.frame.util;

import android.os.Handler;
import android.widget.ImageView;

import com.selrovex.frame.R;

public class AnimationUtil {

    /**
     * Created on the thread that builds the instance, so its tasks run on that thread's looper;
     * the background changes need that to be the UI thread.
     */
    private Handler mPlayHandler;
    private Runnable playTask;
    private static AnimationUtil util;
    public AnimationUtil(){
        mPlayHandler = new Handler();
    }

    private int[] imageResArr = {
            R.mipmap.sp1, R.mipmap.sp2, R.mipmap.sp3, R.mipmap.sp4,
            R.mipmap.sp5, R.mipmap.sp6, R.mipmap.sp7, R.mipmap.sp8,
            R.mipmap.sp9, R.mipmap.sp10, R.mipmap.sp11, R.mipmap.sp12,
            R.mipmap.sp13, R.mipmap.sp14, R.mipmap.sp15, R.mipmap.sp16,
            R.mipmap.sp17, R.mipmap.sp18, R.mipmap.sp19, R.mipmap.sp20,
            R.mipmap.sp21, R.mipmap.sp22, R.mipmap.sp23, R.mipmap.sp24,
            R.mipmap.sp25, R.mipmap.sp26, R.mipmap.sp27, R.mipmap.sp28,
            R.mipmap.sp29, R.mipmap.sp30, R.mipmap.sp31, R.mipmap.sp32,
            R.mipmap.sp33, R.mipmap.sp34, R.mipmap.sp35, R.mipmap.sp36,
            R.mipmap.sp37, R.mipmap.sp38, R.mipmap.sp39, R.mipmap.sp40,
            R.mipmap.sp41, R.mipmap.sp42, R.mipmap.sp43,R.mipmap.sp44
    };

    private  int index;

    /**
     * Lazily creates the shared instance; getNewInstance replaces it without stopping any loop the
     * earlier instance was running.
     */
    public static AnimationUtil getInstance(){
        if(util == null){
            util = new AnimationUtil();
        }
        return util;
    }

    public static AnimationUtil getNewInstance(){
        util = new AnimationUtil();
        return util;
    }


    public void playAnimation(ImageView imageView){
        startPlay(imageView, imageResArr);
    }
    /**
     * 播放动画
     */
    private synchronized void play(final ImageView iv, final int[] imgArr,final int num) {
        final int size = imgArr.length;
        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (num < size) {
                    iv.setBackgroundResource(imgArr[num]);
                    play(iv, imgArr, num+1);
                }else{
                    playAnimation(iv);
                }
            }
        }, 50);
    }

    private void startPlay(final ImageView iv, final int[] imgArr) {
        final int size = imgArr.length;
        // The loop starts only when no task is pending, so repeated playAnimation calls do not
        // stack loops; the task keeps the ImageView from the first call, and a call with another
        // view does nothing until removeAnimation clears playTask.
        if(playTask==null){
            if(mPlayHandler==null) mPlayHandler = new Handler();
            playTask = new Runnable() {
                public void run() {
                    // Advances and wraps: with 44 frames, index 42 becomes 43 and index 43 goes
                    // back to 0.
                    if (index<size-1){
                        index++;
                    }else{
                        index=0;
                    }
                    iv.setBackgroundResource(imgArr[index]);
                    mPlayHandler.postDelayed(playTask, 50);
                }
            };
            // Shows the frame at the current index immediately, before the first 50 ms delay.
            iv.setBackgroundResource(imgArr[index]);
            mPlayHandler.postDelayed(playTask, 50);
        }
    }

    /**
     * Drops the handler; a later start on this instance makes a new one.
     */
    public void removeAnimation(ImageView imageView){
        if(mPlayHandler!=null){
            mPlayHandler.removeCallbacks(playTask);
            mPlayHandler = null;
            playTask = null;
            index=0;
            imageView.setBackgroundResource(0);
        }
    }

}
