/*
 * Collects validator views from a view tree by walking it depth first, in child order, and returns
 * them in an ArrayList.
 */
package com.telvavex.ui.validation;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class ValidatorUtil {


  public static ArrayList<BaseValidator> getValidators(ViewGroup rootView) {
    ArrayList<BaseValidator> result = new ArrayList<BaseValidator>();
    traverse(rootView, result);
    return result;
  }


  private static void traverse(ViewGroup viewGroup, ArrayList<BaseValidator> arrayList) {
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      View v = viewGroup.getChildAt(i);
      Class<? extends View> c = v.getClass();

      // Any ViewGroup is searched rather than collected; isViewGroup decides this by walking the
      // class chain.
      if (isViewGroup(v.getClass())) {
        traverse((ViewGroup) v, arrayList);
      } else if (c.getSuperclass() == BaseValidator.class) {
        arrayList.add((BaseValidator) v);
      }
    }
  }


  private static boolean isViewGroup(Class<?> clazz) {
    // Climbs the superclasses until it reaches ViewGroup, which gives true, or Object, which gives
    // false.
    return (clazz != Object.class) //
          && (clazz == ViewGroup.class //
              || isViewGroup(clazz.getSuperclass()));
  }
}
