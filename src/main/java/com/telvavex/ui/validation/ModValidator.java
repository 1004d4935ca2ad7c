/*
 * Requires the target's integer value to be a multiple of the mod attribute, which defaults to 1.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvavex.R;

public class ModValidator
    extends BaseValidator {
  private int mod;


  public ModValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_validator);

    setMod(typedArray.getInt(R.styleable.ui_validator_mod, 1));

    typedArray.recycle();
  }


  public int getMod() {
    return mod;
  }


  public void setMod(int value) {
    this.mod = value;
  }


  /* (non-Javadoc)
   * @see com.telvavex.ui.validation.BaseValidator#validate()
   */
  @Override
  public boolean validate() {
    // A mod of 1 passes without parsing. Commas are removed before parsing, so with mod 500 the
    // value "1,500" becomes 1500 and passes because 1500 % 500 == 0, while "1,250" fails.
    return (!super.getValidatable().isValidatable() || getMod() == 1) //
        ? true //
        : (Integer.parseInt(super.getValidatable().getValue().replace(",", "")) % getMod()) == 0;
  }
}
