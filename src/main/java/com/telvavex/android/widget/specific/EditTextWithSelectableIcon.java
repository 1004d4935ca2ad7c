/*
 * A text field with an optional prefix label, helper text and two state icons that share one slot:
 * a select icon while the text is empty and a clear icon once it has text. An internal TextWatcher
 * switches between them. After each layout pass, padding is set so the text doesn't run under the
 * label or icons, with a separate arrangement for the Persian locale on API 17+. makeChips turns
 * the whole text into a clickable image of itself, with the watchers detached while the text is
 * swapped. getTextWithPrefix adds the prefix only when the raw text matches textPattern.
 */
package com.telvavex.android.widget.specific;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavex.R;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.UiUtil;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.validation.Validatable;

import java.util.ArrayList;
import java.util.Locale;

public class EditTextWithSelectableIcon extends LinearLayout implements Validatable {

    public static final String CONTACT_COMP_RESULT_NUMBER = "CONTACT_COMP_RESULT_NUMBER";
    private FloatingLabelEditText _mainContent;
    private ImageView             _stateIconSelect;
    private ImageView             _stateIconClear;
    private AppCompatTextView _helperText;
    /**
     * Empty by default, so getTextWithPrefix adds nothing until a prefix is set.
     */
    private String                prefixText           = "";
    /**
     * A regex matched against the whole text; the empty default matches only empty text.
     */
    private String                textPattern          = "";
    /**
     * Built in onFinishInflate; makeThisIconVisible walks it, so icon switching needs
     * onFinishInflate to have run.
     */
    private ArrayList<ImageView>  allSateIcons;
    /**
     * Held as a field so makeChips can remove and re-add the same instance.
     */
    private Watcher                       watcher          = new Watcher();
    /**
     * Only the most recently added listener is kept here, and makeChips detaches just this one.
     */
    private TextWatcher                   userAddedWatcher = null;
    /**
     * Once false, empty text no longer brings back the select icon and the clear icon stays shown.
     */
    private boolean                       hasPositive      = true;
    /**
     * True after makeChips succeeds on non-empty text; reset only by clear.
     */
    private boolean                       chipsed          = false;
    private AppCompatTextView _labelText;

    public boolean isChipsed() {

        return chipsed;
    }

    public void setPrefixText(String prefixText) {

        setPrefixText(prefixText, false);
    }

    /**
     * With visible false the prefix is only stored. This method shows the label but never hides
     * it.
     */
    public void setPrefixText(String prefixText, boolean visible) {

        this.prefixText = prefixText;
        if (visible) {

            _labelText.setText(prefixText);
            _labelText.setVisibility(View.VISIBLE);
        }
    }

    public void setTextPattern(String textPattern) {

        this.textPattern = textPattern;
    }

    /**
     * A view built in code isn't inflated from XML, so the framework won't call onFinishInflate;
     * it is called here by hand.
     */
    public EditTextWithSelectableIcon(Context context) {

        this(context, null);
        onFinishInflate();
    }

    public EditTextWithSelectableIcon(Context context, AttributeSet attrs) {

        super(context, attrs);
        inflate(context, R.layout.ui_widget_contact_edittext, this);

        _mainContent = (FloatingLabelEditText) findViewById(R.id.ui_widget_contact_main_content);
        _stateIconSelect = (ImageView) findViewById(R.id.ui_widget_contact_state_icon_pos);
        _stateIconClear = (ImageView) findViewById(R.id.ui_widget_contact_state_icon_neg);
        _helperText = (AppCompatTextView) findViewById(R.id.helper_text);
        _labelText = (AppCompatTextView) findViewById(R.id.prefix_text);

        if (attrs != null) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ui_widget_contact_input);

            // singleLine defaults to true and maxLength to 0 when the attributes are absent.
            _mainContent.setSingleLine(
                    a.getBoolean(R.styleable.ui_widget_contact_input_android_singleLine, true));
            _mainContent.setMaxLength(a.getInt(R.styleable.ui_widget_contact_input_android_maxLength, 0));

            if (a.hasValue(R.styleable.ui_widget_contact_input_android_hint)) {

                _mainContent.setHint(a.getString(R.styleable.ui_widget_contact_input_android_hint));
            }

