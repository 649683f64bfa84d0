/*
 * Stand-in for the achartengine charting library: plain, not the real one. It has only what the
 * app's ChartGenerator uses.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws a dataset with its renderer: the chart title on top, the Y title and labels on the left,
 * the X labels, X title and legend below, and the series inside the axis limits. A series without
 * a series renderer is not drawn.
 */
public class GraphicalView extends View {

	static final int BAR = 0;
	static final int LINE = 1;
	static final int RANGE = 2;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final int kind;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// plot area and axis limits of the current drawing
	private float left, top, right, bottom;
	private double xMin, xMax, yMin, yMax;

	/**
	 * Unlike achartengine, whose public GraphicalView constructor takes a Context and an
	 * AbstractChart that does the drawing, this stub is package-private and keeps the dataset,
	 * renderer and chart kind itself.
	 */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, int kind) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.kind = kind;
	}

	/**
	 * Redraws the chart; may be called from any thread.
	 */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int[] m = renderer.getMargins();
		float labelSize = renderer.getLabelsTextSize();
		float titleSize = renderer.getAxisTitleTextSize();
		float legendSize = renderer.getLegendTextSize();
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());

		left = m[1] + titleSize * 1.5f + labelSize * 2;
		top = m[0] + renderer.getChartTitleTextSize() + labelSize;
		right = getWidth() - m[3] - labelSize;
		bottom = getHeight() - m[2] - labelSize * 1.5f - titleSize * 1.5f - legendSize * 1.5f;
		if (right <= left || bottom <= top) {
			return;
		}
		setLimits(count);

		drawGridAndLabels(canvas, labelSize);
		drawTitles(canvas, m, labelSize, titleSize);
		drawLegend(canvas, m, legendSize, count);

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		if (kind == LINE) {
			for (int s = 0; s < count; s++) {
				drawLine(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s));
			}
		} else if (kind == RANGE && count > 1) {
			drawRange(canvas, count);
		} else {
			for (int s = 0; s < count; s++) {
				drawBars(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s), s, count);
			}
		}
		canvas.restore();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
	}

	/**
	 * Takes the renderer's limits; each one left unset comes from the data, with the Y range
	 * always including 0 and the X range one unit wider than the data on both sides.
	 */
	private void setLimits(int count) {
		double dxMin = Double.MAX_VALUE, dxMax = -Double.MAX_VALUE;
		double dyMin = 0, dyMax = 0;
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dxMin = Math.min(dxMin, series.getX(i));
				dxMax = Math.max(dxMax, series.getX(i));
				dyMin = Math.min(dyMin, series.getY(i));
				dyMax = Math.max(dyMax, series.getY(i));
			}
		}
		if (dxMin > dxMax) {
			dxMin = 1;
			dxMax = 1;
		}
		xMin = Double.isNaN(renderer.getXAxisMin()) ? dxMin - 1 : renderer.getXAxisMin();
		xMax = Double.isNaN(renderer.getXAxisMax()) ? dxMax + 1 : renderer.getXAxisMax();
		yMin = Double.isNaN(renderer.getYAxisMin()) ? dyMin : renderer.getYAxisMin();
		yMax = Double.isNaN(renderer.getYAxisMax()) ? dyMax : renderer.getYAxisMax();
		if (xMax <= xMin) {
			xMax = xMin + 1;
		}
		if (yMax <= yMin) {
			yMax = yMin + 1;
		}
	}

	private float px(double x) {
		return (float) (left + (x - xMin) / (xMax - xMin) * (right - left));
	}

	private float py(double y) {
		return (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top));
	}

	/** Y of the bars' foot: 0 when the Y range holds it, else the nearer edge. */
	private float base() {
		return py(Math.max(yMin, Math.min(0, yMax)));
	}

	private static String label(double v) {
		double r = Math.round(v * 10) / 10.0;
		return (r == Math.rint(r)) ? String.valueOf((long) r) : String.valueOf(r);
	}

	private void drawGridAndLabels(Canvas canvas, float labelSize) {
		paint.setStrokeWidth(1);
		paint.setTextSize(labelSize);
		int xSteps = Math.max(1, renderer.getXLabels());
		for (int i = 0; i <= xSteps; i++) {
			double v = xMin + i * (xMax - xMin) / xSteps;
			float x = px(v);
			if (renderer.isShowGrid()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(x, top, x, bottom, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getLabelsColor());
			paint.setTextAlign(renderer.getXLabelsAlign());
			canvas.drawText(label(v), x, bottom + labelSize * 1.2f, paint);
		}
		int ySteps = Math.max(1, renderer.getYLabels());
		for (int i = 0; i <= ySteps; i++) {
			double v = yMin + i * (yMax - yMin) / ySteps;
			float y = py(v);
			if (renderer.isShowGrid()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getLabelsColor());
			paint.setTextAlign(renderer.getYLabelsAlign());
			canvas.drawText(label(v), left - 4, y + labelSize / 3, paint);
		}
	}

	private void drawTitles(Canvas canvas, int[] m, float labelSize, float titleSize) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(renderer.getChartTitleTextSize());
		drawText(canvas, renderer.getChartTitle(), getWidth() / 2f, m[0] + renderer.getChartTitleTextSize());
		paint.setTextSize(titleSize);
		drawText(canvas, renderer.getXTitle(), (left + right) / 2, bottom + labelSize * 1.2f + titleSize * 1.3f);
		float x = m[1] + titleSize;
		float y = (top + bottom) / 2;
		canvas.save();
		canvas.rotate(-90, x, y);
		drawText(canvas, renderer.getYTitle(), x, y);
		canvas.restore();
	}

	private void drawText(Canvas canvas, String text, float x, float y) {
		if (text != null && text.length() > 0) {
			canvas.drawText(text, x, y, paint);
		}
	}

	/** A colour square and the title of each drawn series, in a row under the X title. */
	private void drawLegend(Canvas canvas, int[] m, float legendSize, int count) {
		paint.setTextSize(legendSize);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL);
		float x = left;
		float y = getHeight() - m[2] - legendSize * 0.3f;
		for (int s = 0; s < count; s++) {
			String title = dataset.getSeriesAt(s).getTitle();
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			canvas.drawRect(x, y - legendSize * 0.7f, x + legendSize * 0.7f, y, paint);
			x += legendSize;
			paint.setColor(renderer.getLabelsColor());
			title = (title == null) ? "" : title;
			canvas.drawText(title, x, y, paint);
			x += paint.measureText(title) + legendSize;
		}
	}

	/** The s-th of count series gets the s-th slot of each X position. */
	private void drawBars(Canvas canvas, XYSeries series, XYSeriesRenderer r, int s, int count) {
		float unit = (right - left) / (float) (xMax - xMin);
		float width = Math.max(1, unit * 0.7f / count);
		float offset = (s - (count - 1) / 2f) * width;
		float foot = base();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getColor());
		for (int i = 0; i < series.getItemCount(); i++) {
			float x = px(series.getX(i)) + offset;
			float y = py(series.getY(i));
			canvas.drawRect(x - width / 2, Math.min(y, foot), x + width / 2, Math.max(y, foot), paint);
		}
	}

	/**
	 * For each point of the first series, a bar in its colour from the lowest to the highest value
	 * the series have at that index, and a tick in each series' colour at its own value.
	 */
	private void drawRange(Canvas canvas, int count) {
		float unit = (right - left) / (float) (xMax - xMin);
		float half = Math.max(1, unit * 0.35f);
		XYSeries first = dataset.getSeriesAt(0);
		for (int i = 0; i < first.getItemCount(); i++) {
			double low = first.getY(i);
			double high = low;
			for (int s = 1; s < count; s++) {
				XYSeries series = dataset.getSeriesAt(s);
				if (i < series.getItemCount()) {
					low = Math.min(low, series.getY(i));
					high = Math.max(high, series.getY(i));
				}
			}
			float x = px(first.getX(i));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getSeriesRendererAt(0).getColor());
			canvas.drawRect(x - half, py(high), x + half, py(low) + 1, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			for (int s = 0; s < count; s++) {
				XYSeries series = dataset.getSeriesAt(s);
				if (i < series.getItemCount()) {
					paint.setColor(renderer.getSeriesRendererAt(s).getColor());
					float y = py(series.getY(i));
					canvas.drawLine(x - half, y, x + half, y, paint);
				}
			}
			paint.setStrokeWidth(1);
		}
	}

	private void drawLine(Canvas canvas, XYSeries series, XYSeriesRenderer r) {
		int n = series.getItemCount();
		if (n < 1) {
			return;
		}
		Path line = new Path();
		for (int i = 0; i < n; i++) {
			float x = px(series.getX(i));
			float y = py(series.getY(i));
			if (i == 0) {
				line.moveTo(x, y);
			} else {
				line.lineTo(x, y);
			}
		}
		if (r.isFillBelowLine()) {
			Path fill = new Path(line);
			fill.lineTo(px(series.getX(n - 1)), base());
			fill.lineTo(px(series.getX(0)), base());
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(r.getFillBelowLineColor());
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(r.getColor());
		canvas.drawPath(line, paint);
		paint.setStrokeWidth(1);

		PointStyle style = r.getPointStyle();
		if (style == null) {
			return;
		}
		float size = renderer.getPointSize();
		paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
		for (int i = 0; i < n; i++) {
			float x = px(series.getX(i));
			float y = py(series.getY(i));
			if (style == PointStyle.CIRCLE) {
				canvas.drawCircle(x, y, size, paint);
			} else {
				canvas.drawRect(x - size, y - size, x + size, y + size, paint);
			}
		}
	}
}
