/*
 * Shared constants that classes implementing this interface, such as Stats, use without
 * qualification. They cover the single and plan mode values, pager page indices and category
 * labels. The SharedPreferences file name and its key strings are here too, most keys paired with
 * a _DEFAULT fallback for when nothing is stored yet. Some defaults repeat another constant's
 * value: WHICH_SOUND_DEFAULT matches WHICH_SOUND_3, WHICH_ENDBELL_DEFAULT matches WHICH_ENDBELL_2,
 * and SINGLE_CATEGORY_DEFAULT matches CATEGORY_MEDITATION. A changed choice must be kept in step
 * with the constant it repeats.
 */
package com.normenia.meditatef;

public interface SettingsGlobals {

	//------------ PLAN MODE 
	final static int MODE_SINGLE = 0,
	MODE_PLAN = 1;
	//------------ pager numbers
	final static int PAGE_SLEEP = 0,
	PAGE_MEDITATION = 1,
	PAGE_AFFIRMATION = 2;
	//------------ categories
	final static String CATEGORY_SLEEP = "Sleep Mode",
	CATEGORY_MEDITATION = "Meditation",
	CATEGORY_AFFIRMATION = "Affirmation";
	//------------ sharedPreferences vars
	public static final String FILE_PREFS = "mSharedPrefs",
	WHICH_SOUND = "which_sound",
	WHICH_SOUND_USERFILE = "sound_user_choose_file",//string
	WHICH_SOUND_USERFILE_CHECKED = "a chuja",//string
	WHICH_SOUND_USERFILE_TITLE = "",//string
	WHICH_SOUND_USERFILE_ACTIVE = "sound_userfile_active",//boolean
	WHICH_SOUND_DEFAULT = "meditationbell",
	WHICH_SOUND_1 = "zenbell",
	WHICH_SOUND_2 = "templebell",
	WHICH_SOUND_3 = "meditationbell",
	WHICH_SOUND_4 = "gong",
	WHICH_SOUND_5 = "naturebirdsong",
	WHICH_SOUND_6 = "gentleseawaves",
	WHICH_SOUND_7 = "aum_mantra",
	WHICH_SOUND_8 = "tibetan_chant",
	WHICH_SOUND_9 = "itsamazing",
	WHICH_ENDBELL="which_endbell",//String
	WHICH_ENDBELL_DEFAULT="end_glassbell",
	WHICH_ENDBELL_NONE="none",
	WHICH_ENDBELL_1="end_deskbell",
	WHICH_ENDBELL_2="end_glassbell",
	WHICH_ENDBELL_3="end_trillbell",
	NOTIFICATIONS = "notifications";//boolean
	public static final boolean NOTIFICATIONS_DEFAULT = true;
	public static final String NOTIFICATIONS_HOUR="notifications_hour";
	/**
	 * Hour and minute are stored under separate int keys, so together the defaults mean 17:00.
	 */
	public static final int NOTIFICATIONS_HOUR_DEFAULT=17;
	public static final String NOTIFICATIONS_MINUTE="notifications_minute";
	public static final int NOTIFICATIONS_MINUTE_DEFAULT=0;
	public static final String SINGLE_OR_PLAN="which_mode";//int
	/**
	 * 0 is MODE_SINGLE, so single mode is used until a mode is saved.
	 */
	public static final int SINGLE_OR_PLAN_DEFAULT=0;
	public static final String SINGLE_MIN="single_min";//int
	public static final int SINGLE_MIN_DEFAULT=3;
	public static final String SINGLE_CATEGORY = "single_category",
	SINGLE_CATEGORY_DEFAULT="Meditation",
	WHICH_PLAN_SELECTED="which_plan_selected",
	WHICH_PLAN_SELECTED_DEFAULT="Default Plan",
	CURRENT_STEP_ID = "current_step_id",
	TIMER_IS_RUNNING = "timer_is_running",
	AFFIRMATION_TEXT_SINGLE="affirmation_text_single",
	AFFIRMATION_TEXT_PLAN="affirmation_text_plan",
	PREPARATION_TIME = "preparation_time"; //int
	public static final int PREPARATION_TIME_DEFAULT=5;
	public static final String QUOTES_ONOFF = "quotes_onoff"; //boolean yes/no
	public static final boolean QUOTES_ONOFF_DEFAULT = true;
	public static final String PLAY_SOUND_EVERY = "play_sound_every"; //int
	public static final int PLAY_SOUND_EVERY_DEFAULT = 10;
	public static final String PLAY_SOUND_EVERY_MINSEC = "play_sound_every_minsec";
	public static final int PLAY_SOUND_EVERY_MINSEC_DEFAULT = 0;
	public static final String LOOP_SOUND = "loop_sound"; //boolean
	public static final boolean LOOP_SOUND_DEFAULT = true;
	public static final String QUIETER="quieter";
	public static final boolean QUIETER_DEFAULT=false;
	public static final String PLAN_STEP_AUTO_CONTI = "plan_step_auto_conti"; //boolean - to continue to next step (ask or auto)
	public static final boolean PLAN_STEP_AUTO_CONTI_DEFAULT = false;//false, means question asked
	public static final String REPEAT_PLAN = "repeat_plan"; //boolean
	public static final boolean REPEAT_PLAN_DEFAULT = true;
	public static final String HISTORY_AGO = "history_ago";
	public static final int HISTORY_AGO_DEFAULT = 0;
	public static final String STATS_AGO = "stats_ago";
	/**
	 * These indices double as Spinner positions in Stats and as keys of its DaysAgo map, which
	 * turns them into 7, 30, 90, 365 or -1 days. Their order must therefore match the spinner
	 * entries. STATS_AGO_DEFAULT shares its value with STATS_AGO_7.
	 */
	public static final int STATS_AGO_DEFAULT = 0,
	STATS_AGO_7 = 0,
	STATS_AGO_30 = 1,
	STATS_AGO_90 = 2,
	STATS_AGO_YEAR = 3,
	STATS_AGO_ALL = 4;
}
