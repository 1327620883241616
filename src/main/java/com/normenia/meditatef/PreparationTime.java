/*
 * Shows a countdown of the preparation seconds read from shared preferences. At zero it finishes
 * with RESULT_OK so the activity that started it for a result can go on. Leaving early finishes
 * without setResult, so the caller gets RESULT_CANCELED.
 */
package com.normenia.meditatef;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.TextView;

public class PreparationTime extends Activity implements SettingsGlobals {
	
	SharedPreferences myPrefs;


	TextView PreparationTime;
	CountDownTimer countDownTimerPrep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		myPrefs = this.getSharedPreferences(FILE_PREFS, MODE_PRIVATE);
		
		setContentView(R.layout.preparation_time);
		PreparationTime = (TextView)findViewById(R.id.tvPreparationTime);
		final long prep_time = myPrefs.getInt(PREPARATION_TIME, PREPARATION_TIME_DEFAULT);
		PreparationTime.setText(prep_time + " sec");
		
		// prep_time is a long, so prep_time*1000 is computed in long arithmetic; ticks come every
		// 100 ms.
		countDownTimerPrep = new CountDownTimer(prep_time*1000, 100 ) {
			@Override
        	public void onTick(long millisUntilFinished) {
                // Shows whole seconds rounded up: 4300 ms left gives 4 + 1 = 5.
                PreparationTime.setText(Long.toString((millisUntilFinished/1000+1)) + " sec");
        	}

        	@Override
        	public void onFinish() {
        		PreparationTime.setText("Start in: " +"0");
        		setResult(RESULT_OK);
        		finish();
        	}
        };
        countDownTimerPrep.start();
        
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onTick and onFinish from running after the activity is gone, so
		// setResult and finish are not called on a destroyed activity.
		countDownTimerPrep.cancel();
	}
}
