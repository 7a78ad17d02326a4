/*
 * Blocks toggling by tap by short-circuiting performClick behind a flag that disableClick sets.
 */
package com.talnevex.client.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A Switch that, once disableClick has run, ignores taps and changes only when its thumb is dragged.
 */
public class MySwitch extends Switch {
    /**
     * Starts false, and nothing in the class clears it, so once disabled the switch ignores taps
     * for the rest of its life.
     */
    private boolean clickDisabled;

    public interface OnChangeAttemptListener {
        void onChangeAttempted(boolean isChecked);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableClick() {
        clickDisabled = true;
    }

    // A tap toggles through performClick; a drag sets the state itself in Switch.onTouchEvent.
    @Override
    public boolean performClick() {
        // When disabled, super.performClick is never reached, so the state does not flip, no click
        // listener runs, and false is returned.
        return !clickDisabled && super.performClick();
    }
}
