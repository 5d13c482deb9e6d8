/*
 * Shows one month of daily electricity use for the current device as an achartengine line chart
 * above a per-day list. onCreate builds the views and installs UIHandler, then, unless
 * Content.isVirtual is set, calls query, which requests the month's readings. The reply callback
 * shows the total and posts the day cells to UIHandler as message 1. That message filters the
 * cells to the days that count as elapsed, redraws the chart through lineView and hands the
 * trimmed, reversed list to a RecordAdapter. In virtual mode toVirtual fills the same point lists
 * and list with fixed demo values instead, and the static month field drives the query date, the
 * chart labels and the adapter.
 */
package com.branoro.air.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.BaseActivity;
import com.branoro.air.ui.adapter.RecordAdapter;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.Utils;
import com.branoro.api.BusinessApi;
import com.branoro.api.model.Elec;
import com.branoro.api.model.QueryElecCell;
import com.branoro.api.response.QueryElecResponse;
import com.branoro.bean.BaseMessage;
import com.branoro.cons.Content;
import com.branoro.util.L;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PowerRecordActivity extends BaseActivity implements
		View.OnClickListener {
	

	
	private ListView  list_record;

	private BusinessApi bapi = BusinessApi.getInstance();

	/**
	 * pointXX and pointY are parallel lists in which index i holds the day number and the value of
	 * one plotted point. lineView reads them by the same index, so they are filled and cleared
	 * together.
	 */
	ArrayList<Integer> pointXX =new ArrayList<Integer>();
	ArrayList<Double>  pointY = new ArrayList<Double>();
	Utils utils = null;
	private List<Map<String, String>> list;
	
	private RecordAdapter adapter;
	
	private Handler UIHandler;
	private ViewGroup vgGroup;
	private XYMultipleSeriesRenderer mRenderer;
	private XYSeries series;
	private XYMultipleSeriesDataset mDataset;
	private GraphicalView viewx;
	/**
	 * Largest cell value in the last server reply; lineView sizes the Y axis and its labels from
	 * it. It is reset to 0 before each scan.
	 */
	private double maxYvalue = 0;
	private TextView month_power,which_month;
	/**
	 * Shown month, 1 to 12, or 0 until set. Being static, it keeps its value across instances;
	 * initView copies the intent extra into it, and query replaces 0 with the current month.
	 */
	public static int month = 0;
	private double totalElec;
	/**
	 * Day cells from the server or the demo data; UIHandler replaces, trims and reverses this list
	 * before the adapter gets it.
	 */
	private List<QueryElecCell> currQueryElecCelllist;

	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		
        initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.record);
        
		// Must exist before initView, because the virtual path there calls utils.getLastDay.
		utils = new Utils(this);
		initView();
		// The handler is created before query, so the reply callback always has a target to post
		// to.
		setHandler();
		if(!Content.isVirtual){
			query();
		}

	}

	private void initView() {

		list_record = (ListView) findViewById(R.id.list_record);
        
		vgGroup = (ViewGroup) findViewById(R.id.ll_chart);
		 month_power=(TextView)findViewById(R.id.month_power);
		 which_month = (TextView)findViewById(R.id.which_month);
		 if(getIntent()!=null){
			 String[ ] array= getResources().getStringArray(R.array.month_array);
			 Calendar now = Calendar.getInstance();
		   int year=now.get(Calendar.YEAR);
		   // A missing extra yields 0, which leaves the title with only the unit text and lets
		   // query fall back to the current month.
		   int month1 = getIntent().getIntExtra("month", 0);
		   month = month1;
		   String time = "";
		   // Keeps the 1-based month inside the array; month 3 takes array[2] followed by the
		   // current year.
		   if(month1 > 0 && month1-1<array.length)
		   time=array[month1-1]+" "+year;
		   String todate =time+getString(R.string.unit_kwh); 
           which_month.setText(todate);
		 }
		
	  if(Content.isVirtual){
		  toVirtual();
	  }
	}
	
	
	
	public void toVirtual(){
		
		month_power.setText("36.5");
		

		
		pointY.add(1D);
		pointY.add(2D);
		pointY.add(1D);
		pointY.add(4D);
		pointY.add(7.2D);
		pointY.add(3.5D);
		pointY.add(1D);
		pointY.add(0D);
		pointY.add(1.5D);
		// X values run 1 to 9, one per demo value, so both point lists have the same length.
		for(int i = 1; i <= pointY.size(); i++){
			pointXX.add(i);
		}
		
		
		lineView();
		
		if(currQueryElecCelllist == null ){
			currQueryElecCelllist = new ArrayList<QueryElecCell>();
		}

		// Adds one demo row per day of the month with value day + 2.1, then reverses the list so
		// the newest day comes first, as on the server path.
		for(int i = 1; i <= utils.getLastDay(month); i++){
			QueryElecCell cell = new QueryElecCell();
			cell.setDateKey(i);
			cell.setElecValue(i+2.1);
			currQueryElecCelllist.add(cell);
		}
		Collections.reverse(currQueryElecCelllist);
		adapter = new RecordAdapter(this, true, currQueryElecCelllist,month);
		list_record.setAdapter(adapter);

	}
	
	/**
	 * Rebuilds the adapter from currQueryElecCelllist and month; UIHandler calls it after trimming
	 * and reversing the list.
	 */
	public void initData(){
		
		adapter = new RecordAdapter(this, true, currQueryElecCelllist,month);
		list_record.setAdapter(adapter);
	}
	
	
	/**
	 * Builds the shown month's last day as year-MM-dd in the current year and requests that
	 * month's data; with no device connected it only shows a toast and returns.
	 */
	private void query() {

		if (Content.currDevice == null) {
			Toast.makeText(PowerRecordActivity.this,
					R.string.Deviceisnotconnected, Toast.LENGTH_SHORT).show();
			return;
		}
		Calendar now = Calendar.getInstance();
		int year=now.get(Calendar.YEAR);
		int month1=now.get(Calendar.MONTH)+1;
		if(month ==0){
			month = month1;
		}
		StringBuilder bf = new StringBuilder();
		bf.append(year);
		bf.append("-");
		// Zero-pads single-digit months, so 3 becomes 03 and the month part is always two digits.
		if(month<10){
		    bf.append("0");
		}
		bf.append(month).append("-").append(utils.getLastDay(month));
		String date = bf.toString();
	
		
		// checking with server
		showLoadDialog();

		bapi.energyQuery(Content.currDevice.getApplianceId(),
   				  2,  
				  
				  date,
				 new QueryElecResponse() {

					@Override
					public void receiveData(BaseMessage msg, Elec response) {

						dismissLoadDialog();
						// Code 0 shows the total to two decimals and posts the cells as message 1.
						// Code -1 posts a fixed message and any other code posts a mapped error,
						// both as message 0. Codes 3106 and 3205 open sign-in and close this
						// screen.
						if (msg.getCode() == 0) {
							
							totalElec = response.getTotalValue();
							
							DecimalFormat df = new DecimalFormat("0.00");
							String show = df.format(totalElec);
							month_power.setText(""+show);
							List<QueryElecCell> list = response.getCells();
							UIHandler.obtainMessage(1, list).sendToTarget();
						} else if(msg.getCode() == -1) {
							
							
							String error = getResources().getString(com.branoro.air.ui.R.string.Thisfunctionisonlyavailableforinverterbasedairconditioner); 
							UIHandler.obtainMessage(0, error).sendToTarget();
							
						} else if (msg.getCode() == 3106 || msg.getCode() == 3205) {
							
							LoginActivity.toSignInActivity(PowerRecordActivity.this);
							finish();
							
						} else {
							UIHandler.obtainMessage(0,
									StringUtils.errorCodeToString(msg.getCode())).sendToTarget();
						}
					}
				});

	}

	@SuppressLint("HandlerLeak")
	private void setHandler() {

		UIHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				
				// The loading dialog is dismissed for every message, success or error.
				dismissLoadDialog();
				switch (msg.what) {
				case 0:
					// Duration 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(PowerRecordActivity.this, (String) msg.obj, 0)
							.show();
					break;
				case 1:
					
					currQueryElecCelllist = (List<QueryElecCell>) msg.obj;
					// Clears the chart state before refilling, so points from an earlier reply
					// never mix with this one.
					maxYvalue = 0;
					vgGroup.removeAllViews();
					pointY.clear();
					pointXX.clear();
					
					Calendar now = Calendar.getInstance();
					int currMonth = now.get(Calendar.MONTH)+1;
					int currDay = now.get(Calendar.DAY_OF_MONTH);
					// For the current month only days up to today count; for any other month every
					// day up to its last day counts. For example, on day 12 of the shown month,
					// cells for day 13 onward are left off the chart.
					if(month != currMonth)
					{
						currDay = utils.getLastDay(month);
					}
					// An empty reply skips lineView, so the chart area stays empty after
					// removeAllViews.
					if(currQueryElecCelllist.size()>0){
						for(int i = 0; i < currQueryElecCelllist.size(); i++){
							QueryElecCell cell = currQueryElecCelllist.get(i);
							// maxYvalue is taken over all cells, including those after currDay
							// that are not plotted.
							if(cell.getElecValue() > maxYvalue )
							{
								maxYvalue = cell.getElecValue();
							}
							if(cell.getDateKey()<=currDay)
							{
								pointXX.add(cell.getDateKey());
								pointY.add(cell.getElecValue());
							}
						}
						lineView();
					}

					// Keeps at most currDay cells, the days the chart plots. It is then reversed so
					// the list shows the newest day first. subList returns a view of the server
					// list, not a copy.
					currQueryElecCelllist = currQueryElecCelllist.subList(0, Math.min(currDay, currQueryElecCelllist.size()));
					Collections.reverse(currQueryElecCelllist);
					initData();
					break;
		
				case 2:
					Toast.makeText(PowerRecordActivity.this, (String) msg.obj, 0)
							.show();

					break;
				default:
					break;
				}
			}
		};

	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The back arrow in the top bar closes the screen.
		case R.id.layout_top_left:
			finish();
			break;

		}
	}
	
	
	/**
	 * Builds a fresh dataset and renderer from pointXX and pointY and adds a new chart view to
	 * vgGroup. Each call adds another view, which is why the handler empties the group before
	 * redrawing.
	 */
	public void lineView() {
		
		


		mDataset = new XYMultipleSeriesDataset();
		series = new XYSeries("");
		for (int i = 0; i < pointXX.size(); i++) {
			series.add(pointXX.get(i), pointY.get(i));
		}
		mDataset.addSeries(series);
        mRenderer = new XYMultipleSeriesRenderer();  
		mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);		
		mRenderer.setLabelsTextSize(18);// 刻度数字的大小
		mRenderer.setLegendTextSize(20);// 设置折线名称字体的大小
		mRenderer.setPointSize((float)15);// 设置值点的大小，
		mRenderer.setYAxisMin(0);	
		double maxY = maxYvalue;
		// Readings up to 5 get a fixed axis maximum of 6. Larger maxima are capped at 60, rounded
		// up to a multiple of 10 and given 1 of headroom. For example, 23.4 gives 2 + 1 = 3 tens,
		// so 30 and an axis maximum of 31, while exactly 40 gives 41.
		if(maxY<= 5){
			mRenderer.setYAxisMax(6);
		}
		else
		{
			if(maxY>60){
				maxY=60;
			}
			int h =((int) (maxY/10)+(maxY%10>0?1:0))*10;
			mRenderer.setYAxisMax(h+1);
		}
		
		mRenderer.setShowCustomTextGrid(true);
		// Numeric labels are turned off, so the custom text labels added below are the only ones
		// drawn.
		mRenderer.setXLabels(0);
		mRenderer.setYLabels(0);
		mRenderer.setGridColor(Color.rgb(220, 220, 223));
		mRenderer.setDisplayValues(false);		
		mRenderer.setShowLegend(false);	
		mRenderer.setAxesColor(Color.GRAY);
    	mRenderer.setFitLegend(true);  
        mRenderer.setPanEnabled(false);
		mRenderer.setZoomEnabled(true, true);
		mRenderer.setZoomEnabled(false);
		mRenderer.setClickEnabled(false);
		int lastDay = utils.getLastDay(month);
		mRenderer.setXAxisMax(lastDay);
		// Labels day 1 and every fifth day as month.day and leaves the rest blank. A 30-day month
		// 4 shows 4.1, 4.5, 4.10 and so on up to 4.30.
		for (int i = 1; i <= lastDay; i++) {
			
			if(i%5==0){
				mRenderer.addXTextLabel(i, month+"."+i);
			}
			else if(i==1){
				mRenderer.addXTextLabel(i, month+".1");
			}
			else{
				mRenderer.addXTextLabel(i, "");
			}
			
		}
		mRenderer.setMargins(new int[] { 10, 35, 0, 30 });
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setMarginsColor(Color.parseColor("#fff1f1f1"));
	    mRenderer.setLabelsTextSize(20);
		
		mRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
		mRenderer.setYLabelsPadding((float) -5);
	
		// The Y labels match the axis maximum chosen above. Above 5, h is split into ten steps: h
		// = 30 gives singleH 3, labels 3, 6 up to 30, and a blank label at 33.
		if(!Content.isVirtual){
			mRenderer.clearYTextLabels();
			double maxLabelY = maxYvalue;
			// Fixed labels 1 to 5 with blank ends at 0 and 6 match the axis maximum of 6.
			if(maxLabelY<= 5){
				mRenderer.addYTextLabel(0 ,"");
				mRenderer.addYTextLabel(1, 1 + " ");
				mRenderer.addYTextLabel(2, 2 + " ");
				mRenderer.addYTextLabel(3, 3 + " ");
				mRenderer.addYTextLabel(4, 4 + " ");
				mRenderer.addYTextLabel(5, 5 + " ");
				mRenderer.addYTextLabel(6, " ");
			}
			else
			{
				if(maxLabelY>60){
					maxLabelY=60;
				}
				int h =((int) (maxLabelY/10)+(maxLabelY%10>0?1:0))*10;
				int singleH = h/10;
				mRenderer.addYTextLabel(0 ,"");
				for(int i = 1 ; i<=10;i++){
					mRenderer.addYTextLabel(i*singleH, i*singleH + " ");
				}
				mRenderer.addYTextLabel(11*singleH, "");
			}
			
		}
		else
		{
			// Demo mode uses fixed labels every 2 up to 20, with blank labels at 0 and 22.
			mRenderer.addYTextLabel(0, "");
			mRenderer.addYTextLabel(2, 2 + " ");
			mRenderer.addYTextLabel(4, 4 + " ");
			mRenderer.addYTextLabel(6, 6 + " ");
			mRenderer.addYTextLabel(8, 8 + " ");
			mRenderer.addYTextLabel(10, 10 + " ");
			mRenderer.addYTextLabel(12, 12 + " ");
			mRenderer.addYTextLabel(14, 14 + " ");
			mRenderer.addYTextLabel(16, 16 + " ");
			mRenderer.addYTextLabel(18, 18 + " ");
			mRenderer.addYTextLabel(20, 20 + " ");
			mRenderer.addYTextLabel(22, " ");
		}
		
		
		
		mRenderer.setShowGridX(true);// 设置是否在图表中显示X轴网格
		mRenderer.setShowGridY(false);// 设置是否在图表中显示Y轴网格
		XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
		xyRenderer.setColor(Color.rgb(121, 196, 255));
		xyRenderer.setPointStyle(PointStyle.POINT);
		xyRenderer.setFillPoints(true);
		xyRenderer.setDisplayChartValues(false);
		xyRenderer.setFillBelowLine(true);
		xyRenderer.setFillBelowLineColor(Color.parseColor("#ffa6cffa"));
		xyRenderer.setLineWidth((float) 5);

		mRenderer.addSeriesRenderer(xyRenderer);
		viewx = ChartFactory.getLineChartView(this, mDataset, mRenderer);

		vgGroup.addView(viewx);
		// Two-finger touches disable zoom on both axes, and one-finger touches allow only vertical
		// zoom. Returning false leaves the event to the chart view.
		viewx.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				L.d("tag", "event="+event.getPointerCount());
				if (event.getPointerCount() == 2)
					mRenderer.setZoomEnabled(false,
							false);
				else
				if(event.getPointerCount() == 1)
				{
					mRenderer.setZoomEnabled(false, true);
					
				}
				
				return false;
			}
		});

	}
	
	
}
