/*
 * ViewPager whose swipe paging can be switched off with setScroll.
 */
package cn.evrivo.tianfutv.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手势滑动的ViewPager
 */
public class NoScrollViewPager extends ViewPager {

	private boolean mScroll = true;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScroll(boolean scroll) {
		this.mScroll = scroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is off, this returns false without calling super, so touches go to the
		// children and the pager never pages by swipe; setCurrentItem still works.
		return mScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScroll && super.onTouchEvent(ev);
	}
}
