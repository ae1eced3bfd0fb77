package es.qualevex.comunes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

import es.qualevex.R;

/**
 * Descripción: Clase en la que se mostrara la gráfica de lineas
 */
public class LineChartItem extends ChartItem {
	private Typeface mTf;
	private String desc;
	boolean zoom = false;

	public LineChartItem(ChartData<?> cd, Context c, String desc, boolean zoom) {
		super(cd);
		this.desc=desc;
		// The font is loaded from assets each time an item is constructed, not shared between
		// items.
		mTf = Typeface.createFromAsset(c.getAssets(), "fonts/IBMPlexSans-Light.ttf");
		this.zoom=zoom;
	}

	@Override
	public int getItemType() {
		// The adapter uses this value to tell line-chart rows apart from other ChartItem types
		// when reusing views.
		return 1;
	}

	@Override
	public View getView(int position, View convertView, Context c) {

		ViewHolder holder = null;

		// Reuses the inflated row and its looked-up views. Every chart property but the initial
		// zoom is still set again below on each call.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(R.layout.list_item_linechart, null);

			holder.chart = convertView.findViewById(R.id.chart);
			holder.textDesc = convertView.findViewById(R.id.textDesc);
			// Starts at 2x horizontal zoom, anchored at the origin, while the vertical scale stays
			// fixed. zoom multiplies the chart's current scale, so it is applied once, to a new
			// chart, and not again when a recycled row is rebound.
			if (zoom)
				holder.chart.zoom(2f, 1f, 0f, 0f);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// quitamos la descripción de la gráfica
		holder.textDesc.setText(desc);
		// An empty description hides the chart's built-in description text; the description is
		// shown in textDesc instead.
		holder.chart.setDescription("");
		holder.chart.setDrawGridBackground(false);

		holder.chart.getLegend().setTextColor(Color.WHITE);
		holder.chart.setBorderColor(Color.WHITE);

		// se desactiva el escalado en el eje Y
		holder.chart.setScaleYEnabled(false);

		// Eje X
		XAxis xAxis = holder.chart.getXAxis();
		xAxis.setGridColor(c.getResources().getColor(R.color.colorBlancoSemiT));
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTypeface(mTf);
		xAxis.setDrawGridLines(true);
		xAxis.setDrawAxisLine(true);
		xAxis.setAxisLineColor(c.getResources().getColor(R.color.colorBlancoSemiT));
		xAxis.setTextColor(Color.WHITE);

		// Eje Y izquierdo
		YAxis leftAxis = holder.chart.getAxisLeft();
		leftAxis.setTypeface(mTf);
		leftAxis.setLabelCount(5, false);
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setAxisLineColor(c.getResources().getColor(R.color.colorBlancoSemiT));
		leftAxis.setGridColor(c.getResources().getColor(R.color.colorBlancoSemiT));
		leftAxis.setDrawGridLines(true);
		leftAxis.setDrawAxisLine(true);
		leftAxis.setXOffset(10f); // Separa las etiquetas del eje izquierdo de la grafica

		// Eje Y derecho
		YAxis rightAxis = holder.chart.getAxisRight();
		// Transparent text hides the right axis labels but keeps its axis line drawn.
		rightAxis.setTextColor(Color.TRANSPARENT);
		rightAxis.setAxisLineColor(c.getResources().getColor(R.color.colorBlancoSemiT));
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawAxisLine(true);
		
		// Datos
		holder.chart.setData((LineData) mChartData);
		// The X animation replays every time the row is bound, including on scroll reuse.
		holder.chart.animateX(750);
		
		return convertView;
	}

	private static class ViewHolder {
		LineChart chart;
		TextView textDesc;
	}
}
