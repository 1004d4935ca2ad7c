/*
 * Inflates a label-and-value layout into this LinearLayout and finds its two text views. Their
 * text then comes from the XML attributes or from the public setters. Both constructors must
 * inflate before calling init, because init looks up the views that the inflate just added.
 */
package com.telvavex.ui.gadget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavex.R;

/**
 * <dl>
 * <dt>Name: ReceiptLabelValue</dt>
 * <dd>
 * A simple label component that can be used as
 * inline by using the XML resource
 * or dynamically by using the public method.
 * </dd>
 * </dl>
 * <p/>
 *
 */
public class ReceiptLabelValue extends LinearLayout {

    /**
     * Both are set once by init. Either one stays null if the inflated layout has no view with
     * that id.
     */
    private TextView label;
    private TextView value;

    public ReceiptLabelValue(Context context) {
        super(context);
        View.inflate(context, R.layout.ui_gadget_receipt_label_value_inline,this);
        init();
    }

    public ReceiptLabelValue(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.ui_gadget_receipt_label_value_inline,this);
        init();
        //Read Attributes
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ui_widget_receipt_label_value, 0, 0);
        try {
            // The hasValue check keeps an absent attribute from replacing the layout's own text
            // with null.
            if (attributeArray.hasValue(R.styleable.ui_widget_receipt_label_value_receipt_label)) {
                setLabel(attributeArray.getString(R.styleable.ui_widget_receipt_label_value_receipt_label));
            }
            if (attributeArray.hasValue(R.styleable.ui_widget_receipt_label_value_receipt_value)) {
                setValue(attributeArray.getString(R.styleable.ui_widget_receipt_label_value_receipt_value));
            }
        } finally {
            // Recycling in finally returns the TypedArray even if a setter throws.
            attributeArray.recycle();
        }
    }



    private void init() {
       this.label = (TextView) findViewById(R.id.label);
       this.value = (TextView) findViewById(R.id.value);
    }

    public void setLabel(String label){
        this.label.setText(label);
    }

    public void setValue(String value){
        this.value.setText(value);
    }

    /**
     * Returns whatever text is shown now, whether it came from XML or from setLabel.
     */
    public CharSequence getLabel(){
        return label.getText();
    }

    public CharSequence getValue(){
        return value.getText();
    }



}
