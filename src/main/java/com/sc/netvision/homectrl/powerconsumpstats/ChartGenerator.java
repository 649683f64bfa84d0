/*
 * Shows meter readings as an achartengine chart under three mode buttons (bar, line, range) and
 * rebuilds the chart when data or mode changes. doQueryStats copies the query into a new
 * PowerConsumpCond and calls updateData, which fetches readings through Utils.getMeterStatus and
 * leaves singleDataSet, numberDataSet and the peak in maxVal. updateStatistics then sizes the axes
 * from that state and swaps in a new chart view, so the two must run in that order, the second on
 * the UI thread. Range mode plots the begin and end periods together and is enabled only while
 * comparison mode is on.
 */
package com.sc.netvision.homectrl.powerconsumpstats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sc.lib.ui.MyLinearLayout;
import com.sc.netvision.compact.ConstantDef;
import com.sc.netvision.lib.TaskIntf;
import com.sc.netvision.xml.PowerSwicthData;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartGenerator extends MyLinearLayout implements TaskIntf,View.OnClickListener {
	/**
	 * Top of the y axis. updateData replaces it with the largest fetched sample, and
	 * updateStatistics adds 100 of headroom before applying it.
	 */
	private double maxVal=210.0;
	private Context ctx = null;
	
	/**
	 * Chart modes stored in chartType; only CHART_TYPE_RANGE uses the two-series comparison data.
	 */
	private static final int CHART_TYPE_LINE=0;
	private static final int CHART_TYPE_BAR=1;
	private static final int CHART_TYPE_RANGE=2;
	
	public HMGObject hmgobject = null;
	public String beacon=null;
	
	/**
	 * Read only in initial, to decide whether the range button starts enabled; as CHART_TYPE_BAR
	 * it starts disabled.
	 */
	private int chartDisplayMode=CHART_TYPE_BAR;
	
	/**
	 * The chart view now inside main; every mode or data change removes it and adds a newly built
	 * one.
	 */
	private GraphicalView stsDisplayArea = null;
	/**
	 * Single-series styling and data, shared by bar and line modes.
	 */
	private XYMultipleSeriesRenderer singleRenderer = null;
	private XYMultipleSeriesDataset singleDataSet = null;
	/**
	 * Two-series styling and the begin/end comparison data for range mode; numberDataSet stays
	 * null until updateData runs with comparison enabled.
	 */
	private XYMultipleSeriesRenderer numberRenderer = null;
	private XYMultipleSeriesDataset numberDataSet = null;

	private LinearLayout main = null;
	/**
	 * Reused for every chart view swapped into main, so each replacement gets the same fixed
	 * height.
	 */
	private LinearLayout.LayoutParams lpRenderArea = null;
	private Button barBtn = null;
	private Button lineBtn = null;
	private Button rangeBtn = null;
	
	
	/**
	 * Mode of the chart now shown; onClick, doQueryStats and updateStatistics read and change it.
	 */
	private int chartType=CHART_TYPE_BAR;
	
	/**
	 * Conditions of the current query; doQueryStats replaces it, and setChartSettings and
	 * updateData read it.
	 */
	private PowerConsumpCond pCond  = null;
	
	/**
	 * Extra x-axis slots past the sample count; with a total of 12 the x axis runs from 0 to 17.
	 */
	private static final int SAMPLE_EXTRA_EDGE_COUNT = 5;

	
	/**
	 * Codes of pCond.getSimpleType(), which choose the chart title and y unit in setChartSettings.
	 */
	private static final int SAMPLE_BASE_CONSUMPTION_PER_UNIT = 0;
	private static final int SAMPLE_BASE_ACCUMULATION = 1;

	
	/**
	 * Codes of pCond.getFrequency(), which choose the x-axis title; SAMPLE_FREQ_WEEK has no branch
	 * there.
	 */
	private static final int SAMPLE_FREQ_HOUR = 0;
	private static final int SAMPLE_FREQ_DAY = 1;
	private static final int SAMPLE_FREQ_MONTH = 2;
	private static final int SAMPLE_FREQ_YEAR = 3;
	private static final int SAMPLE_FREQ_WEEK = 4;	

	private static final int SAMPLE_TOTAL_DEFAULT = 12;
	
	/**
	 * Passed through to Utils.getMeterStatus; the first two constructors leave it null.
	 */
	private IPDevice dev = null;
	
	public ChartGenerator(Context context,PowerConsumpCond pCond) {
		super(context);
		this.pCond = pCond;
		initial(context);
	}
	public ChartGenerator(Context context,HMGObject hmgobject,String beacon,PowerConsumpCond pCond) {
		super(context);
		this.hmgobject = hmgobject;
		this.beacon = beacon;
		this.pCond = pCond;
		initial(context);
	}
	public ChartGenerator(Context context,String beacon,PowerConsumpCond pCond
			,HMGObject hmgobject,IPDevice dev) {
		super(context);
		this.pCond = pCond;
		this.hmgobject = hmgobject;
		this.dev = dev;
		this.beacon = beacon;
		initial(context);
	}

	/**
	 * Builds the view tree once per instance: a horizontal row of three buttons, then the chart
	 * area, both inside main, which is then added to this layout. The first chart is drawn from a
	 * placeholder NO DATA dataset because no query has run yet.
	 */
	void initial(Context context) {
		ctx = context;

		//set main View layout
		if(main==null)
		{
			main = new LinearLayout(context);
		}
		main.setOrientation(LinearLayout.VERTICAL);
		main.setPadding(6, 10, 6, 10);
		
		//add top menus
		LinearLayout cmdBtnLayout = new LinearLayout(ctx);
		cmdBtnLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Weight 1.0 on the params shared by all three buttons splits the row evenly between them.
		LayoutParams lpcmdBtn = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT,1.0f);
		cmdBtnLayout.setLayoutParams(lpcmdBtn);

		barBtn = new Button(ctx);
		barBtn.setText(R.string.hc_txt_chart_mode_bar);
		barBtn.setGravity(Gravity.CENTER);
		barBtn.setVisibility(View.VISIBLE);
		barBtn.setOnClickListener(this);
		cmdBtnLayout.addView(barBtn,lpcmdBtn);

		lineBtn = new Button(ctx);
		lineBtn.setText(R.string.hc_txt_chart_mode_line);
		lineBtn.setGravity(Gravity.CENTER);
		lineBtn.setVisibility(View.VISIBLE);
		lineBtn.setOnClickListener(this);
		cmdBtnLayout.addView(lineBtn,lpcmdBtn);

		rangeBtn = new Button(ctx);
		rangeBtn.setText(R.string.hc_txt_chart_mode_range);
		rangeBtn.setGravity(Gravity.CENTER);
		rangeBtn.setVisibility(View.VISIBLE);
		rangeBtn.setOnClickListener(this);
		if(chartDisplayMode==CHART_TYPE_RANGE)
		{
			rangeBtn.setEnabled(true);
		}
		else
		{
			rangeBtn.setEnabled(false);
		}
		cmdBtnLayout.addView(rangeBtn,lpcmdBtn);

		LayoutParams lpcmdBtnLayout = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		main.addView(cmdBtnLayout,lpcmdBtnLayout);
		
		if(lpRenderArea==null)
		{
			// The activity holds this panel in a scroll view, which leaves a FILL_PARENT chart no
			// height at all, so the chart gets a fixed one.
			lpRenderArea = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					Utils.dip2px(context, 300),1.0f
					);
		}
		
		//add single data set
		singleDataSet = getNumberDataset(null,false);
		// The first chart is built before any setChartSettings call, so it shows no titles and
		// default axes around the NO DATA series.
		singleRenderer = getSingleRenderer();
		stsDisplayArea = ChartFactory.getBarChartView(ctx,singleDataSet,singleRenderer,BarChart.Type.DEFAULT);
		stsDisplayArea.repaint();
		main.addView(stsDisplayArea,lpRenderArea);
		
		addView(main,lpcmdBtnLayout);

		// Later charts use this second renderer, while the first chart keeps the one from above;
		// numberRenderer gets two series renderers to match the two comparison series.
		singleRenderer = getSingleRenderer();
		numberRenderer = getNumberRenderer();
		// Highlights the bar button, the starting mode.
		setButtonColor();
	}

	/**
	 * Swaps the chart for one built from the state updateData left behind. Must run on the UI
	 * thread because it removes and adds a child of main.
	 */
	public void updateStatistics()
	{
		this.main.removeView(this.stsDisplayArea);
		
		// Headroom over the peak found by updateData, e.g. a peak of 250 gives a y axis from 0 to
		// 350. Nothing resets it here, so a second call without a new query adds another 100.
		maxVal = maxVal + 100;
		
		// Range mode is offered only when the query asked for a comparison.
		if(this.pCond.isbCompModeEnabled())
		{
			rangeBtn.setEnabled(true);
		}
		else
		{
			rangeBtn.setEnabled(false);
		}
		
		// Axes and titles are set on singleRenderer in every mode, so a later switch to bar or
		// line through onClick, which does not call setChartSettings, still shows the current
		// bounds.
		this.setChartSettings(singleRenderer,0,pCond.getTotal()+SAMPLE_EXTRA_EDGE_COUNT,0,maxVal);
		
		if(chartType==CHART_TYPE_BAR)
		{
			stsDisplayArea = ChartFactory.getBarChartView(ctx,singleDataSet,singleRenderer,BarChart.Type.DEFAULT);
		}
		else if(chartType==CHART_TYPE_LINE)
		{
			stsDisplayArea = ChartFactory.getLineChartView(ctx,singleDataSet,singleRenderer);
		}
		else if(chartType==CHART_TYPE_RANGE)
		{
			// The range renderer gets the same axis bounds before its chart is built.
			this.setChartSettings(numberRenderer,0,pCond.getTotal()+SAMPLE_EXTRA_EDGE_COUNT,0,maxVal);
			stsDisplayArea = ChartFactory.getRangeBarChartView(ctx,numberDataSet,numberRenderer,BarChart.Type.DEFAULT);
		}
		else
		{
			stsDisplayArea = ChartFactory.getBarChartView(ctx,singleDataSet,singleRenderer,BarChart.Type.DEFAULT);
		}
		this.main.addView(this.stsDisplayArea,lpRenderArea);
		this.stsDisplayArea.repaint();

	}
	/**
	 * Called from PowerConsumpStatsView's worker thread. Falls back from range to bar when
	 * comparison is off, because updateData then leaves numberDataSet untouched, holding earlier
	 * data or null.
	 */
	void doQueryStats(String begDT,int freq,int total,int standard,boolean bEnabeldComp,String endDT) {
		if(bEnabeldComp!=true && chartType==CHART_TYPE_RANGE)
		{
			chartType = CHART_TYPE_BAR;
		}
		
		// A new object, so the conditions passed in are copied rather than shared with the
		// caller's PowerConsumpCond.
		pCond = new PowerConsumpCond();
		pCond.setBegDT(begDT);
		pCond.setEndDT(endDT);
		pCond.setbCompModeEnabled(bEnabeldComp);
		pCond.setFrequency(freq);
		pCond.setSimpleType(standard);
		pCond.setTotal(total);
		
		updateData();
	}
	/**
	 * Each button rebuilds the chart only when it changes the mode, so tapping the active button
	 * does nothing; any other view resets to bar every time. Bar and line share singleDataSet and
	 * singleRenderer, so switching between them keeps the axes from the last updateStatistics.
	 */
	@Override
	public void onClick(View v) {
		if(v == barBtn)
		{
			if(chartType!=CHART_TYPE_BAR)
			{
				chartType = CHART_TYPE_BAR;
				this.main.removeView(stsDisplayArea);
				stsDisplayArea = ChartFactory.getBarChartView(ctx,singleDataSet,singleRenderer,BarChart.Type.DEFAULT);
				this.main.addView(stsDisplayArea,lpRenderArea);
    		}
		}
		else if(v == lineBtn) 
		{	
			if(chartType!=CHART_TYPE_LINE)
			{
				chartType = CHART_TYPE_LINE;
				this.main.removeView(stsDisplayArea);
				stsDisplayArea = ChartFactory.getLineChartView(ctx,singleDataSet,singleRenderer);
				this.main.addView(stsDisplayArea,lpRenderArea);
			}
		}
		else if(v== rangeBtn)
		{
    		if(chartType!=CHART_TYPE_RANGE)
    		{
				chartType = CHART_TYPE_RANGE;
				// numberRenderer is configured only when range mode is shown; maxVal here already
				// includes the headroom added by updateStatistics.
				this.setChartSettings(numberRenderer,0,pCond.getTotal()+SAMPLE_EXTRA_EDGE_COUNT,0,maxVal);
                this.main.removeView(stsDisplayArea);
    			stsDisplayArea = ChartFactory.getRangeBarChartView(ctx,numberDataSet,numberRenderer,BarChart.Type.DEFAULT);
    			this.main.addView(stsDisplayArea,lpRenderArea);
    		}
		}
		else
		{
			chartType = CHART_TYPE_BAR;
			this.main.removeView(stsDisplayArea);
			stsDisplayArea = ChartFactory.getBarChartView(ctx,singleDataSet,singleRenderer,BarChart.Type.DEFAULT);
			this.main.addView(stsDisplayArea,lpRenderArea);
		}
		setButtonColor();
	}
	/**
	 * The active mode's button gets the choose color and the other two the background color; any
	 * mode other than line or range counts as bar.
	 */
	private void setButtonColor()
	{
		if(chartType==CHART_TYPE_LINE)
		{
			barBtn.setTextColor(ConstantDef.BUTTON_TXT_BACKGROUND_COLOR);
			lineBtn.setTextColor(ConstantDef.BUTTON_TXT_CHOOSE_CHCOLOR);
			rangeBtn.setTextColor(ConstantDef.BUTTON_TXT_BACKGROUND_COLOR);
		}
		else if(chartType==CHART_TYPE_RANGE)
		{
			barBtn.setTextColor(ConstantDef.BUTTON_TXT_BACKGROUND_COLOR);
			lineBtn.setTextColor(ConstantDef.BUTTON_TXT_BACKGROUND_COLOR);
			rangeBtn.setTextColor(ConstantDef.BUTTON_TXT_CHOOSE_CHCOLOR);
		}
		else
		{
			barBtn.setTextColor(ConstantDef.BUTTON_TXT_CHOOSE_CHCOLOR);
			lineBtn.setTextColor(ConstantDef.BUTTON_TXT_BACKGROUND_COLOR);
			rangeBtn.setTextColor(ConstantDef.BUTTON_TXT_BACKGROUND_COLOR);
		}
		
	}
	/**
	 * Same styling as getSingleRenderer plus a second, green, circle-point series renderer, one
	 * per series that updateData puts in numberDataSet.
	 */
	public XYMultipleSeriesRenderer getNumberRenderer()
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setPointSize(5);
		int []margins = new int[]{20, 30, 15, 0};
		renderer.setMargins(margins);
	    XYSeriesRenderer r = new XYSeriesRenderer();
	    r.setColor(Color.BLUE);
	    r.setPointStyle(PointStyle.SQUARE);
	    r.setFillBelowLine(true);
	    r.setFillBelowLineColor(Color.WHITE);
	    r.setFillPoints(true);
	    renderer.addSeriesRenderer(r);
	    r = new XYSeriesRenderer();
	    r.setPointStyle(PointStyle.CIRCLE);
	    r.setColor(Color.GREEN);
	    r.setFillPoints(true);
	    renderer.addSeriesRenderer(r);
	    renderer.setAxesColor(Color.DKGRAY);
	    renderer.setLabelsColor(Color.LTGRAY);
	    return renderer;
	}
	
	/**
	 * One blue square-point series renderer with white fill below the line, matching the single
	 * series in singleDataSet; axis ranges and titles are left to setChartSettings.
	 */
	public XYMultipleSeriesRenderer getSingleRenderer()
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setPointSize(5);
		int []margins = new int[]{20, 30, 15, 0};
		renderer.setMargins(margins);
	    XYSeriesRenderer r = new XYSeriesRenderer();
	    r.setColor(Color.BLUE);
	    r.setPointStyle(PointStyle.SQUARE);
	    r.setFillBelowLine(true);
	    r.setFillBelowLineColor(Color.WHITE);
	    r.setFillPoints(true);
	    renderer.addSeriesRenderer(r);
	    renderer.setAxesColor(Color.DKGRAY);
	    renderer.setLabelsColor(Color.LTGRAY);
	    return renderer;
	}
	
	/**
	 * Sets titles from pCond, then label counts, grid and axis bounds. A simpleType other than 0
	 * or 1 falls back to the generic title and watts; week or any unknown frequency sets no x
	 * title, so the renderer keeps whatever an earlier call set.
	 */
	private void setChartSettings(XYMultipleSeriesRenderer renderer, 
			int xMin, int xMax,
			int yMin, double yMax) {
		if (pCond.getSimpleType() == SAMPLE_BASE_CONSUMPTION_PER_UNIT) {
			renderer.setChartTitle("Power Consumption per Unit");
		} else if (pCond.getSimpleType()  == SAMPLE_BASE_ACCUMULATION) {
			renderer.setChartTitle("Accumulated Power Consumption");
		} else {
			renderer.setChartTitle("Power Consumption");
		}

		if (pCond.getFrequency()  == SAMPLE_FREQ_HOUR) {
			renderer.setXTitle("hours");
		} else if (pCond.getFrequency()  == SAMPLE_FREQ_DAY) {
			renderer.setXTitle("days");
		} else if (pCond.getFrequency()  == SAMPLE_FREQ_MONTH) {
			renderer.setXTitle("months");
		} else if (pCond.getFrequency()  == SAMPLE_FREQ_YEAR) {
			renderer.setXTitle("years");
		}

		if (pCond.getSimpleType()
				== SAMPLE_BASE_CONSUMPTION_PER_UNIT) {
			renderer.setYTitle("watt");
		} else if (pCond.getSimpleType() == SAMPLE_BASE_ACCUMULATION) {
			renderer.setYTitle("KWatt-Hour");
		} else {
			renderer.setYTitle("watt");
		}

		renderer.setXLabels(12);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setGridColor(Color.RED);
	}
	/**
	 * Also recomputes maxVal as the largest sample across all series. Null or empty input gives a
	 * placeholder "NO DATA" series, two of them when isdouble is set, so the renderer still finds
	 * enough series. An entry with no name or no data gives that placeholder too.
	 */
	private XYMultipleSeriesDataset getNumberDataset(PowerSwicthData[] datas, boolean isdouble)
	{
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Reset first so maxVal reflects only this dataset; the placeholder paths leave it at 0.
		maxVal=0;
		
		if(datas==null || datas.length<=0)
		{
			// The extra placeholder keeps the series count at two, matching the two series
			// renderers of numberRenderer.
			if(isdouble)
			{
				CategorySeries series = new CategorySeries(" NO DATA");
				dataset.addSeries(series.toXYSeries());
			}
			CategorySeries series = new CategorySeries(" NO DATA");
			dataset.addSeries(series.toXYSeries());
			return dataset;
		}
		// Each entry becomes one series, in input order; updateData passes the begin period first.
		for(int i=0;i<datas.length;i++)
		{
			PowerSwicthData pData = datas[i];
			if(datas[i].getName()==null || datas[i].getData()==null 
					|| datas[i].getData().length<1)
			{
				// One bad entry throws away every series built so far and returns the placeholder,
				// with maxVal back at 0.
				return getNumberDataset(null,isdouble);
			}
			
			CategorySeries series = new CategorySeries(datas[i].getName());
			
			for(int k=0;k<pData.getData().length;k++)
			{
				// maxVal tracks the running peak across all entries, e.g. samples 3.5, 7.2, 1.0
				// leave it at 7.2; since it starts at 0, all-negative samples leave it at 0.
				double instVal = pData.getData()[k];
				series.add(instVal);
				if(instVal>maxVal)
				{
					maxVal = instVal;
				}
			}
			dataset.addSeries(series.toXYSeries());
		}
		
		return dataset;
	}
	/**
	 * One series of ten random samples; Random.nextInt() % 100 lies in -99..99, so values fall
	 * between 1 and 199.
	 */
	private XYMultipleSeriesDataset getTestDataset() {
	    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	    Random rnd = new Random();
	    for (int i = 0; i < 1; i++) {
	      CategorySeries series = new CategorySeries("Demo series " + (i + 1));
	      for (int k = 0; k < 10; k++) {
	        series.add(100 + rnd.nextInt() % 100);
	      }
	      dataset.addSeries(series.toXYSeries());
	    }
	    return dataset;
	}
	
	@Override
	public View getView() {
		return this;
	}

	@Override
	public void startTask() {
		
	}

	@Override
	public void stopTask() {
		
	}

	@Override
	public String getName() {
		return getResources().getString(R.string.name_txt_consumpsts);
	}
	/**
	 * Fetches begin-period readings and, in comparison mode, end-period readings with the same
	 * frequency, count and type, then rebuilds both datasets. Each fetch must return exactly one
	 * PowerSwicthData, otherwise placeholders are used. Reads hmgobject.getRf_name(), so hmgobject
	 * must be set.
	 */
	private void updateData()
	{
		double compMax = 0;
		PowerSwicthData[] begStats = Utils.getMeterStatus(beacon, hmgobject.getRf_name(), dev, 
				pCond.begDT, pCond.frequency, pCond.total, pCond.simpleType, ctx);
		if(this.pCond.bCompModeEnabled)
		{
			PowerSwicthData[] endStats = Utils.getMeterStatus(beacon, hmgobject.getRf_name(), dev, 
					this.pCond.endDT, pCond.frequency, pCond.total, pCond.simpleType, ctx);
			// Both periods must return one entry each; if either does not, the comparison chart
			// shows two NO DATA series.
			if(begStats==null || begStats.length!=1 || endStats==null || endStats.length!=1)
			{
				numberDataSet = getNumberDataset(null,true);
			}
			else
			{
				PowerSwicthData[] datas = {begStats[0],endStats[0]};
				numberDataSet = getNumberDataset(datas,true);
			}
			compMax = maxVal;
		}
		// The single dataset is built last and resets maxVal, so the comparison peak is put back
		// after it.
		if(begStats==null || begStats.length!=1)
		{
			singleDataSet = getNumberDataset(null,false);
		}
		else
		{
			PowerSwicthData[] datas = {begStats[0]};
			singleDataSet = getNumberDataset(datas,false);
		}
		// E.g. begin peak 4.0 and end peak 9.5: compMax is 9.5, the single dataset sets maxVal to
		// 4.0, and this line restores 9.5.
		maxVal = Math.max(maxVal, compMax);
		return;
	}

}
