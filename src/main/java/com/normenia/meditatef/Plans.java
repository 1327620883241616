/*
 * Shows each stored plan as a tab of steps and lets the user retitle, reset or delete plans and
 * change a step's category; several step and tab actions open the Upgrade screen instead. onCreate
 * reads plan titles from MediBase, and each tab's content factory reads that plan's step ids and,
 * per step, its category, duration and completion, handing them to createStep to build one row.
 * The database is opened just before and closed just after every query, never held open across
 * calls. The selected plan is kept under WHICH_PLAN_SELECTED in SharedPreferences. Every change
 * that alters plan titles or step state restarts this activity so the tabs are rebuilt from the
 * database.
 */
package com.normenia.meditatef;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Plans extends Activity implements SettingsGlobals, TabHost.OnTabChangeListener {
	
	private static Context mContext; 
	
	final MediBase base = new MediBase(this);


	TabHost plan_tabs;
	SharedPreferences myPrefs;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plans);

		// ONEDIP must be set before createTopMenu, which sizes the icon, padding and about button
		// as multiples of it; at a display density of 2.0, ONEDIP is 2 and the 40-dip icon is 80
		// pixels.
		ONEDIP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1, getResources().getDisplayMetrics()); // how many pixels is 1dip
		createTopMenu();
		
		final AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// onAdLoaded makes the banner visible, while a failed request leaves the banner's
		// visibility as it was.
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
			}
	   });   
		// getContext returns the application context, not this screen, so that no finished screen
		// is kept; it stays null until an instance of this activity has been created.
		mContext = getApplicationContext();

		myPrefs = this.getSharedPreferences(FILE_PREFS, Context.MODE_PRIVATE);
		plan_tabs = (TabHost) findViewById(R.id.thPlanTabs);
		plan_tabs.setup();
		// If reading titles throws, allPlans stays the empty list, no plan tabs are built and only
		// the Add New tab appears.
		base.open();
		List<String> allPlans = new ArrayList<String>();
		try {
			allPlans = base.getAllPlansTitles();
		} catch (Exception e1) {
			showException(e1);
		}
		
		base.close();

		// Maps a tab's position to its plan title so the long-click listeners below can find a
		// title by tab index; plan tabs are added in list order from 0, and the Add New tab comes
		// last, so its index has no entry.
		final SparseArray<String> PlansForTabs = new SparseArray<String>();

		Iterator<String> plans_it = allPlans.iterator();
		int tabplan_id = 0;
		while (plans_it.hasNext()) {
			final String planTitle = plans_it.next();
			PlansForTabs.put(tabplan_id++, planTitle);
			// The tab tag is the plan title itself; setCurrentTabByTag and onTabChanged both rely
			// on that.
			TabHost.TabSpec planTab = plan_tabs.newTabSpec(planTitle);
			// TabHost calls this factory when the tab's content is first needed, so each plan's
			// steps are read from the database then, not at startup.
			planTab.setContent(new TabContentFactory() {

				@Override
				public View createTabContent(String tag) {

					LinearLayout tabLay = new LinearLayout(Plans.this);
					tabLay.setOrientation(LinearLayout.VERTICAL);
					tabLay.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					LinearLayout allSteps = new LinearLayout(Plans.this);
					allSteps.setOrientation(LinearLayout.VERTICAL);
					allSteps.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					base.open();
					List<Integer> allIds = new ArrayList<Integer>();
					try {
					allIds = base
							.getAllPlansIdsFromTitle(planTitle);
					} catch (Exception e1) {
						showException(e1);
					}
					base.close();

					// Steps are numbered 1, 2, 3 in the order the ids come back, so a plan with
					// ids 4, 7 and 9 shows Step 1, Step 2 and Step 3.
					Iterator<Integer> it = allIds.iterator();
					int stepnumber = 0;
					while (it.hasNext()) {
						final int next_id = it.next();

						// Each step gets its own open and close around the three reads; a thrown
						// read is shown and the variables keep their defaults.
						base.open();
						String cat = null;
						String dur = null;
						int step_completed = 0;
						try {
							cat = base.getCategory(next_id);
							dur = base.getDuration(next_id);
							step_completed = base.getStepCompleted(next_id);
						} catch (Exception e) {
							showException(e);
						}
						base.close();
						// The stored duration is a decimal string of seconds, parsed here and
						// formatted in createStep.
						LinearLayout stepLay = createStep(next_id, ++stepnumber, planTitle,
								cat, Integer.parseInt(dur));

						// A completed step, marked by 1, gets the inactive background and all of
						// its child views are made non-clickable.
						if (step_completed == 1) {
							stepLay.setBackgroundResource(R.drawable.settings_onebg_inactive);
							for (int i = 0; i < stepLay.getChildCount(); i++) {
								stepLay.getChildAt(i).setClickable(false);

							}
						}
						allSteps.addView(stepLay);
					}

					tabLay.addView(allSteps);

					// add button
					LinearLayout bottomButtonsLay = new LinearLayout(Plans.this);
					bottomButtonsLay.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Converts 2 dip to pixels for the margins of the bottom button row and its
					// buttons.
					int twoDp = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
									.getDisplayMetrics());
					params.setMargins(twoDp, 0, 0, 0);
					bottomButtonsLay.setLayoutParams(params);
					// A width of 0 and a weight of 1. TableLayout.LayoutParams is a
					// LinearLayout.LayoutParams, so this works in a horizontal LinearLayout. The three
					// buttons share this object and split the row equally.
					LinearLayout.LayoutParams bParams = new TableLayout.LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 1);
					bParams.setMargins(0, twoDp, twoDp, twoDp);
					Button addStep = new Button(Plans.this);
					addStep.setText("Add step");
					addStep.setBackgroundResource(R.drawable.nicebutton_custom);
					addStep.setTextColor(getResources().getColorStateList(
							R.color.maintextcolor));
					addStep.setLayoutParams(bParams);
					bottomButtonsLay.addView(addStep);
					// stepnumber now holds the count of steps built, so the next step's number is
					// one more.
					addStep.setOnClickListener(new addStepOnClick(planTitle,
							allSteps, stepnumber+1));
					Button resetPlan = new Button(Plans.this);
					resetPlan.setText("reset");
					resetPlan.setBackgroundResource(R.drawable.nicebutton_custom);
					resetPlan.setTextColor(getResources().getColorStateList(
							R.color.maintextcolor));
					resetPlan.setLayoutParams(bParams);
					bottomButtonsLay.addView(resetPlan);
					Button deletePlan = new Button(Plans.this);
					deletePlan.setText("delete plan");
					deletePlan
							.setBackgroundResource(R.drawable.nicebutton_custom);
					deletePlan.setTextColor(getResources().getColorStateList(
							R.color.maintextcolor));
					deletePlan.setLayoutParams(bParams);
					bottomButtonsLay.addView(deletePlan);

					tabLay.addView(bottomButtonsLay);
					// Reset and delete listeners capture only the plan title and look up the steps
					// or plans again when clicked.
					resetPlan.setOnClickListener(new resetPlanListener(
							planTitle));
					deletePlan.setOnClickListener(new deletePlanListener(
							planTitle));
					// A ScrollView takes a single child, so the step list and button row are both
					// placed in tabLay, which scrolls as one unit when a plan has many steps.
					ScrollView sc = new ScrollView(Plans.this);
					sc.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					sc.addView(tabLay);
					return sc;
				}

			});
			planTab.setIndicator(planTitle);
			plan_tabs.addTab(planTab);
		}

		// The Add New tab has an empty layout as content; selecting it is handled in onTabChanged,
		// which opens the Upgrade screen.
		TabHost.TabSpec addNewTab = plan_tabs.newTabSpec("planAddNew");
		addNewTab.setContent(new TabContentFactory() {

			@Override
			public View createTabContent(String tag) {
				LinearLayout lin = new LinearLayout(Plans.this);

				return lin;
			}

		});
		addNewTab.setIndicator("Add New");
		plan_tabs.addTab(addNewTab);

		// The listener is set before restoring the saved tab, so a switch to it runs onTabChanged
		// too. If no tab carries the saved tag, the first tab stays selected.
		plan_tabs.setOnTabChangedListener(this);
		String active_plan = myPrefs.getString(WHICH_PLAN_SELECTED,
				WHICH_PLAN_SELECTED_DEFAULT);
		plan_tabs.setCurrentTabByTag(active_plan);

		TabWidget tw = plan_tabs.getTabWidget();
		int childCount = tw.getChildCount();

		// Indicator children follow tab order, so child i belongs to the plan at index i; the Add
		// New child gets a null title, which longClick handles.
		for (int i = 0; i < childCount; i++) {
			View child = tw.getChildAt(i);
			child.setOnLongClickListener(new longClick(PlansForTabs.get(i)));
		}

		// Restyles the default tab indicators, whose title is the TextView with
		// android.R.id.title.
		for (int i = 0; i < tw.getChildCount(); i++) {
			tw.getChildAt(i).setBackgroundResource(R.drawable.tabhostbg);
			TextView tv = (TextView) tw.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextColor(getResources().getColor(R.color.maintextcolor));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			tv.setGravity(Gravity.CENTER_VERTICAL); 
		}
	}


	public static Context getContext() {
		return mContext;
	}


	/**
	 * Asks for confirmation, then resets every step of the plan through updateStepReset and
	 * restarts the activity so the steps lose their completed look. The toast uses the application
	 * context, so it still shows after this screen finishes.
	 */
	private class resetPlanListener implements OnClickListener {
		String plantitle;

		public resetPlanListener(String plantitle) {
			this.plantitle = plantitle;
		}

		public void onClick(View arg0) {

			new AlertDialog.Builder(Plans.this)
					.setMessage(
							"Are you sure you want to reset this plan? All steps you finished so far will be cleared.")
					.setCancelable(false)
					.setPositiveButton("Reset plan",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									base.open();
									List<Integer> allIds = base
											.getAllPlansIdsFromTitle(plantitle);
									for (Integer id : allIds)
										base.updateStepReset(id);
									base.close();

									Intent refresh = new Intent(Plans.this,
											Plans.class);
									startActivity(refresh);
									finish();
									Toast toast = Toast.makeText(
											getApplicationContext(),
											"Plan has been reset successfully.",
											Toast.LENGTH_LONG);
									toast.show();
								}

							}).setNegativeButton("No", null).show();
		}
	}


	/**
	 * The click only opens the Upgrade screen.
	 */
	private class addStepOnClick implements OnClickListener {

		LinearLayout allSteps;
		String planTitle;

		public addStepOnClick(String planTitle, LinearLayout allSteps,
				int step_num) {
			this.planTitle = planTitle;
			this.allSteps = allSteps;
		}

		public void onClick(View v) {
			Intent iUpgrade = new Intent(Plans.this, Upgrade.class);
			startActivity(iUpgrade);
		}

	}
	
    /**
     * Shows the exception text in a bare dialog instead of letting it escape. Callers then go on
     * with whatever default values they held.
     */
    protected void showException(Exception e) { 
    	
    	Dialog d = new Dialog(this);    	
    	TextView tv = new TextView(this); 
    	tv.setText(e.toString()); 
    	d.setContentView(tv);
    	d.show();

	}

	/**
	 * Wraps a step's duration button, whose id is the step id set in createStep; a click opens the
	 * Upgrade screen.
	 */
	private class StepDurationOnClickListener implements OnClickListener {

		Button currentButton;

		public StepDurationOnClickListener(Button view) {
			currentButton = view;
		}

		public void onClick(View v) {
			Intent iUpgrade = new Intent(Plans.this, Upgrade.class);
			startActivity(iUpgrade);
		}
		
		private void openTimePicker()
		{
			int left;
			int right;
			int id = currentButton.getId();
			int prevtime;
			base.open();
			prevtime = Integer.parseInt(base.getDuration(id)) / 60;
			base.close();

			if (prevtime >= 60) {
				left = prevtime / 60;
				right = prevtime % 60;
			} else {
				left = 0;
				right = prevtime;
			}
			TimePickerDialog timePickerDialog = new TimePickerDialog(
					Plans.this, onTimeSetListener, left, right, true);
			timePickerDialog.setTitle("Duration Hours : Minutes");
			timePickerDialog.show();			
		}

		TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			boolean wasShowed = false;

			public void onTimeSet(TimePicker view, int left, int right) {
				String nicetime;
				int id;

				if (left == 0 && right == 0) {
					if (wasShowed == false) {
						// Time expects to handle time change two times
						new AlertDialog.Builder(Plans.this)
								.setMessage("Come on, at least one minute..")
								.setCancelable(false)
								.setPositiveButton("OK", null).show();
						wasShowed = true;
					} else
						wasShowed = false;
				} else {
					id = currentButton.getId();
					int dur_seconds = left * 60 * 60 + right * 60;
					base.open();
					base.updateDuration(id, dur_seconds);
					base.close();

					if (left == 0)
						nicetime = right + " min";
					else if (right == 0)
						nicetime = left + "h";
					else
						nicetime = left + "h" + " " + right + " min";

					currentButton.setText(nicetime);
				}
			}
		};
	}

	/**
	 * Long click on a tab indicator opens a rename dialog for that tab's plan.
	 */
	private class longClick implements OnLongClickListener {

		String plan_title = "";
		public longClick(String plan_title) {
			this.plan_title = plan_title;	
		}
		
		public boolean onLongClick(View v) {
			// For the Add New tab the title is null and length() throws, so the title becomes
			// empty and no dialog opens.
			try {	
				int l = plan_title.length();
			} 
			catch (Exception e)
			{
				plan_title = "";  
			}
			if (plan_title.length() != 0)
				{
					AlertDialog.Builder editalert = new AlertDialog.Builder(
							Plans.this);
	
					editalert.setTitle("Edit plan name");
					

					final EditText editPlanName = new EditText(Plans.this);
					// Kept final so the dialog's listener can still find the plan by its current
					// name when renaming.
					final String oldPlanName = plan_title;  
					editPlanName.setHint(plan_title);
					editPlanName.setHintTextColor(Color.rgb(200,200,200));
					editalert.setView(editPlanName);
	
					editalert.setPositiveButton("Done",
							new DialogInterface.OnClickListener() {
	
								public void onClick(DialogInterface dialog,
										int which) {
									String newPlan = editPlanName.getText()
											.toString();  
									base.open();
									List<String> allPlans = base.getAllPlansTitles();
									base.close();
									// The check runs against every title, including the plan's
									// own, so typing the unchanged name is reported as a
									// duplicate.
									boolean isSame = false;
									Iterator<String> plans_it = allPlans
											.iterator();
									while (plans_it.hasNext()) {
										String s = plans_it.next();
										if (newPlan.equals(s))
											isSame = true;
									}
									if (isSame) 							                                                                                                                              
										customAlert("Plan with the same name already extists.");
									else if (newPlan.length() > 0
											&& !newPlan.startsWith(" ")) {
										// success
										base.open();
										base.updatePlanName(oldPlanName, newPlan);
										base.close();
										// The new name is saved as the selected plan so that,
										// after the restart, the renamed tab comes back selected.
										SharedPreferences.Editor editor = myPrefs
												.edit();
										editor.putString(
												WHICH_PLAN_SELECTED, newPlan);
										editor.commit();
										Intent refresh = new Intent(
												Plans.this, Plans.class);
										startActivity(refresh);
										finish();
									} else 
										customAlert("Name of plan should have at least one character and can not start with white space.");									
								}
							});
					editalert.setNegativeButton("Cancel", null);
					editalert.show();
				}
				
			
			// Returning false leaves the long click unconsumed.
			return false;
		}
	}

	public void setBackground(LinearLayout lay) {
		lay.setBackgroundResource(R.drawable.settings_onebg);

	}


	/**
	 * Deletes a plan after confirmation, but only when it isn't the last one.
	 */
	private class deletePlanListener implements OnClickListener {
		String title;

		public deletePlanListener(String plantitle) {
			title = plantitle;
		}

		public void onClick(View arg0) {
			base.open();
			int howmany = base.getAllPlansTitles().size();
			base.close();

			// With only one plan the deletion is refused, so at least one plan always remains
			// after a delete.
			if (howmany == 1) {
				new AlertDialog.Builder(Plans.this)
						.setMessage(
								"You must have at least one Plan.\nIf you would like to delete this plan, please first create another one.")
						.setCancelable(false).setPositiveButton("OK", null)
						.show();
			} else

			{
				new AlertDialog.Builder(Plans.this)
						.setMessage("Are you sure you want to delete this plan?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										base.open();
										base.deletePlan(title);
										List<String> allPlans = base.getAllPlansTitles();
										base.close();
										// The last remaining title becomes the selected plan; the
										// count check above keeps this list from being empty.
										String selectplan = allPlans
												.get(allPlans.size() - 1);
										SharedPreferences.Editor editor = myPrefs
												.edit();
										editor.putString(
												WHICH_PLAN_SELECTED,
												selectplan);
										editor.commit();

										Intent refresh = new Intent(
												Plans.this, Plans.class);
										startActivity(refresh);
										finish();
									}
								}).setNegativeButton("No", null).show();
			}
		}
	}
	
	/**
	 * Shows a message in a bare dialog, built the same way as showException.
	 */
	protected void smallAlertDialog(String alertmsg)
	{
    	Dialog d = new Dialog(this);    	
    	TextView tv = new TextView(this); 
    	tv.setText(alertmsg); 
    	d.setContentView(tv);
    	d.show();	
	}
	
	/**
	 * Fades a view out with the given animation resource, hides it when the animation ends, then
	 * renumbers the step labels of the plan from the database.
	 */
	public void animRemoveView_updateNumbers(final View v, int myfadeout, final String plantitle)
	{
		Animation anim_out = AnimationUtils.loadAnimation(this, myfadeout);
		anim_out.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				
		
				base.open();
				List<Integer> allIds = new ArrayList<Integer>();
				try {
				// Reads the ids after the animation, so whatever the database holds at that moment
				// decides the new numbers.
				allIds = base.getAllPlansIdsFromTitle(plantitle);
				} catch (Exception e)
				{
					showException(e);
				}
				base.close();

				LinearLayout myBaseLayout = (LinearLayout) findViewById(R.id.lMainLay);
				int updatenumber = 0;
				for (int next_id : allIds) {
					TextView step;
					try
					{
					// Finds each label by the "number" plus id tag set in createStep; for ids 4, 7
					// and 9 the labels become Step 1, Step 2 and Step 3. A label not found makes
					// setText throw, which is caught and shown.
					step = (TextView) myBaseLayout.findViewWithTag("number"
							+ next_id);

					updatenumber++;
					step.setText("Step " + updatenumber + ": ");
					} catch (Exception e)
					{
						showException(e);
						
					}
				}
			}
		});
		v.startAnimation(anim_out);
	}
	
	/**
	 * Builds one step row: number label, category spinner, duration button, a stretching spacer
	 * and a delete button. The spinner and both buttons take the step id as their view id, and the
	 * listeners read the step id back from it.
	 */
	private LinearLayout createStep(int next_id, int stepnumber, String planTitle, String category, 
			int duration_sec)
	{
		LinearLayout stepLay = new LinearLayout(Plans.this);
		stepLay.setId(next_id);
		stepLay.setOrientation(LinearLayout.HORIZONTAL);
		stepLay.setGravity(Gravity.CENTER_VERTICAL);
		stepLay.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		stepLay.setBackgroundResource(R.drawable.settings_onebg);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
		    	LinearLayout.LayoutParams.WRAP_CONTENT);
		
		int twoDp = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		// Each row has 2-dip margins on the left, top and right, and a fixed height of 40 dip.
		params.setMargins(twoDp,twoDp, twoDp, 0);
		params.height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());
		stepLay.setLayoutParams(params);
		
		
		TextView whichstep = new TextView(Plans.this);
		// The tag is how animRemoveView_updateNumbers finds this label again.
		whichstep.setTag("number" + next_id);
		whichstep.setTextColor(Color.argb(255, 94, 88, 68));
		whichstep.setText("Step " + stepnumber + ": "); 
		stepLay.addView(whichstep);
		
		Spinner chooseCat = new Spinner(this);
		chooseCat.setId(next_id);

		// The list order sets the spinner positions, and the category-to-index mapping below and
		// the position-to-category mapping in the listener must use the same order.
		List<String> chooses = new ArrayList<String>();
		chooses.add(CATEGORY_MEDITATION);
		chooses.add(CATEGORY_AFFIRMATION);
		chooses.add(CATEGORY_SLEEP);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_spinner_item,
				chooses) {
					// Both overrides restyle the rows the adapter creates: the closed spinner uses
					// the theme text color at 15 dip, and dropdown rows also get a translucent
					// background.
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						((TextView) v).setTextColor(getResources()
								.getColorStateList(R.color.maintextcolor));
						((TextView) v).setTextSize(
								TypedValue.COMPLEX_UNIT_DIP, 15);
						return v;
					}

					public View getDropDownView(int position,
							View convertView, ViewGroup parent) {
						View v = super.getDropDownView(position,
								convertView, parent);
						v.setBackgroundColor(Color.argb(
								175, 236, 231, 203));
						((TextView) v).setTextColor(getResources()
								.getColorStateList(R.color.maintextcolor));
						return v;
					}

				};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chooseCat.setAdapter(adapter);
	
		// A stored category matching none of the three falls back to position 0, meditation.
		int whichcat = 0;
		if (category.equals(CATEGORY_MEDITATION)) {
			whichcat = 0;
		} else if (category.equals(CATEGORY_AFFIRMATION)) {
			whichcat = 1;
		} else if (category.equals(CATEGORY_SLEEP)) {
			whichcat = 2;
		}

		chooseCat.setSelection(whichcat);

		int dp35 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 35, this
						.getResources().getDisplayMetrics());
		chooseCat.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, dp35));

		stepLay.addView(chooseCat);
		
		Button stepDuration = new Button(Plans.this, null,
				android.R.attr.buttonStyleSmall);
		stepDuration.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		
		LinearLayout.LayoutParams stepParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int stepLeftMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		stepParams.setMargins(stepLeftMargin, 0, 0, 0);
		stepDuration.setLayoutParams(stepParams);

		stepDuration.setBackgroundResource(R.drawable.goodbutton_custom);
		stepDuration.setGravity(Gravity.CENTER_VERTICAL);
		stepDuration.setTextColor(getResources().getColorStateList(
				R.color.maintextcolor));
		stepDuration.setId(next_id);
		String nicet;

		// Durations of 60 minutes or more are shown in hours: 5400 seconds is 90 minutes and shows
		// "1h 30 min", 7200 shows "2h", and 1800 shows "30 min". Leftover seconds are dropped by
		// integer division, so 45 seconds shows "0 min".
		if (duration_sec / 60 >= 60) {
			int duration_min = duration_sec / 60;
			if (duration_min % 60 == 0)
				nicet = (duration_min / 60) + "h";
			else
				nicet = (duration_min / 60) + "h "
						+ (duration_min % 60) + " min";
		} else
			nicet = duration_sec / 60 + " min";
		stepDuration.setText(nicet);

		stepLay.addView(stepDuration);

		// The zero-width, weight-1 spacer takes the free space, pushing the delete button to the
		// right end of the row.
		View correction = new View(this);
		correction.setLayoutParams(new TableLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		stepLay.addView(correction);

		Button deleteStep = new Button(Plans.this, null,
				android.R.attr.buttonStyleSmall);
		deleteStep.setBackgroundResource(R.drawable.delete_button);
		deleteStep.setText("x");

		// The delete button is 20 dip square.
		int dp20 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, Plans.this
						.getResources().getDisplayMetrics());
		deleteStep.setLayoutParams(new LayoutParams(dp20, dp20));
		deleteStep.setGravity(Gravity.CENTER_VERTICAL); 
		deleteStep.setId(next_id);
		stepLay.addView(deleteStep); 

		deleteStep.setOnClickListener(new OnClickListener() {               
			public void onClick(View v) { 
				Intent iUpgrade = new Intent(Plans.this, Upgrade.class);
				startActivity(iUpgrade);
			}

		});

		chooseCat.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
				// The parent is the spinner, whose id is the step id set in createStep.
				int planid = parent.getId();
				String category = null;
				base.open();
				// Spinner positions 0 to 2 map to the categories in the same order as the adapter
				// list.
				if (pos == 0)
					category = CATEGORY_MEDITATION;
				else if (pos == 1)
					category = CATEGORY_AFFIRMATION;
				else if (pos == 2)
					category = CATEGORY_SLEEP;
				base.updateCategory(planid, category);
				base.close();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		stepDuration
				.setOnClickListener(new StepDurationOnClickListener(
						stepDuration));
		return stepLay;
	}

	/**
	 * Selecting Add New opens the Upgrade screen. Any other tag is saved as the selected plan only
	 * when it matches an existing plan title, so the Add New tag is never stored.
	 */
	public void onTabChanged(String tag) {
		if (tag.equals("planAddNew")) {
			Intent iUpgrade = new Intent(this, Upgrade.class);
			startActivity(iUpgrade);
		}      
		
		base.open();
		List<String> allPlans = base.getAllPlansTitles();
		base.close();

		Iterator<String> plans_it = allPlans.iterator();

		while (plans_it.hasNext()) {
			String s = plans_it.next();
			if (tag.equals(s)) {
				Editor editor = myPrefs.edit();
				editor.putString(WHICH_PLAN_SELECTED, tag);
				editor.commit();
			}
		}
	}
	
	
	

    /**
     * Pixels per dip, set in onCreate before the top menu is built.
     */
    int ONEDIP;
    LinearLayout lMenu;
	/**
	 * Builds the header: app icon and "Plans" title in a horizontal row, with an about button over
	 * it in a RelativeLayout, all added to the lMenu container from the layout. setContentView
	 * must have run first so lMenu can be found.
	 */
	private void createTopMenu() {

		LinearLayout topMenuLay = new LinearLayout(this); // Menu
		topMenuLay.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));								
		topMenuLay.setOrientation(LinearLayout.HORIZONTAL);

		topMenuLay.setBackgroundResource(R.drawable.topmenubg);
		topMenuLay.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(this);
		icon.setBackgroundResource(R.drawable.appicon48);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.height =  40*ONEDIP;
		iconParams.width = 40*ONEDIP;
		iconParams.setMargins(10*ONEDIP, 0, 0, 0);
		icon.setLayoutParams(iconParams);

		TextView tv = new TextView(this);
		tv.setText("Plans");
		tv.setTextColor(Color.argb(255, 255, 255, 255));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setPadding(10*ONEDIP, 0, 10*ONEDIP, 0); 
		
		Button aboutButton = new Button(this);
		aboutButton.setBackgroundResource(R.drawable.abouticon);
		aboutButton.setText("?");
		aboutButton.setLayoutParams(new ViewGroup.LayoutParams(30*ONEDIP, 30*ONEDIP));
		// The button's parent is a RelativeLayout, so it needs RelativeLayout params; the rules
		// pin it to the right edge, centered vertically, 10 dip from the edge.
		RelativeLayout.LayoutParams aboutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		aboutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		aboutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		aboutParams.width = 30*ONEDIP;
		aboutParams.height =  30*ONEDIP;
		aboutParams.setMargins(0, 0, 10*ONEDIP, 0);
		aboutButton.setLayoutParams(aboutParams);
		
		aboutButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) { 
				Intent iAbout = new Intent(Plans.this, About.class);
				startActivity(iAbout);
			}});		
		topMenuLay.addView(icon);
		topMenuLay.addView(tv);		
		
		RelativeLayout relTopMenuLay = new RelativeLayout(this);
		RelativeLayout.LayoutParams relChooseParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		relTopMenuLay.setLayoutParams(relChooseParams);
		relTopMenuLay.addView(topMenuLay);
		relTopMenuLay.addView(aboutButton);
		 		
		lMenu = (LinearLayout) findViewById(R.id.lMenu);
		lMenu.addView(relTopMenuLay);

	}

	/**
	 * Shows a message with an OK button that must be pressed to close it; used for the rename
	 * errors.
	 */
	private void customAlert(String s) 
	{
    	new AlertDialog.Builder(Plans.this).setMessage(s)
		.setCancelable(false).setPositiveButton("OK", null)
		.show();

	}

}
