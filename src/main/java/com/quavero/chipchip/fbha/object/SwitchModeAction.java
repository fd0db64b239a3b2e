/*
 * Drives switching between two display modes: a mobile-web mode run by NavigationDrawerActivity1st
 * and a native mode run by ChromiumActivity or CrossWalkActivity. initShareView wires the drawer
 * header's mode control to a confirmation dialog. Confirming stores the new mode under
 * IS_MOBILE_WEB_RENDER in the APP_MODE preferences and restarts into the matching activity,
 * finishing the current one. The same preferences file holds the don't-ask flags read by
 * shouldDisplayAgain, which gate the native-mode suggestion and the no-ads recommendation dialogs.
 */
package com.quavero.chipchip.fbha.object;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quavero.chipchip.fbha.IOUtils;
import com.quavero.chipchip.fbha.NavigationDrawerActivity1st;
import com.quavero.chipchip.fbha.R;
import com.quavero.chipchip.fbha.activity.ChromiumActivity;
import com.quavero.chipchip.fbha.activity.CrossWalkActivity;
import com.quavero.chipchip.fbha.util.AppBilling;

public class SwitchModeAction {
	public static final String IS_MOBILE_WEB_RENDER = "IS_MOBILE_WEB_RENDER";
	public static final String APP_MODE = "APP_MODE";

	private static final String TAG = "SwitchModeAction";
	protected View headerLayout;
	/**
	 * True when the hosting activity is NavigationDrawerActivity1st; recomputed on each click,
	 * since the current mode is fixed by which activity is showing.
	 */
	private boolean isMobileWebRender;
	private ImageView mAvatarImageView;
	private ImageView mModeImg;
	protected View mViewMode;
	private static final String DONT_ASK_MODE_AGAIN = "DONT_ASK_MODE_AGAIN";
    private static final String NEVER_SHOW_RECOMMEND_BUY_NOADS = "NEVER_SHOW_RECOMMEND_BUY_NOADS";

	/**
	 * Set through setPending; showSuggestSwitchMode shows its dialog only while this is true and
	 * clears it after showing.
	 */
	protected boolean mPending2ShowSwitchMode = false;
	private final Activity activity;
	private AppBilling mAppBilling;

	public SwitchModeAction(final Activity activity) {
		this.activity = activity;
	}