            if (a.hasValue(R.styleable.ui_widget_contact_input_android_inputType)) {

                _mainContent.setInputType(a.getInt(R.styleable.ui_widget_contact_input_android_inputType, 0));
            }
            a.recycle();

        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onFinishInflate() {

        super.onFinishInflate();
        final Locale locale = getContext().getResources().getConfiguration().locale;
        // Setup of listeners, icons and padding happens here rather than in the constructor, so
        // the XML path gets it from the framework after inflation.
        _mainContent.addTextChangedListener(watcher);

        _mainContent.setGravity(Gravity.LEFT);
        // setTextDirection exists only from API 17, hence the check against 16.
        if (Build.VERSION.SDK_INT > 16) {

            _mainContent.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        TypedValue typedValue = new TypedValue();
        TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorPrimary });
        // getColor falls back to 0 when the theme has no colorPrimary.
        int colorPrimary = a.getColor(0, 0);
        a.recycle();

        _stateIconSelect.setImageDrawable(UiUtil.TintImage(_stateIconSelect.getDrawable(), colorPrimary));

        allSateIcons = new ArrayList<ImageView>() {

            {
                // Order doesn't affect switching, which compares each icon against the one
                // requested.
                add(_stateIconClear);
                add(_stateIconSelect);
            }
        };

