/*
 * A clickable row that shows text and lays out left-to-right or mirrored, depending on its flow
 * direction. The XML constructor reads direction, text and size from styled attributes, then runs
 * init(). init() mirrors the pane, wires the pane's click to the stored listener, and positions
 * and sizes the text. clone builds a copy through the private constructor and copies those
 * settings onto it before calling init(). The view's own setOnClickListener only stores the
 * listener; the pane's handler forwards clicks to it with the button as the source.
 */
package com.telvavex.ui.gadget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.telvavex.R;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.FlowDirection;
import com.telvavex.ui.Helper;

import java.util.Locale;

public final class ArrowButton extends LinearLayout {

    //region Fields (4)

    private FlowDirection _flowDirection;
    /**
     * This listener is kept here and never passed to the superclass; the pane handler set in
     * init() calls it.
     */
    private OnClickListener _onClickListener;
    /**
     * Size in pixels, applied in init() with COMPLEX_UNIT_PX.
     */
    private float _textSize;
    private TextView _textView;

    //endregion Fields

    //region Constructors (2)
//region Public Constructors (1)
    public ArrowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This default of 20 is replaced by init(Context, AttributeSet), which reads the attribute
        // or falls back to the dimen resource.
        _textSize = 20;
        inflate(context, R.layout.ui_gadget_arrowbutton, this);
        // The attribute init runs first because it sets _textView and _flowDirection, which init()
        // reads.
        init(context, attrs);
        init();
    }

    //endregion Public Constructors

    //region Private Constructors (1)
    private ArrowButton(Context context) {
        super(context);
        _textSize = 20;

        // View.inflate with this as the parent returns this, so the params below apply to the
        // button itself: full width with a 5-pixel bottom margin. Direction, text and size are
        // left for clone to set.
        View root = View.inflate(context, R.layout.ui_gadget_arrowbutton, this);
        LinearLayout.LayoutParams rootViewParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootViewParams.bottomMargin = 5;
        root.setLayoutParams(rootViewParams);
        _textView = (TextView) findViewById(R.id.arrowButton_textView);
    }

    //endregion Private Constructors

    //endregion Constructors

    //region Properties (5)

    @Override
    public void setEnabled(boolean value) {
        _textView.setEnabled(value);
        // Child 0 is the inflated layout root. Its clickability, focus and background drawable
        // follow the enabled flag, and so do the pane's enabled and clickable state.
        View root = getChildAt(0);
        root.setClickable(value);
        root.setFocusable(value);
        root.setFocusableInTouchMode(value);
        @DrawableRes int res;
        if (value)
            res = R.drawable.ui_gadget_arrowbutton_bg;
        else
            res = R.drawable.ui_gadget_arrowbutton_bg_disabled;
        root.setBackgroundResource(res);
        View v = findViewById(R.id.arrowButton_pane);
        v.setEnabled(value);
        v.setClickable(value);
    }

    private void setFlowDirection(FlowDirection value) {
        _flowDirection = value;
    }

    public String getText() {
        return _textView.getText();
    }

    private void setTextSize(float value) {
        _textSize = value;
    }

    public void setText(String value) {
        _textView.setString(value);
    }

    //endregion Properties

    //region Methods (4)

    //region Public Methods (2)

    public ArrowButton clone(String text) {
        ArrowButton returnValue = new ArrowButton(getContext());
        // The copy gets an id one above this button's, e.g. 100 gives 101.
        returnValue.setId(getId() + 1);
        returnValue.setFlowDirection(_flowDirection);
        returnValue.setText(text);
        returnValue.setTextSize(_textSize);
        returnValue.setOnClickListener(_onClickListener);
        // init() runs after the setters because it reads _flowDirection and _textSize.
        returnValue.init();
        return returnValue;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        _onClickListener = onClickListener;
    }

    //endregion Public Methods

    //region Private Methods (2)

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_gadget_arrowButton);
        CharSequence tempValue = typedArray.getString(R.styleable.ui_gadget_arrowButton_flowDirection);
        if (tempValue != null) {
            // An attribute value equal to leftToRight, ignoring case, selects LeftToRight and any
            // other value selects RightToLeft. With no attribute, the "fa" locale selects
            // RightToLeft and every other locale LeftToRight.
            String enumString = FlowDirection.LeftToRight.toString().toLowerCase();
            String arrowButtonString = tempValue.toString().toLowerCase();
            _flowDirection = enumString.equals(arrowButtonString) ? FlowDirection.LeftToRight : FlowDirection.RightToLeft;
        } else {
            _flowDirection = getResources().getConfiguration().locale.equals(new Locale("fa")) ?
                    FlowDirection.RightToLeft : FlowDirection.LeftToRight;
        }

        _textView = (TextView) findViewById(R.id.arrowButton_textView);
        tempValue = typedArray.getString(R.styleable.ui_gadget_arrowButton_text);
        if (tempValue != null)
            _textView.setString(tempValue.toString());
        // The attribute is read as a pixel dimension; when it is absent, the dimen resource
        // supplies the size.
        _textSize = typedArray.getDimension(R.styleable.ui_gadget_arrowButton_textSize,
                getResources().getDimension(R.dimen.ui_gadget_arrowButton_textValue_textSize));
        typedArray.recycle();
    }

    private void init() {
        TableLayout tableLayout = (TableLayout) findViewById(R.id.arrowButton_pane);
        // The pane's rows are reversed only for RightToLeft.
        Helper.applyRightToLeft(_flowDirection, tableLayout);

        tableLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Focus moves to the button before the listener runs, and the listener receives
                // the button, not the pane.
                requestFocus();
                if (_onClickListener != null)
                    _onClickListener.onClick(ArrowButton.this);
            }
        });

        _textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
        int padding = (int) getResources().getDimension(R.dimen.ui_gadget_arrowButton_textValue_padding);
        _textView.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text is pinned to the parent's left or right edge by direction; -1 is
        // RelativeLayout's TRUE value for rules that take no anchor.
        layoutParams.addRule(_flowDirection == FlowDirection.LeftToRight ? RelativeLayout.ALIGN_PARENT_LEFT
                : RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        _textView.setLayoutParams(layoutParams);
        // Gravity follows the same side and adds vertical centring, e.g. RightToLeft gives RIGHT |
        // CENTER_VERTICAL.
        int gravity = _flowDirection == FlowDirection.RightToLeft ? Gravity.RIGHT : Gravity.LEFT;
        gravity |= Gravity.CENTER_VERTICAL;
        _textView.setGravity(gravity);
    }

    //endregion Private Methods

    //endregion Methods

}
