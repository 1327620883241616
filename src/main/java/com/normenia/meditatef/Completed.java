/*
 * Shows the end-of-session screen for the history entry whose id arrives as the "id" intent extra.
 * onCreate builds a congratulation message. In plan mode the duration, step number and plan totals
 * come from MediBase for that entry; otherwise the minute count comes from shared preferences.
 * Each change in the note box writes the whole note back to the same entry, with the database
 * opened and closed around every write. Share reads the entry's duration again and passes a
 * plain-text message to the system chooser.
 */
package com.normenia.meditatef;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Completed extends Activity implements SettingsGlobals, View.OnClickListener
{
	TextView message;
	EditText newnote;
	Button ok, share, rateapp;
	/**
	 * Every use below brackets its queries between open() and close() on this helper.
	 */
	MediBase base = new MediBase(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.completed);		
		
		message = (TextView)findViewById(R.id.tvCompletedMessage);
		newnote = (EditText)findViewById(R.id.etCompletedNote);
		ok = (Button)findViewById(R.id.bOK);
		ok.setOnClickListener(this);
		
		share = (Button)findViewById(R.id.bShare);
		share.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) 
			{
					int new_id = getIntent().getExtras().getInt("id");
					base.open();
					int time = Integer.parseInt(base.getHistoryDuration(new_id));
					base.close();
					
					// The stored duration is whole seconds, and integer division drops the
					// remainder: 150 is shared as 2 minutes and 59 as 0.
					time = time / 60;
					
					shareIt(time);
			}
		});
		
		// This replaces the listener set on ok above, so pressing OK finishes the activity and
		// never reaches the empty onClick below.
		ok.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) 
			{
				finish();
			}
		});
		
		
		SharedPreferences myPrefs = this.getSharedPreferences(FILE_PREFS, MODE_PRIVATE);
		// Outside plan mode this stored number is shown as minutes as it is, without the division
		// by 60 used in plan mode.
		int time = myPrefs.getInt(SINGLE_MIN, SINGLE_MIN_DEFAULT);
		String minute = " minutes";
		
		int which_mode = myPrefs.getInt(SINGLE_OR_PLAN, SINGLE_OR_PLAN_DEFAULT);
		if(which_mode == MODE_PLAN) //plans - need different message
		{
			base.open();
			int new_id = getIntent().getExtras().getInt("id");
			time = Integer.parseInt(base.getHistoryDuration(new_id));
			time = time / 60;
			if(time==1) minute = " minute";
			
			// If any plan lookup throws, the dialog shows the error and these defaults stay, so
			// the message for an unfinished plan is chosen.
			int sum = 0;
			boolean is_plan_completed = false;
			
			int step_number = base.getHistoryStepNumber(new_id);
			try
			{
				String plantitle = base.getHistoryPlanTitle(new_id);
				is_plan_completed = base.isPlanCompleted(plantitle);
				sum = base.getPlanSumDurations(plantitle);
			}
			catch(Exception e)
			{
				Dialog d = new Dialog(this);
				TextView tv = new TextView(this);
				tv.setText(e.toString());
				d.setContentView(tv);
				d.show();
			}
			if (is_plan_completed)
			{
				// sum is also in seconds, so a plan total of 1800 is shown as 30 minutes.
				message.setText("Congratulation! You've just completed step " + step_number +
						" with " + time + minute + " of meditation!\n" +
						"That was also last step of your meditation plan!\n" +
						"You've meditated " + (sum/60) + " minutes thorough the whole steps!" +
						"Please leave a note");
			}
			else
			{
				message.setText("Congratulation! You've just completed step " + step_number +
						" with " + time + minute + " of meditation!\n" +
						"Write down your thoughts about it.");				
			}
			message.setHintTextColor(Color.WHITE);
			base.close();			
		}
		else
		{
			if(time==1) minute = " minute";
			message.setText("Congratulation! You've just completed " + time + minute + " of meditation!\n" +
					"You can now write a note about how you feel.");
		}
		
		// Runs on every keystroke and saves the full text rather than the change, so the stored
		// note keeps pace with the box.
		newnote.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				Editable changed_note = newnote.getText();
				// If the extra can't be read, the dialog reports it and the update below still
				// runs, with 0 as the id.
				int new_id = 0;
				try
				{
					 new_id = getIntent().getExtras().getInt("id");
				}
				catch(Exception e)
				{
					String error = e.toString();
					Dialog d = new Dialog(Completed.this);
					d.setTitle("Dang it!");
					TextView tv = new TextView(Completed.this);
					tv.setText(error);
					d.setContentView(tv);
					d.show();
				}				
				try
				{
					base.open();
					base.updateNote(new_id, changed_note.toString());
					base.close();
				}
				catch(Exception e){}//do nothing
			}			
		});
		
		rateapp = (Button)findViewById(R.id.bRate);
		// Opens a fixed web page through ACTION_VIEW; any exception, such as no app to handle it,
		// is dropped.
		rateapp.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.amazon.com/gp/product/B00BOUN9SK/"));
				startActivity(intent);
				}
				catch (Exception e){}
			}
		});		
		
	}


	@Override
	public void onClick(View v) 
	{
		
	}	
	
	/**
	 * Wraps a text/plain ACTION_SEND in a chooser titled "Share via". time is in minutes, and a
	 * value of 1 picks the singular word.
	 */
	private void shareIt(int time) {
	    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    String minute = " minutes";
		if(time==1) minute = " minute";
	    String shareBody = "Just meditated "+ time + minute + "!\nCheck this out - http://tinyurl.com/MeditateApp";
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Meditate - Meditation Timer");
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	    startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
}
