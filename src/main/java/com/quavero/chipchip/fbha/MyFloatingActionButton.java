/*
 * Drives one secondary floating action button that fans out from a base button. A constructor
 * finds the view, sets its click behaviour and derives direction rates from an index. expand and
 * hide then shift the button's margins by an offset and animate it from its old spot. The
 * size-dependent radius and both animations are built on the first expand or hide, after layout.
 * Calls should alternate, because each expand adds the offset and each hide subtracts it.
 */
package com.quavero.chipchip.fbha;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quavero.chipchip.fbha.enums.FabPosition;

public class MyFloatingActionButton {
	private FloatingActionButton mFab;
	private FloatingActionButton mBaseFab;
	private AnimationSet mShowAnimation = null;
	private AnimationSet mHideAnimation = null;
	private double mXRate;
	private double mYRate;
	public int TOTAL = 4;
	public int radius;
	private int xCenter;
	public int yCenter;
	/**
	 * Read from IOUtils once, when the class loads, and used as the length scale for the rates.
	 */
	private static final float RATE = IOUtils.sDensity;
	private static final long DURATION = 200;
	private boolean mAvailable;
	/**
	 * Starts as CENTER_VERTICAL_END and selects the gravity, the rate formula and the offset
	 * formula.
	 */
	private FabPosition mPosition = FabPosition.CENTER_VERTICAL_END;
	private Activity activity;

	public MyFloatingActionButton(Activity pActivity, int id, View.OnClickListener parentFabListener,
			float index, boolean pAvailable, FloatingActionButton pBaseFab) {
		this.mAvailable = pAvailable;
		this.mBaseFab = pBaseFab;
		this.activity = pActivity;
		init(pActivity, id, parentFabListener);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFab
				.getLayoutParams();
		CoordinatorLayout.LayoutParams baseFabLayoutParams = (CoordinatorLayout.LayoutParams) pBaseFab
				.getLayoutParams();
		int lGravity = 0;

		switch (mPosition) {
		case BOTTOM_END:
			this.mXRate = 0;
			this.mYRate = index;
			lGravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		case CENTER_VERTICAL_START:
		case CENTER_VERTICAL_END:
			// Spreads the index over a half circle. With TOTAL 4, index 1 gives angle PI, so
			// mXRate is 0 and mYRate is -RATE. Index 3 gives PI/2, so mXRate is RATE and mYRate is
			// about 0.
			this.mXRate = Math
					.abs(RATE
							* Math.sin(Math.PI * (1 - (index - 1) / this.TOTAL)));
			this.mYRate = RATE
					* Math.cos(Math.PI * (1 - (index - 1) / this.TOTAL));
			lGravity = mPosition == FabPosition.CENTER_VERTICAL_START ? Gravity.START
					: Gravity.END;
			lGravity |= Gravity.CENTER_VERTICAL;
			break;
		}

		lp.gravity = lGravity;
		baseFabLayoutParams.gravity = lGravity;
		mFab.setLayoutParams(lp);
		pBaseFab.setLayoutParams(baseFabLayoutParams);
	}

	public MyFloatingActionButton(Activity pActivity, int id, float index,
			View.OnClickListener parentFabListener, FloatingActionButton baseFab) {
		// Quarter-circle placement: index 0 gives rates (RATE, 0) and index 1 about (0, RATE).
		// mAvailable is not set here and keeps its default false, so init installs the placeholder
		// click handler.
		this.mXRate = RATE * Math.cos(index * Math.PI / 2);
		this.mYRate = RATE * Math.sin(index * Math.PI / 2);
		this.mBaseFab = baseFab;
		this.activity = pActivity;
		init(pActivity, id, parentFabListener);
	}

