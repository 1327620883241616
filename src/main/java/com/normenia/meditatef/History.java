/*
 * Builds the history screen entirely in code: a banner ad, a header with a range spinner and an
 * about button, and a scrolling list with one card for each history id that MediBase returns for
 * the stored range. Each card shows the date, start and end times, the plan and step when present,
 * the category, affirmation and duration, an editable note and a delete button. The note box, its
 * card and the delete button all take the entry id as their view id, and the note watcher uses
 * that id to find which row to update. Choosing another range or pressing delete opens Upgrade and
 * changes nothing.
 */
package com.normenia.meditatef;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The database helper and the layout roots are fields so that listeners and the note watcher
 * created in onCreate can still reach them after it returns.
 */
public class History extends Activity implements SettingsGlobals {
	final MediBase base = new MediBase(this);
	LinearLayout all;
	/**
	 * Pixels for one dp, truncated by the int cast. At density 1.5 it is 1, so ONEDIP * 40 gives
	 * 40 px, while values converted directly, such as pad_fromto, keep their full size.
	 */
	int ONEDIP;
	/**
	 * Spinner index from 0 to 4, read from preferences. It picks both the label shown and the day
	 * count passed to the history query.
	 */
	int history_choosen;
	SharedPreferences myPrefs;
	LinearLayout linear_lay;
	ScrollView sv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the keyboard closed when the screen opens, even though the list is full of note
		// boxes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		myPrefs = this.getSharedPreferences(FILE_PREFS, MODE_PRIVATE);
		
		all = new LinearLayout(this);
		all.setOrientation(LinearLayout.VERTICAL);
		all.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		all.setBackgroundResource(R.drawable.appbg);
		
		// The ad is inserted at index 0 of the root so that it stays above the header and list
		// added later.
		AdView adView = new AdView(this);
		String adUnitId = this.getResources().getString(R.string.admob_unit_id);
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(AdSize.BANNER);
		adView.setBackgroundColor(Color.BLACK);
		// Stays hidden until onAdLoaded shows it. If loading fails it stays gone and takes no
		// space.
		adView.setVisibility(AdView.GONE);
		
		all.addView(adView,0);
		AdRequest adRequest = new AdRequest.Builder().build(); //AddRequest builder
		adView.loadAd(adRequest); //load ads
		
		adView.setAdListener(new AdListener(){

			@Override
			public void onAdFailedToLoad(int errorCode) {
				}

			@Override
			public void onAdLoaded() {
				adView.setVisibility(AdView.VISIBLE);
				super.onAdLoaded();
				}
			
		});		

		// Each entry card is appended to linear_lay inside sv. sv itself is added to the root
		// last, below the header.
		sv = new ScrollView(this);
		linear_lay = new LinearLayout(this);
				
