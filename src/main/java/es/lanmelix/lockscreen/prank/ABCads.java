/*
 * Shows ads and promos for one host activity. Each ad unit's name is a remote Parse class. A row
 * is looked up for the device country, falling back to the row whose country is "ALL". That row is
 * drawn as an in-layout overlay only when its package is not installed and its percent, connection
 * and operator filters pass; otherwise the unit falls back to the host's own banner view or to a
 * chain of ad networks. Instance fields carry state between calls: crosspromo stores the banner
 * view id that the drawers and fallbacks read, displayed promo links feed the exit dialog, and
 * flags record what is on screen. ads_cacheInterstitial must run before ads_interstitial, which
 * reads the interstitial it creates; finish cancels the pending rate prompt and exit dialog.
 */
package es.lanmelix.lockscreen.prank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ABCads {
    String query_name = "";
    /**
     * Created by ads_cacheInterstitial and reloaded after each close, so a later show can find a
     * fresh ad.
     */
    InterstitialAd interstitial;
    /**
     * Assigned only when rateApp starts a prompt timer; finish cancels it.
     */
    CountDownTimer rateTimer;
    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so the
     * delayed exit dialog runs on that thread.
     */
    Handler handler = new Handler();
    Activity activity;
    AdRequest adRequest;
    /**
     * Resource id of the host's own network banner view, set by crosspromo and read later by
     * ads_banner, ads_loadingAd and the banner drawers.
     */
    int layout_id;
    boolean cross5_interstitial_isVisible = false;
    boolean cross5_banner_isVisible = false;
    /**
     * Held in memory only, so it limits the rate prompt to one per instance; a new instance starts
     * false again.
     */
    boolean rated_today = false;
    /**
     * Set by setBang once the remote panel is shown; while true, showExitDialog does nothing.
     */
    boolean bang_showing = false;
    /**
     * Filled when a promo of that unit is displayed; the exit dialog's "NEW APP" button prefers
     * the interstitial link, then the banner link.
     */
    String cross_interstitial_link = "";
    String cross_banner_link = "";
	
    /**
     * Each constant's name is also the Parse class queried for that unit, since crosspromo passes
     * toString(), which for an enum is its name.
     */
    public static enum ABCADS {Banner, Interstitial, Transparent, Loading_ad};

    /**
     * The two-letter codes that isEU treats as European when matching a SIM or network country.
     */
    private static enum EUCountry {
    	AT,BE,BG,HR,CY,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT,NL,PL,PT,RO,SK,SI,ES,SE,GB,GF,PF,TF,EL,UK,ME,IS,AL,RS,TR,MK;
    	
        // This method returns true if the String is in the list
        public static boolean contains(String s){
            boolean result = false;
            // Linear scan over every constant; a null argument never matches, because
            // equalsIgnoreCase(null) returns false.
            for (EUCountry eucountry : EUCountry.values()){
                if (eucountry.name().equalsIgnoreCase(s)){
                    result = true;
                    break;
                }
            }
            return result;
        }
    } 
    
    /**
     * Cancels a pending rate prompt and exit dialog so neither can fire after the activity is gone.
     */
    public void finish() {
    	// Null when rateApp never started a timer, for example after the user already chose to
    	// rate.
    	if (rateTimer != null)
            rateTimer.cancel();
    	// A null token removes every pending callback and message on this handler, including a
    	// delayed exit dialog not yet shown.
    	handler.removeCallbacksAndMessages(null);
    }
    
    /**
     * Build on the UI thread, because the handler field initialised here takes the current
     * thread's looper.
     */
    public ABCads(Activity pActivity) {
        activity = pActivity; 
    }


    //////////////////////////////////////////////////////
    //                  PROMO CROSS                     //
    //////////////////////////////////////////////////////


    public void crosspromo(final ABCADS cross5_adunit, final int pLayoutId) {
    	// Stored before the query so the asynchronous callbacks and any later fallback can find
    	// the host banner view.
    	layout_id = pLayoutId;

        // Country part of the configuration locale, upper-cased; a Spanish locale such as es_ES
        // gives "ES", which must equal the row's "country" value.
        String locale = activity.getResources().getConfiguration().locale.getCountry().toUpperCase();
    	ParseQuery<ParseObject> query_locale = ParseQuery.getQuery(cross5_adunit.toString());
    	query_locale.whereEqualTo("country", locale);
		query_locale.getFirstInBackground(new GetCallback<ParseObject>() {
        public void done(ParseObject object, ParseException e) {
        	// A miss on the country query hands the callback a null object, so the search retries
        	// with the catch-all "ALL" row.
        	if (object == null) {
        		ParseQuery<ParseObject> query_all = ParseQuery.getQuery(cross5_adunit.toString());
        		query_all.whereEqualTo("country", "ALL");
        		query_all.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                	// The error is tested first so the object is never read when the fallback
                	// query fails. The filters short-circuit, so the random percent draw happens
                	// only when the promoted app is not installed.
                	if (e == null
                			&& !isAppInstalled(object.getString("package"))
            				&& isPercentPassed(object.getInt("percent"))
            				&& isConnectionPassed(object.getString("connection"))
            				&& isOperatorPassed(object.getString("operator"))) {
                		Log.d("QUERY", "Get ALL interstitial");
                		cross_setInterstitialImage(object, cross5_adunit);
                	} else {
                		Log.d("QUERY", "Load ads_interstitial");
                		// A failed filter or a missing "ALL" row sends the unit to the non-promo
                		// fallback.
                		ads_otherNetwork(false, cross5_adunit);
                	}
                }
                });
        	} else {
        		// Here the country row exists, so its filters run without an error check.
        		if (!isAppInstalled(object.getString("package"))
        				&& isPercentPassed(object.getInt("percent"))
        				&& isConnectionPassed(object.getString("connection"))
        				&& isOperatorPassed(object.getString("operator"))) {
        			Log.d("QUERY", "Get LOCAL interstitial");
            		cross_setInterstitialImage(object, cross5_adunit);
        		} else {
        			Log.d("QUERY", "Load ads_interstitial");
            		ads_otherNetwork(false, cross5_adunit);
        		}
        	}
            }
        });
    }
    
    public boolean interstitial_isVisible() {
    	return cross5_interstitial_isVisible;
    }
    
    public boolean banner_isVisible() {
    	return cross5_banner_isVisible;
    }
    
    //////////////////////////////////////////////////////////////////
    //               CALL ADS TO BACK-UP NETWORK                    //
    //////////////////////////////////////////////////////////////////
    
    public void ads_otherNetwork(boolean pOnExit, ABCads.ABCADS cross5_adunit) {
    		// Transparent has no case here, so a rejected transparent promo leaves nothing shown;
    		// the pOnExit argument does not affect the choice.
    		switch(cross5_adunit) {
	    	case Banner:
	    		ads_banner();
	    		break;
	    	case Interstitial:
	    		ads_interstitial();
	    		break;
	    	case Loading_ad:
	    		ads_loadingAd();
    	}
    }
    
    public void cross_setInterstitialImage(ParseObject promo, final ABCADS cross5_adunit) {
    	// The link is remembered per unit before the image arrives, so the exit dialog can use it
    	// even while the download is pending.
    	if (cross5_adunit == ABCADS.Interstitial)
    		cross_interstitial_link = promo.getString("link");
    	else
    		if (cross5_adunit == ABCADS.Banner)
    			cross_banner_link = promo.getString("link");
    		
    	final String link = promo.getString("link");
    	// The "image" column must hold a file; its bytes are fetched in the background and then
    	// handed to the drawer matching the unit.
    	ParseFile parseFile = (ParseFile) promo.get("image");
  		parseFile.getDataInBackground(new GetDataCallback() {
       	   public void done(byte[] data, ParseException e) {
       	    // On a download error the failure is only logged: no promo is drawn and no fallback
       	    // network is called.
       	    if (e == null) {
           		Log.d("QUERY", "Drawing Interstitial/Banner");
           		switch(cross5_adunit) {
	            	case Banner:
	            		cross_drawBannerImage(data, link);
	            		break;
	            	case Interstitial:
	            		cross_drawInterstitialImage(data, link);
	            		break;
	            	case Transparent:
	            		cross_drawTransparentImage(data, link);
	            		break;
	            	case Loading_ad:
	            		cross_drawLoadingAdImage(data, link);
            	}
       	    } else {
            	Log.d("QUERY", "Error: " + e.toString());
       	    }
        }
     });
    }
    
    
	public void cross_drawInterstitialImage(byte[] data, final String link) {

	    // Decodes the downloaded bytes straight into a bitmap for the overlay image.
	    Drawable image = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
	    ImageView iv_interstitial = (ImageView) activity.findViewById(R.id.abcads_interstitial);
	    iv_interstitial.setImageDrawable(image);
	    ImageView iv_close = (ImageView) activity.findViewById(R.id.abcads_close);
	    final RelativeLayout rl_abcads = (RelativeLayout) activity.findViewById(R.id.rl_abcads);
	    // The overlay is made visible before its entry animation starts, so the animation plays on
	    // screen.
	    rl_abcads.setVisibility(View.VISIBLE);
	    cross_animateInterstitial(rl_abcads);
	    
	    // Acts on the raw touch rather than a click, so the link opens as soon as the image is
	    // touched; the overlay then hides and the click is logged.
	    iv_interstitial.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        	 	intent.setData(Uri.parse(link));
        	 	activity.startActivity(intent);
        	 	rl_abcads.setVisibility(View.GONE);
        	 	cross5_interstitial_isVisible = false;
        	 	parseEvent("cross5_click", "ad_unit", "interstitial");
	            return false;
            } 
	    });

	    // The close icon only hides the overlay; it opens no link and logs no event.
	    iv_close.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	             cross_close();
	         }
	    });
	    
	    // Raised only after the listeners are attached; cleared by a touch on the image or by
	    // cross_close.
	    cross5_interstitial_isVisible = true;
    }
    
	public void cross_drawBannerImage(byte[] data, final String link) {

	    Drawable image = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
	    ImageView iv_banner = (ImageView) activity.findViewById(R.id.abcads_banner);
	    iv_banner.setImageDrawable(image);
	    // The host's network banner is hidden while the promo banner occupies its place and is
	    // restored when the promo is touched.
	    final View banner_adNetwork = activity.findViewById(layout_id);
	    if (banner_adNetwork != null) banner_adNetwork.setVisibility(View.GONE);
	    final RelativeLayout rl_cross5_banner = (RelativeLayout) activity.findViewById(R.id.rl_abcads_banner);
	    rl_cross5_banner.setVisibility(View.VISIBLE);
	    // The pulse runs on the image itself, not on its container.
	    cross_animateBanner(iv_banner);

		rl_cross5_banner.setOnTouchListener(new View.OnTouchListener() {
	         @Override
	         public boolean onTouch(View v, MotionEvent event) {
	     		Intent intent = new Intent(Intent.ACTION_VIEW);
	    	 	intent.setData(Uri.parse(link));
	    	 	activity.startActivity(intent);
	    	 	rl_cross5_banner.setVisibility(View.GONE);
	    	 	cross5_banner_isVisible = false;
	    	 	if (banner_adNetwork != null) banner_adNetwork.setVisibility(View.VISIBLE);
	    	 	parseEvent("cross5_click", "ad_unit", "banner");
	             return false;
	         }
	    });
		cross5_banner_isVisible = true;

    }
    
    /**
     * Uses the same banner container as cross_drawBannerImage, but a touch leaves the screen
     * instead of restoring the host banner.
     */
    public void cross_drawLoadingAdImage(byte[] data, final String link) {

	    Drawable image = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
	    ImageView iv_banner = (ImageView) activity.findViewById(R.id.abcads_banner);
	    iv_banner.setImageDrawable(image);
	    final View banner_adNetwork = activity.findViewById(layout_id);
		// layout_id must name a view in the current layout here, since the lookup result is used
		// directly.
		banner_adNetwork.setVisibility(View.GONE);
	    final RelativeLayout rl_cross5_banner = (RelativeLayout) activity.findViewById(R.id.rl_abcads_banner);
	    rl_cross5_banner.setVisibility(View.VISIBLE);
	    cross_animateBanner(iv_banner);

		rl_cross5_banner.setOnTouchListener(new View.OnTouchListener() {
	         @Override
	         public boolean onTouch(View v, MotionEvent event) {
	        	 	// Starts Locker and finishes this activity, then starts the link's view
	        	 	// intent, so the link activity is the last one launched.
	        	 	Intent i = new Intent(activity, Locker.class);
	        		activity.startActivity(i);
	        		activity.finish();
	        	 	
	     		Intent intent = new Intent(Intent.ACTION_VIEW);
	    	 	intent.setData(Uri.parse(link));
	    	 	activity.startActivity(intent);
	    	 	rl_cross5_banner.setVisibility(View.GONE);
	    	 	cross5_banner_isVisible = false;
	    	 	
	    	 	parseEvent("cross5_click", "ad_unit", "loading_ad");
	             return false;
	         }
	    });
        cross5_banner_isVisible = true;

    }
    
	
	/**
	 * View.setAlpha needs API level 11, which is why the new-API lint check is suppressed.
	 */
	@SuppressLint("NewApi") 
	public void cross_drawTransparentImage(byte[] data, final String link) {
		// Drawn as the interstitial, with the same overlay, touch and close, but see-through.
		cross_drawInterstitialImage(data, link);
		activity.findViewById(R.id.rl_abcads).setAlpha(0.5f);
    }

    /**
     * Stops any running entry animation before hiding the overlay; the saved links are kept, so
     * the exit dialog can still offer them.
     */
    public void cross_close() {
    	RelativeLayout rl_cross5 = (RelativeLayout) activity.findViewById(R.id.rl_abcads);    	
	    rl_cross5.clearAnimation();
    	rl_cross5.setVisibility(View.GONE);
    	cross5_interstitial_isVisible = false;
    }
    
    public void cross_animateInterstitial(View v) {
    	// Math.random() is below 1, so this truncates to 0, 1 or 2 with about equal odds. For
    	// example, 0.7 × 3 = 2.1 becomes 2, a slide up from below; no other value occurs, so
    	// animation is never left null.
    	int animation_asset_number = (int) (Math.random() * 3);

    	Animation animation = null;
    	switch(animation_asset_number) {
    	case 0:   	 
            // Grows from nothing to full size about the view's centre; the overshoot interpolator
            // briefly passes full size before settling.
            animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
					           Animation.RELATIVE_TO_SELF, 0.5f,
					           Animation.RELATIVE_TO_SELF, 0.5f);
    		animation.setDuration(800);
    		animation.setInterpolator(new OvershootInterpolator());
    		break;
    		
    	case 1:
        	 // Slides in from 2000 pixels above its resting place.
        	 animation = new TranslateAnimation(0,0,-2000,0);       
        	 animation.setDuration(800);
        	 animation.setInterpolator(new OvershootInterpolator());
        	 break;		
        case 2:
       	 animation = new TranslateAnimation(0,0,2000,0);       
      	 animation.setDuration(800);
       	 animation.setInterpolator(new OvershootInterpolator());
       	 break;
    	}
            
         v.startAnimation(animation);
    }
    
    public void cross_animateBanner(View v) {
		// Scales from 110% to 95% about the centre, taking 1.4 s each way; infinite reverse
		// repeats make it pulse until cleared.
		ScaleAnimation animation = new ScaleAnimation(1.1f, 0.95f, 1.1f, 0.95f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		animation.setDuration(1400);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new OvershootInterpolator());
		v.startAnimation(animation);
    }
    
    /**
     * "ALL" in any case passes; otherwise the carrier name must contain the promo value, ignoring
     * case. For example, a promo value of "MOVI" passes on a carrier named "Movistar", since
     * "MOVISTAR" contains "MOVI".
     */
    public boolean isOperatorPassed (String pPromoOperator) {
    	boolean passed;

		if (pPromoOperator.toUpperCase().equalsIgnoreCase("ALL")) {
			passed = true;
		} else {
	    	TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	    	String carrierName = manager.getNetworkOperatorName().toUpperCase();
	    	passed = carrierName.contains(pPromoOperator.toUpperCase()); 
		}

    	return passed;
    }
    
    /**
     * Returns true for "ALL"; otherwise the detected mode must equal the promo value, ignoring
     * case.
     */
    public boolean isConnectionPassed(String pPromoConnection) {
    	boolean passed = true;

    	if(!pPromoConnection.toUpperCase().equalsIgnoreCase("ALL")) {
	    	ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    	NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    	String connection_mode = "";
	    	
	    	// Mobile data that is connected or connecting wins over Wi-Fi, and Wi-Fi needs only to
	    	// be available. So a "WIFI" promo fails on a phone with mobile data on, and with
	    	// neither network the mode stays "".
	    	if (mMobile != null && mMobile.isAvailable() && mMobile.isConnectedOrConnecting()) {
	    		connection_mode = "MOBILE";
	    	} else {
	    		if (mWifi != null && mWifi.isAvailable())
	    			connection_mode = "WIFI";
	    	}
	    	
	    	passed = pPromoConnection.equalsIgnoreCase(connection_mode);
    	}
    	return passed;
    }
    
    public boolean isPercentPassed(int pPromoPercent) {
    	boolean passed = true;

    	// A percent of 100 or more always passes; below that, a random number from 0 to 99 must
    	// be below it, so 30 passes about 30 times in 100 (0 to 29) and 0 never passes.
    	if (pPromoPercent < 100) {
        	int percent_number = (int) (Math.random() * 100);

        	if (percent_number >= pPromoPercent)
        		passed = false;
    	}
    	
    	return passed;
    }
    
    /**
     * Scans every installed application for the package name, ignoring case; a null name matches
     * nothing and counts as not installed.
     */
    public boolean isAppInstalled(String appPackage) {
    	PackageManager pm = activity.getPackageManager();
    	boolean installed = false;
    	List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
    	for (ApplicationInfo packageInfo : packages) {
    		if (packageInfo.packageName.equalsIgnoreCase(appPackage)) {
    			installed = true;
    			break;
    		}
    	}
    	return installed;
    }
    
    //////////////////////////////////////////////////////////////////
    //                       INTERSTITIAL ADS                       //
    //////////////////////////////////////////////////////////////////


    public void ads_cacheInterstitial() {
        // Shows a modal, indeterminate progress dialog that stays until the first ad loads or
        // fails.
        final ProgressDialog cache_dialog = ProgressDialog.show(activity, "Fingerprint Screen Lock 2", "Initializing..", true);
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// The first load is requested before the listener is attached, and the listener is set
		// right after.
		requestNewInterstitial();
        interstitial.setAdListener(new AdListener() {
	          @Override
	          public void onAdClosed() {
	        	  // Each close immediately requests the next ad, keeping one ready for the next
	        	  // ads_interstitial call.
	        	  requestNewInterstitial();
	          }
	          @Override
	          public void onAdLoaded() {
	            if (cache_dialog != null) {
					cache_dialog.dismiss();
				}
	          }
	          @Override
	          public void onAdFailedToLoad(int errorCode) {
					if (cache_dialog != null) {
						cache_dialog.dismiss();
					}
	          }
	});
    }

	/**
	 * Builds a request tagged with a test device and loads it into the shared interstitial,
	 * replacing whatever it held.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_DEVICE_HASH")
				.build();

		interstitial.loadAd(adRequest);
	}

	


    public void ads_interstitial() {
    	// Does nothing unless this app's process is in the foreground. AdMob goes first if loaded;
    	// otherwise MobileCore is tried, and AppBrain only when MobileCore reports a show error or
    	// not ready.
    	if (isAppOnForeground(activity)) {
			if (interstitial.isLoaded()) {
				interstitial.show();
			} else {
				MobileCore.showInterstitial(activity, new CallbackResponse() {
					@Override
					public void onConfirmation(CallbackResponse.TYPE type){
						if ((type.equals(CallbackResponse.TYPE.INTERSTITIAL_SHOW_ERROR) || type.equals(CallbackResponse.TYPE.INTERSTITIAL_NOT_READY))) {
							AppBrain.getAds().showInterstitial(activity);
						}
					}
				});
			}
		}
			
    }

	public void showExitDialog(int offsetTime) {
		// Skipped entirely while the remote panel from bang is on screen.
		if (!bang_showing) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setMessage("Are you sure you want to exit?");
			alert.setCancelable(true);
			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// "Yes" ends the whole process rather than finishing the activity.
					System.exit(0);
				}
			});
			alert.setNeutralButton("NEW APP", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Prefers the last interstitial promo link, then the banner promo link, and
					// otherwise a market search page.
					if (!cross_interstitial_link.equals(""))
						intent.setData(Uri.parse(cross_interstitial_link));
					else
						if (!cross_banner_link.equals(""))
				    		intent.setData(Uri.parse(cross_banner_link));
				    	else
				    		intent.setData(Uri.parse("market://search?q=pub:Example Developer"));
				    	activity.startActivity(intent);
				}
			});
			alert.setNegativeButton("No", null);
			final AlertDialog dialog = alert.create();

			// The dialog is built now but shown after offsetTime milliseconds; finish removes it
			// if it has not yet run.
			handler.postDelayed(new Runnable() {
				public void run() {
					dialog.show();
					// The neutral button exists only after show(), which is why the colour is
					// applied inside the runnable.
					Button b = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
					if (b != null) {
						b.setBackgroundColor(Color.parseColor("#00FF00"));
						Log.d("UNLOCK", "PUTEEEEE1");
					}
				}
			}, offsetTime);
		}
	}

	public void ads_float() {
		// Shows MobileCore's sticky ad as soon as any of its ad units reports ready.
		MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
			@Override
			public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, AdUnitEventListener.EVENT_TYPE eventType) {
				if (eventType == AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY) {
					MobileCore.showStickee(activity);
				}
			}
		});
	}

    public void ads_banner() {
		// The network banner is the view handed to crosspromo, shown as after a promo click.
		View banner_adNetwork = activity.findViewById(layout_id);
		if (banner_adNetwork != null) banner_adNetwork.setVisibility(View.VISIBLE);
    }

    public void ads_loadingAd() {


		// Unlike ads_banner, this assumes layout_id resolves to a view, then pulses it with the
		// banner animation.
		View loadingAd = activity.findViewById(layout_id);
		loadingAd.setVisibility(View.VISIBLE);
		cross_animateBanner(loadingAd);
    }


    public void ads_directMarket() {
    	// Sends the user to the market through MobileCore once an ad unit reports ready.
    	MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
            @Override
            public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, AdUnitEventListener.EVENT_TYPE eventType) {

                if (eventType == AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY) {
                MobileCore.directToMarket(activity);
                }
            }
        });
    }
    	

    public void rateApp(int pMilliseconds) {
    	final SharedPreferences sharedPreferences= activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    	// Stored "rate" defaults to true and is cleared only by the Yes button; rated_today stops
    	// a second timer in this instance.
    	if (sharedPreferences.getBoolean("rate", true) && !rated_today) {
	    	// The interval equals the total time, so onTick does nothing useful and onFinish shows
	    	// the prompt after pMilliseconds; rateApp(30000) asks 30 s later.
	    	rateTimer = new CountDownTimer(pMilliseconds, pMilliseconds) {

	    		public void onTick(long millisUntilFinished) {
	    		}
	    		public void onFinish() {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    			builder.setMessage(R.string.rate_message)
	    			.setCancelable(false)
	    			.setTitle(" ")
	    			.setPositiveButton(R.string.rate_yes,
	    					new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog,
	    								int id) {
	    							Intent intent = new Intent(Intent.ACTION_VIEW);
	    							// Opens the market details page for this app's own package.
	    							intent.setData(Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName()));
	    							activity.startActivity(intent);
	    							SharedPreferences.Editor editor=sharedPreferences.edit();
	    							editor.putBoolean("rate",false);
	    							// commit() writes the preference synchronously, so later
	    							// isRated calls see it at once.
	    							editor.commit();
	    						}
	    					})
	    					.setNegativeButton(R.string.rate_no,
	    							new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog,
	    								int id) {
	    						}
	    					})
	    					.setIcon(R.drawable.stars);
	    			AlertDialog alert = builder.create();
	    			alert.show(); 
	    		}

	    	}.start();
	    	// Set when the timer starts, not when the user answers, so "No" still suppresses
	    	// further prompts in this instance without saving anything.
	    	rated_today = true;
    	}
    }
    
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches only a process whose name equals the package name, at foreground importance.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Records a single-dimension analytics event; parseEvent("cross5_click", "ad_unit", "banner")
	 * logs the map {ad_unit: banner}.
	 */
	public void parseEvent(String eventName, String parameter1, String parameter2) {
    	Map<String, String> dimensions = new HashMap<String, String>();
    	dimensions.put(parameter1, parameter2);
    	ParseAnalytics.trackEvent(eventName, dimensions);
	}

	/**
	 * Uses the same country-then-"ALL" lookup and filters as crosspromo, against the "Bang" class,
	 * but a failed filter shows nothing and calls no fallback.
	 */
	public void bang(final int layout_resource, final int button_resource, final int webview_resource, final int layout_to_hide) {
    	String locale = activity.getResources().getConfiguration().locale.getCountry().toUpperCase();
    	ParseQuery<ParseObject> query_locale = ParseQuery.getQuery("Bang");
    	query_locale.whereEqualTo("country", locale);
		query_locale.getFirstInBackground(new GetCallback<ParseObject>() {
        public void done(ParseObject object, ParseException e) {
        	if (object == null) {
        		ParseQuery<ParseObject> query_all = ParseQuery.getQuery("Bang");
        		query_all.whereEqualTo("country", "ALL");
        		query_all.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                	if (e == null
                			&& !isAppInstalled(object.getString("package"))
        					&& isPercentPassed(object.getInt("percent"))
        					&& isConnectionPassed(object.getString("connection"))
        					&& isOperatorPassed(object.getString("operator"))) {
                		Log.d("QUERY", "Get ALL interstitial");
                		setBang(object, layout_resource, button_resource, webview_resource, layout_to_hide);
                	}
                }
                });
        	} else {
        		if (!isAppInstalled(object.getString("package"))
        				&& isPercentPassed(object.getInt("percent"))
    					&& isConnectionPassed(object.getString("connection"))
    					&& isOperatorPassed(object.getString("operator"))) {
        			Log.d("QUERY", "Get LOCAL interstitial");
            		setBang(object, layout_resource, button_resource, webview_resource, layout_to_hide);
        		}
        	}
            }
        });
	}

	/**
	 * Shows the panel and hides layout_to_hide. A "webview" value of "NULL" (any case) wires the
	 * button to the promoted package's market page; any other value is loaded as a URL with
	 * JavaScript on. Either way bang_showing then blocks the exit dialog.
	 */
	private void setBang(final ParseObject promo, int layout_resource, int button_resource, int webview_resource, int layout_to_hide) {
    	RelativeLayout rl_hide = (RelativeLayout) activity.findViewById(layout_to_hide);
    	RelativeLayout rl = (RelativeLayout) activity.findViewById(layout_resource);
    	rl.setVisibility(View.VISIBLE);
    	rl_hide.setVisibility(View.GONE);
    	if (promo.getString("webview").equalsIgnoreCase("NULL")) {
    		Button bt = (Button) activity.findViewById(button_resource);
    		bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
            		Intent intent = new Intent(Intent.ACTION_VIEW);
                 	intent.setData(Uri.parse("market://details?id=" + promo.getString("package")));
                 	activity.startActivity(intent);
                }
            });
    	} else {
    		WebView webview = (WebView) activity.findViewById(webview_resource);
    		webview.setVisibility(View.VISIBLE);
    	    webview.getSettings().setJavaScriptEnabled(true);
        	webview.loadUrl(promo.getString("webview"));
    	}
	    bang_showing = true;

	}

	public boolean isRated() {
		SharedPreferences sharedPreferences= activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		// Counts as rated once the user chose Yes, or once a prompt was scheduled in this
		// instance.
		return (!sharedPreferences.getBoolean("rate", true) || rated_today);
	}

	/**
	 * Checks the SIM country, then the network country, then the time-zone id, and returns true on
	 * the first European match. An exception in any check, or a zone id under 10 characters, also
	 * yields true: "UTC" has 3, so it answers true. False needs every check to run without error
	 * and find no match, as with SIM "us", network "us" and zone "america/new_york".
	 */
	public boolean isEU(Activity activity) {
		boolean error = false;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				if (EUCountry.contains(simCountry.toUpperCase())) {
					return true;
				}
			}
		} catch (Exception e) {
			error = true;
		}
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) { // skip CDMA devices and devices without a phone
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					if (EUCountry.contains(networkCountry.toUpperCase())) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			error = true;
		}
		try {
			String tz = TimeZone.getDefault().getID().toLowerCase();
			if (tz.length() < 10) {
				error = true;
			} else if (tz.contains("euro")) {
				return true;
			}
		} catch (Exception e) {
			error = true;
		}
		if (error) {
			return true;
		}
		return  false;
	}

	public void showCookies() {
    	// A different preferences file from the rate prompt, holding only the first-run flag.
    	final SharedPreferences settings = activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    	boolean isFirstRun = settings.getBoolean("isFirstRun", true);
    	// The flag is cleared only by OK. A device judged non-EU keeps it true, so the check
    	// repeats on every call.
    	if (isFirstRun && isEU(activity)) {
        final TextView textView = new TextView(activity);
        textView.setText (R.string.cookies_msg);
        // Link movement makes links in the message text tappable.
        textView.setMovementMethod (LinkMovementMethod.getInstance());
 
    	// Not cancelable, so OK is the only way to dismiss the dialog and record that it was seen.
    	new AlertDialog.Builder(activity)
    		.setCancelable(false)
            .setTitle("Cookies")
            .setView(textView)
            .setNeutralButton("OK", new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
			    	settings.edit().putBoolean("isFirstRun", false).commit();	
				}
			})
            .show();  
    	}
    }

}
