/*
 * Runs the app's main timer screen: the user picks single mode (a duration and category kept in
 * SharedPreferences) or plan mode (an ordered list of steps in MediBase, where the first
 * uncompleted step is the current one), and chooses a category by swiping a three-page ViewPager.
 * Start opens PreparationTime; its RESULT_OK, handled in onActivityResult, calls startMeditation,
 * which drives a CountDownTimer that replays and fades the sound and finally saves a history row
 * and advances the plan. The preferences file is the shared state between these paths: mode,
 * current step id, affirmation texts and a timer-running flag are written and re-read there, while
 * base is opened and closed around each group of queries. Each session is bracketed by
 * disableButtons and enableButtons, and the sound player is released and rebuilt by loadSound
 * before each new session. onCreate also registers a daily repeating broadcast alarm that fires
 * Notifications.
 */
package com.normenia.meditatef;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * One instance serves as the click listener for every button and layout it registers, and as the
 * pager's page-change listener, so onClick and onPageSelected branch on view id and on the stored
 * mode.
 */
public class Meditate extends Activity implements OnClickListener, SettingsGlobals, ViewPager.OnPageChangeListener {

	/**
	 * SingleMode and PlanMode act as a two-way toggle: the active one gets the active background
	 * and white text, the other the inactive background and a brown text color.
	 */
	Button 
	mStart, 
	mSettings, 
	mHistory, 
	mPlans, 
	mStats, 
	SingleMode, 
	PlanMode; 
	
	TextView 
	StepView,
	MainMinutes,
	MainSeconds;
	/**
	 * Created anew by each startMeditation call and cancelled only from the break dialog in
	 * quitAlert.
	 */
	CountDownTimer cdt;
	
	/**
	 * Set when a session finishes or is broken off; saveThisMeditation subtracts start_med_time
	 * from it to get the real elapsed time of a broken session.
	 */
	Time 
	end_med_time;
	
	SharedPreferences myPrefs;
	EditText AffirmationText;
	
	/**
	 * Shared database helper; every use in this class wraps its queries in open() and close().
	 */
	MediBase base;
	
	/**
	 * Current player; loadSound and playEndBell replace it, and the old instance is released
	 * before each replacement in the timer, in onFinish and in onActivityResult.
	 */
	MediaPlayer mSound;
	/**
	 * Acquired once in onCreate and released in onDestroy, so it is held for the whole life of the
	 * activity, not just during a session.
	 */
	PowerManager.WakeLock wl;
	
	Uri uriSound;
	String nameSound, uriSoundString;
	int idSound;
	LinearLayout lTime, lWholeScreen;
	
	boolean isUserSoundFile;
	
	ScrollView InfoSleep, InfoMeditation, InfoAffirmation;
	Button bInfoSleep, bInfoMeditation, bInfoAffirmation;
	ViewPager myPager;
	MyPagerAdapter adapter;

	TimePickerDialog timePickerDialog;
	
	Time start_med_time;

	/**
	 * Request codes for startActivityForResult; PreparationTime uses the literal 0 and Settings
	 * the literal 1, which onActivityResult matches as plain case labels.
	 */
	final static int RCODE_HISTORY = 2;
	final static int RCODE_PLANS = 3;
	final static int RCODE_STATS = 4;
	final static int RCODE_COMPLETED = 5;

	/**
	 * Stored as the finished flag of a history row, and also decides whether the saved duration is
	 * the measured time (unfinished) or the configured time (finished).
	 */
	final static int med_unfinished = 0;
	final static int med_finished = 1;
	
	/**
	 * One-based position of the current step in its plan, set by updateStepView and written into
	 * plan history rows.
	 */
	int current_step_number;
	/**
	 * Receives the activity's instance state in onSaveInstanceState and onRestoreInstanceState.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	
	
	/**
	 * One entry is picked at random for each session shown on the meditation page while quotes are
	 * switched on.
	 */
	String[] quotes = {
			"Don’t wait. The time will never be just right.", 
			"The best time to plant a tree was 20 years ago. The second best time is now.", 
			"Definiteness of purpose is the starting point of all achievement.",
			"You miss 100% of the shots you don’t take.",
			"Whatever the mind of man can conceive and believe, it can achieve.",
			"Making the simple complicated is commonplace; making the complicated simple, awesomely simple, that's creativity.",
			"Creativity is the power to connect the seemingly unconnected.",
			"Motivation is like food for the brain. You cannot get enough in one sitting. It needs continual and regular top ups.",
			"The way we communicate with others and with ourselves ultimately determines the quality of our lives.",
			"I don't believe you have to be better than everybody else. I believe you have to be better than you ever thought you could be.",
			"Remember when life's path is steep to keep your mind even.",
			"For every minute you remain angry, you give up sixty seconds of peace of mind.",
			"Put your heart, mind, and soul into even your smallest acts. This is the secret of success.",
			"Do not go where the path may lead, go instead where there is no path and leave a trail.",
			"The flower that blooms in adversity is the rarest and most beautiful of all.",
			"There is nothing deep down inside us except what we have put there ourselves.",
			"One way to keep momentum going is to have constantly greater goals.",
			"Without hard work, nothing grows but weeds.",
			"Small deeds done are better than great deeds planned.",
			"Perseverance is not a long race; it is many short races one after the other.",
			"The secret of getting ahead is getting started.",
			"I would rather attempt to do something great and fail than to attempt to do nothing and succeed.",
			"What you do today can improve all your tomorrows.",
			"Optimism is the faith that leads to achievement. Nothing can be done without hope and confidence.",
			"Do you want to know who you are? Don't ask. Act! Action will delineate and define you.",
			"Always do your best. What you plant now, you will harvest later.",
			"Our greatest weakness lies in giving up. The most certain way to succeed is always to try just one more time.",
			"A creative man is motivated by the desire to achieve, not by the desire to beat others.",
			"Believe in yourself! Have faith in your abilities! Without a humble but reasonable confidence in your own powers you cannot be successful or happy.",
			"A life spent making mistakes is not only more honorable, but more useful than a life spent doing nothing.",
			"Sometimes we need to go through the pain and mistakes to be able to appreciate and understand what we really value and want in our lives.",
			"Life is about creating yourself, not finding yourself.",
			"Life isn’t about waiting for the storm to pass. It’s about dancing in the rain.",
			"We must not cease from exploration. And the end of all our exploring will be to arrive where we began and to know the place for the first time.",
			"The mystery of life is not a problem to be solved but a reality to be experienced.",
			"In the beginning you will fall into the gaps in between thoughts – after practicing for years, you become the gap.",
			"What lies behind us and what lies before us are tiny matters compared to what lies within us.",
			"When one door closes, another opens; but we often look so long and so regretfully upon the closed door that we do not see the one which has opened for us.",
			"The consequences of today are determined by the actions of the past. To change your future, alter your decisions today.",
			"Your vision will become clear only when you can look into your own heart. Who looks outside, dreams; who looks inside, awakens.",
			"Your living is determined not so much by what life brings to you as by the attitude you bring to life; not so much by what happens to you as by the way your mind looks at what happens.",
			"When you have control over your thoughts, you have control over your life.",
			"Positive thinking and negative thinking are attitudes. They are points of view, and show the way people handle their affairs.",
			"A positive attitude brings strength, energy and initiative.",
			"Positive thinking is expecting, talking and visualizing with certainty what you want to achieve, as an accomplished fact.",
			"Our greatest glory is not in never falling, but in rising every time we fall.",
			"To improve is to change; to be perfect is to change often.",
			"The most common way people give up their power is by thinking they don't have any.",
			"We tend to forget that happiness doesn't come as a result of getting something we don't have, but rather of recognizing and appreciating what we do have.",
			"Kind words do not cost much. They never blister the tongue or lips. They make other people good-natured. They also produce their own image on men's souls, and a beautiful image it is.",
			"Learn from the mistakes others make, you won't live long enough to make them all yourself.",
			"Let your life mean something. Become an inspiration to others so that they may try to do more and to become more than they are today.",
			"The greatest discovery of any generation is that a human being can alter his life by altering his attitude.",
			"Life is not a matter of having good cards, but of playing a poor hand well.",
			"People can be divided into three groups: those who make things happen, those who watch things happen, and those who wonder what happened.",
			"The biggest adventure you can ever take is to live the life of your dreams.",
			"One man has enthusiasm for 30 minutes, another for 30 days, but it is the man who has it for 30 years who makes a success of his life.",
			"If you’re bored with life or you don’t get up every morning with a burning desire to do things you don’t have enough goals.",
			"Many of life’s failures are people who did not realize how close they were to success when they gave up.",
			"There is a great difference between knowing a thing and understanding it.",
			"When you where born, everyone around you was smiling and you where crying. Live your life soo when you die everyone around you is crying whill you are smiling.",
			"The biggest challenge in life is being yourself. In a world trying to make you like everyone else.",
			"Life is about falling – Living is about getting back up.",
			"Life isn’t worth living for, unless you have something worth dying for.",
			"Life is so ironic to understand fully, it takes sadness to know what is happiness. Noise to distinguish silent and a broken heart to find true love.",
			"No yesterdays are ever wasted for those who give themselves to today.",
			"If you are still talking about what you did yesterday, you haven't done much today.",
			"There is no distance on this earth as far away as yesterday.",
			"Don't let the past steal your present.",
			"With the past, I have nothing to do; nor with the future.  I live now.",
			"With the new day comes new strength and new thoughts.",
			"Satisfaction lies in the effort, not in the attainment, full effort is full victory.",
			"Strength does not come from physical capacity. It comes from an indomitable will.",
			"In a gentle way, you can shake the world.",
			"An ounce of practice is worth more than tons of preaching.",
			"Anger and intolerance are the enemies of correct understanding.",
			"You must be the change you wish to see in the world.",
			"Happiness is when what you think, what you say, and what you do are in harmony.",
			"The weak can never forgive. Forgiveness is the attribute of the strong.",
			"Peace cannot be achieved through violence, it can only be attained through understanding.",
			"The most valuable possession you can own is an open heart. The most powerful weapon you can be is an instrument of peace.",
			"When the power of love overcomes the love of power the world will know peace.",
			"Look at situations from all angles, and you will become more open.",
			"When you practice gratefulness, there is a sense of respect toward others.",
			"We can never obtain peace in the outer world until we make peace with ourselves.",
			"In the practice of tolerance, one's enemy is the best teacher.",
			"Sometimes one creates a dynamic impression by saying something, and sometimes one creates as significant an impression by remaining silent.",
			"Love and compassion are necessities, not luxuries. Without them humanity cannot survive.",
			"Old friends pass away, new friends appear. It is just like the days. An old day passes, a new day arrives. The important thing is to make it meaningful: a meaningful friend - or a meaningful day.",
			"Happiness is not something ready made. It comes from your own actions.",
			"A jug fills drop by drop.",
			"What we are today comes from our thoughts of yesterday, and our present thoughts build our life of tomorrow. Our life is the creation of our mind.",
			"Neither fire nor wind, birth nor death can erase our good deeds.",
			"Failure teaches a man how to succeed.",
			"Crying with the wise is better than laughing with the fool.",
			"Light dispels darkness. Wisdom dispels ignorance.",
			"Constant dripping wears away the stone.",
			"Those who are free of resentful thoughts surely find peace.",
			"We are what we think. All that we are arises with our thoughts. With our thoughts, we make the world.",
			"It is better to travel well than to arrive.",
			"Hatred does not cease by hatred, but only by love, this is the eternal rule.",
			"To keep the body in good health is a duty... otherwise we shall not be able to keep our mind strong and clear.",
			"Better than a thousand hollow words, is one word that brings peace.",
			"There are only two mistakes one can make along the road to truth; not going all the way, and not starting.",
			"No one saves us but ourselves. No one can and no one may. We ourselves must walk the path.",
			"The way is not in the sky. The way is in the heart.",
			"Do not dwell in the past, do not dream of the future, concentrate the mind on the present moment.",
			"Thousands of candles can be lighted from a single candle, and the life of the candle will not be shortened. Happiness never decreases by being shared.",
			"We are shaped by our thoughts. We become what we think. When the mind is pure, joy follows like a shadow that never leaves.",
			"Three things cannot be long hidden: the sun, the moon, and the truth.",
	};
	
