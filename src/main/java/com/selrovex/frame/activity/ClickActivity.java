/*
 * Base screen that sends view clicks through a 1000 ms debounce into onSingleClick, and extends
 * annotation-driven view binding with a click flag. Its inject reads @Inject on the class for the
 * layout, the back-key block and the back button. On each declared field it then binds the view,
 * attaches a close handler, or registers this activity as the click listener. Back and close
 * buttons use SingleClickListener rather than this debounce.
 */
package com.selrovex.frame.activity;

import android.content.Intent;
import android.view.View;

import com.selrovex.frame.R;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.SingleClickListener;

import java.lang.reflect.Field;

public abstract class ClickActivity extends BaseActivity implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Shared by every view that uses this listener, so the debounce spans all of them together,
     * not each view on its own.
     */
    public long lastClickTime;

    @Override
    public void onClick(View view) {
        long curClickTime = System.currentTimeMillis();
        // lastClickTime is updated for ignored clicks too, so steady tapping keeps suppressing:
        // clicks at 0, 600 and 1400 ms fire only the first, since 1400 - 600 = 800 is not over
        // 1000.
        if ((curClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            onSingleClick(view);
        }
        lastClickTime = curClickTime;
    }

    public abstract void onSingleClick(View view);

    @Override
    protected void inject() {
        try {
            Class<?> cls = this.getClass();
            Field[] fields = cls.getDeclaredFields();
            if (cls.isAnnotationPresent(Inject.class)) {
                Inject inject = cls.getAnnotation(Inject.class);
                // A class @Inject value of 0 sets no layout, leaving setContentView to the
                // subclass.
                if (inject.value() != 0)
                    setContentView(inject.value());
                ifClose = inject.close();
                boolean ifBack = inject.back();
                if (ifBack) {
                    findViewById(R.id.nav_left).setOnClickListener(
                            new SingleClickListener() {

                                @Override
                                public void onSingleClick(View v) {
                                    // mColor and mLocation come from the parent class; a back tap
                                    // returns them with RESULT_OK when both are set.
                                    if (mColor != 0 && mLocation != null) {
                                        Intent intent = getIntent();
                                        intent.putExtra("location", mLocation);
                                        intent.putExtra("color", mColor);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        finish(RESULT_CANCELED, getIntent());
                                    }
                                }
                            });
                }
            }
            for (Field f : fields) {
                if (f.isAnnotationPresent(Inject.class)) {
                    Inject inject = f.getAnnotation(Inject.class);
                    int resId = inject.value();
                    if (resId > 0) {
                        f.setAccessible(true);
                        if (findViewById(resId) == null) {
                            System.out.println(f.getName()
                                    + "is null(error)");
                        }
                        f.set(this, findViewById(resId));
                    }
                    boolean close = inject.close();
                    if (close && findViewById(resId) != null) {
                        findViewById(resId).setOnClickListener(
                                new SingleClickListener() {

                                    @Override
                                    public void onSingleClick(View v) {
                                        finish(RESULT_CANCELED, getIntent());
                                    }
                                });
                    }

                    boolean click = inject.click();
                    // close takes precedence: a field marked both close and click gets only the
                    // closing listener.
                    if (click && !close) {
                        View view = findViewById(resId);
                        // A missing view is only logged and gets no listener.
                        if (view == null) {
                            System.out.println(cls.getName() + "'s "
                                    + f.getName() + " is null(error)");
                        } else {
                            view.setOnClickListener(this);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Any exception inside the field loop ends binding for every field after it.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