        // getTextSize returns pixels, so the label is sized in px to match the input exactly.
        _labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mainContent.getTextSize());

        final FrameLayout icons = (FrameLayout) findViewById(R.id.ui_widget_contact_state_icons);
        ViewTreeObserver vto = icons.getViewTreeObserver();
        // Widths are 0 before layout, so padding is computed in a global layout listener. It stays
        // registered and reruns on every layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                int labelWidth = _labelText.getWidth();
                int iconsWidth = icons.getWidth();
                // Uses the label width if the label has been laid out, otherwise the icon width;
                // label 40 and icons 48 gives 40, label 0 gives 48.
                int pad = labelWidth != 0 ? labelWidth : iconsWidth;
                if ("fa".equals(locale.getLanguage())) {

                    if (Build.VERSION.SDK_INT > 16) {

                        if (labelWidth != 0) {

                            // Persian on API 17+: the label's left padding becomes the icon width,
                            // and the input gets only a left padding of pad.
                            _labelText.setPadding(iconsWidth, _labelText.getPaddingTop(), _labelText.getPaddingRight(),
                                    _labelText.getPaddingBottom());
                        }

                        _mainContent.setPadding(pad, 0, 0, 0);
                    } else {

                        if (labelWidth != 0) {

                            // Older APIs under Persian use the same layout as every other locale:
                            // the label gets 5px right padding, and the input gets the label width
                            // on the left and the icon width on the right.
                            _labelText.setPadding(_labelText.getPaddingLeft(), _labelText.getPaddingTop(), 5,
                                    _labelText.getPaddingBottom());
                        }
                        _mainContent.setPadding(labelWidth, 0, iconsWidth, 0);
                    }
                } else {

                    if (labelWidth != 0) {

                        _labelText.setPadding(_labelText.getPaddingLeft(), _labelText.getPaddingTop(), 5,
                                _labelText.getPaddingBottom());
                    }
                    _mainContent.setPadding(labelWidth, 0, iconsWidth, 0);
                }
            }
        });
    }

    public void addOnTextChangeListener(TextWatcher watcher) {

        _mainContent.addTextChangedListener(watcher);
        userAddedWatcher = watcher;
    }

    @Override
    public String getValue() {

        // Raw text without the prefix.
        return _mainContent.getText();
    }

    public String getTextWithPrefix() {

        // Example with prefix "ab" and pattern "\\d+": text "123" gives "ab123", and text "x1"
        // gives "x1".
        return isPrefixEnable() ? prefixText + _mainContent.getText() : _mainContent.getText();
    }

    /* ************************* */
    /* *****  Validatable  ***** */

    @Override
    public boolean focus() {

        return this._mainContent.requestFocus();
    }

    @Override
    public boolean isValidatable() {

        return this.getVisibility() == VISIBLE && _mainContent.isEnabled();
    }

    /* ******************************* */
    /* ***    original methods   ***** */

    public void setPositiveButtonClickHandler(OnClickListener listener) {

        _stateIconSelect.setOnClickListener(listener);
    }

    public void setPositiveButtonIcon(int drawable) {

        _stateIconSelect.setImageResource(drawable);
        TypedValue typedValue = new TypedValue();
        TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorPrimary });
        int colorPrimary = a.getColor(0, 0);
        a.recycle();

        _stateIconSelect.setImageDrawable(UiUtil.TintImage(_stateIconSelect.getDrawable(), colorPrimary));
    }

    public void setNegativeButtonClickHandler(OnClickListener listener) {

        _stateIconClear.setOnClickListener(listener);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {

        super.setOnFocusChangeListener(focusChangeListener);
        // Forwarded to the inner field as well, since that is the view that actually gains and
        // loses focus.
        _mainContent.setOnFocusChangeListener(focusChangeListener);
    }

    public void setMainContentText(String mainContentString) {

        // String.replace removes every occurrence, not only the leading one: prefix "0" and input
        // "0102" give "12".
        String text = mainContentString.startsWith(prefixText) ? mainContentString.replace(prefixText, "") :
                mainContentString;

        _mainContent.setText(text);
    }

    public void hidePositiveButton() {

        hasPositive = false;
        // Shows the clear icon straight away, whatever the current text.
        makeThisIconVisible(_stateIconClear);
    }

    public void setHint(String text) {

        _mainContent.setHint(text);
    }

    public void setHint(int textAddr) {

        _mainContent.setHint(textAddr);
    }

    public void makeChips(ClickableSpan clickableSpan) {

        String content = getValue();
        // Empty or null text leaves the field untouched and chipsed false.
        if (content != null && content.length() != 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            LayoutInflater lf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView textView = (TextView) lf.inflate(R.layout.chips_edittext, null);
            textView.setText(content);
            // An UNSPECIFIED spec lets the chip view take its natural size.
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            textView.measure(spec, spec);
            textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
            Bitmap b = Bitmap
                    .createBitmap(textView.getMeasuredWidth(), textView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);

            c.translate(-textView.getScrollX(), -textView.getScrollY());
            textView.draw(c);
            textView.setDrawingCacheEnabled(true);
            Bitmap cacheBmp = textView.getDrawingCache();
            // A copy is taken because destroyDrawingCache releases the cache bitmap.
            Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
            textView.destroyDrawingCache();
            BitmapDrawable bmpDrawable = new BitmapDrawable(viewBmp);
            bmpDrawable.setBounds(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
            // Both spans cover the full text, so the image replaces every character and any tap on
            // it hits the ClickableSpan.
            ssb.setSpan(new ImageSpan(bmpDrawable), 0, content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.setSpan(clickableSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what delivers taps to the ClickableSpan.
            _mainContent.setMovementMethod(LinkMovementMethod.getInstance());
            // Watchers are detached so swapping in the spanned text doesn't fire them; the icon
            // state therefore stays as it was.
            _mainContent.removeTextChangedListener(watcher);
            if (userAddedWatcher != null) {
                _mainContent.removeTextChangedListener(userAddedWatcher);
            }
            _mainContent.setText(ssb);
            _mainContent.addTextChangedListener(watcher);
            if (userAddedWatcher != null) {
                _mainContent.addTextChangedListener(userAddedWatcher);
            }
            // Long-click stays off until clear.
            _mainContent.setLongClickable(false);
            chipsed = true;
        }
    }

    public void makeChips(final String firstName, final String lastName, final String title, final String type) {

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                // Body is "first last", a newline if any name text remains, then type, a space and
                // a non-blank title. For example first " x ", last null, type "t", title "" gives
                // "x \nt ".
                String body = "";
                body += firstName != null ? (firstName.trim() + " ") : "";
                body += lastName != null ? (lastName.trim()) : "";
                if (body.trim().length() > 0) {
                    body += "\n";
                }
                body += type + " ";
                body += title != null && title.trim().length() > 0 ? title : "";

                MessageBox.show((BaseActivity) getContext(), body, getTextWithPrefix());
            }
        };

        makeChips(clickableSpan);
    }

    /**
     * The empty text fires the watcher, so the select icon returns unless hidePositiveButton was
     * called.
     */
    public void clear() {

        _mainContent.setText("");
        _mainContent.setLongClickable(true);
        chipsed = false;
    }

    private boolean isPrefixEnable() {

        String text = _mainContent.getText();
        // Whole-string match, not a search.
        return text.matches(textPattern);
    }

    private void setStateIcon(int length) {

        // Any text shows the clear icon; empty text shows the select icon only while hasPositive
        // holds.
        if (length > 0) {

            makeThisIconVisible(_stateIconClear);
        } else if (hasPositive) {

            makeThisIconVisible(_stateIconSelect);
        }
    }

    public void showHint(boolean show) {

        if (show) {

            _helperText.setVisibility(View.VISIBLE);
        } else {

            _helperText.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one icon in the list becomes visible. The others are INVISIBLE rather than GONE, so
     * they keep their space and the icon frame's width used for padding doesn't change.
     */
    private void makeThisIconVisible(ImageView icon) {

        for (ImageView imageView : allSateIcons) {

            if (imageView.equals(icon)) {

                imageView.setVisibility(View.VISIBLE);
            } else {

                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setHelperText(String text) {
         _helperText.setText(text);
    }

    private class Watcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Reads the field's text rather than s; only this callback acts.
            setStateIcon(_mainContent.getText().length());
        }
    }
}