	/**
	 * Must run after the activity's layout holds R.id.nav_view, and the activity must implement
	 * OnNavigationItemSelectedListener or the cast fails; getAvatarImageView returns null until
	 * this has run.
	 */
	public void initShareView() {
		isMobileWebRender = activity instanceof NavigationDrawerActivity1st;

		NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
		navigationView
				.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) activity);
		headerLayout = navigationView.getHeaderView(0);
		mAvatarImageView = (ImageView) headerLayout.findViewById(R.id.ic_avarta);
		mViewMode = headerLayout.findViewById(R.id.mode_switch);
		mModeImg = (ImageView) headerLayout.findViewById(R.id.mode_img);

		mModeImg.setImageResource(isMobileWebRender ? R.drawable.ic_messenger : R.drawable.ic_fb);

		mViewMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isMobileWebRender = activity instanceof NavigationDrawerActivity1st;
				// Names the mode being switched to: native messenger when currently in mobile-web
				// mode, mobile web otherwise.
				String message = isMobileWebRender ? activity.getString(R.string.native_messenger) : activity.getString(R.string.mobile_web);

				MaterialDialog dialog = new MaterialDialog.Builder(activity)
						.content(R.string.confirm_switch_mode, message)
						.positiveText(R.string.ok)
						.negativeText(android.R.string.cancel)
						.positiveColorRes(R.color.splashEnd)
						.negativeColorRes(R.color.splashEnd)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// Flipping the flag gives the target mode; for example, true in
								// NavigationDrawerActivity1st becomes false, so a native activity
								// starts.
								isMobileWebRender = !isMobileWebRender;
								switchMode(isMobileWebRender);
							}
						})
						.build();

				dialog.show();
			}
		});
	}


	private void switchMode(boolean switchToMobileWeb) {
		SharedPreferences settings = activity.getSharedPreferences(APP_MODE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_MOBILE_WEB_RENDER, switchToMobileWeb);
		// Switching to mobile web resets the don't-ask flag, so the suggestion to go native can be
		// shown again.
		if(switchToMobileWeb) {
			saveParams(false, settings, DONT_ASK_MODE_AGAIN);
		}
		// Committed before restarting, so the chosen mode is already stored when the new activity
		// starts; saveParams above commits through its own editor.
		editor.commit();
		goHome(switchToMobileWeb);
	}

	public void goHome(boolean webMode) {
		Class<? extends Activity> activityClass = getActivityClass(webMode);
		Intent restart = new Intent(activity, activityClass);
		activity.startActivity(restart);
		// Finishing removes the current mode's activity, so Back does not return to it.
		activity.finish();
	}

	private Class<? extends Activity> getActivityClass(boolean webMode) {
		Class<? extends Activity> activityClass;
		if (webMode) {
			activityClass = NavigationDrawerActivity1st.class;
		}else {
			// Native mode uses ChromiumActivity from API 19 (KitKat) up and CrossWalkActivity
			// below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				activityClass = ChromiumActivity.class;
			else
				activityClass = CrossWalkActivity.class;
		}
		return activityClass;
	}


	protected boolean shouldDisplayAgain(String key) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(APP_MODE,
				Context.MODE_PRIVATE);
		// A missing key reads as false, so a dialog keeps showing until its key has been stored as
		// true.
		return !sharedPreferences.getBoolean(key, false);
	}

	public void showSuggestSwitchMode() {
		if (mPending2ShowSwitchMode && shouldDisplayAgain(DONT_ASK_MODE_AGAIN)) {
			try {
				MaterialDialog dialog = new MaterialDialog.Builder(activity)
						.title(R.string.go2_native_mode)
						.iconRes(R.drawable.switch_sample).limitIconToDefaultSize()
						.checkBoxPromptRes(R.string.dont_ask_again, false, null)
						.positiveText(R.string.switch_to)
						.negativeText(R.string.no)
						.positiveColorRes(R.color.splashEnd)
						.negativeColorRes(R.color.splashEnd)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								switchMode(false);
							}
						})
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								if (dialog.isPromptCheckBoxChecked()) {
									// Only No with the box ticked suppresses the suggestion for
									// good; any other way of closing stores nothing.
									saveParams(true, null, DONT_ASK_MODE_AGAIN);
								}
							}
						})
						.build();
				dialog.show();
				// Cleared only after a successful show, so a failing show leaves the request
				// pending for the next call.
				mPending2ShowSwitchMode = false;
			} catch (Exception e) {
				IOUtils.log(TAG, e);
			}
		}
	}

	private void saveParams(boolean noAsk, SharedPreferences settings, String key ) {
		// A null settings argument means the APP_MODE file is opened here.
		SharedPreferences preferences = settings == null ? this.activity.getSharedPreferences(APP_MODE,
				Context.MODE_PRIVATE) : settings;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, noAsk);
		editor.commit();
	}

	public ImageView getAvatarImageView() {
		return mAvatarImageView;
	}

	public void setPending(boolean pending) {
		this.mPending2ShowSwitchMode = pending;
	}

	public void showRecommendBuyNoAds(final AppBilling appBilling) {
		// Math.random() is below 1, so random is 0 to 9; values 0 to 4 pass, about half of all
		// calls.
		int random = (int) (Math.random() * 10);
		if(random <= 4 && shouldDisplayAgain(NEVER_SHOW_RECOMMEND_BUY_NOADS)) {
			try {
				new MaterialDialog.Builder(activity)
						.title(R.string.remove_ads)
						.content(R.string.no_ads_content)
						.iconRes(R.drawable.ic_noads_splash_24dp)
						.limitIconToDefaultSize()
						.checkBoxPromptRes(R.string.dont_ask_again, false, null)
						.positiveText(R.string.view)
						.negativeText(R.string.xwalk_close)
						.positiveColorRes(R.color.splashEnd)
						.negativeColorRes(R.color.splashEnd)
						.cancelable(true)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// With no appBilling, the View button starts no purchase flow.
								if (appBilling != null) {
									appBilling.showBuyNoAds();
								}
							}
						})
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								if (dialog.isPromptCheckBoxChecked()) {
									// As with the mode suggestion, closing with the box ticked
									// ends these recommendations for good.
									saveParams(true, null, NEVER_SHOW_RECOMMEND_BUY_NOADS);
								}
							}
						})
						.show();
			} catch (Exception e) {
				IOUtils.log(TAG, e);
			}
		}
	}
}
