/*
 * TextView that sets its typeface from the light IBM Plex Sans font in the app's assets in each of
 * its three constructors. The font therefore applies whether the view is built in code or inflated
 * from a layout, with or without a default style. Each instance loads the font file again.
 */
package es.qualevex.comunes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

	public RobotoTextView(Context context) {
		super(context);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/IBMPlexSans-Light.ttf");
		setTypeface(tf);
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/IBMPlexSans-Light.ttf");
		setTypeface(tf);
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/IBMPlexSans-Light.ttf");
		setTypeface(tf);
	}
}
