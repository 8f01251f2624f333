/*
 * Acts as a ViewPager that ignores touch while it has no child views: both touch handlers return
 * false, so those events go to other views. Once it has children, it behaves like a normal
 * ViewPager.
 */
package com.alvivel.voice.recorder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFilePlay extends ViewPager {
	  public ViewPagerFilePlay(Context context) {
	        super(context);
	    }

	    public ViewPagerFilePlay(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }


	    @Override
	    public boolean onTouchEvent(MotionEvent ev) {
	        // An empty pager returns false here so it does not consume the gesture.
	        if (getChildCount() == 0) {
	            return false;
	        }

	        return super.onTouchEvent(ev);
	    }

	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        if (getChildCount() == 0) {
	            return false;
	        }

	        return super.onInterceptTouchEvent(ev);
	    }

}
