package es.lanmelix.lockscreen.prank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's part for the tests and the Phone example: launches Locker as the launcher does,
 * runs the main looper's clock, and turns gestures into touch events. The app's System.exit
 * throws Exited.
 */
public class Device {

	public static class Exited extends SecurityException {
	}

	static {
		// Set once per JVM by the static block; checkPermission allows everything, so only exit
		// behaves differently.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Only exits called from Locker or ABCads throw; others, such as the test runner's
				// own, go through.
				for (StackTraceElement f : new Throwable().getStackTrace()) {
					// The \b lets inner classes such as Locker$1 match but not names like
					// LockerJobsTest.
					if (f.getClassName().matches("es\\.lanmelix\\.lockscreen\\.prank\\.(Locker|ABCads)\\b.*")) {
						throw new Exited();
					}
				}
			}
		});
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts Locker through the manifest's MAIN/LAUNCHER intent. */
	public static ActivityController<Locker> launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// setup runs create, start and resume, and makes the window visible.
		return Robolectric.buildActivity(Locker.class, intent).setup();
	}

	/** Lets ms pass on the main looper's clock, running what falls due. */
	public static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits in real time, at most 15 s, for work from other threads such as Parse's callbacks. */
	public static boolean waitFor(BooleanSupplier condition) {
		// Returns false after 15 s instead of throwing, so the caller's assertTrue reports the
		// failure.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Callbacks that other threads post to the main looper run only when its clock is
			// driven here.
			run(10);
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Shared between calls: MOVE and UP reuse the point that DOWN found.
	 */
	static float down_x, down_y;

	/** A finger on the window: down at the view's centre, then move or up dx px to its right. */
	public static void touch(View v, int action, float dx) {
		if (action == MotionEvent.ACTION_DOWN) {
			// The finger comes a frame later, once a view just shown is laid out.
			run(16);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			down_x = at[0] + v.getWidth() / 2f;
			down_y = at[1] + v.getHeight() / 2f;
		}
		long now = SystemClock.uptimeMillis();
		// Dispatched from the root view, so the window routes it as a real touch.
		MotionEvent e = MotionEvent.obtain(now, now, action, down_x + dx, down_y, 0);
		v.getRootView().dispatchTouchEvent(e);
		e.recycle();
	}

	public static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 0);
		touch(v, MotionEvent.ACTION_UP, 0);
		// Views post their click on ACTION_UP; run(0) lets it run.
		run(0);
	}

	public static void hold(View v, long ms) {
		touch(v, MotionEvent.ACTION_DOWN, 0);
		// Handlers that fall due during the hold, such as long-press timers, run before the finger
		// lifts.
		run(ms);
		touch(v, MotionEvent.ACTION_UP, 0);
	}

	public static void drag(View v, float px) {
		touch(v, MotionEvent.ACTION_DOWN, 0);
		touch(v, MotionEvent.ACTION_MOVE, px);
		touch(v, MotionEvent.ACTION_UP, px);
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the dialog that shows last; its answer runs on the main looper. */
	public static void answer(int which) {
		dialog().getButton(which).performClick();
		run(0);
	}

	/** The data of the intent that the activity started last. */
	public static String startedUri(Activity activity) {
		// Consumes the intent: the next call sees the one after it, and with none started this
		// throws NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getData().toString();
	}
}
