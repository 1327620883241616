/*
 * Shows and edits the meditation timer's stored settings: durations, sound choices, on/off options
 * and a daily reminder time, all kept in one SharedPreferences file. onCreate reads each value
 * once to fill the widgets and then attaches listeners, and each later change is written back at
 * once by the listener that sees it, with its own commit. The single MediaPlayer field mSound is
 * shared by the preview buttons, the about button and the lifecycle methods, which release it and
 * put a new player in its place. The daily reminder is a repeating AlarmManager broadcast to
 * Notifications, built the same way by the notification checkbox and the time picker so that
 * either can cancel and replace the other's alarm. A chosen user sound file arrives through
 * onActivityResult under request code 0.
 */
package com.normenia.meditatef;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Acts as the click listener for the option rows and preview buttons, and as the checked-change
 * listener for both radio groups. The preference keys and defaults used unqualified below come
 * from SettingsGlobals.
 */
public class Settings extends Activity
	implements View.OnClickListener, SettingsGlobals, RadioGroup.OnCheckedChangeListener {

	/**
	 * Pixels in one density-independent pixel, cut to an int. It is set in onCreate before
	 * createTopMenu uses it for sizes. At density 2.0 it is 2, so the 40 dip icon is 80 pixels; at
	 * density 1.5 the cast gives 1, so the same icon is only 40 pixels.
	 */
	int ONEDIP;

	LinearLayout lPreparation, lSingleMin, lPlayEvery, lLoopSound, lQuieter, lRepeatPlan, lStepsAutoCon, 
				lMeditationQuotes, lNotificationCheck, lNotificationTime;
	LinearLayout lMenu;
	Button Sound1, Sound2, Sound3, Sound4, Sound5, Sound6, Sound7, Sound8, Sound9, SoundUser;
	Button EndBell1, EndBell2, EndBell3, EndBellNone, userChoose;

	TextView tvPreparationTime, tvSingleTime, tvPlayEvery, tvNotification;

	SharedPreferences myPrefs;

	CheckBox LoopSound, Quieter, RepeatPlan, StepsAuto, MeditationQuotes, Notifications;
	RadioButton rbSoundUser;
	RadioGroup groupSounds, groupEndBells;

	/**
	 * The one preview player. onCreate fills it with a zen bell player, and every later
	 * replacement first releases the old player inside a try.
	 */
	MediaPlayer mSound = null;

	/**
	 * Raw resource id of the sound most recently loaded by name. The about button rebuilds mSound
	 * from it.
	 */
	int idSound;

	EditText PreparationTime;
	EditText SingleTimeMinutes;
	EditText PlayEvery;

	InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    requestWindowFeature(Window.FEATURE_NO_TITLE);  // must be called before a layout is requested
		// Keeps the soft keyboard from opening on its own when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
		ONEDIP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

		// get all of our preferences
		myPrefs = getSharedPreferences(FILE_PREFS, MODE_PRIVATE);

		// The layout must be set before any findViewById call, including the lookup of lMenu
		// inside createTopMenu.
		setContentView(R.layout.settings);
		
		// work on adMob add
		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// The ad view is made visible only after an ad has loaded; a failed load leaves its
		// visibility as the layout set it.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});
		// end of adds

		// top menu
		createTopMenu();
		// top menu end

		// work on click on bottom layouts
        lPreparation = (LinearLayout)findViewById(R.id.lPreparation);
        // For the preparation, single time, play-every and notification time rows, the listener
        // set here is replaced further down by an onClickTimePicker. Clicks on those four rows
        // therefore never reach onClick.
        lPreparation.setOnClickListener(this);
        lSingleMin = (LinearLayout)findViewById(R.id.lSingleMin);
        lSingleMin.setOnClickListener(this);
        lPlayEvery = (LinearLayout)findViewById(R.id.lPlayEvery);
        lPlayEvery.setOnClickListener(this);
        lLoopSound = (LinearLayout)findViewById(R.id.lLoopSound);
        lLoopSound.setOnClickListener(this);
        lQuieter = (LinearLayout)findViewById(R.id.lQuieter);
        lQuieter.setOnClickListener(this);
        lRepeatPlan = (LinearLayout)findViewById(R.id.lRepeatPlan);
        lRepeatPlan.setOnClickListener(this);
        lStepsAutoCon = (LinearLayout)findViewById(R.id.lStepsAutoCon);
        lStepsAutoCon.setOnClickListener(this);
        lMeditationQuotes = (LinearLayout)findViewById(R.id.lMeditationQuotes);
        lMeditationQuotes.setOnClickListener(this);
        lNotificationTime = (LinearLayout)findViewById(R.id.lNotificationsTime);
        lNotificationTime.setOnClickListener(this);
        lNotificationCheck = (LinearLayout)findViewById(R.id.lNotificationsCheck);
        lNotificationCheck.setOnClickListener(this);
    
        // work on layout connected with our setting
        int pref_seconds = myPrefs.getInt(PREPARATION_TIME, PREPARATION_TIME_DEFAULT);
        tvPreparationTime = (TextView) findViewById(R.id.tvPreparation);
        String nicetime = "";
        // Stored seconds shown in a short form. For example, 45 shows "45 sec", 60 still shows "60
        // sec", and 125 shows "2 min 5 sec".
        if (pref_seconds <= 60) {
            nicetime = pref_seconds + " sec";
        } else {
        	nicetime = ((pref_seconds/60)) + " min " + (pref_seconds % 60) + " sec";
        }
        tvPreparationTime.setText(nicetime);
        lPreparation.setOnClickListener(new onClickTimePicker(tvPreparationTime));

        // This value is in minutes, because the picker stores hours*60+minutes for this row. For
        // example, 90 shows "1 h 30 min".
        int single_min = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT);
        tvSingleTime = (TextView) findViewById(R.id.tvSingleTime);
        if (single_min <= 60) {
        	nicetime = single_min + " min";
        } else {
        	nicetime = (single_min/60) + " h " + (single_min % 60) + " min";
        }
        tvSingleTime.setText(nicetime); 
        lSingleMin.setOnClickListener(new onClickTimePicker(tvSingleTime));

        int notf_hour = myPrefs.getInt(NOTIFICATIONS_HOUR, NOTIFICATIONS_HOUR_DEFAULT);
        int notf_min = myPrefs.getInt(NOTIFICATIONS_MINUTE, NOTIFICATIONS_MINUTE_DEFAULT);
        tvNotification = (TextView) findViewById(R.id.tvNotifications);
        // Only the minute is padded to two digits. Hour 7 and minute 5 show as "7:05".
        String nice_min = notf_min + "";
        if (notf_min < 10) nice_min = "0"+notf_min;
        tvNotification.setText(notf_hour + ":" + nice_min);
        lNotificationTime.setOnClickListener(new onClickTimePicker(tvNotification));
        
        // Seconds, formatted the same way as the preparation time.
        int play_every = myPrefs.getInt(PLAY_SOUND_EVERY, PLAY_SOUND_EVERY_DEFAULT);
        tvPlayEvery = (TextView) findViewById(R.id.tvPlayEvery);
        if (play_every <= 60) {
        	nicetime = play_every + " sec";
        } else {
        	nicetime = (play_every/60) + " min " + (play_every % 60) + " sec";
        }
        tvPlayEvery.setText(nicetime);
        lPlayEvery.setOnClickListener(new onClickTimePicker(tvPlayEvery));

        // work on checkboxes -- stored in shared preferences
        LoopSound = (CheckBox) findViewById(R.id.cbLoopSound);
        // Each checkbox is set from preferences before its listener is attached further down, so
        // restoring the saved state does not write it back.
        boolean loop_or_not = myPrefs.getBoolean(LOOP_SOUND, LOOP_SOUND_DEFAULT);
        LoopSound.setChecked(loop_or_not);

        Quieter = (CheckBox) findViewById(R.id.cbQuieter);
        boolean quieter_or_not = myPrefs.getBoolean(QUIETER, QUIETER_DEFAULT);
        Quieter.setChecked(quieter_or_not);

        RepeatPlan = (CheckBox) findViewById(R.id.cbRepeatPlan);
        boolean repeat_plan = myPrefs.getBoolean(REPEAT_PLAN, REPEAT_PLAN_DEFAULT);
        RepeatPlan.setChecked(repeat_plan);

        StepsAuto = (CheckBox) findViewById(R.id.cbStepsAuto);
        boolean steps_auto = myPrefs.getBoolean(PLAN_STEP_AUTO_CONTI, PLAN_STEP_AUTO_CONTI_DEFAULT);
        StepsAuto.setChecked(steps_auto);

        MeditationQuotes = (CheckBox) findViewById(R.id.cbMeditationQuotes);
        boolean quotes_onoff = myPrefs.getBoolean(QUOTES_ONOFF, QUOTES_ONOFF_DEFAULT);
        MeditationQuotes.setChecked(quotes_onoff);

        Notifications = (CheckBox) findViewById(R.id.cbNotifications);
        boolean notifications_onoff = myPrefs.getBoolean(NOTIFICATIONS, NOTIFICATIONS_DEFAULT);
        Notifications.setChecked(notifications_onoff);

        // sounds radio group
        Resources res = this.getResources();

        groupSounds = (RadioGroup) findViewById(R.id.rgSounds);
        // Each stored name is also the raw resource name that the matching test button plays. Any
        // other value checks the user button, but only if a user file is active; otherwise no
        // sound button is checked.
        String which_sound = myPrefs.getString(WHICH_SOUND, WHICH_SOUND_DEFAULT);
        if (which_sound.equals("zenbell")) {
        	groupSounds.check(R.id.rbSound1);
        } else if (which_sound.equals("templebell")) {
        	groupSounds.check(R.id.rbSound2);
        } else if (which_sound.equals("meditationbell")) {
        	groupSounds.check(R.id.rbSound3);
        } else if (which_sound.equals("gong")) {
        	groupSounds.check(R.id.rbSound4);
        } else if (which_sound.equals("naturebirdsong")) {
        	groupSounds.check(R.id.rbSound5);
        } else if (which_sound.equals("gentleseawaves")) {
        	groupSounds.check(R.id.rbSound6);
        } else if (which_sound.equals("aum_mantra")) {
        	groupSounds.check(R.id.rbSound7);
        } else if (which_sound.equals("tibetan_chant")) {
        	groupSounds.check(R.id.rbSound8);
        } else if (which_sound.equals("itsamazing")) {
        	groupSounds.check(R.id.rbSound9);
        } else {
            boolean prefbol = myPrefs.getBoolean(WHICH_SOUND_USERFILE_ACTIVE, false);
            if (prefbol) {
                groupSounds.check(R.id.rbSoundUser);
            }
        }
        // The listener is attached after the initial check so that restoring the selection does
        // not call onCheckedChanged.
        groupSounds.setOnCheckedChangeListener(this);

        // radio button - user selected sound connected with her own file
        rbSoundUser = (RadioButton) findViewById(R.id.rbSoundUser);
        // The user button's label is the title saved by onActivityResult, or an empty string if
        // none was saved.
        rbSoundUser.setText(myPrefs.getString(WHICH_SOUND_USERFILE_TITLE, ""));

        // end of work for sounds

        // button for choosing the user sound file
        userChoose = (Button) findViewById(R.id.bSoundUserChoose);
        userChoose.setOnClickListener(this);
        // if user file was selected change the text
        boolean isUserSoundFile = myPrefs.getBoolean(WHICH_SOUND_USERFILE_ACTIVE, false);
        if (isUserSoundFile) {
            // The chooser button says "change" once a user file exists; onActivityResult sets the
            // same text right after a new pick.
            userChoose.setText("change");
        }

        // for test play work
        Sound1 = (Button) findViewById(R.id.bSound1);
        Sound1.setOnClickListener(this);
        Sound2 = (Button) findViewById(R.id.bSound2);
        Sound2.setOnClickListener(this);
        Sound3 = (Button) findViewById(R.id.bSound3);
        Sound3.setOnClickListener(this);
        Sound4 = (Button) findViewById(R.id.bSound4);
        Sound4.setOnClickListener(this);
        Sound5 = (Button) findViewById(R.id.bSound5);
        Sound5.setOnClickListener(this);
        Sound6 = (Button) findViewById(R.id.bSound6);
        Sound6.setOnClickListener(this);
        Sound7 = (Button) findViewById(R.id.bSound7);
        Sound7.setOnClickListener(this);
        Sound8 = (Button) findViewById(R.id.bSound8);
        Sound8.setOnClickListener(this);
        Sound9 = (Button) findViewById(R.id.bSound9);
        Sound9.setOnClickListener(this);
        SoundUser = (Button) findViewById(R.id.bSoundUser);
        SoundUser.setOnClickListener(this);
        // end of work for test play

        // default player with the zen bell
        idSound = res.getIdentifier("zenbell", "raw", getPackageName());
        mSound = MediaPlayer.create(this, idSound);

        // end bells radio group
        groupEndBells = (RadioGroup) findViewById(R.id.rgEndBells);
        // The stored end bell is mapped to its radio button; an unknown value leaves the group
        // unchecked.
        String which_endbell = myPrefs.getString(WHICH_ENDBELL, WHICH_ENDBELL_DEFAULT);
        if (which_endbell.equals(WHICH_ENDBELL_NONE)) {
        	groupEndBells.check(R.id.rbEndBellNone);
        } else if (which_endbell.equals("end_deskbell")) {
        	groupEndBells.check(R.id.rbEndBell1);
        } else if (which_endbell.equals("end_glassbell")) {
        	groupEndBells.check(R.id.rbEndBell2);
        } else if (which_endbell.equals("end_trillbell")) {
        	groupEndBells.check(R.id.rbEndBell3);
        }
        // As with the sounds, the listener is attached only after the saved choice is restored.
        groupEndBells.setOnCheckedChangeListener(this);

        // for test play work
        EndBell1 = (Button) findViewById(R.id.bEndSound1);
        EndBell1.setOnClickListener(this);
        EndBell2 = (Button) findViewById(R.id.bEndSound2);
        EndBell2.setOnClickListener(this);
        EndBell3 = (Button) findViewById(R.id.bEndSound3);
        EndBell3.setOnClickListener(this);
        
        LoopSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	// The commit runs both when the box itself is tapped and when onClick toggles it from
        	// a row click.
        	SharedPreferences.Editor editor = myPrefs.edit();
        	editor.putBoolean(LOOP_SOUND, isChecked);
        	editor.commit(); // Very important to save the preference.
          }  
        });

        Quieter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              SharedPreferences.Editor editor = myPrefs.edit();
              editor.putBoolean(QUIETER, isChecked);
              editor.commit(); // Very important to save the preference.
            }  
          });

        RepeatPlan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              SharedPreferences.Editor editor = myPrefs.edit();
              editor.putBoolean(REPEAT_PLAN, isChecked);
              editor.commit(); // Very important to save the preference.
            }  
          });

        StepsAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              SharedPreferences.Editor editor = myPrefs.edit();
              editor.putBoolean(PLAN_STEP_AUTO_CONTI, isChecked);
              editor.commit(); // Very important to save the preference.
            }  
          });

        MeditationQuotes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              SharedPreferences.Editor editor = myPrefs.edit();
              editor.putBoolean(QUOTES_ONOFF, isChecked);
              editor.commit(); // Very important to save the preference.
            }  
          });

        Notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              SharedPreferences.Editor editor = myPrefs.edit();
              editor.putBoolean(NOTIFICATIONS, isChecked);
              editor.commit(); // Very important to save the preference.
              
              // The cancel matches the scheduled alarm because the PendingIntent uses the same
              // request code 0 and the same Notifications target as the one that scheduling
              // creates.
              if (!isChecked) {
          	    Intent myIntent = new Intent(Settings.this, Notifications.class);
          	    PendingIntent pendingIntent = PendingIntent.getBroadcast(Settings.this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          	    
          	    AlarmManager alarmManager = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
          	    alarmManager.cancel(pendingIntent);
          	  
              } else {
            	    Intent myIntent = new Intent(Settings.this, Notifications.class);
            	    // The calendar starts at the current moment and is then moved to the saved
            	    // hour and minute of today, with seconds and milliseconds zeroed.
            	    GregorianCalendar which_time = new GregorianCalendar();
            	    // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent, and the
            	    // cancel below clears any alarm still set before the new repeating one is
            	    // registered.
            	    PendingIntent pendingIntent = PendingIntent.getBroadcast(Settings.this, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            	    
            	    int notf_hour = myPrefs.getInt(NOTIFICATIONS_HOUR, NOTIFICATIONS_HOUR_DEFAULT);
            	    int notf_min = myPrefs.getInt(NOTIFICATIONS_MINUTE, NOTIFICATIONS_MINUTE_DEFAULT);

            	    which_time.set(GregorianCalendar.HOUR_OF_DAY, notf_hour);
            	    which_time.set(GregorianCalendar.MINUTE, notf_min);
            	    which_time.set(GregorianCalendar.SECOND, 0);
            	    which_time.set(GregorianCalendar.MILLISECOND, 0);

            	    AlarmManager alarmManager = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
            	    alarmManager.cancel(pendingIntent);

            	   // For example, a saved 8:00 turned on at 9:15 first fires at 8:00 tomorrow. A
            	   // saved 10:00 turned on at 9:15 first fires today.
            	   if (which_time.getTimeInMillis() < System.currentTimeMillis()) {
            		   which_time.setTimeInMillis(which_time.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
            	   }
            	  
            	   // After the first time, the alarm fires every INTERVAL_DAY; RTC_WAKEUP uses
            	   // wall-clock time and wakes the device.
            	   alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, which_time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
               }
            }  
          }); 
      
	}
	
	@Override
	public void onClick(View v) {
		// Receives the toggle rows, the preview buttons and the user-file buttons. The four time
		// rows go to their onClickTimePicker instead.
		switch (v.getId()) {
			case R.id.lLoopSound:
				// The row reads the saved preference, not the box, and sets the box to the
				// opposite value. setChecked then fires the box's own listener, which commits the
				// new value, so the box and the preference change together.
				boolean loop_or_not = myPrefs.getBoolean(LOOP_SOUND, LOOP_SOUND_DEFAULT);
				if (loop_or_not) {
					LoopSound.setChecked(false);
				} else {
					LoopSound.setChecked(true);
				}
				break;
			case R.id.lQuieter:
		        boolean quieter_or_not = myPrefs.getBoolean(QUIETER, QUIETER_DEFAULT);
		        if (quieter_or_not) {
		        	Quieter.setChecked(false);
				} else {
		        	Quieter.setChecked(true);
		        }
				break;
			case R.id.lRepeatPlan:
				boolean repeat_plan = myPrefs.getBoolean(REPEAT_PLAN, REPEAT_PLAN_DEFAULT);
		        if (repeat_plan) {
		        	RepeatPlan.setChecked(false);
				} else {
		        	RepeatPlan.setChecked(true);
		        }
				break;
			case R.id.lStepsAutoCon:
				boolean steps_auto = myPrefs.getBoolean(PLAN_STEP_AUTO_CONTI, PLAN_STEP_AUTO_CONTI_DEFAULT);
				if (steps_auto) {
					StepsAuto.setChecked(false);
				} else {
				   StepsAuto.setChecked(true);
				}
				break;
			case R.id.lMeditationQuotes:
				boolean quotes_onoff = myPrefs.getBoolean(QUOTES_ONOFF, QUOTES_ONOFF_DEFAULT);
				if (quotes_onoff) {
					MeditationQuotes.setChecked(false);
				} else {
				   MeditationQuotes.setChecked(true);
				}
				break;
			case R.id.bSound1:
				// Each preview plays a raw resource by the same name that onCheckedChanged stores
				// for the matching radio button.
				playSound("zenbell", false);
				break;
			case R.id.bSound2:
				playSound("templebell", false);
				break;
			case R.id.bSound3:
				playSound("meditationbell", false);
				break;
			case R.id.bSound4:
				playSound("gong", false);
				break;
			case R.id.bSound5:
				playSound("naturebirdsong", false);
				break;
			case R.id.bSound6:
				playSound("gentleseawaves", false);
				break;
			case R.id.bSound7:
				playSound("aum_mantra", false);
				break;
			case R.id.bSound8:
				playSound("tibetan_chant", false);
				break;
			case R.id.bSound9:
				playSound("itsamazing", false);
				break;
			case R.id.bSoundUserChoose:
	        	// Playback stops before leaving for Upgrade. isPlaying throws on a player that
	        	// onPause released.
	        	try {
	        		if (mSound.isPlaying()) {
	        			mSound.stop();
	        		}
	        	} catch (Exception e) {
	        	}

                Intent iUpgrade = new Intent(this, Upgrade.class);
				startActivity(iUpgrade);
				break;
			case R.id.bSoundUser:
				// Previewing the user sound does anything only when a user file is active;
				// otherwise the click is ignored.
				boolean isUserSoundFile = myPrefs.getBoolean(WHICH_SOUND_USERFILE_ACTIVE, false);
				if (isUserSoundFile) {
					try {
			        	// The old player is released before a new one replaces it. The empty catch
			        	// covers a player that MediaPlayer.create could not make.
			        	mSound.release();
					} catch (Exception e) {
					}
					// The stored string is the Uri that onActivityResult saved with toString. It
					// is parsed back and handed to MediaPlayer.create.
					String uriSoundString = myPrefs.getString(WHICH_SOUND_USERFILE, "");
					Uri uriSound = Uri.parse(uriSoundString);		
					mSound = MediaPlayer.create(this, uriSound);
					mSound.start();
				}
				break;
			case R.id.bEndSound1:
				// End bells are passed endsound true, which plays them at reduced volume.
				playSound("end_deskbell", true);
				break;
			case R.id.bEndSound2:
				playSound("end_glassbell", true);
				break;
			case R.id.bEndSound3:
				playSound("end_trillbell", true);
				break;
			case R.id.lNotificationsCheck:
				// Same toggle pattern as the other rows. The box's listener then cancels or
				// schedules the daily alarm as well as saving the flag.
				boolean notifications_onoff = myPrefs.getBoolean(NOTIFICATIONS, NOTIFICATIONS_DEFAULT);
				if (notifications_onoff) {
					Notifications.setChecked(false);
				} else {
				   Notifications.setChecked(true);
				}
				break;
		}
	}
	
	/* method to play a sound
	 * parameter whichSound:sound we want to play
	 * parameter endsound: end bells are played quieter */
	private void playSound(String whichSound, boolean endsound) {
		Resources res = this.getResources();
		// getIdentifier looks the name up among this package's raw resources and returns 0 when
		// none matches.
		idSound = res.getIdentifier(whichSound, "raw", getPackageName());
		try {
        	// The old player is released before a new one replaces it. The empty catch covers a
        	// player that MediaPlayer.create could not make.
        	mSound.release();
		} catch (Exception e) {
		}

		// A fresh player is built for each preview. It plays once, because looping is never set
		// here.
		mSound = MediaPlayer.create(this, idSound);
		if (endsound) {
			// Both channels are scaled to 0.11 of the stream volume, on the 0 to 1 scale that
			// MediaPlayer.setVolume uses.
			mSound.setVolume(0.11f, 0.11f);
		}
		mSound.start();
	}
	
	/**
	 * Handles both radio groups by the id of the checked button. A sound pick commits its name to
	 * WHICH_SOUND at once.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		SharedPreferences.Editor editor = myPrefs.edit();
        // The Upgrade intent is built on every call, but only the three end bell cases use it.
        Intent iUpgrade = new Intent(this, Upgrade.class);

		switch (checkedId) {
		case R.id.rbSound1:
			editor.putString(WHICH_SOUND, "zenbell");
			editor.commit(); // Very important to save the preference.
			break;
		case R.id.rbSound2:
			editor.putString(WHICH_SOUND, "templebell");
			editor.commit(); // Very important to save the preference.
			break;
		case R.id.rbSound3:
			editor.putString(WHICH_SOUND, "meditationbell");
			editor.commit(); // Very important to save the preference.
			break;
		case R.id.rbSound4:
			editor.putString(WHICH_SOUND, "gong");
			editor.commit(); // Very important to save the preference.
			break;
		case R.id.rbSound5:
			editor.putString(WHICH_SOUND, "naturebirdsong");
			editor.commit(); // Very important to save the preference.
			break;
		case R.id.rbSound6:
			editor.putString(WHICH_SOUND, "gentleseawaves");
			editor.commit(); // Very important to save the preference.
			break;
		case R.id.rbSound7:
			editor.putString(WHICH_SOUND, "aum_mantra");
			editor.commit(); // Very important to save the preference.
			break;
		case R.id.rbSound8:
			editor.putString(WHICH_SOUND, "tibetan_chant");
			editor.commit(); // Very important to save the preference.
			break;
		case R.id.rbSound9:
			editor.putString(WHICH_SOUND, "itsamazing");
			editor.commit(); // Very important to save the preference.
			break;
		case R.id.rbSoundUser:

			// "which_sound" changes only when a user file is active. Otherwise checking this button
			// stores nothing.
			boolean prefbol;
			prefbol = myPrefs.getBoolean(WHICH_SOUND_USERFILE_ACTIVE, false);
			if (prefbol) {
				editor.putString(WHICH_SOUND, WHICH_SOUND_USERFILE_CHECKED);
				editor.commit(); // Very important to save the preference.
			}
			break;
		case R.id.rbEndBellNone:
			// Choosing None, bell 1 or bell 3 opens Upgrade with request code 1 and switches the
			// group back to bell 2. That check calls this method again with rbEndBell2, which
			// matches no case, so no end bell choice is written here.
			startActivityForResult(iUpgrade, 1);
			groupEndBells.check(R.id.rbEndBell2);
			break;
		case R.id.rbEndBell1:
			startActivityForResult(iUpgrade, 1);
			groupEndBells.check(R.id.rbEndBell2);
			break;
		case R.id.rbEndBell3:
			startActivityForResult(iUpgrade, 1);
			groupEndBells.check(R.id.rbEndBell2);
			break;
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is handled; results for any other code, including 1, are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// A cancelled or failed pick stores nothing and changes no widget.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
	    		SharedPreferences.Editor editor = myPrefs.edit();
				// These three values are only queued; they are written together with the title by
				// the commit at the end of this block. The check below fires onCheckedChanged
				// while the old active flag is still stored, and the WHICH_SOUND value queued here
				// sets the user choice either way.
				editor.putBoolean(WHICH_SOUND_USERFILE_ACTIVE, true);
				editor.putString(WHICH_SOUND_USERFILE, uri.toString());
				editor.putString(WHICH_SOUND, WHICH_SOUND_USERFILE_CHECKED);
				groupSounds.check(R.id.rbSoundUser);

				String fileName;

				if (uri.getScheme().equals("file")) {
					fileName = uri.getLastPathSegment();
				}
				ContentResolver cr = this.getContentResolver();
				// The content resolver is asked for the DATA column. If a cursor comes back, the
				// first row's value becomes the name; otherwise the Uri path is used.
				Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					fileName = cursor.getString(0);
					cursor.close();
				}
				else
					fileName = uri.getPath();
				// Keeps only the last part of the path. For example, "/storage/music/bell.mp3"
				// splits into 3 tokens, and the loop stops at the third, "bell.mp3".
				StringTokenizer tokens = new StringTokenizer(fileName, "/");
				int tokencount = tokens.countTokens();
				int i = 1;
	        	while (tokens.hasMoreTokens()) {
	            	if (i == tokencount) {
	            		fileName = tokens.nextToken();
	            		break;
	            	}
	            	tokens.nextToken();
	            	i++;
	        	}
	        	
	        	// Long names are cut for the label. A 30-character name keeps its first 22
	        	// characters and gains "..", so 24 characters are shown.
	        	int maxname = 22;
	        	int length = fileName.length();
	        	if (length > maxname) {
	        		fileName = fileName.substring(0, maxname);
	        		if (length > 2) fileName = fileName + "..";
	        	}
	        	
	        	// The widgets are updated now; the saved title restores the label the next time
	        	// onCreate runs.
	        	rbSoundUser.setText(fileName);
	        	userChoose.setText("change");
	        	
	        	editor.putString(WHICH_SOUND_USERFILE_TITLE, fileName);
	        	// One commit writes the active flag, the Uri, the sound choice and the title
	        	// together.
	        	editor.commit(); // Very important to save the preference.

			}
			break;
		}
		
	}
	
	/**
	 * This frees a playing preview when the screen leaves the foreground. Later releases hit the
	 * catch blocks elsewhere; onDestroy frees the last player.
	 */
	@Override protected void onPause() {
        super.onPause();
        try {
        	if (mSound.isPlaying()) {
        		mSound.release();
        	}
        } catch (Exception e) {
        }
    }

	/**
	 * Releases whatever player mSound holds last; the empty catch lets shutdown go on if the
	 * release throws.
	 */
	@Override protected void onDestroy() {
        super.onDestroy();
        try {
        	mSound.release();
        } catch (Exception e) {
        }
    }

	/**
	 * One instance per time row. tvTime's view id picks which preference the row edits, and both
	 * opening the picker and handling its result branch on that id.
	 */
	private class onClickTimePicker implements View.OnClickListener {
        TextView tvTime;
        public onClickTimePicker(TextView time) {
               super();
               tvTime = time;
        }

        @Override
        public void onClick(View v) {
               openTimePicker();
        }

        /**
         * Set only by 0:00 picks on the single time row: the first shows an alert and sets it, the
         * next one clears it without an alert. Three 0:00 picks in a row give alert, no alert,
         * alert. Each of them stores nothing, and a valid pick leaves the flag as it is.
         */
        boolean wasShowed = false;

        /**
         * left and right are the picker's hour and minute fields, read as minutes and seconds or
         * as hours and minutes depending on the row.
         */
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
               @Override
               public void onTimeSet(TimePicker timePicker, int left, int right) {
            	   
            	   SharedPreferences.Editor editor = myPrefs.edit();
            	   
            	   int timeseconds = 0;
            	   String nicetime = "";
            	   if (tvTime.getId() == R.id.tvPreparation) {
            		   // Preparation uses minutes and seconds. A pick of 2 and 30 stores 150 and
            		   // shows "2 min 30 sec".
            		   timeseconds = (left*60) + right;
            		   if (left == 0) {
            			   nicetime = right + " sec";
                       } else {
        	               nicetime = left + " min " + right + " sec";
                       }
                       tvTime.setText(nicetime);
		               editor.putInt(PREPARATION_TIME, timeseconds);
            	   
            	   } else if (tvTime.getId() == R.id.tvSingleTime) {
            		   if (left == 0 && right == 0) {
            			   if (!wasShowed) {
	            			   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Settings.this);
	            			   alertDialogBuilder.setMessage("Come on, at least one minute..")
	            			   			.setCancelable(false)
	            			   			.setPositiveButton("OK", null);
	            			   alertDialogBuilder.show();  
            			
	            			   wasShowed = true;
	            			   return;
	            		   } else {
	            			   wasShowed = false;
	            			   return;
	            		   }
                       }

	            	   // The single time uses hours and minutes, so the stored value is in
	            	   // minutes. A pick of 1 and 30 stores 90 and shows "1 h 30 min".
	            	   timeseconds = (left*60) + right;
	            	   if (left == 0) {
	            		   nicetime = right + " min";
	            	   } else {
	        	           nicetime = left + " h " + right + " min";
	                   }
		               tvTime.setText(nicetime);	       
		               editor.putInt(SINGLE_MIN, timeseconds);
		               // Sets this activity's result for whatever started it; only the single time
		               // and play-every branches do this.
		               setResult(RESULT_OK);
	               
            	   } else if (tvTime.getId() == R.id.tvPlayEvery) {
            		   // A pick of 0:00 is accepted here and stored as 0; the picker message set
            		   // in openTimePicker links 00:00 to the sound file's length.
            		   timeseconds = (left*60) + right;
                       if (left == 0) {
            		      nicetime = right + " sec";
            	       } else {
            	          nicetime = left + " min " + right + " sec";
            	       }
		               tvTime.setText(nicetime);		       		
		               editor.putInt(PLAY_SOUND_EVERY, timeseconds);
		               setResult(RESULT_OK);
	               
            	   } else if (tvTime.getId() == R.id.tvNotifications) {
    	        	   // The minute is padded as in onCreate, so 6 and 5 show as "6:05".
    	        	   String nice_min = right + "";
    	        	   if (right < 10) nice_min = "0"+right;
    	               tvTime.setText(left + ":" + nice_min);	 
		               editor.putInt(NOTIFICATIONS_HOUR, left);	              
		               editor.putInt(NOTIFICATIONS_MINUTE, right);

		               // reschedule the daily alarm if notifications are on
                       boolean notifications_onoff = myPrefs.getBoolean(NOTIFICATIONS, NOTIFICATIONS_DEFAULT);
                       if (notifications_onoff) {
                    	  
                     	   // The PendingIntent is identical to the one the Notifications checkbox
                     	   // builds, so this replaces the alarm that the checkbox set.
                     	   Intent myIntent = new Intent(Settings.this, Notifications.class);
                    	   GregorianCalendar which_time = new GregorianCalendar();
                    	   PendingIntent pendingIntent = PendingIntent.getBroadcast(Settings.this, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    	   // The picked values are used directly, because the new hour and minute
                    	   // are committed only at the end of this method.
                    	   which_time.set(GregorianCalendar.HOUR_OF_DAY, left);
                    	   which_time.set(GregorianCalendar.MINUTE, right);
                    	   which_time.set(GregorianCalendar.SECOND, 0);
                    	   which_time.set(GregorianCalendar.MILLISECOND, 0);

                    	   AlarmManager alarmManager = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
                    	   alarmManager.cancel(pendingIntent);

                    	   // The comparison is strict. A time already past today moves forward
                    	   // one day: picking 17:00 at 18:30 fires first at
                    	   // 17:00 tomorrow.
                    	   if (which_time.getTimeInMillis() < System.currentTimeMillis()) {
                    		   which_time.setTimeInMillis(which_time.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
                    	   }


                    	   alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, which_time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                       }
            	   
            	   }
	               // A single commit serves every branch. The rejected 0:00 single time returns
	               // before reaching it, so in that case nothing is saved.
	               editor.commit(); // this is the important line!          
               
               }
        };

        /**
         * Loads the picker with the row's stored value, split into its two fields, and sets a
         * title that names the units.
         */
        private void openTimePicker() {
               int left = 0;
               int right = 0;
               String timerTitle = "";
               String message = "";
               int prevtime = 0;

               if (tvTime.getId() == R.id.tvPreparation) {
            	   prevtime = myPrefs.getInt(PREPARATION_TIME, PREPARATION_TIME_DEFAULT);
                   // The stored value is split into its two fields. For example, 150 gives 2 and
                   // 30, 60 gives 1 and 0, and 45 gives 0 and 45.
                   if (prevtime >= 60) {
                      left = prevtime / 60;
                      right = prevtime % 60;
                   } else {
                      right = prevtime;
                   }
                   timerTitle = "Preparation Time (Minutes:Seconds)";               	   
               
               } else if (tvTime.getId() == R.id.tvSingleTime) {
            	   prevtime = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT);
		           if (prevtime >= 60) {
		        	   left = prevtime / 60;
		               right = prevtime % 60;
		           } else {
		               right = prevtime;
		           }
                   timerTitle = "Single mode (Hours:Minutes)";
                   
               } else if (tvTime.getId() == R.id.tvPlayEvery) {
            	   prevtime = myPrefs.getInt(PLAY_SOUND_EVERY, PLAY_SOUND_EVERY_DEFAULT);
        		   if (prevtime >= 60) {
        		       left = prevtime / 60;
        		       right = prevtime % 60;
        		   } else {
        		       right = prevtime;
        		   }
        		   timerTitle = "Play sound every (Minutes:Seconds)";
        		   message = "00:00 - length of the sound file";
        		   
        	   } else if (tvTime.getId() == R.id.tvNotifications) {
    	           left = myPrefs.getInt(NOTIFICATIONS_HOUR, NOTIFICATIONS_HOUR_DEFAULT);
    	           right = myPrefs.getInt(NOTIFICATIONS_MINUTE, NOTIFICATIONS_MINUTE_DEFAULT);
    		       timerTitle = "Specify notification time";
                   
               }
               
               // The last argument puts the picker in 24-hour mode, so the left field is shown as
               // an hour of the day for every row.
               TimePickerDialog timePickerDialog = new TimePickerDialog(Settings.this, onTimeSetListener, left, right, true);
               timePickerDialog.setTitle(timerTitle);
               // Only the play-every row sets a message.
               if (message.length() > 0) timePickerDialog.setMessage(message);
               timePickerDialog.show();
	     }
    }
	
	/**
	 * Builds the header in code: an icon and a title in a horizontal row, with an about button
	 * pinned to the right inside a RelativeLayout, all added to lMenu from the layout. It needs
	 * setContentView and ONEDIP to be set first.
	 */
	private void createTopMenu() {
        // top menu
        LinearLayout topMenuLay = new LinearLayout(this);
        LinearLayout.LayoutParams paramsreg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topMenuLay.setLayoutParams(paramsreg);
        topMenuLay.setOrientation(LinearLayout.HORIZONTAL);
        topMenuLay.setBackgroundResource(R.drawable.topmenubg);
        topMenuLay.setGravity(Gravity.CENTER_VERTICAL);

        // app icon
        ImageView icon = new ImageView(this);
        icon.setBackgroundResource(R.drawable.appicon48);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.height = ONEDIP * 40;
        iconParams.width = ONEDIP * 40;
        iconParams.setMargins(ONEDIP * 10, 0, 0, 0);
        icon.setLayoutParams(iconParams);

        // TextView
        TextView tv = new TextView(this);
        tv.setText("Settings");

        tv.setTextColor(Color.argb(255, 255, 255, 255));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setPadding(ONEDIP*10, 0, ONEDIP*10, 0);
        
        // create an about button
        Button aboutButton = new Button(this);
        aboutButton.setBackgroundResource(R.drawable.abouticon);
        aboutButton.setText("?");

        ViewGroup.LayoutParams lpAboutButton = new ViewGroup.LayoutParams(ONEDIP*30, ONEDIP*30);
        aboutButton.setLayoutParams(lpAboutButton);
        RelativeLayout.LayoutParams aboutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // align to parent right and center vertically
        aboutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        aboutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        
        // now the size and margins
        aboutParams.width = ONEDIP * 30;
        aboutParams.height = ONEDIP * 30;

        aboutParams.setMargins(0, 0, ONEDIP*10, 0);

        aboutButton.setLayoutParams(aboutParams);
        aboutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        // Releases the preview and makes a new, unstarted player from idSound, so mSound
		        // still holds a live player for later release calls.
		        try {
		        	mSound.release();
				} catch (Exception e) {
				}
				mSound = MediaPlayer.create(Settings.this, idSound);
				
				Intent iAbout = new Intent(Settings.this, About.class);				
				startActivity(iAbout);	
			}	
        });
        
        topMenuLay.addView(icon);
        topMenuLay.addView(tv);
        
        RelativeLayout relTopMenuLay = new RelativeLayout(this);
        // The full width lets ALIGN_PARENT_RIGHT put the about button at the screen's right edge.
        // The button is added after the row, so it is drawn on top of it.
        RelativeLayout.LayoutParams relChooseParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relTopMenuLay.setLayoutParams(relChooseParams);
        relTopMenuLay.addView(topMenuLay);
        relTopMenuLay.addView(aboutButton);
        
        lMenu = (LinearLayout)findViewById(R.id.lMenu);
        lMenu.addView(relTopMenuLay);
	}
}
