/*
 * Two flags gate the pager's input. pagingLocked makes both touch interception and touch handling
 * report false, so swipes reach the children and the pager never scrolls. focusLocked makes
 * executeKeyEvent report false for every key.
 */
package com.telvenia.radioxdevel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be locked, and whose pages can be kept from switching on key
 * presses (TV: the DPAD moves the focus inside the page instead).
 */
public class CustomViewPager extends ViewPager {

    /**
     * Unboxed in the touch handlers, so setPagingLocked must not be given null.
     */
    private Boolean pagingLocked = Boolean.FALSE;
    private boolean focusLocked = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingLocked(Boolean pagingLocked) {
        this.pagingLocked = pagingLocked;
    }

    /**
     * Nothing clears this flag, so key paging stays off for the rest of the view's life.
     */
    public void lockFocus() {
        focusLocked = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !pagingLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !pagingLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return !focusLocked && super.executeKeyEvent(event);
    }
}
