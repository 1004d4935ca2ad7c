/*
 * Extends TextEdit so its frame switches between a focused and an unfocused background as the
 * inner editor gains and loses focus, unless the widget is borderless. After inflation it also
 * sets a minimum height and padding in sp units, centers the text and uses size 14 for English.
 * Touch listeners and focus requests are routed to the inner editor.
 */
package com.ixnolin.mobilebank.components;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.telvavex.Language;
import com.telvavex.android.widget.TextEdit;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.R;

public class FocusableTextEdit extends TextEdit {

    public FocusableTextEdit(Context context) {
        super(context);
        // This code-only constructor sets the unfocused background without checking _borderless.
        _rootView.setBackgroundResource(R.drawable.focusable_textedit_background_not_focus);
    }

    public FocusableTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!_borderless){
            _rootView.setBackgroundResource(R.drawable.focusable_textedit_background_not_focus);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        _editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Background only tracks focus for bordered widgets; borderless ones keep theirs.
                if(!_borderless){
                    if (hasFocus) {
                        _rootView.setBackgroundResource(R.drawable.focusable_textedit_background);
                    } else {
                        _rootView.setBackgroundResource(R.drawable.focusable_textedit_background_not_focus);
                    }
                }
            }
        });

        // 33 sp converted to pixels for the current display, so the height scales with the user's
        // font size setting.
        _editText.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 33, getResources().getDisplayMetrics()));

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, getResources().getDisplayMetrics());

        _textView.setPadding(padding, 0, padding, 0);

        if (AppConfig.getLanguage() == Language.English) {
            _textView.setTextSize(14);
            _editText.setTextSize(14);
        }

        // textAlignment needs API 17; older devices get the same centering through gravity.
        if (Build.VERSION.SDK_INT >= 17) {
            _textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            _editText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        } else {
            _textView.setGravity(Gravity.CENTER);
            _editText.setGravity(Gravity.CENTER);
        }

        _textView.setSingleLine(true);
    }

    public void deActiveEditText() {
        // TYPE_NULL stops typed input into the field, and text selection is turned off as well.
        setInputType(InputType.TYPE_NULL);
        _editText.setTextIsSelectable(false);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Touch listeners go to the inner editor rather than to this wrapper view.
        _editText.setOnTouchListener(l);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean focus() {
        return _editText.requestFocus();
    }
}
