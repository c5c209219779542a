/*
 * Single-page gallery on a FrameLayout: show puts the adapter's view for a position in as the only
 * page and slides the old page out. move steps the position by one, wrapping when the gallery is
 * circular and otherwise stopping at the ends, then notifies listeners. Flings come from a
 * GestureDetector that onGalleryTouchEvent feeds with screen coordinates. onInterceptTouchEvent
 * keeps the down event and, once a horizontal drag passes the touch slop, replays it with the
 * current move into the detector and takes over the gesture.
 */
package android.wuqi.jianghannews.util.flinggallery;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 一次显示一页的画廊：左右滑动或 moveNext/movePrevious 翻页
 */
public class FlingGallery extends FrameLayout {
	// 翻页动画时长
	private static final int ANIMATION_DURATION = 250;

	private Adapter mAdapter = null;
	private int mCurrentPosition = 0;
	private View mCurrentView = null;
	private int mPaddingWidth = 0;
	private boolean mIsGalleryCircular = false;
	private ArrayList<OnGalleryChangeListener> mListeners = new ArrayList<OnGalleryChangeListener>();
	private GestureDetector mGestureDetector;
	private int mTouchSlop;
	/**
	 * Copy of the last ACTION_DOWN seen by onInterceptTouchEvent; it is replayed to the detector
	 * as the start of the fling.
	 */
	private MotionEvent mDownEvent = null;

	public FlingGallery(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming every down is what lets the detector go on to report a fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 只处理水平方向的滑动：向左滑看下一页，向右滑看上一页
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					// A mostly vertical fling is left unhandled, for example vx 200 with vy -900.
					return false;
				}
				if (velocityX < 0) {
					moveNext();
				} else {
					movePrevious();
				}
				return true;
			}
		});
	}

	public void setPaddingWidth(int paddingWidth) {
		mPaddingWidth = paddingWidth;
	}

	public void setIsGalleryCircular(boolean isGalleryCircular) {
		mIsGalleryCircular = isGalleryCircular;
	}

	public void addGalleryChangeListener(OnGalleryChangeListener listener) {
		mListeners.add(listener);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// With mCurrentView cleared, show adds the first view of the new adapter without a slide
		// animation.
		removeAllViews();
		mCurrentView = null;
		// 新数据仍有当前这一页时留在这一页
		show(mCurrentPosition < adapter.getCount() ? mCurrentPosition : 0, 0);
	}

	public void moveNext() {
		move(1);
	}

	public void movePrevious() {
		move(-1);
	}

	/**
	 * 按在按钮、图片上的触摸先归子视图；水平拖过 touch slop 就由画廊接过，子视图收到取消而不被点击，
	 * 之后的事件仍由调用者交给 onGalleryTouchEvent
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownEvent = MotionEvent.obtain(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && mDownEvent != null) {
			float dx = Math.abs(event.getRawX() - mDownEvent.getRawX());
			if (dx > mTouchSlop && dx > Math.abs(event.getRawY() - mDownEvent.getRawY())) {
				// Keeps ancestors from intercepting the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				// The detector never saw the down, so it gets the saved copy first and then this
				// move.
				onGalleryTouchEvent(mDownEvent);
				onGalleryTouchEvent(event);
				return true;
			}
		}
		return false;
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		// 调用者给的坐标各不相同（活动的窗口坐标、画廊自己的坐标），手势一律按屏幕坐标识别
		MotionEvent screenEvent = MotionEvent.obtain(event);
		screenEvent.setLocation(event.getRawX(), event.getRawY());
		boolean handled = mGestureDetector.onTouchEvent(screenEvent);
		screenEvent.recycle();
		return handled;
	}

	private void move(int direction) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		int position = mCurrentPosition + direction;
		if (position < 0 || position >= count) {
			// 非循环时到头就停
			if (!mIsGalleryCircular) {
				return;
			}
			// Wraps around: with count 5, position -1 becomes 4 and position 5 becomes 0.
			position = (position + count) % count;
		}
		show(position, direction);
		for (OnGalleryChangeListener listener : mListeners) {
			// Listeners receive the new position only after the page has changed; a move stopped
			// at an end fires nothing.
			listener.onGalleryChange(mCurrentPosition);
		}
	}

	/**
	 * 换上新位置的页面，旧页面滑出、新页面滑入，两页相隔 mPaddingWidth 像素
	 */
	private void show(int position, int direction) {
		mCurrentPosition = position;
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		View oldView = mCurrentView;
		mCurrentView = mAdapter.getView(position, null, this);
		addView(mCurrentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (oldView != null) {
			// Pages travel the gallery width plus the gap: with width 480 and padding 20, moving
			// next (direction 1) slides the old page from 0 to -500 and the new page from 500 to
			// 0.
			int distance = getWidth() + mPaddingWidth;
			Animation out = new TranslateAnimation(0, -direction * distance, 0, 0);
			out.setDuration(ANIMATION_DURATION);
			oldView.startAnimation(out);
			// 正在动画的页面移除后仍会画完滑出
			removeView(oldView);
			Animation in = new TranslateAnimation(direction * distance, 0, 0, 0);
			in.setDuration(ANIMATION_DURATION);
			mCurrentView.startAnimation(in);
		}
	}
}
