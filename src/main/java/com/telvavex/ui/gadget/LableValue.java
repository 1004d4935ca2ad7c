/*
 * Shows a label with a value under or beside it, where the value is either a read-only
 * auto-resizing text or an editable field, plus an optional hint and progress spinner. Each
 * constructor first fixes the style and input type, inflates the matching layout, looks up the
 * child views and then calls init(), which chooses which value view is visible and applies weights
 * and alignment rules from the flow direction. The flow direction comes from the device language,
 * so Persian gives right-to-left. The Validatable methods read the current value from whichever
 * value view the input type selects and check it against the min/max length limits.
 */
package com.telvavex.ui.gadget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvavex.R;
import com.telvavex.android.widget.AutoResizeTextView;
import com.telvavex.android.widget.TextEdit;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.FlowDirection;
import com.telvavex.ui.validation.Validatable;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;


public class LableValue extends LinearLayout implements Validatable
{
	protected LableValue(Context context)
	{
		super(context);
	}

	public LableValue(Context context,LableValueStyle style)
	{
		super(context);
		
		_viewStyle =style;
		
		// Updown is the default layout; only the Inline style swaps in the side-by-side layout.
		int l= R.layout.ui_gadget_lablevalue_updown;
		if(_viewStyle == LableValueStyle.Inline)
			l=R.layout.ui_gadget_lablevalue_inline;
		
		inflate(context,l, this);
		
		_textV	= (AutoResizeTextView) findViewById(R.id.LableValue_valueText);
		_textE	= (TextEdit) findViewById(R.id.LableValue_valueEdit);
		_lable = (TextView) this.findViewById(R.id.LableValue_LableText);
		circularProgressBar	= (CircularProgressBar) this.findViewById(R.id.LableValue_progressbar_indeterminate);
		_hint = (TextView) this.findViewById(R.id.LableValue_hintText);
		_weightRatio="2:3";
		_inputType=ValueGadgetType.TextView;

		// Only the language code "fa" selects right-to-left; every other locale is treated as
		// left-to-right.
		_flowDirection = "fa".equals(this.getResources().getConfiguration().locale.getLanguage()) ?
							FlowDirection.RightToLeft :FlowDirection.LeftToRight;
		
		if(style == LableValueStyle.Inline)
		{
			_textV.setSingleLine(true);
			_textE.setSingleLine(true);
		}
		else
		{
			_textV.setSingleLine(false);
			_textE.setSingleLine(false);
		}
		
		// -1 marks no length limit for the filter and for the upper bound in validate().
		setMaxValueLength(-1);
		setMinValueLength(-1);
		_valueDirection=false;
		
		// Must run last, because it reads the style, input type, weight ratio and flow direction
		// set above.
		init();
	}
	
	public LableValue(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_gadget_labelValue);
		
		// The attribute holds a position in declaration order, so "0" gives Inline and "1" gives
		// Updown; a non-numeric string makes parseInt throw, and an out-of-range number throws an
		// index exception.
		if(typedArray.hasValue(R.styleable.ui_gadget_labelValue_viewStyle))
			_viewStyle=LableValueStyle.values()[Integer.parseInt(typedArray.getString(R.styleable.ui_gadget_labelValue_viewStyle))];
		else
			_viewStyle = LableValueStyle.Updown;
			
		if(typedArray.hasValue(R.styleable.ui_gadget_labelValue_inputType))
			_inputType=ValueGadgetType.values()[Integer.parseInt(typedArray.getString(R.styleable.ui_gadget_labelValue_inputType))];
		else
			_inputType=ValueGadgetType.TextView;
		
		int l= R.layout.ui_gadget_lablevalue_updown;
		if(_viewStyle == LableValueStyle.Inline)
			l=R.layout.ui_gadget_lablevalue_inline;
			
		// Inflation must come before any findViewById below, since the children exist only after
		// it.
		inflate(context, l, this);
		_flowDirection = "fa".equals(this.getResources().getConfiguration().locale.getLanguage()) ?
				FlowDirection.RightToLeft :FlowDirection.LeftToRight;

		_lable = (TextView) this.findViewById(R.id.LableValue_LableText);
		if (typedArray.hasValue(R.styleable.ui_gadget_labelValue_lableText)) {
			_lable.setString(typedArray.getString(R.styleable.ui_gadget_labelValue_lableText));
		}
		
		if(typedArray.hasValue(R.styleable.ui_gadget_labelValue_weightRatio))
		{
			_weightRatio = typedArray.getString(R.styleable.ui_gadget_labelValue_weightRatio);
		}
		else
		{
			// XML-built views default to equal weights, while the code-built constructors use
			// "2:3".
			_weightRatio="1:1";
		}

