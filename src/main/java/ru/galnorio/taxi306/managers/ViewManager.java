/*
 * Static helpers for screen navigation and input: hiding the soft keyboard, starting activities
 * now or after a delay, opening the dialer and going back. The delayed path first blocks touches
 * on the current window and waits on an RxJava timer bound to the activity. It then restores
 * touches and hands off to the same showActivity routine as the immediate path. Each navigation
 * helper does nothing when the activity is null or already finishing.
 */
package ru.galnorio.taxi306.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.app.AppObservable;

public class ViewManager {

	public static void hideKeyboard(Activity currentActivity) {
		InputMethodManager inputManager = (InputMethodManager) currentActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// With no focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		View view = currentActivity.getCurrentFocus();
		if (view != null) {

			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

			// setFocusable(false) drops the current focus so the cursor leaves the field;
			// setFocusableInTouchMode(true) makes the view focusable again, so a tap can reopen
			// the keyboard.
			view.setFocusable(false);
			view.setFocusableInTouchMode(true);
		}
	}

	private static void enableUserInteraction(Activity currentActivity) {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			// Removing FLAG_NOT_TOUCHABLE undoes disableUserInteraction and lets the window
			// receive touches again.
			currentActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	private static void disableUserInteraction(Activity currentActivity) {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			// FLAG_NOT_TOUCHABLE makes the window ignore all touches, so taps during the delay
			// cannot start a second navigation.
			currentActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	public static void showActivityAfterDelay(
			final Activity currentActivity,
			final Class<?> clazz,
			final long delayMs) {
		// Delayed start with no extras that also finishes the current activity.
		showActivityAfterDelay(currentActivity,
				clazz,
				null,
				delayMs);
	}

	private static void showActivityAfterDelay(
			final Activity currentActivity,
			final Class<?> clazz,
			final Bundle bundle,
			final long delayMs) {
		showActivityAfterDelay(currentActivity,
				clazz,
				bundle,
				delayMs,
				true);
	}

	private static void showActivityAfterDelay(
			final Activity currentActivity,
			final Class<?> clazz,
			final Bundle extras,
			final long delayMs,
			final boolean finishCurrent) {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			disableUserInteraction(currentActivity); // Disable interaction

			// bindActivity ties the timer to the activity and delivers the tick on the main
			// thread, where window flags and startActivity are allowed; onBackpressureDrop
			// discards a tick that can't be delivered.
			AppObservable
					.bindActivity(
							currentActivity,
							Observable.timer(delayMs, TimeUnit.MILLISECONDS)
									.onBackpressureDrop())
					.subscribe(aLong -> {
								// Touches are restored before the next activity starts, so when
								// finishCurrent is false the current screen is usable on return.
								enableUserInteraction(currentActivity); // Enable interaction
								showActivity(currentActivity, clazz, extras, finishCurrent);
							}, throwable -> {
								throwable.printStackTrace();
							}
					);
		}
	}

	public static void showActivity(
			final Activity currentActivity,
			final Class<?> clazz) {
		showActivity(currentActivity,
				clazz,
				null,
				true);
	}

	public static void showNextActivity(
			final Activity currentActivity,
			final Class<?> clazz) {
		showActivity(currentActivity,
				clazz,
				null,
				false);
	}

	private static void showActivity(
			final Activity currentActivity,
			final Class<?> clazz,
			final Bundle extras,
			final boolean finishCurrent) {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			Intent startNewIntent = new Intent(currentActivity, clazz);
			if (extras != null) {
				startNewIntent.putExtras(extras);
			}
			// Every start from here adds FLAG_ACTIVITY_NEW_TASK; with finishCurrent true the
			// current activity is finished right after, so Back does not return to it.
			startNewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			currentActivity.startActivity(startNewIntent);
			if (finishCurrent) {
				currentActivity.finish();
			}
		}
	}

	public static void startDialer(Context context, String phoneNumber) {
		String uri = "tel:" + phoneNumber;
		// ACTION_DIAL only opens the dialer with the number filled in, e.g. "tel:12345"; the user
		// still has to press call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		context.startActivity(intent);
	}

	public static void showNextActivity(final Activity currentActivity,
										final String actionForAndroidIntentFilter) {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			// Implicit intent: the target is an activity whose intent filter declares this action
			// string.
			Intent startNewIntent = new Intent(actionForAndroidIntentFilter);
			currentActivity.startActivity(startNewIntent);
		} // endif
	}

	public static void showPreviousActivity(final Activity currentActivity) {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			// Finishing returns the user to the activity beneath it in the back stack.
			currentActivity.finish();
		} // endif
	}

}
