package com.appnext.widget.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The onboarding pager: a swipe does nothing, so only the Next button moves it.
 */
public class ViewPagerWithoutPaging extends ViewPager {

    public ViewPagerWithoutPaging(Context context) {
        super(context);
    }

    public ViewPagerWithoutPaging(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting lets the children of a page, such as the Next button, still get their
        // touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dropping every touch stops drags and flings, while setCurrentItem still moves the page.
        return false;
    }
}
