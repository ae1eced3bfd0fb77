// Local replacement of the colorpickerview library's dialog.ColorPickerDialog as this app calls it;
// not the library.
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import afzkl.development.colorpickerview.view.ColorPanelView;

/**
 * A dialog to pick a colour: a preview panel and one slider per channel (A, R, G, B; alpha hidden
 * until setAlphaSliderVisible(true), the colour keeping its alpha while hidden). The caller adds
 * the buttons and reads getColor().
 */
public class ColorPickerDialog extends AlertDialog {

    private final ColorPanelView mPreview;
    private final View mAlphaRow;
    private int mColor;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        mColor = initialColor;
        int dp = Math.round(context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(16 * dp, 16 * dp, 16 * dp, 8 * dp);
        mPreview = new ColorPanelView(context);
        mPreview.setColor(initialColor);
        root.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48 * dp));

        // The dialog edits the colour through one slider per A, R, G and B byte, unlike the
        // library's dialog, which picks the colour on a saturation-value square with a hue bar and
        // an alpha bar.
        String[] names = {"A", "R", "G", "B"};
        View[] rows = new View[names.length];
        for (int i = 0; i < names.length; i++) {
            final int shift = 24 - 8 * i;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, 8 * dp, 0, 0);
            TextView label = new TextView(context);
            label.setText(names[i]);
            row.addView(label, new LinearLayout.LayoutParams(24 * dp, LinearLayout.LayoutParams.WRAP_CONTENT));
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress((initialColor >>> shift) & 0xFF);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mColor = (mColor & ~(0xFF << shift)) | (progress << shift);
                    mPreview.setColor(mColor);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            root.addView(row);
            rows[i] = row;
        }
        mAlphaRow = rows[0];
        mAlphaRow.setVisibility(View.GONE);
        setView(root);
    }

    public void setAlphaSliderVisible(boolean visible) {
        mAlphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getColor() {
        return mColor;
    }
}
