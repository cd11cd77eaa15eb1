/*
 * Turns a horizontal swipe on the layout into a step between numbered items: the whole group plays
 * a half-second slide by the screen width, and when it ends the current index moves by one and the
 * listener is told. onInterceptTouchEvent takes the gesture from the children once the finger has
 * travelled far enough, onTouchEvent starts at most one slide per gesture, and the animation
 * callbacks apply the index change. The children are not swapped here; showing the new item is
 * left to the listener.
 */
package com.bribetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class SlideViewGroup extends RelativeLayout implements
		Animation.AnimationListener {

	/**
	 * Swipe threshold in pixels, measured from the down position because mLastMotionX is not
	 * updated on moves.
	 */
	private final static int OFFSET_X_DISTANCE = 50;
	private float mLastMotionX = 0;
	private boolean mIsHookTouchEvent = false;
	private TranslateAnimation mMoveLeftAnimation;
	private TranslateAnimation mMoveRightAnimation;
	private onItemChangeListener mItemChangeListener;

	private boolean mAnimationStart = false;
	private boolean mMoveFinish = true;
	private boolean mMoveLeft = true;

	private int mItemCount = 1;
	private int mCurItemIndex = 0;

	private int mScreenWidth = 0;

	public interface onItemChangeListener {
		public void onItemChange(int newItem);
	}

	public SlideViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideViewGroup(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 设置切换监听接口
	 */
	public void setOnItemChangeListener(onItemChangeListener listener) {
		mItemChangeListener = listener;
	}

	/**
	 * 设置切换项目数量
	 */
	public void setItemCount(int itemCount) {
		mItemCount = itemCount;
	}

	/**
	 * 获取切换项目总数量
	 */
	public int getItemCount() {
		return mItemCount;
	}

	/**
	 * 设置当前item
	 * 
	 * @param index
	 *            item下标
	 */
	public void setCurItem(int index) {
		// Clamps to the item range: with 3 items, 5 becomes 2 and -1 becomes 0.
		if (index < 0) {
			index = 0;
		} else if (index >= mItemCount) {
			index = mItemCount - 1;

		}

		mCurItemIndex = index;
		// Cleared first, so the end callback of a cut-short slide leaves this index as it is.
		mAnimationStart = false;
		clearAnimation();
	}

	/**
	 * 获取当前显示item的下标
	 */
	public int getCurItem() {
		return mCurItemIndex;
	}

	/**
	 * 初始化一些动画
	 */
	private void init(Context context) {
		// Field initialisers run before the constructor body, so reset's values win; mMoveFinish
		// therefore starts false, letting the first gesture slide.
		reset();

		mScreenWidth = getScreenWidth(context);

		// The slide distance is the display width read once here, not the view's own width.
		mMoveLeftAnimation = new TranslateAnimation(0, -mScreenWidth, 0, 0);
		mMoveLeftAnimation.setDuration(500);

		mMoveRightAnimation = new TranslateAnimation(0, mScreenWidth, 0, 0);
		mMoveRightAnimation.setDuration(500);

		mMoveLeftAnimation.setAnimationListener(this);
		mMoveRightAnimation.setAnimationListener(this);

	}

	/**
	 * 复位一些参数
	 */
	private void reset() {

		mLastMotionX = 0;
		mIsHookTouchEvent = false;

		mAnimationStart = false;
		mMoveFinish = false;
		mMoveLeft = true;

		mItemCount = 1;
		mCurItemIndex = 0;

	}

	/**
	 * 是否拦截处理触摸事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int action = ev.getAction();

		float x = ev.getX();
		float y = ev.getY();

		switch (action) {

		case MotionEvent.ACTION_DOWN:

			mLastMotionX = x;
			// A down during a running slide is intercepted at once, so children get no touches
			// until the animation ends.
			mIsHookTouchEvent = mAnimationStart;

			break;

		case MotionEvent.ACTION_MOVE:

			if (!mIsHookTouchEvent) {

				int offsetX = (int) Math.abs(x - mLastMotionX);
				// Example: down at x 300 and a move to 245 is 55 px away, so the gesture is
				// claimed and its remaining events go to onTouchEvent.
				if (offsetX > OFFSET_X_DISTANCE) {
					mIsHookTouchEvent = true;
				}
			} else {
				return true;
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			mIsHookTouchEvent = false;

			break;

		default:
			break;

		}

		return mIsHookTouchEvent;
	}

	/**
	 * 触摸事件处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for a down flagged at a screen edge declines the whole gesture, so none
		// of its later events arrive here.
		if (event.getAction() == MotionEvent.ACTION_DOWN&&event.getEdgeFlags() != 0) {
				return false;

		}

			int action = event.getAction();

			float x = event.getX();
			float y = event.getY();

			switch (action) {

			case MotionEvent.ACTION_DOWN:

				mLastMotionX = x;

				break;

			case MotionEvent.ACTION_MOVE:

				// With no child taking the touch, onInterceptTouchEvent sees only the down, so the
				// same horizontal travel is checked here.
				if (Math.abs(x - mLastMotionX) > OFFSET_X_DISTANCE) {
					mIsHookTouchEvent = true;
				}
				// mMoveFinish allows one slide per gesture: the first qualifying move sets it, and
				// only UP or CANCEL clears it.
				if (mIsHookTouchEvent && !mMoveFinish) {
					if (mAnimationStart) {

					} else {

						// A finger moving left advances to the next item, right goes back; down at
						// 300, move to 240 with index 0 of 3 starts the left slide, and index 1
						// follows at its end.
						boolean isDirectionLeft = x < mLastMotionX;
						if (isCanMoveDirection(isDirectionLeft)) {
							startMoveAnimotion(isDirectionLeft);
						}
					}

					mMoveFinish = true;
				}

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				mMoveFinish = false;

				break;

			default:
				break;

		}

		return true;
	}

	/**
	 * 开始移动item的一段动画
	 */
	private void startMoveAnimotion(boolean isLeft) {
		if (isLeft) {
			startAnimation(mMoveLeftAnimation);
		} else {
			startAnimation(mMoveRightAnimation);
		}

		mMoveLeft = isLeft;
	}

	/**
	 * 检查滑动的方向是否可以滑动
	 */
	private boolean isCanMoveDirection(boolean directionLeft) {
		// Left is allowed only below the last index and right only above 0, so a swipe at either
		// end plays no animation.
		if (directionLeft) {
			return mCurItemIndex < mItemCount - 1;
		} else {
			return mCurItemIndex > 0;
		}
	}

	/**
	 * 根据move方向自动改变当前item
	 */
	private void changeItemAuto(boolean directionLeft) {
		// Clamped again so the index stays within 0 to count minus one even if the count changed
		// during the slide.
		if (directionLeft) {
			mCurItemIndex++;
			if (mCurItemIndex >= mItemCount) {
				mCurItemIndex = mItemCount - 1;
			}
		} else {

			mCurItemIndex--;
			if (mCurItemIndex < 0) {
				mCurItemIndex = 0;
			}
		}

		if (mItemChangeListener != null) {
			mItemChangeListener.onItemChange(mCurItemIndex);
		}
	}

	/**
	 * 获取手机屏幕宽度
	 */
	@SuppressWarnings("deprecation")
	private int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * 开始动画回调
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		// Set when the animation actually begins; both touch handlers read it to block a new
		// slide.
		mAnimationStart = true;
	}

	/**
	 * 结束动画回调
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// The index changes and the listener fires only when the animation ends, unless setCurItem
		// cut the slide short. No fill-after is set, so the view returns to its place.
		if (mAnimationStart) {
			mAnimationStart = false;
			changeItemAuto(mMoveLeft);
		}
	}

	/**
	 * 动画重复回调
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
