package com.selrovex.frame.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a screen class: the layout to set (0 = none), close = swallow the back key, back = R.id.nav_left finishes.
 * On a view field: the view id to bind, click = the screen's onClick, close = the view finishes the screen.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Inject {
    // RUNTIME retention keeps these values readable by reflection while the app runs.
    int value() default 0;

    boolean click() default false;

    boolean close() default false;

    boolean back() default false;
}