	/**
	 * Flips on every 00:00 pick in the time picker: the warning dialog appears only when it was
	 * false, so repeated zero picks alternate between showing the warning and silently resetting
	 * the flag.
	 */
	boolean wasShowed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature has to be requested before setContentView further down, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// keep the CPU awake
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Meditate");
        // The lock stays held until onDestroy, so the CPU keeps running the countdown even when
        // the screen turns off.
        wl.acquire();

		// preferencje
		myPrefs = getSharedPreferences(FILE_PREFS, Context.MODE_PRIVATE); // obiekt tych preferencji

		// baza danych
		base = new MediBase(this);
		
		// mSound must exist before any session, because onActivityResult case 0 releases it before
		// loading a fresh player.
		loadSound();
		
		//startapp
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		// The splash takes the saved state so a recreated activity can skip it.
		StartAppAd.showSplash(this, savedInstanceState, 
				new SplashConfig()
				.setTheme(SplashConfig.Theme.GLOOMY)
				.setLogo(R.drawable.appicon_free360));
		
		setContentView(R.layout.activity_meditate);
		
		// The banner request is made only when the display is at its natural rotation; in any
		// other rotation the ad view is left as the layout defines it.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();

		/* ################# */
		/* GOOGLE ADS BANNER */
		// only in the default rotation
		if (rotation == Surface.ROTATION_0) {
		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded(){
				// The banner stays hidden until an ad has actually loaded; a failed load leaves it
				// as it was.
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
			@Override
			public void onAdFailedToLoad(int errorCode){
			}
		});
		}
		/* ################# */

		if(myPrefs.getBoolean(NOTIFICATIONS, NOTIFICATIONS_DEFAULT)) {
		// notifications
		Intent myIntent = new Intent(Meditate.this, Notifications.class);    
		// Starts as the current moment and is then set to today's date at the chosen notification
		// hour and minute, with seconds and milliseconds cleared.
		GregorianCalendar which_time = new GregorianCalendar();    
		// Same target, request code 0 and FLAG_CANCEL_CURRENT, so each launch replaces the
		// previous PendingIntent instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(Meditate.this, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		int notf_hour = myPrefs.getInt(NOTIFICATIONS_HOUR, NOTIFICATIONS_HOUR_DEFAULT);
		int notf_min = myPrefs.getInt(NOTIFICATIONS_MINUTE, NOTIFICATIONS_MINUTE_DEFAULT);
		which_time.set(Calendar.HOUR_OF_DAY, notf_hour);
		which_time.set(Calendar.MINUTE, notf_min);
		which_time.set(Calendar.SECOND, 0);
		which_time.set(Calendar.MILLISECOND, 0);
		// Get the AlarmManager service
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		// Clearing any alarm set on an earlier launch before setting the new one leaves exactly
		// one repeating alarm.
		alarmManager.cancel(pendingIntent);
		
		// If today's time has already passed, the first alarm moves a day ahead: at 21:00 with the
		// reminder at 08:00, the first fire is 08:00 the next day instead of at once.
		if(which_time.getTimeInMillis()<System.currentTimeMillis()) {
		    //advance to next day.
			which_time.setTimeInMillis(which_time.getTimeInMillis()+AlarmManager.INTERVAL_DAY); 
		    }

		// RTC_WAKEUP fires even while the device sleeps, and INTERVAL_DAY repeats it every 24
		// hours from that first time.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, which_time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		}
		
		
		adapter = new MyPagerAdapter();
		myPager = (ViewPager) findViewById(R.id.mypanelpager);
		myPager.setAdapter(adapter);
		myPager.setClickable(true);
		myPager.setOnClickListener(this);
		// This lookup runs against the activity layout; whenever the adapter inflates the
		// affirmation page it reassigns the field to that page's text box.
		AffirmationText = (EditText) findViewById(R.id.etAffirmation);
		StepView = (TextView) findViewById(R.id.tvStepView);
		
		SingleMode = (Button) findViewById(R.id.bSingleMode);
		SingleMode.setOnClickListener(this);

		PlanMode = (Button) findViewById(R.id.bPlanMode);
		PlanMode.setOnClickListener(this);

		mStart = (Button) findViewById(R.id.bStart);
		mStart.setOnClickListener(this);

		mSettings = (Button) findViewById(R.id.bSettings);
		mSettings.setOnClickListener(this);

		mHistory = (Button) findViewById(R.id.bHistory);
		mHistory.setOnClickListener(this);

		mPlans = (Button) findViewById(R.id.bPlans);
		mPlans.setOnClickListener(this);

		mStats = (Button) findViewById(R.id.bStats);
		mStats.setOnClickListener(this);

		MainMinutes = (TextView) findViewById(R.id.tvMainMinutes);
		MainSeconds = (TextView) findViewById(R.id.tvMainSeconds);
		lTime = (LinearLayout) findViewById(R.id.lTime);
		lTime.setClickable(true);
		lTime.setOnClickListener(this);
		
		lWholeScreen = (LinearLayout) findViewById(R.id.lWholeScreen);
		lWholeScreen.setOnClickListener(this);
		// Not clickable while idle; disableButtons' caller makes it clickable during a session so
		// a tap anywhere opens the break dialog.
		lWholeScreen.setClickable(false);

		String selectedPlan = myPrefs.getString(WHICH_PLAN_SELECTED, WHICH_PLAN_SELECTED_DEFAULT);
		PlanMode.setText(selectedPlan);

		int so = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT); // 0 - Single | 1 - Plan

		// In plan mode updateStepView sets the time, the step label and the pager page from the
		// first uncompleted step.
		if(so == MODE_PLAN)
		{
			PlanMode.setBackgroundResource(R.drawable.sopbutton_active);
			PlanMode.setTextColor(Color.rgb(255, 255, 255));
			SingleMode.setBackgroundResource(R.drawable.sopbutton_inactive);
			SingleMode.setTextColor(Color.rgb(93, 87, 67));
			
			updateStepView();
		}
		else if(so == MODE_SINGLE)
		{
			SingleMode.setBackgroundResource(R.drawable.sopbutton_active);
			SingleMode.setTextColor(Color.rgb(255, 255, 255));
			PlanMode.setBackgroundResource(R.drawable.sopbutton_inactive);
			PlanMode.setTextColor(Color.rgb(93, 87, 67));
			
			// In single mode the stored minutes are shown, and the page follows the stored
			// category; a category matching none of the three leaves the sleep page.
			int pref_minutes = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT);
			showTime(pref_minutes);
			String single_cat = myPrefs.getString(SINGLE_CATEGORY, SINGLE_CATEGORY_DEFAULT);
			
			int set_pageid = PAGE_SLEEP;
			if (single_cat.equals(CATEGORY_MEDITATION))
				set_pageid = PAGE_MEDITATION;
			if (single_cat.equals(CATEGORY_AFFIRMATION))
				set_pageid = PAGE_AFFIRMATION;
			if (single_cat.equals(CATEGORY_SLEEP))
				set_pageid = PAGE_SLEEP;

			myPager.setCurrentItem(set_pageid);
			
		}

		// Both are created before the page-change listener is attached, and start_med_time is only
		// set when a session starts.
		start_med_time = new Time();
		end_med_time = new Time();
		
		// Attached last, so the setCurrentItem calls above run without triggering onPageSelected
		// and its category prompts or preference writes.
		myPager.setOnPageChangeListener(this);
	}
	
	
	/**
	 * Formats minutes for the main display: under an hour it shows the bare number, otherwise
	 * hours and zero-padded minutes, e.g. 45 gives "45", 65 gives "1:05" and 130 gives "2:10"; the
	 * seconds field is always reset to "00".
	 */
	private void showTime(int pref_minutes) {
		String nicetime = "";			
		if(pref_minutes < 60)
			nicetime += pref_minutes;
		else if(pref_minutes % 60 < 10){
			nicetime = pref_minutes/60 + ":0" + pref_minutes % 60;
		}
		else
			nicetime = pref_minutes/60 + ":" + pref_minutes % 60;
		MainMinutes.setText(nicetime);
		MainSeconds.setText("00");
	}
	/**
	 * The user's file is played only when the user-file flag is on and the selected sound name
	 * equals the user-file marker; otherwise the name is looked up as a raw resource of this
	 * package.
	 */
	private void loadSound() {
		nameSound = myPrefs.getString(WHICH_SOUND, WHICH_SOUND_DEFAULT);
		// user-chosen sound file
		isUserSoundFile = myPrefs.getBoolean(WHICH_SOUND_USERFILE_ACTIVE, false);
		if(isUserSoundFile && nameSound.equals(WHICH_SOUND_USERFILE_CHECKED)) {
			uriSoundString = myPrefs.getString(WHICH_SOUND_USERFILE, "");
			uriSound = Uri.parse(uriSoundString);
			mSound = MediaPlayer.create(this, uriSound);
		} else {
			idSound = getResources().getIdentifier(nameSound, "raw", this
					.getPackageName());
			mSound = MediaPlayer.create(this, idSound);
		}
	}


	/**
	 * All registered views land here; the editor is created up front because the two mode buttons
	 * write the mode through it.
	 */
	@Override
	public void onClick(View v) {
		
		SharedPreferences.Editor editor = myPrefs.edit();
		
		switch (v.getId()) {

		// Only clickable during a session, so this path only opens the break dialog.
		case R.id.lWholeScreen:
			quitAlert();
		break;
		
		case R.id.bSingleMode:
			SingleMode.setBackgroundResource(R.drawable.sopbutton_active);
			SingleMode.setTextColor(Color.rgb(255, 255, 255));
			PlanMode.setBackgroundResource(R.drawable.sopbutton_inactive);
			PlanMode.setTextColor(Color.rgb(93, 87, 67));
			editor.putInt(SINGLE_OR_PLAN, MODE_SINGLE);
			// Committed synchronously before setCurrentItem below, because the onPageSelected call
			// it triggers reads the stored mode to decide what to write.
			editor.commit();
			
			StepView.setVisibility(View.GONE);

			// The display goes back to the single-mode minutes, replacing any plan step time shown
			// before.
			int singlemin = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT); // minutes
			showTime(singlemin);			
			String single_cat = myPrefs.getString(SINGLE_CATEGORY, SINGLE_CATEGORY_DEFAULT);
			
			int set_pageid = PAGE_SLEEP;
			if (single_cat.equals(CATEGORY_MEDITATION))
				set_pageid = PAGE_MEDITATION;
			if (single_cat.equals(CATEGORY_AFFIRMATION))
				set_pageid = PAGE_AFFIRMATION;
			if (single_cat.equals(CATEGORY_SLEEP))
				set_pageid = PAGE_SLEEP;

			myPager.setCurrentItem(set_pageid);
			
			// The saved single-mode affirmation is put back, or the box is emptied, so text typed
			// in plan mode does not carry over.
			if (myPrefs.getString(SINGLE_CATEGORY, SINGLE_CATEGORY_DEFAULT).equals(CATEGORY_AFFIRMATION)) {
				String single_plan = myPrefs.getString(AFFIRMATION_TEXT_SINGLE, "");
				if (single_plan.length()!=0) {
					AffirmationText.setText(single_plan);
				} else {
					AffirmationText.setText("");
				}
			}
			
		break;

		case R.id.bPlanMode:
			PlanMode.setBackgroundResource(R.drawable.sopbutton_active);
			PlanMode.setTextColor(Color.rgb(255, 255, 255));
			SingleMode.setBackgroundResource(R.drawable.sopbutton_inactive);
			SingleMode.setTextColor(Color.rgb(93, 87, 67));
			editor.putInt(SINGLE_OR_PLAN, MODE_PLAN); // 0 - Single | 1 - Plan
			// The mode must be stored before updateStepView, whose setCurrentItem fires
			// onPageSelected; as CURRENT_STEP_ID is written first and the page matches the step's
			// category, no change-category prompt appears.
			editor.commit();

			updateStepView();
			myPager.refreshDrawableState();
			
			
			// CURRENT_STEP_ID was just refreshed by updateStepView; if the plan is already
			// completed it keeps the id of the last step that was current.
			int id = myPrefs.getInt(CURRENT_STEP_ID, 0);
			base.open();
			String c = base.getCategory(id);
			base.close();
			
			if (c.equals(CATEGORY_AFFIRMATION)) {
				String affirm_plan = myPrefs.getString(AFFIRMATION_TEXT_PLAN, "");
				if (affirm_plan.length()!=0) {
					// has some data saved before - show it
					AffirmationText.setText(affirm_plan);
				} else {
					AffirmationText.setText("");
				}
			}
			
			
		break;

		// Tapping the time opens Upgrade in plan mode; in single mode the picker opens only while
		// the selected plan is not completed.
		case R.id.lTime:
			
			String currentPlan = myPrefs.getString(WHICH_PLAN_SELECTED, WHICH_PLAN_SELECTED_DEFAULT);
			base.open();
			boolean is_plan_completed = base.isPlanCompleted(currentPlan);
			base.close();
			int sop = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT);
			if (sop == MODE_PLAN) {					
				Intent iUpgrade = new Intent(this, Upgrade.class);
				startActivity(iUpgrade);
			} else if (is_plan_completed == false) {
				openTimePicker();
			} 
			
		break;
		
		case R.id.bStats:
			Intent iStats = new Intent(this, Stats.class);
			startActivityForResult(iStats, RCODE_STATS);
			break;
		case R.id.bHistory:
			Intent iHistory = new Intent(this, History.class);
			startActivityForResult(iHistory, RCODE_HISTORY);
			break;
		// The completion check uses the selected plan in either mode; a completed plan blocks
		// starting and offers a reset, otherwise PreparationTime opens with request code 0.
		case R.id.bStart:
		
			base.open();
			String plan = myPrefs.getString(WHICH_PLAN_SELECTED, WHICH_PLAN_SELECTED_DEFAULT);
			boolean completed = base.isPlanCompleted(plan);
			base.close();
			
			if(completed) {
				new AlertDialog.Builder(this)
				.setMessage("You completed all steps of this plan.").setCancelable(false)
			    .setPositiveButton("OK", null)
			    .setNegativeButton("Reset plan", 
			    		new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			            	String plantitle = myPrefs.getString(WHICH_PLAN_SELECTED, WHICH_PLAN_SELECTED_DEFAULT);
			        		base.open();
			        		// Every step id of the plan is reset, after which updateStepView finds
			        		// step 1 as the first uncompleted step and redraws the label and time.
			        		List<Integer> stepsids = base.getAllPlansIdsFromTitle(plantitle);
			        		Iterator<Integer> iter = stepsids.iterator();
			        		while(iter.hasNext()) {
			        			int uid = iter.next();
			        			base.updateStepReset(uid);
			        		}
			        		base.close();
			        		updateStepView();
			                
			                Context context = getApplicationContext();
			        	   	CharSequence text = "Plan has been reset successfully.";
			        	   	int duration = Toast.LENGTH_LONG;

			        	   	Toast toast = Toast.makeText(context, text, duration);
			        	   	toast.show();
			            }
			        })
			    .show();				
			} else {
			
			// On the affirmation page the text must be non-empty and must not begin with a space,
			// e.g. " calm" is refused, before the preparation screen opens.
			if(myPager.getCurrentItem() == PAGE_AFFIRMATION){
				Editable a = AffirmationText.getText();
				String t = a.toString();
				if(t.length() == 0) {
					customAlert("Don't forget to type your affirmation.");
				} else if (t.startsWith(" ")) {
					customAlert("Affirmation name cannot start with space.");
				} else {
					Intent iPtime = new Intent(this, PreparationTime.class);
					startActivityForResult(iPtime, 0);
				}
			} else {
				Intent iPtime = new Intent(this, PreparationTime.class);
				startActivityForResult(iPtime, 0);
			}
			
			}
			
			break;
		case R.id.bPlans:
			Intent iPlans = new Intent(this, Plans.class);
			startActivityForResult(iPlans, RCODE_PLANS);
			break;
		case R.id.bSettings:
			Intent iSettings = new Intent(this, Settings.class);
			startActivityForResult(iSettings, 1);
			break;
		default:
			break;

		}
	}
	/**
	 * Builds a new Random on each call and returns 0 or 1.
	 */
	private int getRandom01() {
		Random r = new Random();
		return r.nextInt(2);
	}
	/**
	 * Walks the plan's step ids in list order and stops at the first whose completed value is 0;
	 * step_number counts positions, so with steps 12, 15 and 19 where only 12 is done, the current
	 * step is id 15 shown as step 2.
	 */
	private void updateStepView() {
		String currentPlan = myPrefs.getString(WHICH_PLAN_SELECTED, WHICH_PLAN_SELECTED_DEFAULT);
		base.open();
		List<Integer> all_plans_ids_list = base.getAllPlansIdsFromTitle(currentPlan);
		Iterator<Integer> my_plans_iter = all_plans_ids_list.iterator();
		int step_number = 0;
		// -1 stays as a sentinel when no uncompleted step exists, i.e. the plan is finished.
		int current_id = -1;
		String duration = null, category = null;
		
		while(my_plans_iter.hasNext()) {
			step_number += 1;
			int id = my_plans_iter.next();
			int completed = base.getStepCompleted(id);
			if(completed == 0) {
				// to jest ten step! 
				current_id = id;
				duration = base.getDuration(current_id);
				category = base.getCategory(current_id);
				break;
			}
		}
		if(current_id != -1) {
			// save current id (step current)
			SharedPreferences.Editor editor = myPrefs.edit();
			// Many other methods read this key, so it is committed before the page change below
			// can trigger onPageSelected.
			editor.putInt(CURRENT_STEP_ID, current_id);
			editor.commit();
			
			// Durations are stored as seconds in a string and divided down to whole minutes: "900"
			// shows 15, and "90" shows 1 because the remainder is dropped.
			showTime(Integer.parseInt(duration)/60);
			//set step view

			StepView.setVisibility(View.VISIBLE);
			StepView.setText("Step " + step_number + ": " + category + ", " + Integer.parseInt(duration)/60 + " min");
			current_step_number = step_number;
		// change pager page to match the category of current plan step 
		
			int setPageTo = PAGE_SLEEP;
		
			// A category that is none of the three leaves the sleep page selected.
			if (category.equals(CATEGORY_MEDITATION))
				setPageTo = PAGE_MEDITATION;
			else if (category.equals(CATEGORY_AFFIRMATION))
				setPageTo = PAGE_AFFIRMATION;
			else if (category.equals(CATEGORY_SLEEP))
				setPageTo = PAGE_SLEEP;
		
			// Moving to the page of the step's own category means onPageSelected finds them equal
			// and raises no prompt.
			myPager.setCurrentItem(setPageTo);
		
		} else {
			// plan completed!
			StepView.setVisibility(View.VISIBLE);
			StepView.setText("Plan completed");
			MainMinutes.setText("");
		}
		
		// The database stays open for the whole loop and is closed only here.
		base.close();
	}
	/**
	 * Prefills a 24-hour picker by splitting minutes into hours and minutes: 75 stored minutes
	 * open as 1:15 and 40 as 0:40; in plan mode the step's stored seconds are first divided by 60.
	 */
	private void openTimePicker() {
		int prevtime = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT); // prevtime in minutes

		int left = 0, right = 0;
		String title = "Single mode time";
		int sop = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT);
		if (sop == MODE_SINGLE) { // Single mode
				
			prevtime = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT);
			if (prevtime >= 60) {
				left = prevtime / 60; // hours
				right = prevtime % 60; // minutes
			} else {
				left = 0; // hours
				right = prevtime; // minutes
			}
			title = "Single mode - Hours:Minutes";
		} else if (sop == MODE_PLAN) { // Plan mode
			int stepid = myPrefs.getInt(CURRENT_STEP_ID, 0);
			
			base.open();
			String duration = base.getDuration(stepid);
			base.close();
			
			prevtime = Integer.parseInt(duration)/60;
			if (prevtime >= 60) {
				left = prevtime / 60; // hours
				right = prevtime % 60; // minutes
			} else {
				left = 0; // hours
				right = prevtime; // minutes
			}
			title = "Plan mode - step duration";
		}

		// With 24-hour view on, the hour field runs from 0 to 23, so the largest pickable duration
		// is 23:59, i.e. 1439 minutes.
		timePickerDialog = new TimePickerDialog(this, onTimeSetListener, left,
				right, true);
		timePickerDialog.setTitle(title);
		timePickerDialog.show();
	}
    /**
     * Supplies the three category pages; each page's widgets are looked up when it is inflated and
     * stored in activity fields, so those fields point to the most recently inflated copy.
     */
    private class MyPagerAdapter extends PagerAdapter {

        public int getCount() {
            return 3;
        }

        /**
         * Inflates the layout for the position, wires its info toggle, adds the view to the pager
         * at index 0 and returns the view itself as the page key.
         */
        public Object instantiateItem(View collection, int position) {

            LayoutInflater inflater = (LayoutInflater) collection.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resId = 0;
            switch (position) {
            case PAGE_SLEEP:
                resId = R.layout.page_sleep;
                View viewSleep = inflater.inflate(resId, null);

    			bInfoSleep = (Button) viewSleep.findViewById(R.id.bInfoSleep);
    			InfoSleep = (ScrollView) viewSleep.findViewById(R.id.svInfoSleep);
    			InfoSleep.setBackgroundResource(R.drawable.infobg);
    			
    			// Each press flips the info panel between visible and gone.
    			bInfoSleep.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					if (InfoSleep.getVisibility()==View.VISIBLE) {
    						InfoSleep.setVisibility(View.GONE);
    					} else {
    						InfoSleep.setVisibility(View.VISIBLE);
    					}
    				}
    			});
        		
                ((ViewPager) collection).addView(viewSleep, 0);
        		return viewSleep;
            case PAGE_MEDITATION:
                resId = R.layout.page_meditation;
                View viewMed = inflater.inflate(resId, null);

    			bInfoMeditation = (Button) viewMed.findViewById(R.id.bInfoMeditation);
    			InfoMeditation = (ScrollView) viewMed.findViewById(R.id.svInfoMeditation);
    			InfoMeditation.setBackgroundResource(R.drawable.infobg);
    			
    			bInfoMeditation.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					if (InfoMeditation.getVisibility()==View.VISIBLE) {
    						InfoMeditation.setVisibility(View.GONE);
    					} else {
    						InfoMeditation.setVisibility(View.VISIBLE);
    					}
    				}
    			});
        		
                ((ViewPager) collection).addView(viewMed, 0);
        		return viewMed;
            case PAGE_AFFIRMATION:
                resId = R.layout.page_affirmation;
                

                View view = inflater.inflate(resId, null);
                
                // Later reads of AffirmationText in the activity refer to this page's box from
                // here on.
                AffirmationText = (EditText) view.findViewById(R.id.etAffirmation);

                
                AffirmationText.setTextColor(Color.argb(190, 125, 125, 125));
                AffirmationText.setHintTextColor(Color.argb(100, 125, 125, 125));
                
                
        		
        		// The box is prefilled from the preference of the mode active when the page is
        		// built; an empty saved value leaves the hint showing.
        		if (myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT) == MODE_SINGLE) { // single mode here
        			String prev_affirm = myPrefs.getString(AFFIRMATION_TEXT_SINGLE, "");
        			if (prev_affirm.length()!=0) {
        				AffirmationText.setText(prev_affirm);
        			}
        		} else { // plan mode is active
        			String prev_affirm = myPrefs.getString(AFFIRMATION_TEXT_PLAN, "");
        			if (prev_affirm.length()!=0) {
        				AffirmationText.setText(prev_affirm);
        			}
        		}
        		

        		// Saves on every edit to the current mode's key, but only non-empty text not
        		// starting with a space; clearing the box therefore keeps the last saved text,
        		// e.g. deleting "calm" down to nothing leaves "c" stored.
        		AffirmationText.addTextChangedListener(new TextWatcher(){
        		    public void afterTextChanged(Editable s) {}
        		    public void beforeTextChanged(CharSequence s, int start, 
        		            int count, int after){}
        		    public void onTextChanged(CharSequence s, int start, 
        		            int before, int count)
        		    {
    			    	Editable changed_affirm = AffirmationText.getText();
    			    	String new_affirm = changed_affirm.toString();
    			    	int sop = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT); // 0 - Single | 1 - Plan
    			    	
    			    	if (new_affirm.length()!=0 && !new_affirm.startsWith(" ")) {
	    			    	SharedPreferences.Editor editor = myPrefs.edit();
	                        if(sop == MODE_SINGLE) {
	                        	editor.putString(AFFIRMATION_TEXT_SINGLE, new_affirm);
	                        } else if (sop == MODE_PLAN) {
	                        	editor.putString(AFFIRMATION_TEXT_PLAN, new_affirm);
	                        }
	    			    	editor.commit();
    			    	}
        		    }});
        		    
        			bInfoAffirmation = (Button) view.findViewById(R.id.bInfoAffirmation);
        			InfoAffirmation = (ScrollView) view.findViewById(R.id.svInfoAffirmation);
        			InfoAffirmation.setBackgroundResource(R.drawable.infobg);
        			
        			bInfoAffirmation.setOnClickListener(new OnClickListener() {
        				public void onClick(View v) {
        					if (InfoAffirmation.getVisibility()==View.VISIBLE) {
        						InfoAffirmation.setVisibility(View.GONE);
        					} else {
        						InfoAffirmation.setVisibility(View.VISIBLE);
        					}
        				}
        			});
                
                ((ViewPager) collection).addView(view, 0);
                return view;
            default:
                view = inflater.inflate(resId, null);
                ((ViewPager) collection).addView(view, 0);
                return view;
            }
        }

        /**
         * Removes the page view that instantiateItem added; the object passed in is that view.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its own view, so identity comparison matches them.
            return arg0 == arg1;
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so the adapter keeps no state of its own across recreation.
            return null;
        }

    }
	/**
	 * A 00:00 pick is rejected; any other time is shown and stored, as seconds in the current step
	 * in plan mode (1:30 gives 5400) or as minutes in single mode (1:30 gives 90).
	 */
	TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {		
		// na podstawie hh i mm pokaz to o jak w :35 // w lTime
		public void onTimeSet(TimePicker view, int hh, int mm) {
			if (hh == 0 && mm == 0) {
				if (!wasShowed) {
				new AlertDialog.Builder(
						Meditate.this).setMessage(
						"Come on, at least one minute..").setCancelable(false)
						.setPositiveButton("OK", null).show();
	
				wasShowed = true;
				} else {
					wasShowed = false;
				}
			} else {
				showTime(hh*60 + mm);

				int sop = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT);
				if (sop == MODE_PLAN) {
					int stepid = myPrefs.getInt(CURRENT_STEP_ID, 0);
					base.open();
					base.updateDuration(stepid, hh*60*60 + mm*60);
					base.close();
					// The step view is redrawn from the database, so the label shows the new
					// minutes and the current step.
					updateStepView();
				} else if (sop == MODE_SINGLE) {
				// Zapisz w ustawieniach
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putInt(SINGLE_MIN, hh * 60 + mm);
				editor.commit();
				
				}
			}
		}
	};

	/**
	 * Runs one session: locks the UI, picks a quote, works out the sound options and the sleep
	 * flag, records the start time, starts the sound and a one-second CountDownTimer; the length
	 * is mSeconds plus mMinutes, e.g. (0, 20, 0) gives 1,200,000 ms.
	 */
	private void startMeditation(long mSeconds, long mMinutes, long mHours) {
		lWholeScreen.setClickable(true);
		disableButtons();
		boolean quotes_onoff = myPrefs.getBoolean(QUOTES_ONOFF, QUOTES_ONOFF_DEFAULT);
		// The quote appears only when the meditation page is showing and quotes are switched on;
		// the fade-out in enableButtons uses the same condition.
		if(myPager.getCurrentItem() == PAGE_MEDITATION && quotes_onoff) {
		TextView tvQuote = (TextView) findViewById(R.id.tvQuote);	
		animQuote(tvQuote, R.anim.myfadein);
		Random r = new Random();
		int which_quote = r.nextInt(quotes.length); 
		tvQuote.setText(quotes[which_quote]);
		tvQuote.setVisibility(View.VISIBLE);
		}
		boolean loop_or_not = myPrefs.getBoolean(LOOP_SOUND, LOOP_SOUND_DEFAULT);
		final long setMillis = (mSeconds * 1000) + (mMinutes * 60 * 1000);
		
		// test nowej opcji z czestotliwoscia grania dzwieku
		long AllSeconds = setMillis/1000; // All seconds
		int playevery = myPrefs.getInt(PLAY_SOUND_EVERY, PLAY_SOUND_EVERY_DEFAULT); // default 10
		// With looping on and an interval of 0 the player loops by itself; a non-zero interval
		// instead restarts the sound from onTick.
		if(loop_or_not && playevery == 0) 
			mSound.setLooping(true);
		// Unit of the interval: 0 means seconds and 1 minutes, as onTick's multiplier of 60 shows.
		int playevery_secmin = myPrefs.getInt(PLAY_SOUND_EVERY_MINSEC, PLAY_SOUND_EVERY_MINSEC_DEFAULT); // 0 - seconds | 1 - minutes
		boolean quieter_or_not = myPrefs.getBoolean(QUIETER, QUIETER_DEFAULT);
		String sleep_cat = myPrefs.getString(SINGLE_CATEGORY, SINGLE_CATEGORY_DEFAULT);
		boolean sleepcat_or_not = false;
		// In plan mode the sleep flag comes from the current step's category in the database, and
		// any exception leaves it false; in single mode it comes from the stored single category.
		if(myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT) == MODE_PLAN) {
			// Plan mode only
			int id = myPrefs.getInt(CURRENT_STEP_ID, 0);
			try {
				base.open();
				String c = base.getCategory(id);
				base.close();
				if(c.equals(CATEGORY_SLEEP))
					sleepcat_or_not = true;
				} catch (Exception e) {
				}
		} else {
			if(sleep_cat.equals(CATEGORY_SLEEP))
				sleepcat_or_not = true;
		}
		
		// Copied into a final local so the anonymous timer can read it.
		final boolean whish_i_sleep = sleepcat_or_not;
		
		start_med_time.setToNow(); // setToNow the start of meditation time :)
		// A failing start only shows the message in an alert; the countdown below still runs
		// without sound.
		try {
			mSound.start();
		} catch (Exception e) {
			customAlert(e.getMessage());
		}
		cdt = new CountDownTimer(setMillis, 1000) {
		    // The total number of seconds, used as the base of the logarithmic fade.
		    int maxVolume = (int) (setMillis / 1000); // tzn, ze wszystkie sekundy(!) sa juz tutaj
		    long secForTest;
		    String nicetime = "";
			public void onTick(long millis) {
				long seconds = millis / 1000;
			    long minutes = seconds / 60;
			    if(loop_or_not) {
			    	// seconds holds the seconds left, so this is the elapsed time: with 600 in
			    	// total and 540,000 ms left, 60 seconds have passed.
			    	secForTest = AllSeconds - seconds;
			    	if(playevery != 0) {
			    		int mnoznik = 1;
			    		if(playevery_secmin == 1)
			    			mnoznik = 60;
			    		// The sound restarts when elapsed seconds are a multiple of the interval:
			    		// an interval of 2 in minutes gives a multiplier of 60 and replays at 120,
			    		// 240 and so on.
			    		if(((secForTest) % (playevery * mnoznik)) == 0) {
			    			
			    			// The player is released and then rebuilt by loadSound, which assigns a
			    			// freshly created, prepared player to mSound, so the start() below
			    			// plays the new instance from the beginning.
			    			mSound.release();
			    			
			    			// ale trzeba teraz samemu zapetlic dzwiek...
			    			loadSound();
			    			
			    			if(quieter_or_not || whish_i_sleep) {
			    				try {
			    				    // The gain is 1 minus log(elapsed)/log(total), so it falls
			    				    // from full toward silence over the session: 60 s into 600
			    				    // gives 1 - 4.09/6.40, about 0.36.
			    				    final float log1=(float)(Math.log(maxVolume-seconds)/Math.log(maxVolume));
			    				    mSound.setVolume(1-log1,1-log1);
			    			   	} catch (Exception e) {
			    			   	}
			    			}
			    		mSound.start();			    			
			    	}
			    	} else {
		    			// sound is not replayed here, only its volume fades
		    			if(quieter_or_not || whish_i_sleep) {
		    				try {
		    				    final float log1=(float)(Math.log(maxVolume-seconds)/Math.log(maxVolume));
		    				    mSound.setVolume(1-log1,1-log1);
		    			   	} catch (Exception e) {
		    			   	}
		    			}
			    	}
			    }
			    
			    // The same formatting as showTime, with the seconds taken from the remainder: 3725
			    // s left shows "1:02" and "05".
			    if(minutes < 60)
			    	nicetime = "" + minutes;
			    else if(minutes % 60 < 10){
			    	nicetime = minutes/60 + ":0" + minutes % 60;
			    }
			    else
			    	nicetime = minutes/60 + ":" + minutes % 60;
			    
			    MainMinutes.setText(nicetime);
			    MainSeconds.setText(String.format("%02d", seconds % 60));
			}

			// Ends a full session: the display is reset, the session player released, an end bell
			// played unless disabled or the category is sleep, the end time taken, the session
			// saved as finished, and then the UI restored or the next plan step started.
			public void onFinish() {
				// powroc pamięci dla instancji mSound
				
				int pref_minutes = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT);
				// Shows the single-mode minutes even in plan mode; for plans updateStepView below
				// overwrites it with the next step.
				showTime(pref_minutes);
				
				// The session player must be released here because playEndBell replaces mSound
				// with a new player.
				mSound.release();

						
						// The bell is skipped both when the bell setting is the none value and
						// when the session's category is sleep.
						if(!(myPrefs.getString(WHICH_ENDBELL, WHICH_ENDBELL_DEFAULT).equals(WHICH_ENDBELL_NONE))) {
							
							String sleep_cat = myPrefs.getString(SINGLE_CATEGORY, SINGLE_CATEGORY_DEFAULT);
							if(myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT) == MODE_PLAN) {
								// Plan mode only
								int id = myPrefs.getInt(CURRENT_STEP_ID, 0);
								try {
									base.open();
									String c = base.getCategory(id);
									base.close();
									if(!c.equals(CATEGORY_SLEEP))
										playEndBell();
									} catch (Exception e) {
									}
							} else {
								if(!sleep_cat.equals(CATEGORY_SLEEP))
									playEndBell();
							}
							
							
						}
						// Taken after the bell so saveThisMeditation has both ends of the session.
						end_med_time.setToNow(); 				
					
				// For a plan this marks the current step completed, so updateStepView below moves
				// to the next step and updates CURRENT_STEP_ID.
				int new_id = (int) saveThisMeditation(med_finished);		
				
				int sop = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT); // 0 - Single | 1 - Plan

				if (sop == MODE_PLAN) {
					// Redraws the label and time for the next uncompleted step, or shows that the
					// plan is completed.
					updateStepView();
				} else if (sop == MODE_SINGLE) {
					// enable and stuff, but run new Activity "Completed" first
					runCompleted(new_id);
					enableButtons();
					lWholeScreen.setClickable(false);
				}
				
				
				// With auto-continue on in plan mode, the next step starts at once without the
				// preparation screen; otherwise the result screen opens and the UI is restored.
				boolean plan_steps_auto = myPrefs.getBoolean(PLAN_STEP_AUTO_CONTI, PLAN_STEP_AUTO_CONTI_DEFAULT);
				if(plan_steps_auto && (sop == MODE_PLAN)) {
					int id = myPrefs.getInt(CURRENT_STEP_ID, 0);
					String wplan = myPrefs.getString(WHICH_PLAN_SELECTED, WHICH_PLAN_SELECTED_DEFAULT);

					// ok, check if current step is last already...
					long mMinutes;

					base.open();
					String duration = base.getDuration(id);
					mMinutes = Integer.parseInt(duration)/60;
					
					List<Integer> planids = base.getAllPlansIdsFromTitle(wplan);
					Boolean plan_completed = base.isPlanCompleted(wplan);
					base.close();
					// Continues only while the plan is not completed and the now-current step is
					// not the plan's first; when the plan is done CURRENT_STEP_ID still holds the
					// step just finished.
					if(planids.get(0) != id && plan_completed == false) {
						// The player was released in onFinish, so a fresh one is loaded before the
						// recursive startMeditation.
						loadSound();
						startMeditation(0, mMinutes, 0);
					} else {
						runCompleted(new_id);
						enableButtons();
						lWholeScreen.setClickable(false);
					}
				}
				
				if(plan_steps_auto == false && (sop == MODE_PLAN)) {
					runCompleted(new_id);
					enableButtons();
					lWholeScreen.setClickable(false);					
				}

			}

		}.start();

	}
	

    /**
     * Opens the result screen with the history row id under "id"; its return is handled as
     * RCODE_COMPLETED.
     */
    protected void runCompleted(int new_id) {
		Intent iCompleted = new Intent(this, Completed.class);
		try {
			Bundle b = new Bundle();
			b.putInt("id", new_id); // new id in dbase table
			iCompleted.putExtras(b);
		} catch (Exception e) {
			String error = e.toString();
			Dialog d = new Dialog(this);
			d.setTitle("Dang it!");
			TextView tv = new TextView(this);
			tv.setText(error);
			d.setContentView(tv);
			d.show();
		}


		startActivityForResult(iCompleted, RCODE_COMPLETED);
	}
    
	/**
	 * Loads the given animation resource and starts it on the view; the listener callbacks are
	 * empty.
	 */
	private void animQuote(TextView v, int myanim) {
    	// Load the animation like this:
    	Animation anim = AnimationUtils.loadAnimation(this, myanim);
    	anim.setAnimationListener(new AnimationListener() {
    	    @Override
    	    public void onAnimationEnd(Animation animation) {
    	    }

    	    @Override
    	    public void onAnimationRepeat(Animation animation) {
    	    }

    	    @Override
    	    public void onAnimationStart(Animation animation) {
    	    }
    	});      
    	// Start the animation:
    	v.startAnimation(anim);
	}
	
	/**
	 * Replaces mSound with a player for the chosen bell at a fixed gain of 0.17; onActivityResult
	 * case 0 releases it before the next session.
	 */
	protected void playEndBell() {
		String EndBell = myPrefs.getString(WHICH_ENDBELL, WHICH_ENDBELL_DEFAULT);
		idSound = getResources().getIdentifier(EndBell, "raw", this
				.getPackageName());
		mSound = MediaPlayer.create(this, idSound);
		mSound.setVolume(0.17f, 0.17f);
		mSound.start();
	}
	// metoda zapisujaca nowa sesje medytacji z aktualnymi ustawieniami:
	// czasu, rodzaju, planu (itd) + current_step_id
	protected long saveThisMeditation(int isfinished) {
		long id = 0;
		try {
		// A separate helper instance is used only by the single-mode branch; the plan branch uses
		// base.
		MediBase singleMeditation = new MediBase(this);
		
		// jesli tryb jednego cwiczenia - brac z preferences single_category
		// jesli tryb plan - brac z aktualnej strony pagera
		
		int son = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT); // 0 - Single | 1 - Plan
		
		String category = null;
		
		if(son == MODE_SINGLE) {
			category = myPrefs.getString(SINGLE_CATEGORY, SINGLE_CATEGORY_DEFAULT);
		} else if (son == MODE_PLAN) {
		
		// In plan mode the page sets the category first; the affirmation check below uses this
		// page-based value, and the step's stored category replaces it afterwards.
		int cur = myPager.getCurrentItem();
		
		if(cur == PAGE_MEDITATION)
			category = CATEGORY_MEDITATION;
		else if (cur == PAGE_AFFIRMATION)
			category = CATEGORY_AFFIRMATION;
		else if (cur == PAGE_SLEEP)
			category = CATEGORY_SLEEP;
		}
		String plan_title = null; // default...

		// Formatting date and time - standard SQLite format
		String startDate = start_med_time.format("%Y-%m-%d %H:%M:%S");
		String endDate = end_med_time.format("%Y-%m-%d %H:%M:%S");
		
		// Wall-clock difference in ms; the integer division below drops the fraction, e.g. 125,900
		// ms is saved as 125 seconds.
		long dif = end_med_time.toMillis(false)
				- start_med_time.toMillis(false);
		int duration_seconds;
		
		int single_or_plan = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT);
		
		if(single_or_plan == MODE_PLAN) {
						
			String affirmation = null;
			
			if(category.equals(CATEGORY_AFFIRMATION))
				affirmation = myPrefs.getString(AFFIRMATION_TEXT_PLAN, "");
			
			base.open();
			int step_id = myPrefs.getInt(CURRENT_STEP_ID, 0);
			// A broken session saves the measured time, a finished one the step's configured
			// seconds.
			if(isfinished == med_unfinished)
				duration_seconds = (int) (dif / 1000);
			else
				duration_seconds = Integer.parseInt(base.getDuration(step_id));
			
			category = base.getCategory(step_id);
			plan_title = base.getPlanTitle(step_id);
			// Only a finished session stamps the step's dates and marks it completed; a broken one
			// leaves the step current.
			if(isfinished == med_finished) {
				base.updateDates(startDate, startDate, endDate, step_id);			
				base.updateStepCompleted(step_id);
			}
				
			String note = null;
			if(isfinished == med_unfinished)
					note = "uncompleted";

			// The start stamp is passed twice, matching the two start arguments of updateDates
			// above.
			id = base.createHistoryEntry(category, plan_title, current_step_number,
					isfinished, startDate, startDate, endDate, duration_seconds,
					affirmation, note);
			
			base.close();
			
			// The saved plan affirmation is cleared after every plan session, finished or not, so
			// the next step starts with an empty box.
			SharedPreferences.Editor editor = myPrefs.edit();
			editor.putString(AFFIRMATION_TEXT_PLAN, "");
			editor.commit();
			AffirmationText.setText("");
		} else if (single_or_plan == MODE_SINGLE) {
			
			// A finished single session saves the configured minutes times 60, e.g. 20 minutes
			// saves 1200 seconds.
			if(isfinished == med_unfinished)
				duration_seconds = (int) (dif / 1000);
			else
				duration_seconds = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT) * 60;
			 
			String affirmation = null;
			
			if(category.equals(CATEGORY_AFFIRMATION))
				affirmation = myPrefs.getString(AFFIRMATION_TEXT_SINGLE, "");
			
			singleMeditation.open();
			String note = null;
			if(isfinished == med_unfinished)
					note = "uncompleted";
			id = singleMeditation.createHistoryEntry(category, plan_title, 0,
					isfinished, startDate, startDate, endDate, duration_seconds,
					affirmation, note);
			singleMeditation.close();
		}
		
		} catch (Exception e) {
			
		}
		
		return id;

	}

	/**
	 * Locks the screen for a running session: the buttons stop taking clicks, the affirmation box
	 * is frozen only for affirmation sessions, pager touches are taken over, the screen stays on,
	 * the running flag is stored and the orientation is fixed.
	 */
	private void disableButtons() {

		mStart.setClickable(false);
		lTime.setClickable(false);
		mSettings.setClickable(false);
		mHistory.setClickable(false);
		mPlans.setClickable(false);
		mStats.setClickable(false);
		SingleMode.setClickable(false);
		PlanMode.setClickable(false);
		int sop = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT); // 0 - Single | 1 - Plan
		String cat = "";
		if (sop == MODE_SINGLE) {
			cat = myPrefs.getString(SINGLE_CATEGORY, SINGLE_CATEGORY_DEFAULT);
		} else if (sop == MODE_PLAN) {
			base.open();
			// In plan mode the category comes from the current step's database row, not from the
			// page.
			cat = base.getCategory(myPrefs.getInt(CURRENT_STEP_ID, 0));
			base.close();
		}
		if (cat.equals(CATEGORY_AFFIRMATION)) {
			AffirmationText.setEnabled(false);
			AffirmationText.setFocusable(false);
		}

		// Consuming every touch blocks swiping between pages while the timer runs; a press down
		// opens the break dialog instead.
		myPager.setOnTouchListener(new ViewPager.OnTouchListener()
	    {
	        @Override
	        public boolean onTouch(View v, MotionEvent event)
	        {
	            if (event.getAction() == MotionEvent.ACTION_DOWN)
	            {
	                quitAlert(); 
	            }
	            return true; 
	        }
	    });   

		// Keeping one visible view's keep-screen-on flag set holds the display on for the window.
		MainSeconds.setKeepScreenOn(true);
		
        SharedPreferences.Editor editor = myPrefs.edit();
		// Committed at once so any reader of the preferences sees the timer state right away.
		editor.putBoolean(TIMER_IS_RUNNING, true);
		editor.commit();

		
		// Fixes the orientation until enableRotation sets it back to unspecified.
		Meditate.disableRotation(this);

	}

	/**
	 * Undoes disableButtons, restoring clicks, the affirmation box, pager swiping, screen timeout,
	 * the running flag and rotation, and fades out the quote shown by startMeditation.
	 */
	private void enableButtons() {
		mStart.setClickable(true);
		lTime.setClickable(true);
		mSettings.setClickable(true);
		mHistory.setClickable(true);
		mPlans.setClickable(true);
		mStats.setClickable(true);
		SingleMode.setClickable(true);
		PlanMode.setClickable(true);
		int sop = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT); // 0 - Single | 1 - Plan
		String cat = "";
		if (sop == MODE_SINGLE) {
			cat = myPrefs.getString(SINGLE_CATEGORY, SINGLE_CATEGORY_DEFAULT);
		} else if (sop == MODE_PLAN) {
			base.open();
			cat = base.getCategory(myPrefs.getInt(CURRENT_STEP_ID, 0));
			base.close();
		}
		if (cat.equals(CATEGORY_AFFIRMATION)) {
			AffirmationText.setEnabled(true);
			AffirmationText.setFocusable(true);
			AffirmationText.setFocusableInTouchMode(true);
		}

		// Returning false hands touches back to the pager so swiping works again.
		myPager.setOnTouchListener(new ViewPager.OnTouchListener()
	    {
	        @Override
	        public boolean onTouch(View v, MotionEvent event)
	        {
	            return false;
	        }
	    });   
	    myPager.invalidate();
		
		MainSeconds.setKeepScreenOn(false);
		
        SharedPreferences.Editor editor = myPrefs.edit();
		editor.putBoolean(TIMER_IS_RUNNING, false);
		editor.commit();

		
		Meditate.enableRotation(this);
		
		boolean quotes_onoff = myPrefs.getBoolean(QUOTES_ONOFF, QUOTES_ONOFF_DEFAULT);
		if(myPager.getCurrentItem() == PAGE_MEDITATION && quotes_onoff) {
			TextView tvQuote = (TextView) findViewById(R.id.tvQuote);
			animQuote(tvQuote, R.anim.myfadeout);
			tvQuote.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks before breaking a session; Yes saves it as unfinished with the real elapsed time,
	 * restores the UI, cancels the timer so onFinish never runs for it, releases the sound and
	 * resets the display.
	 */
	protected void quitAlert() {
		new AlertDialog.Builder(Meditate.this)
				.setMessage("Are you sure you want to break meditation?").setCancelable(false)
			    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
						// Taken before saving because the unfinished duration is end minus start.
						end_med_time.setToNow();

						saveThisMeditation(med_unfinished);
						
						enableButtons();
						lWholeScreen.setClickable(false);

						cdt.cancel();
						mSound.release();

						int sop = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT); // 0 - Single | 1 - Plan

						if (sop == MODE_SINGLE) {
							int pref_minutes = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT);
							showTime(pref_minutes);
						} else {
							// In plan mode the step was not marked completed, so updateStepView
							// shows the same step again.
							updateStepView();
						}
						MainSeconds.setText("00");
			        }
			    })
			    .setNegativeButton("No", null)
			    .show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int pref_minutes;
		switch (requestCode) {
		case 0:

			// Only an OK return from the preparation screen starts a session; the length is the
			// single minutes or the current step's seconds divided by 60.
			if (resultCode == RESULT_OK) {
				// The player from onCreate or the end bell is released and the sound reloaded.
				mSound.release();
				loadSound();

				// If everything's allright, set up a countdown timer
				long mMinutes = 0;
				int sop = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT); // 0 - Single | 1 - Plan

				if (sop == MODE_SINGLE) {
					mMinutes = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT);	
				} else if (sop == MODE_PLAN) {
					int id = myPrefs.getInt(CURRENT_STEP_ID, 0);
					base.open();
					String duration_string = base.getDuration(id);
					mMinutes = Integer.parseInt(duration_string)/60;
					base.close();
				}
				startMeditation(0, mMinutes, 0);

			}

			break;
		case 1: // settings

			// After settings, only single mode redraws its stored minutes; plan mode keeps the
			// step time on screen.
			if (resultCode == RESULT_OK) {
				int sop = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT);
				if(sop == MODE_SINGLE) {
				// If everything's allright, show the saved time frame in minutes
				pref_minutes = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT);
				showTime(pref_minutes);
				}
			}

			break;

		// The plan button's label always follows the selected plan; the step view is redrawn only
		// in plan mode.
		case RCODE_PLANS:
			int so = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT);
			String current_plan = myPrefs.getString(WHICH_PLAN_SELECTED, WHICH_PLAN_SELECTED_DEFAULT);
			if(so == MODE_PLAN) {
			PlanMode.setText(current_plan);
			updateStepView();
			} else if (so == MODE_SINGLE) {
				PlanMode.setText(current_plan);
			}
		
			break;
		case RCODE_COMPLETED:
			// Plan mode: if the plan is completed, reset it when repeating is on
			int mode_completed = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT);
			if(mode_completed == MODE_PLAN) {
				String currentPlan = myPrefs.getString(WHICH_PLAN_SELECTED, WHICH_PLAN_SELECTED_DEFAULT);
				boolean is_plan_completed;
				try {
				base.open();
				is_plan_completed = base.isPlanCompleted(currentPlan);
				if(is_plan_completed == true) {
					boolean plan_repeat = myPrefs.getBoolean(REPEAT_PLAN, REPEAT_PLAN_DEFAULT);
					if(plan_repeat)
						base.updatePlanReset(currentPlan);
				}
				base.close();
				updateStepView();
				} catch (Exception e) {
					customAlert(e.toString());
				}
			}
			break;
		}
		

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * In plan mode, swiping to a page whose category differs from the current step's asks whether
	 * to change the step; No swipes back, which calls this again with matching categories and so
	 * raises no second prompt. In single mode the page's category is stored as the single
	 * category.
	 */
	@Override
	public void onPageSelected(int position) {
		final int sop = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT); // 0 - Single | 1 - Plan
		if (sop == MODE_PLAN) {
	
		String currentPlan = myPrefs.getString(WHICH_PLAN_SELECTED, WHICH_PLAN_SELECTED_DEFAULT);
		base.open();
			boolean is_plan_completed = base.isPlanCompleted(currentPlan);
			base.close();
			if(is_plan_completed == false) {
				
				base.open();
				final int step_id = myPrefs.getInt(CURRENT_STEP_ID, 0);
			
					String category = base.getCategory(step_id);
				base.close();
				// zmiana planu!
				
				int page_item = myPager.getCurrentItem();

				String page_cat = null;
				
				if(page_item == PAGE_MEDITATION) {
					page_cat = CATEGORY_MEDITATION;
				} else if (page_item == PAGE_AFFIRMATION) {
					page_cat = CATEGORY_AFFIRMATION;
					String prev_affirm = myPrefs.getString(AFFIRMATION_TEXT_PLAN, "");
					// Choosing the affirmation page restores the saved plan text; an empty saved
					// value leaves the box as it is.
					if (!prev_affirm.equals(""))
						AffirmationText.setText(prev_affirm);
				} else if (page_item == PAGE_SLEEP) {
					page_cat = CATEGORY_SLEEP;
				} 
				
				final String page_cat_final = page_cat;
				
				if(!category.equals(page_cat)) {
					 
				new AlertDialog.Builder(Meditate.this)
					.setMessage("Do you want to edit this plan and change category for this step?").setCancelable(false)
				    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
							base.open();
							// The step's category is changed in the database, and updateStepView
							// then redraws the label for the same step.
							base.updateCategory(step_id, page_cat_final);
							updateStepView();
							base.close();
				        }
				    })
				    .setNegativeButton("No", new DialogInterface.OnClickListener() {  
				        public void onClick(DialogInterface dialog, int which) { 
				        	// do nothing - just go back to calling step pager item...

							int setid = PAGE_SLEEP;
							
							if (category.equals(CATEGORY_MEDITATION))
								setid = PAGE_MEDITATION;
							if (category.equals(CATEGORY_AFFIRMATION))
								setid = PAGE_AFFIRMATION;
							if (category.equals(CATEGORY_SLEEP))
								setid = PAGE_SLEEP;
	
							myPager.setCurrentItem(setid);
							
				        }
				    })
				    .show();

				}
			}
		} else if  (sop == MODE_SINGLE) {
				
			int page_item = myPager.getCurrentItem();
			String current_cat = null;
			
			if(page_item == PAGE_MEDITATION) {
				current_cat = CATEGORY_MEDITATION;
			} 
			if (page_item == PAGE_AFFIRMATION) {
				current_cat = CATEGORY_AFFIRMATION;
				String prev_affirm = myPrefs.getString(AFFIRMATION_TEXT_SINGLE, "");
				if (!prev_affirm.equals(""))
					AffirmationText.setText(prev_affirm);
			}
			// A page matching none of the three constants leaves current_cat null, and null is
			// what gets stored.
			if (page_item == PAGE_SLEEP) {
				current_cat = CATEGORY_SLEEP;
			}
			
		    SharedPreferences.Editor editor = myPrefs.edit();
			editor.putString(SINGLE_CATEGORY, current_cat);
			editor.commit();


		}
		}
	/**
	 * Shows a message in a dialog that can only be closed with its OK button.
	 */
	private void customAlert(String s) {
		new AlertDialog.Builder(
				Meditate.this).setMessage(
				s).setCancelable(false)
				.setPositiveButton("OK", null).show();
	}
	// lock the current screen orientation while the timer runs
	@SuppressWarnings("deprecation")
	private static void disableRotation(Activity activity) {
	    int degrees;
	    
	    switch (activity.getResources().getConfiguration().orientation) {
	        case Configuration.ORIENTATION_PORTRAIT:
	        	
	        	if (Build.VERSION.SDK_INT < 8) {
	        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        	} else {
	        		degrees = activity.getWindowManager().getDefaultDisplay().getRotation();
	                if(degrees == Surface.ROTATION_90 || degrees == Surface.ROTATION_180) {
	                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	                } else {
	                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                }
	        	}
	            break;
	        case Configuration.ORIENTATION_LANDSCAPE:
	        	
	        	if (Build.VERSION.SDK_INT < 8) {
	        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	} else {
	        		degrees = activity.getWindowManager().getDefaultDisplay().getRotation();
	                if(degrees == Surface.ROTATION_0 || degrees == Surface.ROTATION_90) {
	                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                } else {
	                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	                }
	        	}
	            break;
	    }
	}
	
	@SuppressWarnings("deprecation")
	private static void disableRotation2(Activity activity) {
	    final int orientation = activity.getResources().getConfiguration().orientation;
	    final int rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();

	    int SCREEN_ORIENTATION_REVERSE_LANDSCAPE =
	            Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
	                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
	                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

	    int SCREEN_ORIENTATION_REVERSE_PORTRAIT =
	            		Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
	                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
	                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
	    {
	        if (orientation == Configuration.ORIENTATION_PORTRAIT)
	        {
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
	        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
	        {
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
	    }
	    else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270)
	    {
	        if (orientation == Configuration.ORIENTATION_PORTRAIT)
	        {
	            activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	        }
	        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
	        {
	            activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	        }
	    }
	}
	
	/**
	 * Unspecified hands the orientation back to the system, undoing either lock above.
	 */
	private static void enableRotation(Activity activity) {
	    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean consumed = false;

	    // Back sends the whole task to the background instead of finishing the activity, so a
	    // running countdown and the wake lock carry on.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        moveTaskToBack(true);
	        consumed = true;
	    } else {
	        consumed = super.onKeyDown(keyCode, event);
	    }

	    return consumed;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the acquire in onCreate.
		wl.release();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the ad object keep its state across recreation of the activity.
		startAppAd.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		startAppAd.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}
}