		_textV	= (AutoResizeTextView) this.findViewById(R.id.LableValue_valueText);
		_textE	= (TextEdit) this.findViewById(R.id.LableValue_valueEdit);
		
		circularProgressBar	= (CircularProgressBar) this.findViewById(R.id.LableValue_progressbar_indeterminate);
		
		_forceTypeface=typedArray.getBoolean(R.styleable.ui_gadget_labelValue_forceTypeface, false);
		_textV.setSingleLine(typedArray.getBoolean(R.styleable.ui_gadget_labelValue_singleLine, false));
		_textE.setSingleLine(typedArray.getBoolean(R.styleable.ui_gadget_labelValue_singleLine, false));
		if (typedArray.hasValue(R.styleable.ui_gadget_labelValue_valueText)) {
			_textV.setText(typedArray.getString(R.styleable.ui_gadget_labelValue_valueText));
			_textE.setString(typedArray.getString(R.styleable.ui_gadget_labelValue_valueText));
		}
		
		setMaxValueLength(typedArray.getInteger(R.styleable.ui_gadget_labelValue_maxValueLength, -1));
		setMinValueLength(typedArray.getInteger(R.styleable.ui_gadget_labelValue_minValueLength, -1));
		
		// The length filter is installed only for a real limit; at -1 the edit field accepts any
		// length.
		if(getMaxValueLength()!=-1)
		{
			InputFilter[] inputFilters=new InputFilter[1];
			inputFilters[0]=new InputFilter.LengthFilter(getMaxValueLength());
			_textE.setFilters(inputFilters);
		}
		
		if (typedArray.hasValue(R.styleable.ui_gadget_labelValue_inputScope))
			this.setInputScope(typedArray.getString(R.styleable.ui_gadget_labelValue_inputScope));
		
		if(typedArray.hasValue(R.styleable.ui_gadget_labelValue_LTRvalueDirection))
			_valueDirection=typedArray.getBoolean(R.styleable.ui_gadget_labelValue_LTRvalueDirection, false);
		else
			_valueDirection=false;
		
