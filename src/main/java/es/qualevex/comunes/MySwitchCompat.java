package es.qualevex.comunes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Custom SwitchCompat which can change its state programmatically without triggering
 * OnCheckedChangeListener.
 * </p>
 * <b>BUG:</b> Can't use a OnCheckedChangeListener on this button in a layout XML and listen
 * user input, this listener will be triggered however when calling setChecked(boolean).
 * If you must use a XML declared OnCheckedChangeListener, you can remove all listeners
 * by calling setOnCheckedChangeListener(null) before calling setChecked(boolean) and
 * re-register listeners afterwards.
 */
public class MySwitchCompat extends SwitchCompat {


    /**
     * A copy of the listener is kept because the super class exposes no getter, and
     * setChecked(boolean, boolean) needs it to restore the listener.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

    public MySwitchCompat(Context context) {
        super(context);
    }

    public MySwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every registration, including null, is recorded so that a later silent setChecked restores
     * exactly the current listener.
     */
    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        mCheckedChangeListener = listener;
    }

    /**
     * Changes the checked state of this button.
     *
     * @param checked true to check the button, false to uncheck it
     * @param supressListener true to supress OnCheckedChangeListener, no other semantics change
     */
    public void setChecked(boolean checked, boolean supressListener){
        // The listener is detached through super so that the stored copy is kept; calling the
        // override here would wipe it.
        if(supressListener)
            super.setOnCheckedChangeListener(null);

        setChecked(checked);

        // The stored listener is re-attached only if it was detached, so with supressListener
        // false the listener fires as it normally would.
        if(supressListener)
            super.setOnCheckedChangeListener(mCheckedChangeListener);
    }
}
