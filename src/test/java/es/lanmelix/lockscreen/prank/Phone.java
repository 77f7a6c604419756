/*
 * Runs as a scripted phone: it launches Locker, performs each gesture from the gestures property,
 * lets time pass and prints what the top activity shows. A stack of activity controllers stands in
 * for the back stack. After each time step, follow starts the activities the app asked for and
 * pops those that finished, so gestures and printing always act on the top one. An app exit,
 * raised as Device.Exited, ends the run after a last print.
 */
package es.lanmelix.lockscreen.prank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The start example: Robolectric is the phone. It installs and launches the app, performs the
 * gestures of -Dgestures (separated by ";") and prints the screen after each. Run with
 * mvn -q test -Dtest=Phone -Dgestures="..."; the README lists the gestures.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	/**
	 * The last element is the top activity, and the only one gestures reach.
	 */
	final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	@Test
	public void run() {
		// Sends the app's log lines to standard output, mixed in with the screen prints.
		ShadowLog.stream = System.out;
		// The phone's media player plays every sound for 200 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		try {
			stack.add(Device.launch());
			settle();
			print("after launch");
			// An unset property gives one empty string, which is skipped. Splitting into at most
			// three parts keeps spaces in the last one, so "set welcome Hello prankster" gives
			// set, welcome and "Hello prankster".
			for (String gesture : System.getProperty("gestures", "").split(";")) {
				if (!gesture.trim().isEmpty()) {
					perform(gesture.trim().split("\\s+", 3));
					settle();
					print("after " + gesture.trim());
				}
			}
		} catch (Device.Exited e) {
			print("at exit");
			System.out.println("== the app exited (System.exit)");
		}
	}

	/** Lets the main looper's clock run with real time for half a second, for the server's answers. */
	void settle() {
		// Twenty steps of 25 ms move both the looper clock and real time by 500 ms, and following
		// after each step brings up activities started midway.
		for (int i = 0; i < 20; i++) {
			Device.run(25);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
			follow();
		}
	}

	View find(String name) {
		// getIdentifier returns 0 for a name that is no id, and the name is then looked up as a
		// view tag, as the chooser's buttons are.
		int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
		View v = id != 0 ? top().findViewById(id) : top().getWindow().getDecorView().findViewWithTag(name);
		if (v == null) {
			throw new IllegalArgumentException("no view " + name);
		}
		return v;
	}

	void perform(String[] g) {
		switch (g[0]) {
		case "tap":
			Device.tap(find(g[1]));
			break;
		case "hold":
			Device.hold(find(g[1]), Long.parseLong(g[2]));
			break;
		case "drag":
			Device.drag(find(g[1]), Float.parseFloat(g[2]));
			break;
		case "wait":
			Device.run(Long.parseLong(g[1]));
			break;
		case "back":
			top().onBackPressed();
			break;
		case "menu":
			// Builds a fresh menu each time and selects every item whose title equals the words
			// after menu, for example "menu More apps".
			RoboMenu menu = new RoboMenu(top());
			top().onCreateOptionsMenu(menu);
			String title = g[1] + (g.length > 2 ? " " + g[2] : "");
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.getTitle().toString().equals(title)) {
					top().onOptionsItemSelected(item);
				}
			}
			break;
		case "dialog":
			// Any word other than positive or negative presses the neutral button.
			int which = g[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: g[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
			List<AlertDialog> shown = dialogs();
			// The last dialog is the one on top. If the top activity shows none, this throws.
			shown.get(shown.size() - 1).getButton(which).performClick();
			break;
		case "set":
			// Works only while ConfigurationLocker is on top. Any preference that is neither a
			// checkbox nor a list is set as text.
			Preference p = ((ConfigurationLocker) top()).findPreference(g[1]);
			if (p instanceof CheckBoxPreference) {
				((CheckBoxPreference) p).setChecked(Boolean.parseBoolean(g[2]));
			} else if (p instanceof ListPreference) {
				((ListPreference) p).setValue(g[2]);
			} else {
				((EditTextPreference) p).setText(g[2]);
			}
			break;
		default:
			throw new IllegalArgumentException("unknown gesture " + g[0]);
		}
		// Runs whatever the gesture made due at once.
		Device.run(0);
	}

	/** Starts what the app started, and goes back to the activity below one that finished. */
	void follow() {
		Intent intent;
		// Drains every intent the top started. Ones with no component, such as store links, are
		// only printed. Ones with a component stop the current top and push a new activity above
		// it.
		while ((intent = shadowOf(top()).getNextStartedActivity()) != null) {
			System.out.println("== intent " + intent.getAction() + " " + intent.getData()
					+ (intent.getComponent() != null ? " " + intent.getComponent().getClassName() : ""));
			if (intent.getComponent() != null) {
				print("as " + intent.getComponent().getShortClassName() + " starts above");
				stack.get(stack.size() - 1).pause().stop();
				Class<? extends Activity> started = intent.getComponent().getClassName().endsWith("ConfigurationLocker")
						? ConfigurationLocker.class : Locker.class;
				stack.add(Robolectric.buildActivity(started, intent).setup());
			}
		}
		// Walks down from the top, removing each finishing activity. When the removed one was the
		// top, the one below is restarted and resumed, as returning to it would.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				boolean was_top = i == stack.size() - 1;
				stack.remove(i).pause().stop().destroy();
				if (was_top) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
	}

	void print(String when) {
		System.out.println("==== " + when + ": " + top().getClass().getSimpleName());
		// Settings screens print each key, its title and its stored value, which is null until it
		// has been set.
		if (top() instanceof ConfigurationLocker) {
			PreferenceScreen screen = ((ConfigurationLocker) top()).getPreferenceScreen();
			for (int i = 0; i < screen.getPreferenceCount(); i++) {
				Preference p = screen.getPreference(i);
				System.out.println("  " + p.getKey() + " \"" + p.getTitle() + "\" = "
						+ p.getSharedPreferences().getAll().get(p.getKey()));
			}
		} else {
			print(top().getWindow().getDecorView());
		}
		for (AlertDialog a : dialogs()) {
			System.out.println("  dialog \"" + shadowOf(a).getTitle() + "\": " + shadowOf(a).getMessage()
					+ (shadowOf(a).getView() instanceof TextView ? ((TextView) shadowOf(a).getView()).getText() : ""));
			// Button ids run from -3 (neutral) to -1 (positive), so adding 3 indexes this array.
			String[] names = { "neutral", "negative", "positive" };
			for (int which = -3; which <= -1; which++) {
				if (a.getButton(which) != null && a.getButton(which).getVisibility() == View.VISIBLE) {
					System.out.println("    [" + names[which + 3] + ": " + a.getButton(which).getText() + "]");
				}
			}
		}
	}

	/** The top activity's dialogs that are showing, the one on top last. */
	List<AlertDialog> dialogs() {
		List<AlertDialog> shown = new ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// A dialog's context may wrap its activity, so the wrappers are peeled off to compare
			// it with the top activity; dialogs of stopped activities below are left out.
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (d instanceof AlertDialog && d.isShowing() && c == top()) {
				shown.add((AlertDialog) d);
			}
		}
		return shown;
	}

	void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// An invisible view hides its whole subtree. Only ids in the app's own package are
		// printed, the ones whose top byte is 0x7f, for example 0x7f0a0012 >>> 24 = 0x7f. The
		// check id > 0 leaves out views with no id (-1).
		if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
					: v instanceof WebView ? " " + ((WebView) v).getUrl() : "";
			System.out.println("  " + v.getResources().getResourceEntryName(v.getId()) + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
