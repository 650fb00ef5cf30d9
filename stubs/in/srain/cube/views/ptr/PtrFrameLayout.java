// Stand-in for the app's modified ultra pull-to-refresh library (in.srain.cube.views.ptr; the served 1.0.11
// lacks the app's additions): a FrameLayout holding its content view (the child from the layout) that is
// pulled down to refresh, with an empty or no-network state shown over the content.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PtrFrameLayout extends FrameLayout {

	private View mContent;
	private PtrHandler mPtrHandler;
	private OnPtrFrameTouchListener mOnPtrFrameTouchListener;
	private OnRefreshCompleteListener mOnRefreshCompleteListener;
	private boolean mRefreshing = false;
	private boolean mInterceptEventWhileWorking = false;
	private boolean mDisableWhenHorizontalMove = false;

	private int mTouchSlop;
	// How far the content must be pulled (px) for a release to start a refresh.
	private float mRefreshHeight;
	private float mDownX;
	private float mDownY;
	private boolean mPulling = false;
	private boolean mHorizontal = false;
	private float mOffset = 0;

	private LinearLayout mStateView;
	private ImageView mStateImage;
	private TextView mStateText;
	private Button mStateButton;

	public PtrFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = 60 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			mContent = getChildAt(0);
		}
	}

	public void setPtrHandler(PtrHandler ptrHandler) {
		mPtrHandler = ptrHandler;
	}

	/** When true, touches are kept from the content while a refresh runs. */
	public void setInterceptEventWhileWorking(boolean intercept) {
		mInterceptEventWhileWorking = intercept;
	}

	/** When true, a mainly sideways move is left to the content and never becomes a pull. */
	public void setIsmDisableWhenHorizontalMove(boolean disable) {
		mDisableWhenHorizontalMove = disable;
	}

	public void setOnPtrFrameTouchListener(OnPtrFrameTouchListener listener) {
		mOnPtrFrameTouchListener = listener;
	}

	public void setOnRefreshCompleteListener(OnRefreshCompleteListener listener) {
		mOnRefreshCompleteListener = listener;
	}

	/** Starts a refresh at once, as if pulled; does nothing while one runs. */
	public void autoRefresh() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		if (mOnRefreshCompleteListener != null) {
			mOnRefreshCompleteListener.onRefreshComplete(true);
		}
		if (mPtrHandler != null) {
			mPtrHandler.onRefreshBegin(this);
		}
	}

	/** Ends the refresh and lets the content back to its place, passing a midway position on the way as the scroll back does. */
	public void refreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			if (mOnRefreshCompleteListener != null) {
				mOnRefreshCompleteListener.onRefreshComplete(false);
			}
		}
		if (mOffset != 0) {
			setOffset(mOffset / 2);
			setOffset(0);
		}
	}

	/** Hides the empty or no-network state. */
	public void resetView() {
		if (mStateView != null) {
			mStateView.setVisibility(View.GONE);
		}
	}

	public void setHasNetwork(boolean hasNetwork) {
		setHasNetwork(hasNetwork, "网络不给力，请检查网络设置");
	}

	public void setHasNetwork(boolean hasNetwork, String text) {
		if (hasNetwork) {
			resetView();
		} else {
			showState(0, text, 0, null);
		}
	}

	public void setIsEmpty(boolean isEmpty, int imageRes, int textRes) {
		if (isEmpty) {
			showState(imageRes, getContext().getText(textRes), 0, null);
		} else {
			resetView();
		}
	}

	public void setIsEmptyWithButton(boolean isEmpty, int imageRes, int textRes, int buttonTextRes,
			View.OnClickListener listener) {
		if (isEmpty) {
			showState(imageRes, getContext().getText(textRes), buttonTextRes, listener);
		} else {
			resetView();
		}
	}

	/** Shows the state over the content: an image (none for 0), a text and a button (none for 0). */
	private void showState(int imageRes, CharSequence text, int buttonTextRes, View.OnClickListener listener) {
		if (mStateView == null) {
			Context context = getContext();
			mStateView = new LinearLayout(context);
			mStateView.setOrientation(LinearLayout.VERTICAL);
			mStateView.setGravity(Gravity.CENTER);
			mStateView.setBackgroundColor(0xffffffff);
			// Touches on the state do not reach the content below it.
			mStateView.setClickable(true);
			mStateImage = new ImageView(context);
			mStateView.addView(mStateImage);
			mStateText = new TextView(context);
			mStateText.setTextColor(0xff999999);
			mStateText.setGravity(Gravity.CENTER);
			mStateView.addView(mStateText);
			mStateButton = new Button(context);
			mStateView.addView(mStateButton);
			addView(mStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (imageRes != 0) {
			mStateImage.setImageResource(imageRes);
			mStateImage.setVisibility(View.VISIBLE);
		} else {
			mStateImage.setVisibility(View.GONE);
		}
		mStateText.setText(text);
		if (buttonTextRes != 0) {
			mStateButton.setText(buttonTextRes);
			mStateButton.setOnClickListener(listener);
			mStateButton.setVisibility(View.VISIBLE);
		} else {
			mStateButton.setVisibility(View.GONE);
		}
		mStateView.setTranslationY(mOffset);
		mStateView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (!isEnabled() || mContent == null || mPtrHandler == null) {
			return super.dispatchTouchEvent(e);
		}
		if (mRefreshing && mInterceptEventWhileWorking) {
			return true;
		}
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = e.getX();
				mDownY = e.getY();
				mPulling = false;
				mHorizontal = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = e.getX() - mDownX;
				float dy = e.getY() - mDownY;
				if (!mPulling && !mHorizontal && !mRefreshing) {
					if (mDisableWhenHorizontalMove && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
						mHorizontal = true;
					} else if (dy > mTouchSlop && mPtrHandler.checkCanDoRefresh(this, mContent, null)) {
						// The pull starts here; the content loses the gesture.
						mPulling = true;
						mDownY = e.getY();
						MotionEvent cancel = MotionEvent.obtain(e);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
				}
				if (mPulling) {
					// The content follows the finger at half its travel.
					setOffset(Math.max(0, (e.getY() - mDownY) / 2));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPulling) {
					mPulling = false;
					if (mOffset >= mRefreshHeight) {
						// The content stays pulled down until refreshComplete.
						setOffset(mRefreshHeight);
						autoRefresh();
					} else {
						setOffset(0);
					}
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(e);
	}

	/** Moves the content (and the state over it) down by offset px and tells the touch listener. */
	private void setOffset(float offset) {
		mOffset = offset;
		mContent.setTranslationY(offset);
		if (mStateView != null) {
			mStateView.setTranslationY(offset);
		}
		if (mOnPtrFrameTouchListener != null) {
			mOnPtrFrameTouchListener.onTouch(offset, mRefreshHeight);
		}
	}

	public interface OnPtrFrameTouchListener {
		/** touchHeight is how far the content is pulled down (0 = back at rest), refreshHeight the pull that refreshes. */
		void onTouch(float touchHeight, float refreshHeight);
	}

	public interface OnRefreshCompleteListener {
		/** true when a refresh starts, false when it has finished. */
		void onRefreshComplete(boolean isRefreshing);
	}
}
