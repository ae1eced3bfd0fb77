package es.qualevex.comunes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;

import es.qualevex.R;

/**
 * Chart row for a list that shows one bar chart with a caption. The font is loaded from assets
 * once per item, and every view setting but the initial zoom is applied again on each getView call.
 */
public class BarChartItem extends ChartItem {

	private String desc;
    private Typeface mTf;
    boolean zoom = false;
    boolean maxValue = false;

    public BarChartItem(ChartData<?> cd, Context c, String desc, boolean zoom, boolean maxValue) {
        super(cd);
        this.desc = desc;
        mTf = Typeface.createFromAsset(c.getAssets(), "fonts/IBMPlexSans-Light.ttf");
        this.zoom= zoom;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder = null;
        
        // Recycled views carry their holder in the tag, so a convertView must come from this same
        // layout.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(
                    R.layout.list_item_barchart, null);
            holder.chart = convertView.findViewById(R.id.chart);
            holder.textDesc = convertView.findViewById(R.id.textDesc);
            // Zooms X by a factor of 2 and leaves Y alone, pivoting at the origin, so only half the
            // bars fit and the user scrolls sideways. zoom multiplies the chart's current scale, so
            // it is applied once, to a new chart, and not again when a recycled row is rebound.
            if(zoom) holder.chart.zoom(2f, 1f, 0f, 0f);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textDesc.setText(desc);
        holder.chart.setDescription("");
        holder.chart.setDrawGridBackground(false);
        holder.chart.setDrawBarShadow(false);
        holder.chart.getLegend().setTextColor(Color.WHITE);
        holder.chart.setBorderColor(Color.WHITE);
        holder.chart.setScaleYEnabled(false);

        holder.chart.setDrawValueAboveBar(true);
        XAxis xAxis = holder.chart.getXAxis();
        xAxis.setGridColor(c.getResources().getColor(R.color.colorBlancoSemiT));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(c.getResources().getColor(R.color.colorBlancoSemiT));
        xAxis.setTextColor(Color.WHITE);

        YAxis leftAxis = holder.chart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(5, false);
        leftAxis.setAxisMinValue(0f);
        // Caps the left axis at 100, for values on a 0 to 100 scale; otherwise the top follows the
        // data while the bottom stays at 0.
        if(maxValue) leftAxis.setAxisMaxValue(100f);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setAxisLineColor(c.getResources().getColor(R.color.colorBlancoSemiT));
        leftAxis.setGridColor(c.getResources().getColor(R.color.colorBlancoSemiT));
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);


        YAxis rightAxis = holder.chart.getAxisRight();
        // Transparent right-axis labels keep their space but are not visible.
        rightAxis.setTextColor(Color.TRANSPARENT);
        rightAxis.setAxisLineColor(c.getResources().getColor(R.color.colorBlancoSemiT));
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(true);

        // set data
        mChartData.setValueTypeface(mTf);
        // The cast requires this item to be built with BarData; any other ChartData type throws
        // ClassCastException here.
        holder.chart.setData((BarData) mChartData);

        holder.chart.animateY(700);

        return convertView;
    }

    private static class ViewHolder {

        BarChart chart;
        TextView textDesc;
    }
}
