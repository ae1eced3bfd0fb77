// Local replacement of the colorpickerview library's view.ColorPanelView as this app calls it;
// not the library.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A panel filled with one colour inside a thin border; a checkerboard shows through alpha. */
public class ColorPanelView extends View {

    private final Paint mPaint = new Paint();
    private int mColor = Color.BLACK;

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float border = getResources().getDisplayMetrics().density;
        float cell = 8 * border;
        int w = getWidth();
        int h = getHeight();
        mPaint.setColor(0xFF6E6E6E);
        canvas.drawRect(0, 0, w, h, mPaint);
        for (int row = 0; row * cell < h; row++) {
            for (int col = 0; col * cell < w; col++) {
                mPaint.setColor((row + col) % 2 == 0 ? Color.WHITE : Color.LTGRAY);
                canvas.drawRect(Math.max(border, col * cell), Math.max(border, row * cell),
                        Math.min(w - border, (col + 1) * cell), Math.min(h - border, (row + 1) * cell), mPaint);
            }
        }
        mPaint.setColor(mColor);
        canvas.drawRect(border, border, w - border, h - border, mPaint);
    }
}
