/*
 * Stand-in for the swipe-layout library, which is not served here. A FrameLayout whose last child
 * is the surface; a horizontal swipe slides the surface aside and shows the bottom view given to
 * addDrag. Past half the bottom view's width it stays open, otherwise it closes.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    /** LayDown: the bottom view stays put under the surface; PullOut: it slides in with it. */
    public enum ShowMode { LayDown, PullOut }

    /** The edge the bottom view sits at. */
    public enum DragEdge { Left, Right }

    private final int mTouchSlop;
    private ShowMode mShowMode = ShowMode.PullOut;
    private DragEdge mDragEdge = DragEdge.Right;
    private View mBottomView;
    private float mDownX;
    private float mDownOffset;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        mShowMode = showMode;
    }

    public void addDrag(DragEdge dragEdge, View bottomView) {
        mDragEdge = dragEdge;
        mBottomView = bottomView;
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownOffset = getSurfaceView().getTranslationX();
            return false;
        }
        return mBottomView != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mBottomView == null) {
            return super.onTouchEvent(ev);
        }
        int sign = mDragEdge == DragEdge.Left ? 1 : -1;
        int width = mBottomView.getWidth();
        float opened = Math.max(0, Math.min(width, (mDownOffset + ev.getX() - mDownX) * sign));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOpened(opened, sign);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setOpened(opened > width / 2f ? width : 0, sign);
                break;
        }
        return true;
    }

    /**
     * Moves the surface by how far the row is open, towards the side away from the bottom view.
     */
    private void setOpened(float opened, int sign) {
        getSurfaceView().setTranslationX(opened * sign);
        if (mShowMode == ShowMode.PullOut) {
            mBottomView.setTranslationX((opened - mBottomView.getWidth()) * sign);
        }
    }
}