		ONEDIP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics());
		
		linear_lay.setOrientation(LinearLayout.VERTICAL);
		sv.addView(linear_lay);
		
		// The positions in these two arrays line up: index 2 is labelled "Last 90 days" and
		// queries 90, and "Show all" is paired with -1.
		SparseArray<String> DaysAgo = new SparseArray<String>();
		DaysAgo.put(0, "Last 7 days");
		DaysAgo.put(1, "Last 30 days");
		DaysAgo.put(2, "Last 90 days");
		DaysAgo.put(3, "Last year");
		DaysAgo.put(4, "Show all");
		
		SparseArray<Integer> RealDaysAgo = new SparseArray<Integer>();
		RealDaysAgo.put(0, 7);
		RealDaysAgo.put(1, 30);
		RealDaysAgo.put(2, 90);
		RealDaysAgo.put(3, 365);
		RealDaysAgo.put(4, -1);
		
		final Spinner chooseCat = new Spinner(this);
		List<String> chooses = new ArrayList<String>();
		chooses.add(DaysAgo.get(0));
		chooses.add(DaysAgo.get(1));
		chooses.add(DaysAgo.get(2));
		chooses.add(DaysAgo.get(3));
		chooses.add(DaysAgo.get(4));
		// The overrides make the closed spinner text white with a 5 dp top pad, and give the
		// dropdown rows a translucent background and the app text colors.
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this,
				android.R.layout.simple_spinner_item, chooses)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextColor(Color.argb(255, 255, 255, 255));
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				((TextView) v).setPadding(0, ONEDIP * 5, 0, 0);
				return v;
			}
			
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) 
			{
				View v = super.getDropDownView(position, convertView, parent);
				v.setBackgroundColor(Color.argb(175, 236, 231, 203));
				((TextView) v).setTextColor(History.this.getResources().getColorStateList(R.color.maintextcolor));
				return v;
			}
		};
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chooseCat.setAdapter(adapter);
		
		history_choosen = myPrefs.getInt(HISTORY_AGO, HISTORY_AGO_DEFAULT);
		chooseCat.setSelection(history_choosen);
		
		chooseCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// The spinner also reports the selection set above once it is laid out, and comparing
			// against the stored index keeps that call from opening Upgrade. Any other choice
			// opens Upgrade and snaps back to the stored index; that choice matches, so the loop
			// ends there.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) 
			{
				if(pos != myPrefs.getInt(HISTORY_AGO, HISTORY_AGO_DEFAULT))
				{
					Intent iUpgrade = new Intent(History.this, Upgrade.class);
					startActivity(iUpgrade);
					chooseCat.setSelection(history_choosen);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		LinearLayout chooseLay = new LinearLayout(this);
		chooseLay.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));		
		
		chooseLay.setOrientation(LinearLayout.HORIZONTAL);
		chooseLay.setBackgroundResource(R.drawable.topmenubg);
		chooseLay.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(this);
		icon.setBackgroundResource(R.drawable.appicon48);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams.height = ONEDIP * 40;
		iconParams.width = ONEDIP * 40;
		
		iconParams.setMargins(ONEDIP * 10, 0, 0, 0);
		icon.setLayoutParams(iconParams);
		
		TextView tv = new TextView(this);
		tv.setText("History");
		tv.setTextColor(Color.argb(255, 255, 255, 255));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setPadding(ONEDIP * 10, 0, ONEDIP * 10, 0);
		Button aboutButton = new Button(this);
		aboutButton.setBackgroundResource(R.drawable.abouticon);
		aboutButton.setText("?");
		// These params are replaced by aboutParams below, which also pin the button to the right
		// edge of the header and centre it vertically.
		aboutButton.setLayoutParams(new ViewGroup.LayoutParams(ONEDIP * 30, ONEDIP * 30));
		RelativeLayout.LayoutParams aboutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		aboutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		aboutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		aboutParams.width = ONEDIP * 30;
		aboutParams.height = ONEDIP * 30;
		aboutParams.setMargins(0, 0, ONEDIP * 10, 0);
	    aboutButton.setLayoutParams(aboutParams);      
	    aboutButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent iAbout = new Intent(History.this, About.class);
				startActivity(iAbout);
			}});
		
		chooseLay.addView(icon);
		chooseLay.addView(tv);
		chooseLay.addView(chooseCat);
		
		// A RelativeLayout lets the about button sit over the right end of the full-width header
		// row.
		RelativeLayout relChooseLay = new RelativeLayout(this);
		RelativeLayout.LayoutParams relChooseParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);			
		relChooseLay.setLayoutParams(relChooseParams);
		relChooseLay.addView(chooseLay);
		relChooseLay.addView(aboutButton);
		
		all.addView(relChooseLay);
		
		// The range query runs in its own open/close. If it throws, the dialog shows the error and
		// the list stays empty.
		base.open();		
		//List ids of history entries in the chosen range
		List<Integer> allIds = new ArrayList<Integer>();
		try
		{
			allIds = base.getIdsFromHistoryAgo(RealDaysAgo.get(history_choosen));
		}
		catch(Exception e)
		{
			this.showException(e);
		}
		base.close();
		// Cards are appended in the order of allIds, from top to bottom.
		for(int next_id : allIds)
		{	
			// Each entry reopens the database for its lookups. If a getter throws, that field and
			// all later ones stay null (step stays 0 if not reached), and the card is still built.
			base.open();
			String cat = null, 
					date = null, 
					start = null, 
					end = null, 
					dur = null, 
					affirm = null,
					note = null,
					plan_title = null;
			int step_number = 0;
			try
			{				
				// A colon is appended so that the category reads as a label in front of the
				// affirmation or duration.
				cat = base.getHistoryCategory(next_id) + ":";
				affirm = base.getHistoryAffirmation(next_id);				
				date = base.getHistoryDate(next_id);
				start = base.getHistoryStart(next_id);
				end = base.getHistoryEnd(next_id);
				plan_title = base.getHistoryPlanTitle(next_id);
				step_number = base.getHistoryStepNumber(next_id);
				dur = base.getHistoryDuration(next_id);
				note = base.getNote(next_id);				
			}
			catch(Exception e)
			{
				showException(e);
			}			
			base.close();
			
			TextView dateYMD = new TextView(this);			
			TextView date_fromto = new TextView(this);
			TextView plantitle = new TextView(this);
			TextView whichstep = new TextView(this);
			TextView category = new TextView(this);
			TextView duration = new TextView(this);
			TextView affirmation = new TextView(this);
			EditText noteET = new EditText(this);
			// EditTextWatcher maps this box back to its history row through this id.
			noteET.setId(next_id);
			
			dateYMD.setText(date);
			dateYMD.setTextColor(getResources().getColor(R.color.maintextcolor_nohover));
			dateYMD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			
			date_fromto.setText(start + " to " + end);
			date_fromto.setTextColor(getResources().getColor(R.color.maintextcolor_nohover));
			int pad_fromto = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, this.getResources().getDisplayMetrics());
			date_fromto.setPadding(pad_fromto, 0, 0, ONEDIP * 2);
			date_fromto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			
			plantitle.setText("Plan: "+plan_title);
			plantitle.setTextColor(getResources().getColor(R.color.maintextcolor_nohover));
			plantitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			plantitle.setTextColor(Color.argb(170, 0, 0, 0));
			
			whichstep.setText("Step " + step_number);
			whichstep.setTextColor(getResources().getColor(R.color.maintextcolor_nohover));
					
			category.setText(cat);
			category.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			category.setTextColor(getResources().getColor(R.color.maintextcolor_nohover));			

			affirmation.setText(affirm);
			int pad_aff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
			affirmation.setPadding(pad_aff, 0, 0, 0);
			affirmation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			affirmation.setTextColor(getResources().getColor(R.color.maintextcolor_nohover));			

			String minute = " minutes";
			// dur holds whole seconds: 150 shows "2 minutes 30 sec", 120 shows "2 minutes", and 45
			// shows "45 sec". A failed lookup leaves dur null, shown as 0.
			int dur_sec = dur == null ? 0 : Integer.parseInt(dur);
			if(dur_sec >= 60)
			{
				if (dur_sec % 60 != 0)
				{
					duration.setText(dur_sec / 60 + minute + " " + dur_sec % 60 + " sec");
				}
				else {
					duration.setText(dur_sec / 60 + minute);
				}
			} 
			else {
				duration.setText(dur_sec + " sec");
			}
			int pad_dur = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
			duration.setPadding(pad_dur, 0, 0, 0);
			duration.setTextColor(getResources().getColor(R.color.maintextcolor_nohover));
			duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			LayoutParams durParams = new LayoutParams(
		            LayoutParams.WRAP_CONTENT,
		            LayoutParams.WRAP_CONTENT
		    );
		    durParams.setMargins(ONEDIP * 10, 0, 0, ONEDIP * 2);
		    duration.setLayoutParams(durParams);
			duration.setBackgroundResource(R.drawable.history_smallbg);
			
			noteET.setText(note);
			noteET.setTextColor(getResources().getColor(R.color.maintextcolor_nohover));
			noteET.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			
			// Small-button style, sized to a 20 dp square and pinned to the card's top-right
			// corner by delParams.
			Button deleteEntry = new Button(this, null, android.R.attr.buttonStyleSmall);
			deleteEntry.setId(next_id);
			deleteEntry.setTag("deletebutton");
			deleteEntry.setBackgroundResource(R.drawable.delete_button);
			deleteEntry.setText("x");
			
			int dp20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
			deleteEntry.setLayoutParams(new ViewGroup.LayoutParams(dp20, dp20));
			RelativeLayout.LayoutParams delParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			delParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			delParams.width = dp20;
			delParams.height = dp20;
			//set margins
			int dpDelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics());
			delParams.setMargins(0, dpDelMargin, dpDelMargin, 0);		    
		    deleteEntry.setLayoutParams(delParams);		    
			
			RelativeLayout relLay;
						
			LinearLayout oneEntry = new LinearLayout(this);
			oneEntry.setTag(Integer.valueOf(next_id));
			oneEntry.setId(next_id);
			oneEntry.setOrientation(LinearLayout.VERTICAL);			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
		            LinearLayout.LayoutParams.WRAP_CONTENT
		    );
			oneEntry.setLayoutParams(params);
			
			LayoutParams goodparams = new LayoutParams(
		            LayoutParams.WRAP_CONTENT,
		            LayoutParams.WRAP_CONTENT
		    );		    
			// This one params object is shared by the meditation and affirmation rows below,
			// giving each a 1 dp bottom gap.
			goodparams.setMargins(0,0, 0, ONEDIP);
			
			LinearLayout layTime = new LinearLayout(this);
			layTime.setOrientation(LinearLayout.HORIZONTAL);
			layTime.addView(dateYMD);
			layTime.addView(date_fromto);
			oneEntry.addView(layTime);			
			
			//----- if plan title not empty, show it
			if(plan_title != null)
			{
				LinearLayout planLay = new LinearLayout(this);
				planLay.setOrientation(LinearLayout.HORIZONTAL);
				planLay.addView(plantitle);
				oneEntry.addView(planLay);
			}			
			
			//----- if affirmation not null, show it
			if(affirm != null)
			{
				LinearLayout mediLayForAff = new LinearLayout(this);
				mediLayForAff.setOrientation(LinearLayout.HORIZONTAL);
				mediLayForAff.setLayoutParams(goodparams);
				TextView medaff = new TextView(this);
				medaff.setText("Meditation:");
				medaff.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				medaff.setTextColor(getResources().getColor(R.color.maintextcolor_nohover));
				
				// With a plan, the label gains a step prefix: step 3 gives "Step 3, Meditation:".
				if(plan_title != null)
				{
					String s = (String) medaff.getText();	
					s = whichstep.getText() + ", " + s;
					medaff.setText(s);
				}								
				
				mediLayForAff.addView(medaff);
				mediLayForAff.addView(duration);
				oneEntry.addView(mediLayForAff);
				
				LinearLayout affirmLay = new LinearLayout(this);
				affirmLay.setOrientation(LinearLayout.HORIZONTAL);
				affirmLay.setLayoutParams(goodparams);
				affirmLay.addView(category);
				affirmLay.addView(affirmation);				
				oneEntry.addView(affirmLay);				
			}
			else //show only meditation, and maybe plan_title
			{
				LinearLayout mediLay = new LinearLayout(this);
				mediLay.setOrientation(LinearLayout.HORIZONTAL);
				mediLay.setLayoutParams(goodparams);
				// Here the prefix goes on the category instead: "Step 2, " followed by the
				// category text and its colon.
				if(plan_title != null)
				{
					String s = (String) category.getText();	
					s = whichstep.getText() + ", " + s;				
					category.setText(s);
				}				
				
				
				mediLay.addView(category);
				mediLay.addView(duration);
				oneEntry.addView(mediLay);
			}
			
			// note should always exists - need for editing
			noteET.setBackgroundResource(R.drawable.history_edittextbg);
			oneEntry.addView(noteET);			
			
			oneEntry.setBackgroundResource(R.drawable.history_onebg);
				
			// Each card is wrapped in its own RelativeLayout with 2 dp padding on the sides and
			// bottom, which spaces the cards apart in the list.
			relLay = new RelativeLayout(this);
			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			int twoDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources().getDisplayMetrics());
			
			relLay.setPadding(twoDp, 0, twoDp, twoDp);
			relLay.setLayoutParams(relParams);
			
			relLay.addView(oneEntry);
			// Added after oneEntry so that the delete button is drawn on top of the card's corner.
			relLay.addView(deleteEntry);
			
			linear_lay.addView(relLay);
			
			deleteEntry.setOnClickListener(buttonsOnClickListener);
			// The watcher is attached after setText above, so filling in the stored note does not
			// write it back.
			noteET.addTextChangedListener(new EditTextWatcher(noteET));
		}
		
		all.addView(sv);
		// Set only once every card is built, so the screen first appears with the full list.
		setContentView(all);	
	}
	
	/**
	 * All delete buttons share this listener. It ignores which row was pressed and only opens
	 * Upgrade.
	 */
	View.OnClickListener buttonsOnClickListener = 
			new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					Intent iUpgrade = new Intent(History.this, Upgrade.class);
					startActivity(iUpgrade);
				}
			};
	
	/**
	 * Plays the given animation resource on v, then hides v and its parent. v must sit directly in
	 * a RelativeLayout, as each card does inside relLay, or the cast in onAnimationEnd fails.
	 */
	public void animRemoveView_updateNumbers(final View v, int myfadeout, final String plantitle)
	{
		Animation anim_out = AnimationUtils.loadAnimation(this, myfadeout);
		anim_out.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				RelativeLayout r = (RelativeLayout) v.getParent();
				r.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}			
		});		
		v.startAnimation(anim_out);		
	}
	
	/**
	 * Reports an error by showing its toString in a bare dialog; the caller then carries on.
	 */
	public void showException(Exception e)
	{
		Dialog d = new Dialog(History.this);
		TextView tv = new TextView(History.this);
		tv.setText(e.toString());
		d.setContentView(tv);
		d.show();
	}
	
	/**
	 * One watcher per note box. It keeps its box so it can read the id and the current text.
	 */
	private class EditTextWatcher implements TextWatcher
	{
		EditText currentET;

		public EditTextWatcher(EditText view) {
			currentET = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every keystroke and saves the whole note under the box's id, opening and
			// closing the database each time; errors go to showException.
			int current_id = currentET.getId();
			Editable changed_note = currentET.getText();
			
			try
			{
				base.open();
				base.updateNote(current_id, changed_note.toString());
				base.close();
			}
			catch(Exception e){
				showException(e);
			}				
		}		
	}
}
