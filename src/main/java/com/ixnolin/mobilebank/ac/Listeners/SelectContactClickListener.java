/*
 * Click handler that opens the ContactsListNew picker for a result, passing in the allowed contact
 * type/owner pairs. If ContactStatistics reports no contact info for those pairs, it shows a toast
 * instead of opening the picker. When the pairs include the user's own deposits and the host is
 * not a card-login TemplateActivity, it also warns when the user has no deposits. The picked
 * contact comes back to the host activity's onActivityResult under the request code given here.
 */
package com.ixnolin.mobilebank.ac.Listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.TemplateActivity;
import com.ixnolin.mobilebank.ac.viewers.ContactsListNew;
import com.ixnolin.mobilebank.components.Toast;

import java.util.Set;

import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactStatistics;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;

public class SelectContactClickListener implements View.OnClickListener {
    private Activity activity;
    private EditTextWithSelectableIcon editTextWithSelectableIcon;
    private int requestCode;
    private Set<ContactTypeOwner> possibleContactTypes;

    public SelectContactClickListener(Activity activity, EditTextWithSelectableIcon editTextWithSelectableIcon, int requestCode,
                                      Set<ContactTypeOwner> possibleContactTypes) {
        this.possibleContactTypes = possibleContactTypes;
        this.editTextWithSelectableIcon = editTextWithSelectableIcon;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        // The click needs both the target field and the type set; if either is null, it does
        // nothing at all.
        if (editTextWithSelectableIcon != null && possibleContactTypes != null) {
            boolean shouldHaveMyDeposit = false;
            // For showing 'there is no my deposit!' message
            if (!(activity instanceof TemplateActivity && ((TemplateActivity) activity).isCardLogin())) {
                // This scan runs only outside a card-login TemplateActivity, so the
                // missing-deposit warning can never appear there. It looks for a MYSELF/DEPOSIT
                // pair.
                for (ContactTypeOwner contactTypeOwner : possibleContactTypes)
                    if (contactTypeOwner.getOwner().equals(ContactOwner.MYSELF)
                            && contactTypeOwner.getType().equals(ContactType.DEPOSIT)) {
                        shouldHaveMyDeposit = true;
                        break;
                    }
            }

            // With no contact info the picker is not opened, and the single toast may carry a
            // second line about missing own deposits.
            if (!ContactStatistics.hasContactInfo(possibleContactTypes)) {
                String message = activity.getString(R.string.no_contact_available);
                if (shouldHaveMyDeposit && ContactStatistics.NUM_USER_DEPOSITS <= 0)
                    message = message + "\n" + activity.getString(R.string.my_deposits_unavailable);
                Toast.popup(activity, message);
            } else {
                // Here the picker still opens, but the deposit warning is shown first when the
                // user's deposit count is zero or less.
                if (shouldHaveMyDeposit && ContactStatistics.NUM_USER_DEPOSITS <= 0) {
                    Toast.popup(activity, activity.getString(R.string.my_deposits_unavailable));
                }
                Intent intent = new Intent(activity, ContactsListNew.class);
                Bundle data = new Bundle();
                // The set travels as a ContactTypeOwner array, because arrays are Serializable
                // while a Set is not guaranteed to be.
                data.putSerializable("CONTACT_COMP_TYPES_OWNERS",
                        possibleContactTypes
                                .toArray(new ContactTypeOwner[possibleContactTypes.size()]));
                intent.putExtras(data);
                // A null options bundle means default launch options.
                activity.startActivityForResult(intent, requestCode, null);
            }
        }
    }
}
