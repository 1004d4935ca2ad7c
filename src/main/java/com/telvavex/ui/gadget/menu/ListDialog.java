/*
 * Shows a modal list of strings through MaterialDialog and returns a ListDialog that records which
 * item was picked. Each show overload turns its input (a List, string resource ids, or an array)
 * into a String title and a String array and passes them to show(BaseActivity, String, String[]).
 * That method builds the dialog, binds the item callback to the instance it returns, and displays
 * it before returning. A handler set afterwards through setOnMenuClickHandler is still called,
 * because the callback reads the field only when an item is tapped.
 */
package com.telvavex.ui.gadget.menu;

import android.graphics.Typeface;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvavex.R;
import com.telvavex.ui.BaseActivity;

import java.util.List;

public final class ListDialog {
  /**
   * Read when an item is tapped, not when the dialog is built; while it is null, selections are
   * only recorded.
   */
  private ListDialog.OnItemSelected onItemClickHandler;
  /**
   * Stays null until the user picks an item.
   */
  private String selectedItem;

  public ListDialog() {
  }

  public static ListDialog show(final BaseActivity baseActivity, List<String> menuList) {
    String[] list = new String[menuList.size()];
    menuList.toArray(list);
    return show(baseActivity, (String)null, list);
  }

  public static ListDialog show(final BaseActivity baseActivity, String[] menuList) {
    return show(baseActivity, (String)null, menuList);
  }

  public static ListDialog show(final BaseActivity baseActivity, String title, List<String> menuList) {
    String[] list = new String[menuList.size()];
    menuList.toArray(list);
    return show(baseActivity, title, list);
  }

  public static ListDialog show(final BaseActivity baseActivity, int title, String[] menuList) {
    String localTitle = baseActivity.getResources().getString(title);
    return show(baseActivity, localTitle, menuList);
  }

  public static ListDialog show(final BaseActivity baseActivity, int title, int menuList) {
    String localTitle = baseActivity.getResources().getString(title);
    String[] localMenuList = baseActivity.getResources().getStringArray(menuList);
    return show(baseActivity, localTitle, localMenuList);
  }

  public static ListDialog show(final BaseActivity baseActivity, String title, String[] menuList) {
    final ListDialog menuView = new ListDialog();
    // The same font asset, named by the fontName string resource, is loaded for both typeface
    // slots, and items are aligned to the start edge.
    MaterialDialog.Builder builder = (new MaterialDialog.Builder(baseActivity)).typeface(Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName)), Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName))).items(menuList).itemsGravity(GravityEnum.START).itemsCallback(new MaterialDialog.ListCallback() {
      public void onSelection(MaterialDialog materialDialog, View view, int menuIndex, CharSequence menuItem) {
        // The choice is stored before the handler runs, so getSelectedMenu already returns it from
        // inside the handler.
        menuView.selectedItem = menuItem.toString();
        if (menuView.onItemClickHandler != null) {
          menuView.onItemClickHandler.onItemSelect(menuIndex, menuItem);
        }

      }
    });
    // A null, empty or whitespace-only title such as "  " leaves the dialog with no title.
    if (title != null && title.trim().length() != 0) {
      builder.title(title).titleGravity(GravityEnum.START);
    }

    builder.show();
    return menuView;
  }

  public void setOnMenuClickHandler(ListDialog.OnItemSelected onItemSelected) {
    this.onItemClickHandler = onItemSelected;
  }

  public String getSelectedMenu() {
    return this.selectedItem;
  }

  public interface OnItemSelected {
    void onItemSelect(int position, CharSequence item);
  }
}