		if(typedArray.hasValue(R.styleable.ui_gadget_labelValue_hasDivider))
		{
			// The bottom margin set on the root leaves room for the divider that becomes visible.
			boolean _hasDivider = typedArray.getBoolean(R.styleable.ui_gadget_labelValue_hasDivider, false);
			if(_hasDivider)
			{
				findViewById(R.id.item_devider).setVisibility(VISIBLE);
				
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)findViewById(R.id.LableValue_rootView).getLayoutParams();
				layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.lableValue_padding));
				findViewById(R.id.LableValue_rootView).setLayoutParams(layoutParams);
			}
		}
		
		_hint = (TextView) this.findViewById(R.id.LableValue_hintText);
		if (typedArray.hasValue(R.styleable.ui_gadget_labelValue_hintText)) {
			this.setHint(typedArray.getString(R.styleable.ui_gadget_labelValue_hintText));
		}
		
		// The size goes to the label and the read-only value, not to the edit field.
		if( typedArray.hasValue(R.styleable.ui_gadget_labelValue_android_textSize)){
			int textSize =typedArray.getDimensionPixelSize(R.styleable.ui_gadget_labelValue_android_textSize, 0);
			_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			_textV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		
		// Recycled before init(), which no longer needs the attributes.
		typedArray.recycle();
		
		init();
	}

	/**
	 * Matching ignores case; any other scope leaves the edit field's input type as inflated.
	 */
	private void setInputScope(String inputScope) 
	{
		if(inputScope.toLowerCase().equals("numeric"))
			_textE.setInputType(InputType.TYPE_CLASS_NUMBER);
		else if(inputScope.toLowerCase().equals("alphanumericpassword"))
			_textE.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		else if(inputScope.toLowerCase().equals("numericpassword"))
		{
			_textE.setInputType(InputType.TYPE_CLASS_NUMBER);
			_textE.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void init() 
	{
		// Exactly one of the two value views is shown: the text view for TextView input, the edit
		// field otherwise.
		_textV.setVisibility((_inputType == ValueGadgetType.TextView ? View.VISIBLE : View.GONE));
		_textE.setVisibility((_inputType == ValueGadgetType.TextView ? View.GONE : View.VISIBLE));
		
		if(_viewStyle == LableValueStyle.Inline)
		{
			View vl=findViewById(R.id.ui_gadget_lableValue_lable_layout);
			View vv=findViewById(R.id.ui_gadget_lableValue_value_layout);
			
			LayoutParams lpl= (LayoutParams)vl.getLayoutParams();
			LayoutParams lpv= (LayoutParams)vv.getLayoutParams();
			
			// The ratio must read "label:value" with integers on both sides, for example "2:3"
			// gives the label weight 2 and the value weight 3; a ratio without a colon makes
			// substring or parseInt throw.
			lpl.weight=Integer.parseInt(_weightRatio.substring(0, _weightRatio.indexOf(":")));
			lpv.weight=Integer.parseInt(_weightRatio.substring(_weightRatio.indexOf(":") + 1));
		
			vl.setLayoutParams(lpl);
			vv.setLayoutParams(lpv);
		}

		RelativeLayout.LayoutParams lableLayout		= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// One params object is shared by both value views, so a later width change made through
		// either view changes both.
		RelativeLayout.LayoutParams valueLayout		= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		if(_viewStyle == LableValueStyle.Inline)
		{
			// The -1 argument is RelativeLayout's TRUE, anchoring the label to the side where
			// reading starts.
			lableLayout.addRule(_flowDirection == FlowDirection.LeftToRight ? RelativeLayout.ALIGN_PARENT_LEFT: RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			// For an edit field the label is centred so it lines up with the taller input box;
			// read-only text keeps both at the top.
			lableLayout.addRule(_inputType == ValueGadgetType.TextView ? RelativeLayout.ALIGN_PARENT_TOP: RelativeLayout.CENTER_IN_PARENT);
			
			valueLayout.addRule(_flowDirection != FlowDirection.LeftToRight ? RelativeLayout.ALIGN_PARENT_RIGHT: RelativeLayout.ALIGN_PARENT_LEFT,-1);
			valueLayout.addRule(_inputType == ValueGadgetType.TextView ? RelativeLayout.ALIGN_PARENT_TOP: RelativeLayout.CENTER_VERTICAL);
		}
		else
		{
			lableLayout.addRule(_flowDirection == FlowDirection.LeftToRight ? RelativeLayout.ALIGN_PARENT_LEFT: RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			
			valueLayout.addRule(_flowDirection != FlowDirection.LeftToRight ? RelativeLayout.ALIGN_PARENT_RIGHT: RelativeLayout.ALIGN_PARENT_LEFT,-1);
		}

		_lable.setLayoutParams(lableLayout);
		_textV.setLayoutParams(valueLayout);
		_textE.setLayoutParams(valueLayout);
		
		if(_valueDirection)
		{
			// setTextDirection exists only from API 17, so older devices keep their default text
			// direction here.
			if(Build.VERSION.SDK_INT >= 17) 
			{
				_textV.setTextDirection(View.TEXT_DIRECTION_LTR);
				// A wrapped width lets the left-to-right value sit against its anchored edge
				// instead of filling the row.
				_textV.getLayoutParams().width=android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
		}
		else
		{
			if(_flowDirection == FlowDirection.RightToLeft)
			{
				if(Build.VERSION.SDK_INT >= 17)
					_textV.setTextDirection(View.TEXT_DIRECTION_RTL);
			}
		}
		
		// Older platforms lack RTL layout support, so reverse the children manually
		if((_flowDirection == FlowDirection.RightToLeft) && (_viewStyle == LableValueStyle.Inline))
		{
			if(Build.VERSION.SDK_INT < 17)
				swap();
		}
	}

	/**
	 * Used by clone(); unlike the public constructors it leaves the flow direction, hint text and
	 * length limits unset before init().
	 */
	private LableValue(Context context, LableValueStyle viewStyle, ValueGadgetType inputType)
    {
        super(context);

        _viewStyle = viewStyle;
        _inputType = inputType;

        // Weight ratio takes the code-built default, since init() parses it for the Inline style.
        _weightRatio = "2:3";
        inflate(context, (_viewStyle == LableValueStyle.Inline ? R.layout.ui_gadget_lablevalue_inline : R.layout.ui_gadget_lablevalue_updown), this);
	    _lable = (TextView) this.findViewById(R.id.LableValue_LableText);
	    _textV	= (AutoResizeTextView) this.findViewById(R.id.LableValue_valueText);
	    _textE	= (TextEdit) this.findViewById(R.id.LableValue_valueEdit);
	    circularProgressBar	= (CircularProgressBar) this.findViewById(R.id.LableValue_progressbar_indeterminate);
	    _hint = (TextView) this.findViewById(R.id.LableValue_hintText);

        init();
    }

    /**
     * Only the read-only value view is hidden while loading; an edit field stays as it is.
     */
    public void setInProgress(boolean visibility)
    {
        if (visibility)
        {
	        _textV.setVisibility(View.GONE);
	        circularProgressBar.setVisibility(View.VISIBLE);
        }
        else
        {
	        circularProgressBar.setVisibility(View.GONE);
	        _textV.setVisibility(View.VISIBLE);
        }
    }

    public void setLable(String text) 
    {
    	_lable.setString(text);
    }
    
    public String getLable() 
    {
    	return _lable.getText();
    }
    
	/**
	 * Both value views receive the text, so switching input type later shows the same value.
	 */
	public void setValue(String text) 
	{
    	_textV.setText(text);
    	_textE.setString(text);
    	
    	// With no limit (-1) this never holds, because a length is at least 0; for example a limit
    	// of 10 and a 4-character value wraps the width.
    	if(getValue().length()<=_maxValueLength)
    		_textV.getLayoutParams().width=android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
	}
	
	/**
	 * Sets both value views without the width adjustment made by the one-argument form.
	 */
	public void setValue(String text, boolean persianize) 
	{
    	_textV.setText(text);
    	_textE.setString(text);
	}
	
	/**
	 * Setting hint text also makes the hint visible.
	 */
	public void setHint(String text){
		_hint.setVisibility(VISIBLE);
		_hint.setText(text);
	}

	public void setHintEnabled(boolean enabled){
		if(enabled){
			_hint.setVisibility(VISIBLE);
		}
		else{
			_hint.setVisibility(GONE);
		}
	}

	@Override
	public String getValue()
	{
		return (_inputType == ValueGadgetType.TextView ? _textV.getText().toString() : _textE.getValue());
	}

	@Override
	public boolean focus() 
	{
		// Focus always goes to the edit field, whichever value view is visible.
		return _textE.requestFocus();
	}

    @Override
    public boolean isValidatable()
    {
        // Hidden or disabled gadgets are skipped by validation.
        return (getVisibility() == View.VISIBLE) && isEnabled();
    }

	public LableValueStyle getStyle()
	{
		return _viewStyle;
	}

	public ValueGadgetType getType()
	{
		return _inputType;
	}

	public FlowDirection getFlowDirection()
	{
		return _flowDirection;
	}

    /**
     * Only stores the direction; layout rules that init() already applied are not recomputed.
     */
    public void setFlowDirection(FlowDirection value)
    {
        _flowDirection = value;

    }
    
    /**
     * Reverses the first two children of the root row, putting the value before the label; the
     * root needs at least these two children.
     */
    protected void swap()
    {
    	LinearLayout rootView=(LinearLayout)findViewById(R.id.LableValue_rootView);
    	
    	View va=rootView.getChildAt(0);
    	View vb=rootView.getChildAt(1);
    	
    	rootView.removeAllViews();
    	rootView.addView(vb);
    	rootView.addView(va);
    }
    
    public int getMaxValueLength() 
    {
		return _maxValueLength;
	}

	public void setMaxValueLength(int value) 
	{
		this._maxValueLength = value;
	}
    
	public int getMinValueLength() 
	{
		return _minValueLength;
	}

	public void setMinValueLength(int value) 
	{
		this._minValueLength = value;
	}

	public boolean validate()
	{
		// A limit of -1 disables its side: the minimum check then always passes since a length is
		// at least 0. For example min 3 and max 10 accept "abcd" (3 <= 4 <= 10) but reject "ab".
		return ((_minValueLength<=getValue().length()) && (_maxValueLength == -1 || getValue().length()<= _maxValueLength));
	}
	
	@Override
	public LableValue clone()
	{
		// Only the style, input type and flow direction carry over; the label, value and length
		// limits are not copied.
		LableValue lableValue = new LableValue(getContext(), getStyle(), getType());
		lableValue.setFlowDirection(this.getFlowDirection());
		
		return lableValue;
	}
	
	/**
	 * Holds the "label:value" weights that init() parses for the Inline style.
	 */
	protected String		_weightRatio;
	/**
	 * When true, the read-only value is forced left-to-right and wraps its width, whatever the
	 * flow direction.
	 */
	protected boolean		_valueDirection;
	
	protected LableValueStyle _viewStyle;
	protected ValueGadgetType _inputType;

	protected TextView 	_lable;
	protected TextView 	_textV;
	protected TextEdit 	_textE;
	private boolean	_forceTypeface=false;
	
	protected FlowDirection _flowDirection;

    private int 			_maxValueLength;
	private int 			_minValueLength;
	
	private CircularProgressBar circularProgressBar;

	private TextView _hint;

	/**
	 * XML maps to these constants by declaration position through values(), so reordering them
	 * changes what existing attribute values mean.
	 */
	public enum LableValueStyle
	{
		Inline(0),
		Updown(1);

		private int viewStyle;

		LableValueStyle(int viewStyle)
		{
			this.viewStyle=viewStyle;
		}
	}	
	
	/**
	 * Also mapped from XML by declaration position, so the constant order must match the attribute
	 * values.
	 */
	public enum ValueGadgetType
	{
		TextView(0),
		TextEdit(1);

		private int inputType;

		ValueGadgetType(int inputType)
		{
			this.inputType=inputType;
		}
	}	
}
