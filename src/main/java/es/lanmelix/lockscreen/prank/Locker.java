/*
 * Runs a prank lock screen as a single activity: a splash, then a one-time chooser between a
 * fingerprint game and a slide-to-unlock game, then the chosen game. The fingerprint game times
 * how long the panel is held and counts it as unlocked only inside a fixed window. The slide game
 * drags a button right until it reaches a measured limit. Both paths end in phone_unlock, which
 * plays a sound and ends the process. The chosen game, welcome text, vibration flag and wallpaper
 * live in the default SharedPreferences, which are reapplied on every onResume. cont_unlock counts
 * failed attempts from both games and drives abcads.ads_interstitial.
 */
package es.lanmelix.lockscreen.prank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Locker extends Activity {

	/**
	 * Options menu item ids, offset from Menu.FIRST so onOptionsItemSelected can tell the two
	 * entries apart.
	 */
	public static final int CONFIGURATION = Menu.FIRST;
	public static final int MOREAPPS = Menu.FIRST + 1;
	/**
	 * Pixels left between the slide button's right edge and the screen edge at the unlock point;
	 * for a 720 px screen and a 120 px button, maxX_slide becomes 720 - 120 - 30 = 570.
	 */
	public static final float SLIDE_MAX_OFFSET = 30;

	TextView phoneState, date, splash_tv, splash_tv2, tv_slide_unlock1,
			tv_slide_unlock2, tv_slide_unlock3, tv_slide_unlock4,
			tv_slide_unlock5, tv_slide_unlock6, tv_slide_unlock7;

	ImageView fingerprintPanel, xrayScreen, slide_button;
	RelativeLayout rl_game_fingerprint, rl_game_slide, rl_splash,
			rl_configuration;
	Button start_bt;
	SharedPreferences preferences;
	CountDownTimer timer_fingerprint, slideAnim_timer, exit_timer;
	Vibrator vibrator;
	MediaPlayer mp;
	ABCads abcads;

	/**
	 * cont_slideAnim steps through 1..20. Only steps 1..7 highlight a label, so steps 8..20 leave
	 * every label grey as a pause.
	 */
	int cont_slideAnim = 1, screen_width = 0;
	/**
	 * Zero means not yet measured. Both values are filled on the first ACTION_DOWN, after layout,
	 * when getX and getWidth are real.
	 */
	float minX_slide = 0, maxX_slide = 0;
	String detector_status = "idle", app_state = "splash";
	boolean vibrateOn = true;

	/**
	 * Milliseconds the current fingerprint press has been held, grown by 100 on each timer tick
	 * and reset by Scan.
	 */
	int back_count = 0, millis_elapsed = 0;

	/**
	 * Inclusive bounds of the hold time that counts as a correct fingerprint unlock.
	 */
	final int MIN_MILLIS = 2450, MAX_MILLIS = 3150;
	/**
	 * Shared by slide releases and failed fingerprint presses. Starting at 1, the third failure
	 * makes it 4, which shows an interstitial and resets it to 0; after that, every fourth failure
	 * shows one.
	 */
	int cont_unlock = 1, cont_start = 0;
	/**
	 * Set once by phone_unlock. It stops further slide drags, interstitials on release, and a
	 * second unlock.
	 */
	boolean phone_unlocked = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobileCore
				.init(this, "MOBILECORE_DEV_HASH_PLACEHOLDER",
						MobileCore.LOG_TYPE.PRODUCTION,
						MobileCore.AD_UNITS.INTERSTITIAL);

		setContentView(R.layout.layout_locker2);

		fingerprintPanel = (ImageView) findViewById(R.id.iv_fingerprintPanel);
		xrayScreen = (ImageView) findViewById(R.id.iv_xrayScreen);
		rl_game_fingerprint = (RelativeLayout) findViewById(R.id.rl_game_fingerprint);
		rl_game_slide = (RelativeLayout) findViewById(R.id.rl_game_slide);
		phoneState = (TextView) findViewById(R.id.tv_phoneState);
		date = (TextView) findViewById(R.id.tv_dateClock);
		splash_tv = (TextView) findViewById(R.id.splash_tv);
		splash_tv2 = (TextView) findViewById(R.id.splash_tv2);
		tv_slide_unlock1 = (TextView) findViewById(R.id.tv_slide_unlock1);
		tv_slide_unlock2 = (TextView) findViewById(R.id.tv_slide_unlock2);
		tv_slide_unlock3 = (TextView) findViewById(R.id.tv_slide_unlock3);
		tv_slide_unlock4 = (TextView) findViewById(R.id.tv_slide_unlock4);
		tv_slide_unlock5 = (TextView) findViewById(R.id.tv_slide_unlock5);
		tv_slide_unlock6 = (TextView) findViewById(R.id.tv_slide_unlock6);
		tv_slide_unlock7 = (TextView) findViewById(R.id.tv_slide_unlock7);
		rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);
		rl_configuration = (RelativeLayout) findViewById(R.id.rl_configuration);
		slide_button = (ImageView) findViewById(R.id.iv_slide_button);
		start_bt = (Button) findViewById(R.id.start_bt);

		// The panel's touch listener starts a scan on press and judges it on release.
		fingerprintPanel.setOnTouchListener(detectorTouchListener);

		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/locker2.ttf");

		phoneState.setTypeface(typeFace);
		date.setTypeface(typeFace);
		splash_tv.setTypeface(typeFace);
		splash_tv2.setTypeface(typeFace);
		start_bt.setTypeface(typeFace);

		// The gradient runs from y=0 (light) to y=100 px (dark) and is clamped past those points,
		// so the colour changes from the top of the text downward.
		setTextShaderHorizontal(splash_tv, Color.parseColor("#a2e0ff"),
				Color.parseColor("#263f77"));
		setTextShaderHorizontal(splash_tv2, Color.parseColor("#a2e0ff"),
				Color.parseColor("#263f77"));

		// Initial text only; refreshSettings in onResume replaces it with the welcome string when
		// one is set.
		date.setText(getDate());

		abcads = new ABCads(this);
		abcads.ads_cacheInterstitial();
		abcads.crosspromo(ABCads.ABCADS.Banner, R.id.adView);
		abcads.parseEvent("abcads_start", "activity", "game");
		abcads.bang(R.id.rl_abcbang, R.id.abcbang_button, R.id.abcbang_webview,
				R.id.rl_splash);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// A store kept apart from the default preferences used by the configuration and game
		// choice. Only isFirstRun reads it.
		preferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// When the main banner fails to load, AppBrain is initialised and its banner view is made
		// visible in its place.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				AppBrain.init(Locker.this);
				findViewById(R.id.adView_appbrain).setVisibility(View.VISIBLE);

			}

			@Override
			public void onAdClosed() {
			}

		});

		Display display = getWindowManager().getDefaultDisplay();

		// Display.getSize needs API 13; older devices fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screen_width = size.x;

		} else {
			screen_width = display.getWidth();
		}

		slide_button.setOnTouchListener(new View.OnTouchListener() {

			// DownPT is the finger position in the button's own coordinates at press. Because
			// event coordinates move with the button, StartPT is reset after each move so each
			// delta is incremental. For example, press at 40 with the button at 100 and move right
			// 10 px: getX is 50 and the button goes to 110. Another 10 px gives getX 50 again and
			// the button goes to 120.
			PointF DownPT = new PointF(); // Touch position when pressed down
			PointF StartPT = new PointF(); // Start position of the slide button

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int eid = event.getAction();
				switch (eid) {
				case MotionEvent.ACTION_DOWN:
					if (minX_slide == 0) {
						minX_slide = slide_button.getX();
					}
					if (maxX_slide == 0) {
						maxX_slide = screen_width - slide_button.getWidth()
								- SLIDE_MAX_OFFSET;
					}

					// Stops any running snap-back so the drag starts from where the button is now.
					slide_button.clearAnimation();
					Log.d("LOCK2", "maxX: " + maxX_slide);

					DownPT.x = event.getX();
					DownPT.y = event.getY();
					StartPT = new PointF(slide_button.getX(), slide_button
							.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					if (!phone_unlocked) {
						PointF mv = new PointF(event.getX() - DownPT.x,
								event.getY() - DownPT.y);

						int calculated_x = (int) (StartPT.x + mv.x);

						Log.d("LOCK2", "calculated_x: " + calculated_x
								+ " minX_slide: " + minX_slide
								+ "maxX_slide: " + maxX_slide);

						// Clamps the new x to [minX_slide, maxX_slide], so the button can neither
						// go left of its rest spot nor past the unlock point.
						if (calculated_x < minX_slide) {
							slide_button.setX(minX_slide);
						} else if ((calculated_x >= minX_slide 
								&& calculated_x <= maxX_slide)) {							
							slide_button.setX(calculated_x);
						} else {
							slide_button.setX(maxX_slide);
						}

						// Reaching the limit unlocks. phone_unlock ignores later calls, so
						// repeated moves at the limit are harmless.
						if (slide_button.getX() >= maxX_slide) {
							phone_unlock();
						}
						StartPT = new PointF(slide_button.getX(), slide_button
								.getY());
					}
					break;
				case MotionEvent.ACTION_UP:
					cont_unlock++;
					// Counts every release while locked, successful or not, toward the
					// interstitial described at cont_unlock.
					if (cont_unlock % 4 == 0  && !phone_unlocked) {						
						abcads.ads_interstitial();
						cont_unlock=0;
					} 
					Log.d("LOCK2", "X: "+slide_button.getX());
					// Every release animates the button back to minX_slide.
					slideButton_animation(slide_button);
					break;
				default:
					break;
				}
				// Returning true keeps this view receiving the MOVE and UP events of the gesture.
				return true;
			}
		});
		abcads.showCookies();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, CONFIGURATION, 0, "Settings");
		menu.add(0, MOREAPPS, 0, "More Apps");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Clears the configured flag so showConfiguration shows the chooser panel again;
		// showConfiguration then sets the flag back.
		case CONFIGURATION:
			SharedPreferences prefs2 = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor2 = prefs2.edit();
			editor2.putBoolean("configured", false);
			editor2.commit();
			showConfiguration();
			break;
		case MOREAPPS:
			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:Sample Studio"));
			startActivity(i);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public String getDate() {

		Calendar cal = Calendar.getInstance();
		// Full weekday name, short month, unpadded day and four-digit year, in the device's
		// default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEEEEEEEE, MMM d, yyyy");
		return sdf.format(cal.getTime());
	}

	/**
	 * Refreshes the field from the private store; returns true when the key is absent.
	 */
	private boolean isFirstRun() {
		preferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		return preferences.getBoolean("firstTime", true);
	}

	private View.OnTouchListener detectorTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Log.d("LD", "0 " + event.getAction());

			// Only press and release act; moves and other actions are ignored but still consumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.d("LD", "1");
				Scan();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.d("LD", "2");
				scanCancel();
			} 
			return true;
		}
	};

	private void Scan() {

		// Each press starts timing from zero.
		millis_elapsed = 0;

		phoneState.setVisibility(TextView.INVISIBLE);

		animate_xray(xrayScreen);

		fingerprintPanel.setImageResource(R.drawable.xray_fingerprint_unlock);
		fingerprintPanel.setTag("fingerprint");

		// A new timer is created on every press; scanCancel() must cancel it on release or its
		// ticks keep adding to millis_elapsed and vibrating.
		timer_fingerprint = new CountDownTimer(7500, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				millis_elapsed += 100;
				if (vibrateOn) {
					vibrator.vibrate(25);
				}
			}

			@Override
			public void onFinish() {
				// Running the full 7500 ms ends the press here. By then millis_elapsed is far
				// above MAX_MILLIS, so it reports locked.
				scanCancel();
			}
		}.start();

	}

	private void scanCancel() {

		// timer_fingerprint is null when no press runs: an ACTION_UP with no earlier ACTION_DOWN,
		// or the release after the timer ran out and onFinish already reported. A press reports once.
		if (timer_fingerprint == null) return;

		Log.d("UNLOCK", "seconds: " + millis_elapsed);

		timer_fingerprint.cancel();
		// Nulling the field makes the later ACTION_UP return early instead of reporting twice.
		timer_fingerprint = null;
		xrayScreen.clearAnimation();
		xrayScreen.setVisibility(ImageView.INVISIBLE);
		fingerprintPanel.setImageResource(R.drawable.xray_fingerprint);

		// The press counts as a correct unlock only if held 2450–3150 ms; millis_elapsed grows by
		// 100 per tick, so the window is roughly the 25th to 31st tick.
		// Shorter or longer presses, including the timer running out at 7500 ms, report locked.
		if (millis_elapsed >= MIN_MILLIS && millis_elapsed <= MAX_MILLIS) {
			phoneState.setText("PHONE UNLOCKED");
			// Passing true makes the text animation call phone_unlock when it ends.
			animate_text(phoneState, true);

		} else {
			phoneState.setText("PHONE LOCKED");
			animate_text(phoneState, false);
			// Fingerprint failures share the slide game's counter, so both feed the same
			// every-fourth interstitial.
			cont_unlock++;
			if (cont_unlock % 4 == 0) {				
				abcads.ads_interstitial();
				cont_unlock=0;
			} 
		}

	}

	/**
	 * Moves the view down by half the fingerprint panel's height minus 50, and back, 350 ms each
	 * way, until scanCancel clears it. A 400 px panel gives a 150 px sweep. The panel's height,
	 * not the view's, sets the distance.
	 */
	private void animate_xray(View view) {

		int height = fingerprintPanel.getHeight();

		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				(height / 2) - 50);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setFillAfter(false);
		animation.setDuration(350);

		view.setVisibility(View.VISIBLE);
		view.clearAnimation();
		view.startAnimation(animation);
	}

	/**
	 * Fades the view from transparent to opaque three times (one run plus two repeats, 600 ms in
	 * all). With exit true, phone_unlock runs once the last fade ends.
	 */
	private void animate_text(final View view, final boolean exit) {

		view.setVisibility(View.VISIBLE);

		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(200);
		anim.setRepeatCount(2);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (exit) {
					phone_unlock();
				}
			}
		});
		view.clearAnimation();

		view.setAnimation(anim);
	}

	/**
	 * Both colour stops are at the ends (0 and 1), so the blend is linear over the 100 px span.
	 */
	private void setTextShaderHorizontal(TextView tv, int c1, int c2) {

		Shader textShader = new LinearGradient(0, 0, 0, 100, new int[] { c1,
				c2 }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
		tv.getPaint().setShader(textShader);
	}

	/**
	 * Same gradient with the ends swapped: c1 sits at y=100 and c2 at the top.
	 */
	private void setTextShaderVertical(TextView tv, int c1, int c2) {

		Shader textShader = new LinearGradient(0, 100, 0, 0, new int[] { c1,
				c2 }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
		tv.getPaint().setShader(textShader);
	}

	/**
	 * Takes a View so it can act as a click handler; the view itself is not used.
	 */
	public void hideSplash(View v) {
		abcads.crosspromo(ABCads.ABCADS.Interstitial, 0);
		showConfiguration();
	}

	/**
	 * The first call shows the chooser and marks it as shown. Later calls go straight to the
	 * stored game through lockerChoose_click(null).
	 */
	public void showConfiguration() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean("configured", false)) {
			rl_configuration.setVisibility(View.VISIBLE);
			rl_splash.setVisibility(View.GONE);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("configured", true);
			editor.commit();
		} else {
			lockerChoose_click(null);
		}

	}

	/**
	 * Only the fingerprint game gets instructions. The dialog cannot be cancelled, so it closes
	 * only through its button, which does nothing else.
	 */
	private void showInstructions() {
		// Alert dialog here
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs.getString("locker_choosed", "fingerprint").equals(
				"fingerprint")) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.instruction_title)
					.setMessage(R.string.instruction_message)
					.setPositiveButton(R.string.instruction_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).setIcon(android.R.drawable.ic_dialog_info)
					.setCancelable(false).show();
		}
	}

	/**
	 * A non-null v means a real choice, and its tag is saved as locker_choosed. A null v reuses
	 * the stored choice. Any value other than "slide", including the default, shows the
	 * fingerprint game.
	 */
	public void lockerChoose_click(View v) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		rl_configuration.setVisibility(View.GONE);
		rl_splash.setVisibility(View.GONE);

		if (v != null) {
			// The clicked view's tag must be set, or toString fails here.
			editor.putString("locker_choosed", v.getTag().toString());
			editor.commit();
		}

		if (prefs.getString("locker_choosed", "fingerprint").equals("slide")) {
			rl_game_slide.setVisibility(View.VISIBLE);
			rl_game_fingerprint.setVisibility(View.GONE);

			// Starts the label sweep; slideText_animate creates its timer only once.
			slideText_animate();
		} else {
			rl_game_fingerprint.setVisibility(View.VISIBLE);
			rl_game_slide.setVisibility(View.GONE);
		}

		if (!abcads.isRated()) {
			abcads.rateApp(500);
		}

		// Instructions and the settings screen appear only after a real choice, not on the replay
		// path.
		if (v != null) {
			showInstructions();
			showSettings();
		}
	}

	public void showSettings() {

		Intent intent = new Intent(this, ConfigurationLocker.class);
		startActivity(intent);

	}

	/**
	 * Runs from onResume, so changes made in ConfigurationLocker apply on return. An empty welcome
	 * string falls back to the date. The background goes only to the currently chosen game's
	 * layout, and an empty value leaves it as it is.
	 */
	public void refreshSettings() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		if (!prefs.getString("welcome", "").equals("")) {
			date.setText(prefs.getString("welcome", ""));
		} else {
			date.setText(getDate());
		}

		vibrateOn = prefs.getBoolean("checkBox", true);

		if (!prefs.getString("backgrounds", "").equals("")) {
			if (prefs.getString("locker_choosed", "fingerprint").equals(
					"slide")) {
				backgroundRefresh(prefs.getString("backgrounds", ""),
						rl_game_slide);
			} else {
				backgroundRefresh(prefs.getString("backgrounds", ""),
						rl_game_fingerprint);
			}

		}

	}

	/**
	 * Maps a wallpaper name to a drawable by exact, case-sensitive match. An unknown name changes
	 * nothing.
	 */
	private void backgroundRefresh(String s, RelativeLayout r_game) {

		if (s.equals("Aquarium")) {
			r_game.setBackgroundResource(R.drawable.wall_aquarium);
		} else if (s.equals("Baby Tiger")) {
			r_game.setBackgroundResource(R.drawable.wall_baby_tiger);
		} else if (s.equals("Black White")) {
			r_game.setBackgroundResource(R.drawable.wall_black_white);
		} else if (s.equals("Blue Bamboo")) {
			r_game.setBackgroundResource(R.drawable.wall_blue_bamboo);
		} else if (s.equals("Bricks")) {
			r_game.setBackgroundResource(R.drawable.wall_bricks);
		} else if (s.equals("Car Sport")) {
			r_game.setBackgroundResource(R.drawable.wall_car3);
		} else if (s.equals("Car")) {
			r_game.setBackgroundResource(R.drawable.wall_car7);
		} else if (s.equals("Cartoon Clouds")) {
			r_game.setBackgroundResource(R.drawable.wall_cartoon_clouds);
		} else if (s.equals("Cartoon Grass")) {
			r_game.setBackgroundResource(R.drawable.wall_cartoon_grass);
		} else if (s.equals("Cartoon Halloween")) {
			r_game.setBackgroundResource(R.drawable.wall_cartoon_halloween);
		} else if (s.equals("Cheetah")) {
			r_game.setBackgroundResource(R.drawable.wall_cheetah);
		} else if (s.equals("Cocodrile Eye")) {
			r_game.setBackgroundResource(R.drawable.wall_cocodrile_eye);
		} else if (s.equals("Coffee Beans")) {
			r_game.setBackgroundResource(R.drawable.wall_coffe_beans);
		} else if (s.equals("Dog Pool")) {
			r_game.setBackgroundResource(R.drawable.wall_dog_pool);
		} else if (s.equals("Dollars")) {
			r_game.setBackgroundResource(R.drawable.wall_dollars);
		} else if (s.equals("Eagle")) {
			r_game.setBackgroundResource(R.drawable.wall_eagle);
		} else if (s.equals("Eclipse")) {
			r_game.setBackgroundResource(R.drawable.wall_eclipse);
		} else if (s.equals("Floating Island")) {
			r_game.setBackgroundResource(R.drawable.wall_floating_island);
		} else if (s.equals("Frog")) {
			r_game.setBackgroundResource(R.drawable.wall_frog);
		} else if (s.equals("Gold")) {
			r_game.setBackgroundResource(R.drawable.wall_gold);
		} else if (s.equals("Green Leaves")) {
			r_game.setBackgroundResource(R.drawable.wall_green_leaves);
		} else if (s.equals("Hidden Cat")) {
			r_game.setBackgroundResource(R.drawable.wall_hidden_cat);
		} else if (s.equals("Horse Shadow")) {
			r_game.setBackgroundResource(R.drawable.wall_horse_shadow);
		} else if (s.equals("Island Beach")) {
			r_game.setBackgroundResource(R.drawable.wall_island_beach);
		} else if (s.equals("Lying Cat")) {
			r_game.setBackgroundResource(R.drawable.wall_lying_cat);
		} else if (s.equals("Pink Leaves")) {
			r_game.setBackgroundResource(R.drawable.wall_pink_leaves);
		} else if (s.equals("Radiation")) {
			r_game.setBackgroundResource(R.drawable.wall_radiation);
		} else if (s.equals("Rainbow")) {
			r_game.setBackgroundResource(R.drawable.wall_rainbow);
		} else if (s.equals("Skin Tiger")) {
			r_game.setBackgroundResource(R.drawable.wall_skin_tiger);
		} else if (s.equals("Snow Mountain")) {
			r_game.setBackgroundResource(R.drawable.wall_snow_mountain);
		} else if (s.equals("Space Light")) {
			r_game.setBackgroundResource(R.drawable.wall_space_light);
		} else if (s.equals("Strawberry")) {
			r_game.setBackgroundResource(R.drawable.wall_strawberry);
		} else if (s.equals("Tetris")) {
			r_game.setBackgroundResource(R.drawable.wall_tetris);
		} else if (s.equals("Tree Night")) {
			r_game.setBackgroundResource(R.drawable.wall_tree_night);
		} else if (s.equals("Yellow Geometry")) {
			r_game.setBackgroundResource(R.drawable.wall_yellow_geometry);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every timer that may exist so no callback touches views after the activity is
		// destroyed.
		if (timer_fingerprint != null) {
			timer_fingerprint.cancel();
		}
		if (slideAnim_timer != null) {
			slideAnim_timer.cancel();
		}
		if (exit_timer != null) {
			exit_timer.cancel();
		}
		abcads.finish();
	}

	/**
	 * super is not called, so back does nothing outside the splash. On the splash it shows an
	 * interstitial and the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		if (rl_splash.getVisibility() == View.VISIBLE) {
			abcads.ads_interstitial();
			abcads.showExitDialog(150);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		refreshSettings();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period is one analytics session.
		FlurryAgent
				.onStartSession(Locker.this, "FLURRY_API_KEY_PLACEHOLDER");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(Locker.this);
	}

	/**
	 * A 100 ms timer restarts itself from onFinish, moving the highlight one step per run. Twenty
	 * steps make a 2 s cycle: a 700 ms sweep across seven labels, then 1300 ms all grey. It runs
	 * until onDestroy cancels it.
	 */
	private void slideText_animate() {

		if (slideAnim_timer == null) {

			slideAnim_timer = new CountDownTimer(100, 100) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {

					int color_light = Color.parseColor("#EEEEEE");
					int color_medium = Color.parseColor("#AAAAAA");
					int color_dark = Color.GRAY;

					// Resets every label to grey before lighting the current one, and its
					// neighbours in the medium shade.
					tv_slide_unlock1.setTextColor(color_dark);
					tv_slide_unlock2.setTextColor(color_dark);
					tv_slide_unlock3.setTextColor(color_dark);
					tv_slide_unlock4.setTextColor(color_dark);
					tv_slide_unlock5.setTextColor(color_dark);
					tv_slide_unlock6.setTextColor(color_dark);
					tv_slide_unlock7.setTextColor(color_dark);

					switch (cont_slideAnim) {
					case 1:
						tv_slide_unlock1.setTextColor(color_light);
						tv_slide_unlock2.setTextColor(color_medium);
						break;
					case 2:
						tv_slide_unlock2.setTextColor(color_light);
						tv_slide_unlock1.setTextColor(color_medium);
						tv_slide_unlock3.setTextColor(color_medium);
						break;
					case 3:
						tv_slide_unlock3.setTextColor(color_light);
						tv_slide_unlock2.setTextColor(color_medium);
						tv_slide_unlock4.setTextColor(color_medium);
						break;
					case 4:
						tv_slide_unlock4.setTextColor(color_light);
						tv_slide_unlock3.setTextColor(color_medium);
						tv_slide_unlock5.setTextColor(color_medium);
						break;
					case 5:
						tv_slide_unlock5.setTextColor(color_light);
						tv_slide_unlock4.setTextColor(color_medium);
						tv_slide_unlock6.setTextColor(color_medium);
						break;
					case 6:
						tv_slide_unlock6.setTextColor(color_light);
						tv_slide_unlock5.setTextColor(color_medium);
						tv_slide_unlock7.setTextColor(color_medium);
						break;
					case 7:
						tv_slide_unlock7.setTextColor(color_light);
						tv_slide_unlock6.setTextColor(color_medium);
						break;
					}
					cont_slideAnim++;
					if (cont_slideAnim > 20) {
						cont_slideAnim = 1;
					}
					// Cancelling and starting the same instance reschedules it for another 100 ms.
					this.cancel();
					this.start();
				}
			}.start();
		}
	}

	@SuppressLint("NewApi")
	private void slideButton_animation(final View v) {

		Animation animation;
		// Shifts the view by -(x - minX_slide), which animates it back to rest. At x=400 with
		// minX_slide=20 it moves -380 px over 300 ms, speeding up. Because the fill is not kept,
		// onAnimationEnd sets the real x to minX_slide.
		animation = new TranslateAnimation(0, -v.getX() + minX_slide, 0, 0);

		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setX(minX_slide);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
		v.startAnimation(animation);
	}

	public void phone_unlock() {

		// The guard makes the sound and exit timer happen once, however many paths call this
		// method.
		if (!phone_unlocked) {
			Log.d("LOCK2", "UNLOCKED!");
			phone_unlocked = true;
			playSound("unlock_sound", false);
			exit_timer = new CountDownTimer(150, 150) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// Ends the whole process 150 ms after the unlock sound starts.
					System.exit(0);
				}
			}.start();
		}
	}

	public void playSound(String file, Boolean loop) {
		try {
			// Builds an android.resource URI naming a raw resource of this package by its file
			// name.
			String ruta = "android.resource://es.lanmelix.lockscreen.prank/raw/"
					+ file;
			Uri myUri = Uri.parse(ruta);
			// MediaPlayer.create returns null when the resource cannot be prepared. The null then
			// fails at setLooping or start and is caught and logged below. Each call replaces mp.
			mp = MediaPlayer.create(Locker.this, myUri);
			if (loop == true) {
				mp.setLooping(true);
			}
			mp.start();
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
		}

	}
}