	private void init(final Activity pActivity, int id,
			View.OnClickListener parentFabListener) {
		this.mFab = (FloatingActionButton) pActivity.findViewById(id);
		// An unavailable button shows the implementing message when clicked and gets a fixed grey
		// tint; any failure to apply the tint is printed and ignored.
		if (mAvailable){
			mFab.setOnClickListener(parentFabListener);
		} else {
			mFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(pActivity, R.string.implementing,
							Toast.LENGTH_SHORT).show();
				}
			});
			try {
				mFab.setBackgroundTintList(ColorStateList.valueOf(0xffcccccc));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initBase(Activity pActivity) {
		CoordinatorLayout.LayoutParams baseFabLayoutParams = (CoordinatorLayout.LayoutParams) mBaseFab
				.getLayoutParams();
		// Uses measured widths, so this only gives sizes after layout. The radius is the two half
		// widths added together, e.g. a base of 112 px and a child of 80 px give 96.
		int radiusOfParent = mBaseFab.getWidth() / 2;
		int radiusOfChild = mFab.getWidth() / 2;
		this.radius = radiusOfParent + radiusOfChild;
		this.yCenter = baseFabLayoutParams.bottomMargin;
		switch (mPosition) {
		case CENTER_VERTICAL_END:
			this.xCenter = baseFabLayoutParams.rightMargin;
			break;
		case CENTER_VERTICAL_START:
			this.xCenter = baseFabLayoutParams.leftMargin;
			break;
		}
		mShowAnimation = new AnimationSet(true);
		Point fromPoint = getFromPoint();
		TranslateAnimation ta = new TranslateAnimation(fromPoint.x, 0,
				fromPoint.y, 0);
		ta.setDuration(DURATION);
		ta.setInterpolator(pActivity, android.R.anim.linear_interpolator);
		mShowAnimation.addAnimation(ta);
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(DURATION);
		aa.setInterpolator(pActivity, android.R.anim.accelerate_interpolator);
		mShowAnimation.setFillAfter(true);
		mShowAnimation.addAnimation(aa);
		mHideAnimation = new AnimationSet(true);
		// The hide animation starts from the negated offset because doAction has already moved the
		// margins back, so the button appears to travel from its expanded spot.
		TranslateAnimation taOut = new TranslateAnimation(fromPoint.x * -1, 0,
				fromPoint.y * -1, 0);
		taOut.setDuration(DURATION);
		taOut.setInterpolator(pActivity, android.R.anim.linear_interpolator);
		mHideAnimation.addAnimation(taOut);
		AlphaAnimation aaOut = new AlphaAnimation(1, 0);
		aaOut.setDuration(DURATION);
		aaOut.setInterpolator(pActivity, android.R.anim.accelerate_interpolator);
		mHideAnimation.setFillAfter(true);
		mHideAnimation.addAnimation(aaOut);
	}

	/**
	 * Gives the offset between the collapsed and expanded positions. For CENTER_VERTICAL_END this
	 * is the rates times the radius, truncated to int, e.g. rates (RATE, 0) with radius 96 give
	 * (RATE*96, 0).
	 */
	private Point getFromPoint() {
		CoordinatorLayout.LayoutParams baseFabLayoutParams = (CoordinatorLayout.LayoutParams) mBaseFab
				.getLayoutParams();
		int fromX = 0;
		int fromY = 0;

		switch (mPosition) {
		case BOTTOM_END:
			fromX = (int) (baseFabLayoutParams.rightMargin + this.mXRate
					* mBaseFab.getWidth());
			fromY = (int) (baseFabLayoutParams.bottomMargin + this.mYRate
					* mBaseFab.getHeight());
			break;
		case CENTER_VERTICAL_START:
			fromX = (int) (baseFabLayoutParams.rightMargin + this.mXRate
					* radius);
			fromY = (int) (baseFabLayoutParams.bottomMargin + this.mYRate
					* radius);
			break;
		case CENTER_VERTICAL_END:
			fromX = (int) (this.mXRate * radius);
			fromY = (int) (this.mYRate * radius);
			break;
		}

		return new Point(fromX, fromY);
	}

	public void setImageResource(int id) {
		mBaseFab.setImageResource(id);
	}

	public void expand() {
		doAction(mShowAnimation, true);
	}

	public void hide() {
		doAction(mHideAnimation, false);
	}

	private void doAction(AnimationSet animationSet, boolean pShow) {
		// The first call sees a null set and builds both animations; the animation actually
		// started is read again from the fields below.
		if (animationSet == null) {
			initBase(activity);
		}

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFab
				.getLayoutParams();
		Point p = getFromPoint();
		int xFlag = pShow ? 1 : -1;
		// Showing adds the offset to the margins and hiding subtracts it. For example, an offset
		// of (0, -96) lowers bottomMargin by 96 on expand and raises it back on hide, and the
		// translation starts the view visually at its previous spot.
		lp.rightMargin += p.x * xFlag;
		lp.bottomMargin += p.y * xFlag;
		mFab.setLayoutParams(lp);
		mFab.startAnimation(pShow ? mShowAnimation : mHideAnimation);
		// A collapsed button stops taking clicks.
		mFab.setClickable(pShow);
	}
}
