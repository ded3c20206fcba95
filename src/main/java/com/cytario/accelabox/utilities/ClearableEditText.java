/*
 * Adds a tap-to-clear icon to a text field by putting its own Drawable into the right
 * compound-drawable slot. The view registers itself both as its touch listener and as a
 * TextWatcher, so every text change re-evaluates whether the icon shows. Touches are split between
 * the icon's hit zone and the screen's listener. That listener is kept aside because
 * setOnTouchListener is overridden to store it rather than install it. The left, top and bottom
 * drawables are never changed.
 */
package com.cytario.accelabox.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with a clear ("x") icon at its right end while it holds text; tapping the icon empties
 * the field. setClearIconVisible(false) switches the icon off (picker-like fields) and
 * setClearIconVisible(true) switches it back on. A touch listener set by the screen still gets
 * every touch outside the icon.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener, TextWatcher {
    private Drawable clearIcon;
    private boolean clearIconEnabled = true;
    /**
     * The screen's listener, stored here so this view stays the one listener installed on itself.
     */
    private OnTouchListener onTouchListener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clearIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Goes to super, because this class's own setOnTouchListener only stores the listener.
        super.setOnTouchListener(this);
        addTextChangedListener(this);
        updateClearIcon();
    }

    public void setClearIconVisible(boolean visible) {
        clearIconEnabled = visible;
        updateClearIcon();
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled field gets no touches, so it shows no icon.
        if (clearIcon != null) {
            // Skipped until init has loaded the icon, for calls that arrive before that.
            updateClearIcon();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The hit zone is the strip at the right edge, inside the padding, as wide as the icon.
        // With width 600, right padding 20 and an icon 48 wide, any x above 532 hits it. Every
        // touch in the zone is consumed so the cursor does not move, and the text is cleared only
        // on ACTION_UP.
        if (isClearIconShown() && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        // Outside the zone the screen's listener decides; with no listener, false lets normal
        // editing handle the touch.
        return onTouchListener != null && onTouchListener.onTouch(view, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearIcon();
    }

    private boolean isClearIconShown() {
        // Identity check against this exact Drawable, so any other right drawable counts as no
        // icon.
        return getCompoundDrawables()[2] == clearIcon;
    }

    private void updateClearIcon() {
        boolean show = clearIconEnabled && isEnabled() && getText().length() > 0;
        // Returning early when nothing changes avoids resetting the drawables on every keystroke.
        if (show == isClearIconShown()) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }
}
