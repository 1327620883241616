/*
 * Shows the meditation history as a bar chart of minutes per day over a chosen period, with the
 * total logged time shown above it. onCreate reads the stored period index and maps it to a day
 * count through DaysAgo, turning the all-time value into a real span with giveMeAll. loadHistory
 * then reads MediBase entries, writes the total into tvSum and returns one bar per day, filling
 * dates in x order. onCreate builds display labels from dates into goodDates and picks how often
 * to show them. The zoom listener re-spaces those labels, and the spinner listener resets any
 * period change and opens Upgrade instead.
 */
package com.normenia.meditatef;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.Time;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public class Stats extends Activity implements SettingsGlobals {

	MediBase base;
	SparseArray<String> Months = new SparseArray<String>();
	/**
	 * Keys are STATS_AGO_* indices and values are day counts; -1 marks the all-time period.
	 */
	SparseArray<Integer> DaysAgo = new SparseArray<Integer>();
	SharedPreferences myPrefs;
	LinearLayout lMenu, statsLay;
	GraphicalView chartBar;
	/**
	 * Holds one label per bar, in the same index order as the series x values, so the zoom
	 * listener can relabel bars by index.
	 */
	final List<String> goodDates = new ArrayList<String>();
	Spinner chooseAgo;
	int ONEDIP;
	TextView tvSum,tvSumText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stats);
		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
			@Override public void onAdFailedToLoad(int i) { }
		});
		
		base = new MediBase(this);
		myPrefs = getSharedPreferences(FILE_PREFS, MODE_PRIVATE);


		statsLay = (LinearLayout)findViewById(R.id.lStats);
		//date values
		Months.put(1, "Jan");
		Months.put(2, "Feb");
		Months.put(3, "Mar");
		Months.put(4, "Apr");
		Months.put(5, "May");
		Months.put(6, "Jun");
		Months.put(7, "Jul");
		Months.put(8, "Aug");
		Months.put(9, "Sep");
		Months.put(10, "Oct");
		Months.put(11, "Nov");
		Months.put(12, "Dec");
		DaysAgo.put(STATS_AGO_7, 7);
		DaysAgo.put(STATS_AGO_30, 30);
		DaysAgo.put(STATS_AGO_90, 90);
		DaysAgo.put(STATS_AGO_YEAR, 365);
		DaysAgo.put(STATS_AGO_ALL, -1);

		// Pixels per dp, truncated to int: a density of 1.5 gives 1, and 2.0 gives 2. Every size
		// in this class is a multiple of it.
		ONEDIP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

		tvSum = (TextView)findViewById(R.id.tvSum);
		tvSum.setTextColor(Color.argb(255,255,255,255));
		tvSumText = (TextView)findViewById(R.id.tvSumText);
		tvSumText.setTextColor(Color.argb(125,0,0,0));

		//spinner
		chooseAgo = (Spinner)findViewById(R.id.sAgo);
		final int load_ago_chosen = myPrefs.getInt(STATS_AGO, STATS_AGO_DEFAULT);
		// The selection is set before the listener is attached later in onCreate.
		chooseAgo.setSelection(load_ago_chosen);

		int daysAgo = DaysAgo.get(load_ago_chosen);

		// ------------ GET DATA
		HashMap<String, Integer> myMap = new HashMap<String, Integer>();
		List<String> dates = new ArrayList<String>();
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		//for all-time stats count the days since the first entry
		if(daysAgo == DaysAgo.get(STATS_AGO_ALL)){
			daysAgo = giveMeAll(daysAgo);
		}

		// Besides returning the series, this fills myMap with seconds per date and dates with one
		// date per bar, and sets tvSum.
		TimeSeries series = loadHistory(myMap, dates, daysAgo);
		dataset.addSeries(series);
		// ----------- ------------- RENDERER
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(); // Holds a collection of XYSeriesRenderer and customizes the graph
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setLineWidth(3);
		renderer.setPointStyle(PointStyle.CIRCLE);
		// The year view has 365 bars, too dense to print a value on each.
		if(chooseAgo.getSelectedItemPosition() ==STATS_AGO_YEAR){
			renderer.setDisplayChartValues(false);
		}
		else{
			renderer.setDisplayChartValues(true);
		}
		renderer.setColor(Color.rgb(255, 252, 231));
		renderer.setGradientEnabled(true);
		renderer.setGradientStart(0, Color.rgb(221, 213, 175));
		// The gradient runs from 0 up to the tallest bar, so that bar is drawn white.
		renderer.setGradientStop(series.getMaxY(), Color.rgb(255, 255, 255));

		mRenderer.addSeriesRenderer(renderer);

		// The label step depends on dsize. With 7 days every bar is labelled, 30 days every third,
		// 90 days every ninth, and 365 days where (i+37)%36 is 0, that is i = 35, 71, 107 and so
		// on. Other sizes get about seven labels: 50 days gives hm = 7 and labels at 0, 7, ... 49.
		int dsize = dates.size();
		for(int i=0;i<dates.size();i++){

			// Dates have the form yyyy-MM-dd. The year is added on a second line only under the
			// first of January, to mark where a year begins.
			String adate[] = dates.get(i).split("-");
			String year="";
			if (adate[1].equals("01") && adate[2].equals("01")) {
				year = "\n" + adate[0];
			}
			// The month number is parsed to an int to look up Months, so "03" gives "Mar"; the day
			// keeps its leading zero.
			String nice_date = Months.get(Integer.parseInt(adate[1])) +" "+adate[2]+year;

			goodDates.add(nice_date);
			
			if(dsize==30){
				if( (i%3)==0 )mRenderer.addXTextLabel(i, nice_date);
			}else if(dsize==90){
				if( (i%9)==0 )mRenderer.addXTextLabel(i, nice_date);
			}else if(dsize==365){
				if( ((i+37)%36)==0 )mRenderer.addXTextLabel(i, nice_date);
			}else if(dsize==7){
				mRenderer.addXTextLabel(i, nice_date);
			}else{
				int hm=dsize/7;
				if(hm==0)hm=1;
				if( (i%hm)==0 )mRenderer.addXTextLabel(i, nice_date);				
			}
		}
		
		if(daysAgo==3){
			renderer.setDisplayChartValues(false);
		}
		
		mRenderer.setYTitle("minutes");
		mRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
		// Setting 0 turns off automatic numeric x labels, so only the text labels added above are
		// shown.
		mRenderer.setXLabels(0);
		mRenderer.setAntialiasing(true);
		
		//zoom
		mRenderer.setZoomEnabled(true,false);
		
		mRenderer.setBarSpacing(.5);
		mRenderer.setYAxisMin(0);
		mRenderer.setMargins(new int[]{15*ONEDIP,20*ONEDIP,10*ONEDIP,0});

		// The x range is widened by half a bar on each side so the first and last bars are drawn
		// whole; y runs from 0 to the largest value.
		mRenderer.setRange(new double[]{-.5, goodDates.size()-.5, 0, series.getMaxY()});
		mRenderer.setPanEnabled(true, false);
		mRenderer.setShowLegend(false);
		mRenderer.setInScroll(true);
		mRenderer.setBackgroundColor(Color.argb(0, 255, 248, 220));
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setMarginsColor(Color.argb(0, 255, 248, 220));

		mRenderer.setAxesColor(Color.WHITE);
		mRenderer.setLabelsColor(Color.WHITE);
		mRenderer.setXLabelsColor(Color.WHITE);
		mRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
		mRenderer.setYLabelsColor(0, Color.WHITE);
		mRenderer.setLabelsTextSize(ONEDIP*13);
		mRenderer.setChartValuesTextSize(ONEDIP*13);
		mRenderer.setLegendTextSize(ONEDIP*12);
		mRenderer.setAxisTitleTextSize(ONEDIP*12);
		
		mRenderer.setShowGridX(true);
		mRenderer.setGridColor(Color.argb(123, 230, 230, 230));
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setYAxisAlign(Paint.Align.LEFT, 0);

		chartBar = ChartFactory.getBarChartView(getApplicationContext(), dataset, mRenderer, BarChart.Type.STACKED);
		/* ---------  ----------- Add My Custom TopMenu Panel */
		LinearLayout topMenuLay = new LinearLayout(this);
		topMenuLay.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		topMenuLay.setOrientation(LinearLayout.HORIZONTAL);
		topMenuLay.setBackgroundResource(R.drawable.topmenubg);
		topMenuLay.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(this);
		icon.setBackgroundResource(R.drawable.appicon48);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParams.height = 40*ONEDIP;
		iconParams.width = 40*ONEDIP;
		iconParams.setMargins(10*ONEDIP, 0, 0, 0);
		icon.setLayoutParams(iconParams);
		TextView tv = new TextView(this);
		tv.setText("Statistics");
		tv.setTextColor(Color.argb(255,255,255,255));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setPadding(10*ONEDIP, 0, 10*ONEDIP,0);

		Button aboutButton = new Button(this);
		aboutButton.setBackgroundResource(R.drawable.abouticon);
		aboutButton.setText("?");
		aboutButton.setLayoutParams(new ViewGroup.LayoutParams(30*ONEDIP,30*ONEDIP));
		RelativeLayout.LayoutParams aboutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		aboutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		aboutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		aboutParams.width = 30*ONEDIP;
		aboutParams.height = 30*ONEDIP;
		aboutParams.setMargins(0, 0, 10*ONEDIP, 0);
		aboutButton.setLayoutParams(aboutParams);
		aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iAbout = new Intent(Stats.this,About.class);
				startActivity(iAbout);
			}
		});

		topMenuLay.addView(icon);
		topMenuLay.addView(tv);

		RelativeLayout relTopMenuLay = new RelativeLayout(this);
		RelativeLayout.LayoutParams relChooseParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relTopMenuLay.setLayoutParams(relChooseParams);

		relTopMenuLay.addView(topMenuLay);
		relTopMenuLay.addView(aboutButton);
		/* Add TopMenu Panel-- */

		lMenu = (LinearLayout) findViewById(R.id.lMenu);
		lMenu.addView(relTopMenuLay);
		//add chart to statsLay
		statsLay.addView(chartBar);

		chooseAgo.setOnItemSelectedListener(new spinnerListener(chartBar, mRenderer, dataset));

		// ------------------------ on ZOOM
		chartBar.addZoomListener(new ZoomListener() {
			public void zoomApplied(ZoomEvent arg0) {
				double start = mRenderer.getXAxisMin();
				double stop = mRenderer.getXAxisMax();
				mRenderer.getScalesCount();
				
				int howmanydays = goodDates.size();
				double step = (stop-start)/6;
				for(int i=0;i<howmanydays;i++){
					mRenderer.addXTextLabel(i, "");
				}

				int hm=(int)step;
				if(hm==0)hm=1;
				if(hm<1) hm=1;
				for(int i=0;i<howmanydays;i++){
					if( (i%hm)==0 )mRenderer.addXTextLabel(i, goodDates.get(i));
				}
			}
			public void zoomReset() {
			}
		}, true, true);
	
	}

	/**
	 * Counts the days from the date of the first id that getIdsForStats returns up to today,
	 * inclusive, and returns 1 when there is no history. Both dates are parsed from yyyy-MM-dd, so
	 * each falls at midnight: an entry two days before today gives 2 + 1 = 3.
	 */
	private int giveMeAll(int daysAgo) {
		base.open();
		List<Integer> lIds = base.getIdsForStats(daysAgo);
		int allDays = 1;
		if(!lIds.isEmpty()) {
			Date old = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			//only the first (oldest) entry is needed
			for (Iterator<Integer> it = lIds.iterator(); it.hasNext(); ) {
				int idForDate = it.next();
				String oldestdate = base.getHistoryDate(idForDate);
				try {
					old = sdf.parse(oldestdate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			}
			base.close();
			Date now = new Date();
			// Formatting and parsing again drops the time of day, so the difference is counted
			// from midnight.
			String nowStr = sdf.format(new Date());
			try {
				now = sdf.parse(nowStr);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// Rounded, as a span across a daylight-saving change is an hour off whole days.
			allDays = (int) Math.round((now.getTime() - old.getTime()) / 1000.0 / 60 / 60 / 24);
			allDays += 1;
		}
		return allDays;
	}
	
	/**
	 * Durations are read as strings and parsed as int seconds. Each entry adds to the total, to
	 * myMap under its date, and to dates if that date is new. The ids are fetched with the day
	 * count of the stored period, not with Ago, while Ago sets how many bars are built.
	 */
	private TimeSeries loadHistory(HashMap<String, Integer> myMap, List<String> dates, long Ago){
		base.open();
		int inSum=0;
		
		int pago = myPrefs.getInt(STATS_AGO, STATS_AGO_DEFAULT);
		int daysAgo = DaysAgo.get(pago);
		
		List<Integer> lIds = base.getIdsForStats(daysAgo);

		for(Iterator<Integer> it = lIds.iterator(); it.hasNext();){
			int id = it.next();
	       String duration = base.getHistoryDuration(id);
	       inSum+=Integer.parseInt(duration);
	       
	       String date =  base.getHistoryDate(id);
	       
	       int dur = 0;
	       if(myMap.get(date)!=null)dur = myMap.get(date);
	       myMap.put(date, dur + Integer.valueOf(duration));
	       if(!dates.contains(date)) dates.add(date);
			}
		base.close();
		
		// Splits the total seconds into parts and leaves out any part that is zero: 3725 gives 1
		// hour, 125 % ... 2 minutes and 5 seconds, shown as "1h 2 min 5 sec". A total of 0 gives
		// an empty string.
		int intSecond = inSum % 60;
		int intMinute = inSum % 3600 / 60;
		int intHour = inSum / 3600;
		String niceSum="";
		String hour=intHour==0 ? "" : intHour+"h ";
		String minute=intMinute==0 ? "" : intMinute+" min ";
		String second=intSecond==0 ? "" : intSecond+" sec";
		niceSum=hour+minute+second;
		
		tvSum.setText(niceSum);
		
		Time time = new Time();
	     Date tday= new Date();

	     long nowMillis = tday.getTime();

	     TimeSeries newseries = new TimeSeries("Meditations");
	     long fromzero = 0;
	     long dayMillis = 1000*60*60*24;
	     long longtime;
	     String ydm;
	     // Walks from Ago-1 days ago down to today, one step per bar. Each day is found by
	     // stepping whole days back from now and formatting the result with Time as yyyy-MM-dd. A
	     // day with history gets its seconds divided by 60 with integer division, so 150 seconds
	     // shows as 2. A day without history gets 0, and its date is inserted into dates at the
	     // bar's index, so dates ends up in x order.
	     for(long i=Ago-1;i>=0;i--) {
	         longtime=nowMillis-dayMillis*i;
	         tday.setTime(nowMillis-dayMillis*i);
	         time.set(longtime);
	         ydm = time.format("%Y-%m-%d");
	         
	         if(dates.contains(ydm)){
		         try{
		         newseries.add(fromzero, myMap.get(ydm)/60);
		         }catch(Exception e){
				}
	         }else if(!dates.contains(ydm)){
	        	 newseries.add(fromzero, 0);
	        	 dates.add((int)fromzero, ydm);
	         }

	        fromzero++;

	     }
	     return newseries;
		
	}

	// -------------------- SPINNER AGO
	private class spinnerListener implements AdapterView.OnItemSelectedListener {
		GraphicalView chart;
		XYMultipleSeriesRenderer Renderer;
		XYMultipleSeriesDataset newdataset;

		public spinnerListener(GraphicalView chart, XYMultipleSeriesRenderer Renderer, XYMultipleSeriesDataset newdataset) {
			this.chart = chart;
			this.Renderer = Renderer;
			this.newdataset = newdataset;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			int prevAgo = myPrefs.getInt(STATS_AGO, STATS_AGO_DEFAULT);

				//other periods need the upgrade
				if(prevAgo!=pos){
					Intent iUpgrade = new Intent(Stats.this,Upgrade.class);
					startActivity(iUpgrade);
					chooseAgo.setSelection(prevAgo);
				}
		}
		

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
		

	}

	//shows an exception in a dialog
	public void showException(Exception e){
		Dialog d = new Dialog(this);
		TextView tv = new TextView(this);
		tv.setText(e.toString());
		d.setContentView(tv);
		d.show();
	}
}
