/*
 * Keeps a clear icon in the end compound-drawable slot in step with the text and the enabled
 * state, and turns a touch on that slot into clearing the text. updateIcon runs from init and from
 * the text and enabled callbacks. onTouchEvent decides by the end slot whether a touch belongs to
 * the icon.
 */
package com.teltero.teltero.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText that shows a clear icon at its end while it is enabled and has text; tapping the
 * icon empties it.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable clear;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clear = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // Bounds must be set because setCompoundDrawables draws at the bounds it is given. Each
        // side is the line height, so the icon scales with the text size.
        int size = getLineHeight();
        clear.setBounds(0, 0, size, size);
        updateIcon();
    }

    // Both are called by the super constructor too, before clear exists.
    private void updateIcon() {
        if (clear == null) return;
        Drawable[] d = getCompoundDrawables();
        boolean show = isEnabled() && getText() != null && getText().length() > 0;
        // Only the end slot changes; the start, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the icon's width plus the padding, so this tests the icon
        // strip. Every event in that strip is consumed, keeping the caret still, and the text is
        // cleared only on ACTION_UP.
        if (getCompoundDrawables()[2] != null && event.getX() >= getWidth() - getTotalPaddingRight()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
