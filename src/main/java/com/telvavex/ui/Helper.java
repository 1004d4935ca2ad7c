/*
 * Static layout helpers. One mirrors each row of a TableLayout for right-to-left flow. The other
 * inflates the OTP layout and moves its two password fields and their two validators into a
 * caller's LinearLayout. The OTP views are found by id in a throwaway template, detached, tagged
 * and appended. Views already carrying those tags are removed first, so a repeated call replaces
 * them.
 */
package com.telvavex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.telvavex.R;
import com.telvavex.android.widget.TextEdit;
import com.telvavex.ui.validation.EmptyValueValidator;

import java.util.ArrayList;
import java.util.Arrays;

public final class Helper {

    //region Methods (2)

    //region Public Static Methods (2)

    public static void applyRightToLeft(FlowDirection flowDirection, TableLayout tableLayout) {
        // Only RightToLeft changes anything, and each child is cast to TableRow. A row's children
        // are copied, removed, then re-added in reverse, so A,B,C becomes C,B,A.
        if (flowDirection == FlowDirection.RightToLeft)
            for (int rowIndex = 0; rowIndex < tableLayout.getChildCount(); rowIndex++) {
                TableRow row = (TableRow) tableLayout.getChildAt(rowIndex);
                ArrayList<View> views = new ArrayList<>();
                for (int viewIndex = 0; viewIndex < row.getChildCount(); viewIndex++)
                    views.add(row.getChildAt(viewIndex));
                row.removeAllViews();
                for (int viewIndex = views.size() - 1; viewIndex >= 0; viewIndex--)
                    row.addView(views.get(viewIndex));
            }
    }

    public static ArrayList<TextEdit> addOtpFiled (LinearLayout view, Context context){

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout template = (LinearLayout)inflater.inflate(R.layout.ui_otp_sync_layout, null);
        TextEdit textEdit_1= (TextEdit)template.findViewById(R.id.txtPassword1);
        TextEdit textEdit_2= (TextEdit)template.findViewById(R.id.txtPassword2);
        EmptyValueValidator validation_1 =
                (EmptyValueValidator) template.findViewById(R.id.txtPassword1_validator);
        EmptyValueValidator validation_2 =
                (EmptyValueValidator) template.findViewById(R.id.txtPassword2_validator);

        // Each view is taken out of the template first, because a view that still has a parent
        // cannot be added to another one.
        template.removeView(textEdit_1);
        template.removeView(textEdit_2);
        template.removeView(validation_1);
        template.removeView(validation_2);

        // These tags are how a later call recognises the views it must remove.
        textEdit_1.setTag("OTP_1");
        textEdit_2.setTag("OTP_2");
        validation_1.setTag("OTP1VALIDATE");
        validation_2.setTag("OTP2VALIDATE");

        // remove OTP fields and validators added by a previous call
        try{
            // The scan runs from the last child down, so removing a child does not shift the
            // indexes still to visit.
            for(int count = view.getChildCount() - 1; count >= 0; count--)
            {
                if(view.getChildAt(count) != null && view.getChildAt(count).getTag() != null)
                    if(view.getChildAt(count).getTag().equals("OTP_1") || view.getChildAt(count).getTag().equals("OTP_2"))
                    view.removeView(view.getChildAt(count));
                    else if(view.getChildAt(count).getTag().equals("OTP1VALIDATE")||
                        view.getChildAt(count).getTag().equals("OTP2VALIDATE"))
                    view.removeView(view.getChildAt(count));
            }
        }catch (Throwable E){

        }

        // Both fields, then their validators, are appended after whatever the container already
        // holds.
        view.addView(textEdit_1);
        view.addView(textEdit_2);
        view.addView(validation_1);
        view.addView(validation_2);

        // Only the two text fields are returned, first then second; the validators stay reachable
        // only through the container.
        return new ArrayList<TextEdit>(Arrays.asList(textEdit_1,textEdit_2));
    }

    //endregion Public Static Methods

    //endregion Methods
}
