/*
 * Stores meditation sessions and plan steps in a local SQLite database with two tables. The plan
 * table holds plan steps (rows with a plan title) and rows with a null title. The history table
 * also records a step number and a finished flag for each row. Callers construct the object, call
 * open() before anything else, then use the create, get, update and delete methods, which all
 * share one writable handle, and call close() when done. The nested helper creates both tables and
 * seeds a default plan when the database file is first made.
 */
package com.normenia.meditatef;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MediBase implements SettingsGlobals {

	/**
	 * This table name is also written literally in the raw queries below, so changing it here
	 * means changing those strings too.
	 */
	public static final String DATABASE_HISTORY = "single_and_plan_history";
	public static final String KEY_MED_FINISHED = "med_finished";
	public static final String KEY_PLAN_STEPNUMBER = "med_plan_stepnumber_for_history";	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CATEGORY = "med_category";
	public static final String KEY_PLAN_TITLE = "med_plan_title";
	public static final String KEY_PLAN_STEPCOMPLETED = "med_plan_stepcompleted";
	public static final String KEY_DATE = "med_date";
	public static final String KEY_START = "med_start";
	public static final String KEY_END = "med_end";
	public static final String KEY_DURATION_SECONDS = "med_duration_seconds";
	public static final String KEY_AFFIRMATION = "med_affirmation";
	public static final String KEY_NOTE = "med_note";
	public static final String DATABASE_NAME = "meditate_db";
	/**
	 * The raw queries below spell this table name out literally, so this constant and those
	 * strings must change together.
	 */
	public static final String DATABASE_TABLE = "meditatations";
	/**
	 * Raising this makes the helper call onUpgrade, which does nothing, so an existing database
	 * keeps the schema that onCreate built.
	 */
	public static final int DATABASE_VERSION = 2;
	
	

	
	/**
	 * Created by open(); close() shuts the database through it.
	 */
	private DbHelper ourHelper;
	private final Context ourContext;
	/**
	 * Null until open() runs; every query and write goes through this handle.
	 */
	private SQLiteDatabase ourDatabase;
	
	/**
	 * Opens or creates the file named by DATABASE_NAME; onCreate runs only when that file does not
	 * exist yet.
	 */
	private static class DbHelper extends SQLiteOpenHelper
	{
		public DbHelper(Context context)
	{
		 super(context, DATABASE_NAME, null, DATABASE_VERSION );	
	}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Date, start and end hold whatever strings callers pass; the getters run them through
			// SQLite date() and strftime(), so they must be in a form those functions parse, such
			// as YYYY-MM-DD HH:MM:SS.
			db.execSQL(
					"CREATE TABLE " + DATABASE_TABLE + " (" + 
							KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					KEY_CATEGORY + " TEXT NOT NULL, " +
					KEY_PLAN_TITLE + " TEXT, " +
					KEY_PLAN_STEPCOMPLETED + " INTEGER, " +
					KEY_DATE + " DATETIME, " +
					KEY_START + " DATETIME, " +
					KEY_END + " DATETIME, " +
					KEY_DURATION_SECONDS + " INTEGER NOT NULL, " +
					KEY_AFFIRMATION + " TEXT, " +
					KEY_NOTE + " TEXT);" 
					);
			//default plan
			defaultPlanStep(db, "Meditation", "Default Plan", 120);
			// With the call above there are nineteen seed steps, each 'Meditation' with completion
			// 0; on a fresh database getPlanSumDurations("Default Plan") adds them up to 21600
			// seconds.
			defaultPlanStep(db, "Meditation", "Default Plan", 180);
			defaultPlanStep(db, "Meditation", "Default Plan", 180);
			defaultPlanStep(db, "Meditation", "Default Plan", 300);
			defaultPlanStep(db, "Meditation", "Default Plan", 300);
			defaultPlanStep(db, "Meditation", "Default Plan", 300);
			defaultPlanStep(db, "Meditation", "Default Plan", 420);
			defaultPlanStep(db, "Meditation", "Default Plan", 600);
			defaultPlanStep(db, "Meditation", "Default Plan", 900);
			defaultPlanStep(db, "Meditation", "Default Plan", 900);
			defaultPlanStep(db, "Meditation", "Default Plan", 900);
			defaultPlanStep(db, "Meditation", "Default Plan", 1200);
			defaultPlanStep(db, "Meditation", "Default Plan", 1200);
			defaultPlanStep(db, "Meditation", "Default Plan", 1500);
			defaultPlanStep(db, "Meditation", "Default Plan", 1800);
			defaultPlanStep(db, "Meditation", "Default Plan", 2100);
			defaultPlanStep(db, "Meditation", "Default Plan", 2400);
			defaultPlanStep(db, "Meditation", "Default Plan", 2700);
			defaultPlanStep(db, "Meditation", "Default Plan", 3600);
			
			//history
			db.execSQL(
					"CREATE TABLE " + DATABASE_HISTORY + 
							" (" + 
							KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
							KEY_CATEGORY + " TEXT NOT NULL, " +
							KEY_PLAN_TITLE + " TEXT, " +
							KEY_PLAN_STEPNUMBER + " INTEGER, " +							
							KEY_MED_FINISHED + " INTEGER, " +
							KEY_DATE + " DATETIME, " +
							KEY_START + " DATETIME, " +
							KEY_END + " DATETIME, " +
							KEY_DURATION_SECONDS + " INTEGER NOT NULL, " +
							KEY_AFFIRMATION + " TEXT, " +
							KEY_NOTE + " TEXT);" 
					);
		}

		/**
		 * Inserts one seed step without date, start or end, so those columns stay NULL; the note
		 * is the literal text "onCreate".
		 */
		private void defaultPlanStep(SQLiteDatabase db, String category,
				String plan_title, int duration_seconds) {
			String _null = null;
			ContentValues cv = new ContentValues();
			cv.put(KEY_CATEGORY, category);
			cv.put(KEY_PLAN_TITLE, plan_title);
			cv.put(KEY_PLAN_STEPCOMPLETED, 0);
			cv.put(KEY_DURATION_SECONDS, duration_seconds);
			cv.put(KEY_AFFIRMATION, _null);
			cv.put(KEY_NOTE, "onCreate");
			// A static nested class cannot reach ourDatabase, so the row goes through the db
			// handed to onCreate.
			db.insert(DATABASE_TABLE, null, cv);
		}

		/**
		 * Empty, so existing tables and rows are left as they are when the version rises.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {			
		}
	}
	
	public MediBase(Context c)
	{
		ourContext = c;		
	}
	
	/**
	 * Must run before any other method, since they all use ourDatabase. getWritableDatabase may
	 * create the file and run onCreate here, and it throws if the database cannot be opened.
	 * Returns this so construction and opening can be chained.
	 */
	public MediBase open() throws SQLException
	{
		ourHelper = new DbHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}	

	/**
	 * Closes the helper and with it the database; open() must be called again before further use.
	 */
	public void close()
	{
		ourHelper.close();
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails, for example when category is null, which
	 * the NOT NULL column rejects. A null plan_title gives a row outside every plan.
	 */
	public long createEntry(String category, String plan_title, int plan_stepcompleted, String date, String start, String end, int duration_seconds, String affirmation,  String note) {
	
		ContentValues cv = new ContentValues();		
		cv.put(KEY_CATEGORY, category);
		cv.put(KEY_PLAN_TITLE, plan_title);
		cv.put(KEY_PLAN_STEPCOMPLETED, plan_stepcompleted);
		cv.put(KEY_DATE, date);
		cv.put(KEY_START, start);
		cv.put(KEY_END, end);		
		cv.put(KEY_DURATION_SECONDS, duration_seconds);
		cv.put(KEY_AFFIRMATION, affirmation);
		cv.put(KEY_NOTE, note);
		return ourDatabase.insert(DATABASE_TABLE, null, cv);
		
	}
	
	//history
	public long createHistoryEntry(String category, String plan_title, int stepnumber, int finished, String date, String start, String end, int duration_seconds, String affirmation,  String note) {
		
		// Same as createEntry but for the history table, which takes a step number and finished
		// flag instead of the completion flag; returns the row id or -1.
		ContentValues cv = new ContentValues();		
		cv.put(KEY_CATEGORY, category);
		cv.put(KEY_PLAN_TITLE, plan_title);
		cv.put(KEY_MED_FINISHED, finished);
		cv.put(KEY_PLAN_STEPNUMBER, stepnumber);
		cv.put(KEY_DATE, date);
		cv.put(KEY_START, start);
		cv.put(KEY_END, end);		
		cv.put(KEY_DURATION_SECONDS, duration_seconds);
		cv.put(KEY_AFFIRMATION, affirmation);
		cv.put(KEY_NOTE, note);
		return ourDatabase.insert(DATABASE_HISTORY, null, cv);
		
	}
	
	
	
	/**
	 * Builds one line per plan-table row as id, category and date separated by spaces. An empty
	 * table gives "". A NULL date is concatenated as the text null, so a seed step reads like "1
	 * Meditation null".
	 */
	public String getData()
	{
		String[] columns = new String[] {KEY_ROWID, KEY_CATEGORY, KEY_DATE, KEY_START, KEY_END, KEY_DURATION_SECONDS, KEY_AFFIRMATION, KEY_NOTE};
		Cursor c= ourDatabase.query(DATABASE_TABLE, columns, null, null, null, null, null);		
		String result = "";
		
		int  iRow = c.getColumnIndex(KEY_ROWID);
		int iCategory = c.getColumnIndex(KEY_CATEGORY);
		int iDate = c.getColumnIndex(KEY_DATE);

		
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs; the
		// while loops below rely on the same behaviour.
		for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
		{
			result = result + c.getString(iRow) + " " + c.getString(iCategory) + " " + c.getString(iDate) + "\n";
		}
		c.close();
		return result;
	}
	
	/**
	 * Ids of every plan-table row, in whatever order SQLite returns, since there is no ORDER BY.
	 */
	public List<Integer> getAllIds()
    {
        List<Integer> results = new ArrayList<Integer>();
       
        Cursor c = ourDatabase.rawQuery("SELECT _id FROM meditatations", null);
        c.moveToFirst();
         
        while(!c.isAfterLast())
        {
            int i = c.getInt(0);
            results.add(i);
            c.moveToNext();
        }
         
        c.close();
        return results;
    }
	
	/**
	 * Only rows that belong to some plan, that is rows with a non-null title.
	 */
	public List<Integer> getAllPlansIds()
    {
        List<Integer> results = new ArrayList<Integer>();
       
        Cursor c = ourDatabase.rawQuery("SELECT _id FROM meditatations WHERE med_plan_title IS NOT NULL", null);
        c.moveToFirst();
         
        while(!c.isAfterLast())
        {
            int i = c.getInt(0);
            results.add(i);
            c.moveToNext();
        }
         
        c.close();
        return results;
    }
	
	/**
	 * Ids of all steps with exactly this title. A null s becomes the text null through
	 * String.valueOf, so it matches a plan literally titled that, not rows with no title.
	 */
	public List<Integer> getAllPlansIdsFromTitle(String s)
    {
        List<Integer> results = new ArrayList<Integer>();
       
        Cursor c = ourDatabase.rawQuery("SELECT _id FROM meditatations WHERE med_plan_title = ?", new String[] { String.valueOf(s) });
        c.moveToFirst();
         
        while(!c.isAfterLast())
        {
            int i = c.getInt(0);
            results.add(i);
            c.moveToNext();
        }
         
        c.close();
        return results;
    }
	
	/**
	 * Each plan title appears once; with no ORDER BY the order is left to SQLite.
	 */
	public List<String> getAllPlansTitles()
    {
        List<String> results = new ArrayList<String>();
       
        Cursor c = ourDatabase.rawQuery("SELECT DISTINCT med_plan_title FROM meditatations WHERE med_plan_title IS NOT NULL", null);
        c.moveToFirst();
         
        while(!c.isAfterLast())
        {
        	String title = c.getString(0); 
            results.add(title);
            c.moveToNext();
        }
         
        c.close();
        return results;
    }
	
	
	//history
	public List<Integer> getIdsFromHistory()
    {
        // All history ids, newest med_date first.
        List<Integer> results = new ArrayList<Integer>();
       
        Cursor c = ourDatabase.rawQuery("SELECT _id FROM single_and_plan_history ORDER BY med_date DESC", null);
        c.moveToFirst();
         
        while(!c.isAfterLast())
        {
            int i = c.getInt(0);
            results.add(i);
            c.moveToNext();
        }
         
        c.close();
        return results;
    }
	
	/**
	 * -1 means no date limit; any other value goes into the SQLite date modifier. With 7, rows
	 * whose med_date day is on or after date('now','-7 days') are kept, which is today and the
	 * seven days before it, with 'now' taken in UTC. days_ago must not be null, since comparing it
	 * with -1 unboxes it.
	 */
	public List<Integer> getIdsFromHistoryAgo(Integer days_ago)
    {
        List<Integer> results = new ArrayList<Integer>();
        Cursor c;
       
        if(days_ago != -1)
        {
		// strftime cuts med_date down to YYYY-MM-DD, so the text comparison with date(...) works
		// on whole days.
		c = ourDatabase.rawQuery("SELECT _id FROM single_and_plan_history WHERE strftime('%Y-%m-%d',med_date)>=date('now','-" + days_ago +" days') ORDER BY med_date DESC", null);
        }
        else
        {
	        c = ourDatabase.rawQuery("SELECT _id FROM single_and_plan_history ORDER BY med_date DESC", null);
        }    
        c.moveToFirst();
         
        while(!c.isAfterLast())
        {
            int i = c.getInt(0);
            results.add(i);
            c.moveToNext();
        }
         
        c.close();
        return results;
    }
	
	//stats
	public List<Integer> getIdsForStats(int days_ago)
    {
        // Here days_ago is an int, so -1 is the only special value and null cannot be passed.
        List<Integer> results = new ArrayList<Integer>();
        Cursor c;
       
        if(days_ago != -1)
        {
		// Same filter as getIdsFromHistoryAgo but oldest first, the order the stats use.
		c = ourDatabase.rawQuery("SELECT _id FROM single_and_plan_history WHERE strftime('%Y-%m-%d',med_date)>=date('now','-" + days_ago +" days') ORDER BY med_date ASC", null);
        }
        else
        {
	        // No limit: every history row, oldest first.
	        c = ourDatabase.rawQuery("SELECT _id FROM single_and_plan_history ORDER BY med_date ASC", null);
        }
         
        c.moveToFirst();
         
        while(!c.isAfterLast())
        {
            int i = c.getInt(0);
            results.add(i);
            c.moveToNext();
        }
         
        c.close();
        return results;
    }
	
	/**
	 * Ids of plan-table rows that are completed steps or that have no plan title, newest med_date
	 * first; seed steps stay out until marked done.
	 */
	public List<Integer> getIdsForHistory()
    {
        List<Integer> results = new ArrayList<Integer>();
       
        Cursor c = ourDatabase.rawQuery("SELECT DISTINCT _id FROM meditatations WHERE med_plan_stepcompleted = 1 OR med_plan_title IS NULL ORDER BY med_date DESC", null);
        c.moveToFirst();
         
        while(!c.isAfterLast())
        {
            int i = c.getInt(0);
            results.add(i);
            c.moveToNext();
        }
         
        c.close();
        return results;
    }
	
	/**
	 * Reads through getFromBase, so the category comes back as text.
	 */
	public String getCategory(long l) throws SQLException
	{
		return getFromBase(KEY_CATEGORY, DATABASE_TABLE, l);		
	}
	
	public String getHistoryCategory(long l) throws SQLException
	{
		return getFromBase(KEY_CATEGORY, DATABASE_HISTORY, l);		
	}
	
	/**
	 * The int id is widened to long for getFromBase.
	 */
	public String getHistoryAffirmation(int l) {
		return getFromBase(KEY_AFFIRMATION, DATABASE_HISTORY, l);
	}
	
	/**
	 * Returns the completion flag of one plan-table row, 0 or 1 as set by updateStepCompleted and
	 * updateStepReset. The id must exist, because on an empty result moveToFirst leaves no row for
	 * getInt to read.
	 */
	public int getStepCompleted(int l)
	{
		int completed = 0;
		Cursor c = ourDatabase.rawQuery("SELECT med_plan_stepcompleted FROM meditatations WHERE _id = " + l, null);
		if (c != null) {
		c.moveToFirst();
		completed = c.getInt(0);
		c.close();
		}
		else
		c.close();
		
		return completed;
	}
	//history
	public int getHistoryStepNumber(int l)
	{
		// Same single-row read as getStepCompleted, but on the history table.
		int stepNumber = 0;
		Cursor c = ourDatabase.rawQuery("SELECT med_plan_stepnumber_for_history FROM single_and_plan_history WHERE _id = " + l, null);
		if (c != null) {
		c.moveToFirst();
		stepNumber = c.getInt(0);
		c.close();
		}
		else
		c.close();
		
		return stepNumber;
	}
	
	/**
	 * Finished flag as it was passed to createHistoryEntry for that row.
	 */
	public int getHistoryMedFinished(int l)
	{
		int finished = 0;
		Cursor c = ourDatabase.rawQuery("SELECT med_finished FROM single_and_plan_history WHERE _id = " + l, null);
		if (c != null) {
		c.moveToFirst();
		finished = c.getInt(0);
		c.close();
		}
		else
		c.close();
		
		return finished;
	}
	
	/**
	 * SQLite date() trims med_date to YYYY-MM-DD; a NULL date, as on seed steps, gives null.
	 */
	public String getDate(long l) throws SQLException
	{
		String v = null;
		Cursor c = ourDatabase.rawQuery("SELECT date(med_date) FROM meditatations WHERE _id = " + l, null);
	    if (c != null) {
	    	  c.moveToFirst();
	    	  v = c.getString(0);    	 
	    	  c.close();
	    	} 
	    else
	    	c.close();
	    	
		return v;		
	}
	
	/**
	 * Same as getDate, reading the history table.
	 */
	public String getHistoryDate(long l) throws SQLException
	{
		String v = null;
		Cursor c = ourDatabase.rawQuery("SELECT date(med_date) FROM single_and_plan_history WHERE _id = " + l, null);
	    if (c != null) {
	    	  c.moveToFirst();
	    	  v = c.getString(0);    	 
	    	  c.close();
	    	} 
	    else
	    	c.close();
	    	
		return v;		
	}
	
	/**
	 * strftime keeps only the time of med_start, so a stored value whose time is 07:05:30 comes
	 * back as "07:05:30".
	 */
	public String getStart(long l) throws SQLException
	{
		String v = null;
		Cursor c = ourDatabase.rawQuery("SELECT strftime('%H:%M:%S',med_start) FROM meditatations WHERE _id = " + l, null);
		
	    if (c != null) {
	    	  c.moveToFirst();
	    	  v = c.getString(0);
	    	  c.close();
	    	} 
	    else
	    	c.close();
		
		return v;		
	}
	
	/**
	 * Same as getStart, reading the history table.
	 */
	public String getHistoryStart(long l) throws SQLException
	{
		String v = null;
		Cursor c = ourDatabase.rawQuery("SELECT strftime('%H:%M:%S',med_start) FROM single_and_plan_history WHERE _id = " + l, null);
		
	    if (c != null) {
	    	  c.moveToFirst();
	    	  v = c.getString(0);
	    	  c.close();
	    	} 
	    else
	    	c.close();
		
		return v;		
	}
	
	/**
	 * Same as getStart but for med_end.
	 */
	public String getEnd(long l) throws SQLException
	{
		String v = null;
		Cursor c = ourDatabase.rawQuery("SELECT strftime('%H:%M:%S',med_end) FROM meditatations WHERE _id = " + l, null); 
		 
	    if (c != null) {
	    	  c.moveToFirst();
	    	  v = c.getString(0);    	 
	    	  c.close();
	    	} 
	    else
	    	c.close();
		
		return v;		
	}
	
	/**
	 * Same as getEnd, reading the history table.
	 */
	public String getHistoryEnd(long l) throws SQLException
	{
		String v = null;
		Cursor c = ourDatabase.rawQuery("SELECT strftime('%H:%M:%S',med_end) FROM single_and_plan_history WHERE _id = " + l, null); 
		 
	    if (c != null) {
	    	  c.moveToFirst();
	    	  v = c.getString(0);    	 
	    	  c.close();
	    	} 
	    else
	    	c.close();
		
		return v;		
	}
	
	/**
	 * Returns the seconds as a decimal string, so 300 becomes "300"; callers parse it back if they
	 * need a number.
	 */
	public String getDuration(long l) throws SQLException
	{
		String s = null;
		int dur;
		Cursor c = ourDatabase.rawQuery("SELECT med_duration_seconds FROM meditatations WHERE _id = " + l, null); 
		 
	    if (c != null) {
	    	  c.moveToFirst();
	    	  dur = c.getInt(0);    	  
	    	  c.close();
	    	  s = Integer.toString(dur);
	    	} 
	    else
	    	c.close();
		
		return s;		
	}
	
	/**
	 * Same as getDuration, reading the history table.
	 */
	public String getHistoryDuration(long l) throws SQLException
	{
		String s = null;
		int dur;
		Cursor c = ourDatabase.rawQuery("SELECT med_duration_seconds FROM single_and_plan_history WHERE _id = " + l, null); 
		 
	    if (c != null) {
	    	  c.moveToFirst();
	    	  dur = c.getInt(0);    	  
	    	  c.close();
	    	  s = Integer.toString(dur);
	    	} 
	    else
	    	c.close();
		
		return s;		
	}
	
	/**
	 * Adds the durations of every step with this title. The seeded "Default Plan" gives 21600 on a
	 * fresh database, and an unknown title gives 0.
	 */
	public int getPlanSumDurations(String p)
    {
        List<Integer> results = new ArrayList<Integer>();
        int sumofdurations = 0;
        int dur;
       
        Cursor c = ourDatabase.rawQuery("SELECT med_duration_seconds FROM meditatations WHERE med_plan_title = ?", new String[] { String.valueOf(p) });
        c.moveToFirst();
         
        while(!c.isAfterLast())
        {
            dur = c.getInt(0);
            results.add(dur);
            c.moveToNext();
        }
        for(Integer x: results){ 
        	sumofdurations = sumofdurations + x;
        }
        	
        c.close();
        return sumofdurations;
    }
	
	
	/**
	 * True only when every step with this title has a nonzero completion flag. A title with no
	 * rows gives true, because no step sets the result to false.
	 */
	public boolean isPlanCompleted(String p)
    {
        List<Integer> comp = new ArrayList<Integer>();
        int completed;
        boolean iscompleted = true; 
       
        Cursor c = ourDatabase.rawQuery("SELECT med_plan_stepcompleted FROM meditatations WHERE med_plan_title = ?", new String[] { String.valueOf(p) });
        c.moveToFirst();
         
        while(!c.isAfterLast())
        {
             completed = c.getInt(0);
             comp.add(completed);
            c.moveToNext();
        }
        for(Integer x: comp){ 
        	// Comparing the Integer with an int unboxes it, so this compares values, not
        	// references.
        	if(x == 0)
        		iscompleted = false;
        }
        	
        c.close();
        return iscompleted;
    }
	
	/**
	 * Unlike most getters without a History prefix, this reads the history table, which is the
	 * table updateNote writes to.
	 */
	public String getNote(long l) {
		String v = null;
		Cursor c = ourDatabase.rawQuery("SELECT med_note FROM single_and_plan_history WHERE _id = " + l, null); 
		 
	    if (c != null) {
	    	  c.moveToFirst();
	    	  v = c.getString(0);    	 
	    	  c.close();
	    	} 
	    else
	    	c.close();
		
		return v;		
	}
	
	public String getPlanTitle(long l)
	{
		return getFromBase(KEY_PLAN_TITLE, DATABASE_TABLE, l);		
	}
	
	public String getHistoryPlanTitle(long l)
	{
		return getFromBase(KEY_PLAN_TITLE, DATABASE_HISTORY, l);		
	}
		
	/**
	 * Reads one column of the row with this _id as text. Column and table names are pasted into
	 * the SQL, so callers pass the class constants. The id must exist, as in getStepCompleted.
	 */
	private String getFromBase(String column, String whichtable, long l) {
		String v = null ;
		Cursor c = ourDatabase.rawQuery("SELECT " + column + " FROM " + whichtable + " WHERE _id = " + l, null); 
		 
	    if (c != null) {
	    	  c.moveToFirst();
	    	  v = c.getString(0);    	 
	    	  c.close();
	    	} 
	    else
	    	c.close();
		return v; 
	}
	
	/**
	 * Deletes one plan-table row; an unknown id deletes nothing.
	 */
	public void deleteEntry(int _id) {
		ourDatabase.delete(DATABASE_TABLE, KEY_ROWID + "=" + _id, null);
	}
	
	//history
	public void deleteHistoryEntry(int _id) {
		// Same as deleteEntry, for the history table.
		ourDatabase.delete(DATABASE_HISTORY, KEY_ROWID + "=" + _id, null);
	}

	/**
	 * Writes the note on the history row, not the plan table, which matches getNote.
	 */
	public void updateNote(long lRow, String mNote) throws SQLException {
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_NOTE, mNote);
		ourDatabase.update(DATABASE_HISTORY, cvUpdate, KEY_ROWID + "=" + lRow, null);
	}
	
	/**
	 * Changes the category of this one plan-table row only.
	 */
	public void updateCategory(int currentRowId, String string) {
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_CATEGORY, string);
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + currentRowId, null);
		
	}
	
		
	
	/**
	 * Sets date, start and end together; here the row id comes last, unlike in the other update
	 * methods.
	 */
	public void updateDates(String date, String start, String end , int currentRowId) {
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_DATE, date);
		cvUpdate.put(KEY_START, start);
		cvUpdate.put(KEY_END, end);
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + currentRowId, null);		
	}
	
	/**
	 * Replaces the duration, in seconds, of one plan-table row.
	 */
	public void updateDuration(int currentRowId, int dur_seconds)
	{
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_DURATION_SECONDS, dur_seconds);
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + currentRowId, null);
	}
	
	/**
	 * Marks one step done, which brings it into getIdsForHistory and counts towards
	 * isPlanCompleted.
	 */
	public void updateStepCompleted(int currentRowId)
	{
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_PLAN_STEPCOMPLETED, 1);
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + currentRowId, null);
	}
	
	/**
	 * Sets the step back to 0, taking it out of getIdsForHistory if it has a plan title.
	 */
	public void updateStepReset(int currentRowId)
	{
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_PLAN_STEPCOMPLETED, 0);
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + currentRowId, null);
	}
	
    /**
     * Removes every step with this title; history rows with the same title stay.
     */
    public void deletePlan(String title)
    {
    	ourDatabase.delete(DATABASE_TABLE, KEY_PLAN_TITLE + " = ?", new String[] { String.valueOf(title) }); 
    }
	
    /**
     * Renames all steps of the plan at once, so they stay grouped under one title; history rows
     * keep the old title.
     */
    public void updatePlanName(String oldTitle, String newTitle)
    {
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_PLAN_TITLE, newTitle);
    	ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_PLAN_TITLE + " = ?", new String[] { String.valueOf(oldTitle) });
    	
    }

	/**
	 * Sets every step of the plan back to 0, after which isPlanCompleted is false for it if it has
	 * any steps.
	 */
	public void updatePlanReset(String title) {
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_PLAN_STEPCOMPLETED, 0);
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_PLAN_TITLE + " = ?", new String[] { String.valueOf(title) });	
	}



}
