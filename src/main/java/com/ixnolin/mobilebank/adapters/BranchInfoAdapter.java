/*
 * Turns branch records into flexible-adapter rows and decides what a tap on a row does, based on
 * the list mode given at construction. Each row carries the branch id as its identifier plus a
 * click handler. On a click the handler looks up the value it is passed as a branch code in the
 * current branch repository, then either returns that code to the calling activity as a result
 * (SELECT mode) or opens the branch detail screen. filterItems, showAll and updateDataSet all
 * rebuild the whole row list through the same conversion, using the mode and context kept in the
 * fields.
 */
package com.ixnolin.mobilebank.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnolin.contacts.ListMode;
import com.ixnolin.mobilebank.ac.viewers.BranchInfoItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.BranchItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.objectmodel.BranchInfo;
import net.gartavex.objectmodel.BranchInfoRepository;

public final class BranchInfoAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    private ListMode mViewMode;
    private Context mContext;

    public BranchInfoAdapter(ArrayList<BranchInfo> branchInfos, ListMode viewMode, Context context) {
        super(convert(branchInfos, viewMode, context), context);
        mContext = context;
        mViewMode = viewMode;
    }

    /**
     * Keeps the input order and sizes the result list to the input, so an empty input gives an
     * empty row list.
     */
    private static List<AbstractFlexibleItem> convert(ArrayList<BranchInfo> branchInfos, ListMode viewMode,
                                             Context context) {
        List<AbstractFlexibleItem> result = new ArrayList<>(branchInfos.size());
        for(int j = 0; j < branchInfos.size(); j++){
            BranchInfo aBranch = branchInfos.get(j);
            result.add(convert(aBranch, viewMode, context));
        }
        return result;
    }

    private static AbstractFlexibleItem convert(BranchInfo branchInfo, final ListMode viewMode, final Context context) {
        // Concatenating with "" turns the id into the row's string identifier.
        final BranchItem menuItem = new BranchItem("" + branchInfo.getId(), generateHandler(viewMode, context));
        menuItem.setBranchCode(branchInfo.getCode());
        menuItem.setBranchName(branchInfo.getName());
        return menuItem;
    }

    /**
     * Each row gets its own handler that captures the mode and context; long clicks are not
     * consumed because onLongClick returns false.
     */
    private static ViewHolderClickHandler generateHandler(final ListMode viewMode, final Context context) {
        return new ViewHolderClickHandler() {

            @Override
            public boolean onLongClick(String number) {
                return false;
            }

            @Override
            public void onClick(String number) {
                BranchInfo item = BranchInfoRepository.getCurrent().getByCode(number);
                // A code with no matching branch makes the tap do nothing.
                if (item == null) return;
                if (viewMode == ListMode.SELECT) {
                    // In SELECT mode the context must be an Activity, since it is cast to set the
                    // result and to finish; the caller reads the code under SELECTED_BRANCH_CODE.
                    Intent sendIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("SELECTED_BRANCH_CODE", item.getCode());
                    sendIntent.putExtras(bundle);
                    ((Activity)context).setResult(Activity.RESULT_OK, sendIntent);
                    ((Activity)context).finish();
                } else {
                    Intent intent = new Intent(context, BranchInfoItem.class);
                    intent.putExtra("KeyNameCornId", item.getCode());
                    context.startActivity(intent);
                }
            }
        };
    }

    /**
     * Searches the repository with the adapter's current search text and replaces every row with
     * the matches.
     */
    public synchronized void filterItems() {
        ArrayList<BranchInfo> ch = BranchInfoRepository.getCurrent().find(getSearchText());
        updateDataSet(convert(ch, mViewMode, mContext));
    }

    public void showAll(){
        ArrayList<BranchInfo> ch = BranchInfoRepository.getCurrent().toArray();
        updateDataSet(convert(ch, mViewMode, mContext));
    }

    /**
     * Overload that takes raw branch records, converts them, and hands the rows to the
     * list-of-items updateDataSet inherited from FlexibleAdapter.
     */
    public void updateDataSet(ArrayList<BranchInfo> a) {
        updateDataSet(convert(a, mViewMode, mContext));
    }

}
