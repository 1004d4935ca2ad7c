/*
 * Runs the toolkit's validators on real TextEdit views. Value validators are bound to one input
 * and given strings. Comparing validators find two inputs by id within a shared parent.
 * ValidatorUtil collects the validators declared in an inflated layout. setUp builds a fresh form
 * whose two inputs carry the ids that the layout and the attribute sets refer to.
 */
package com.telvavex.ui.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telvavex.R;
import com.telvavex.android.widget.TextEdit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The validators of com.telvavex.ui.validation against TextEdit inputs, on good and bad values.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    private Context context;
    private LinearLayout form;
    private TextEdit first;
    private TextEdit second;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        form = new LinearLayout(context);
        first = input(R.id.txtPassword1);
        second = input(R.id.txtPassword2);
    }

    private TextEdit input(int id) {
        TextEdit textEdit = new TextEdit(context);
        textEdit.setId(id);
        form.addView(textEdit);
        return textEdit;
    }

    /**
     * Returns the validator itself so a check reads on(v, value).validate(); every value validator
     * here reads the first input.
     */
    private <T extends BaseValidator> T on(T validator, String value) {
        validator.setValidatable(first);
        first.setText(value);
        return validator;
    }

    @Test
    public void layoutValidatorsFindTheirInputsAndSkipHiddenOnes() {
        LinearLayout template = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ui_otp_sync_layout, null);
        ArrayList<BaseValidator> validators = ValidatorUtil.getValidators(template);
        // The layout declares two validators, the first for txtPassword1 and the second for
        // txtPassword2, both failing while their inputs are empty.
        assertEquals(2, validators.size());
        assertFalse(validators.get(0).validate());

        ((TextEdit) template.findViewById(R.id.txtPassword1)).setText("  ");
        assertFalse("spaces are trimmed away", validators.get(0).validate());
        ((TextEdit) template.findViewById(R.id.txtPassword1)).setText("1234");
        assertTrue(validators.get(0).validate());

        assertFalse(validators.get(1).validate());
        // A GONE input is not checked, so the second validator passes even though its input is
        // still empty.
        template.findViewById(R.id.txtPassword2).setVisibility(View.GONE);
        assertTrue(validators.get(1).validate());
    }

    @Test
    public void valueValidators() {
        RegExValidator regEx = new RegExValidator(context, null);
        regEx.setPattern("\\d{4}");
        assertTrue(on(regEx, "1234").validate());
        assertFalse(on(regEx, "12a4").validate());
        // Empty fails by default; setCanBeNull lets an empty value through, as the next check
        // shows.
        assertFalse(on(regEx, "").validate());
        regEx.setCanBeNull(true);
        assertTrue(on(regEx, "").validate());

        MultiRegExValidator multi = new MultiRegExValidator(context, null);
        multi.setPattern(new HashSet<>(Arrays.asList("\\d{16}", "IR\\d{24}")));
        // The spaces are not counted: 16 digits with three spaces still match the 16-digit
        // pattern, while 8 digits match neither pattern.
        assertTrue(on(multi, "6037 9911 2233 4455").validate());
        assertFalse(on(multi, "6037 9911").validate());

        AttributeSet lengths = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minLength, "4").addAttribute(R.attr.maxLength, "6").build();
        ValueLengthValidator length = new ValueLengthValidator(context, lengths);
        // Bounds come from attributes as a layout would give them: length 5 lies in 4..6, while 3
        // and 7 fall outside.
        assertTrue(on(length, "12345").validate());
        assertFalse(on(length, "123").validate());
        assertFalse(on(length, "1234567").validate());

        ModValidator mod = new ModValidator(context, null);
        mod.setMod(500);
        // Grouping commas are removed before the check: 1500 % 500 is 0, but 1250 % 500 is 250.
        assertTrue(on(mod, "1,500").validate());
        assertFalse(on(mod, "1,250").validate());

        PositiveValueValidator positive = new PositiveValueValidator(context, null);
        assertTrue(on(positive, "1,000").validate());
        // Zero counts as valid here, while a negative or non-numeric value fails.
        assertTrue(on(positive, "0").validate());
        assertFalse(on(positive, "-5").validate());
        assertFalse(on(positive, "abc").validate());

        ValueRangeValidator range = new ValueRangeValidator(context, null);
        range.setRangeDataType("Integer");
        range.setRangeMinValue("1");
        range.setRangeMaxValue("10");
        // The maximum is inclusive, so 10 passes, 11 fails, and text that is not an integer fails.
        assertTrue(on(range, "10").validate());
        assertFalse(on(range, "11").validate());
        assertFalse(on(range, "x").validate());

        SecurityValidator security = new SecurityValidator(context, null);
        assertTrue(on(security, "Ali Rezaei").validate());
        assertFalse(on(security, "<script>").validate());
    }

    @Test
    public void comparingValidators() {
        // One attribute set serves all three validators; every id in it points at one of the two
        // inputs from setUp.
        AttributeSet pair = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.comparableA, "@id/txtPassword1")
                .addAttribute(R.attr.comparableB, "@id/txtPassword2")
                .addAttribute(R.attr.minComparable, "@id/txtPassword1")
                .addAttribute(R.attr.maxComparable, "@id/txtPassword2").build();
        EqualityValidator equality = new EqualityValidator(context, pair);
        InequalityValidator inequality = new InequalityValidator(context, pair);
        RangeValidator range = new RangeValidator(context, pair);
        // Each validator is placed in the form beside the two inputs it names.
        form.addView(equality);
        form.addView(inequality);
        form.addView(range);

        first.setText("1234");
        second.setText("1234");
        assertTrue(equality.validate());
        assertFalse(inequality.validate());
        assertTrue(range.validate());

        second.setText("999");
        assertFalse(equality.validate());
        assertTrue(inequality.validate());
        // The values are compared as numbers, since as text "1234" would sort before "999".
        assertFalse("1234 is above 999", range.validate());

        // With the second input disabled, equality and range pass even though the values still
        // differ.
        second.setEnabled(false);
        assertTrue(equality.validate());
        assertTrue(range.validate());
    }
}
