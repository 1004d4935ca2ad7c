/*
 * Filter form for the RTGS report. It collects a source deposit, bank, status, reference number
 * and date range, and hands them to the host RtgsReportActivity. The fragment gets an
 * RtgsReportViewModel scoped to the activity and observes its bank-list LiveData; each new view
 * shows a progress bar until onChanged hides it. The source deposit is picked through a contact
 * picker opened with SOURCE_REQUEST_CODE, whose result comes back in onActivityResult. When Done
 * is pressed, the activity's validation must pass, and empty optional fields are sent as null.
 */
package com.ixnolin.mobilebank.fragments;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.viewers.RtgsReportActivity;
import com.ixnolin.mobilebank.ac.viewmodel.RtgsReportViewModel;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.util.HashSet;
import java.util.Set;

import net.gartavex.TitleValue;
import net.gartavex.objectmodel.BankModel;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.DataWrapper;

/**
 * Acts as its own observer of the bank-list wrapper, so onChanged receives each new value.
 */
public class RtgsFilterFragment extends Fragment implements Observer<DataWrapper<Set<BankModel>>> {

    /**
     * Only results carrying this code update the source deposit field.
     */
    private static final int SOURCE_REQUEST_CODE = 12345;

    /* ************************************************************************************************************************************************ */
    /*  Views */
    /* ************************************************************************************************************************************************ */
    private EditTextWithSelectableIcon sourceDepositComponent;
    private FloatingLabelSpinner bankListSpinner;
    private FloatingLabelSpinner rtgsStatusesSpinner;
    private FloatingLabelEditText referenceNumberComponent;
    private ProgressBar bankListProgressBar;
    private DateEditText startDateComponent;
    private DateEditText endDateComponent;
    private Button doneButton;

    /* ************************************************************************************************************************************************ */
    /*  Fields */
    /* ************************************************************************************************************************************************ */
    private RtgsReportViewModel viewModel;

    /* ************************************************************************************************************************************************ */
    /*  Life cycle handler */
    /* ************************************************************************************************************************************************ */


    public static RtgsFilterFragment newInstance() {
        // Takes no arguments; the bank list comes through the shared view model.
        return new RtgsFilterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to the activity gives this fragment the same view model instance as the
        // activity, so it must already be attached here.
        viewModel = ViewModelProviders.of(getActivity()).get(RtgsReportViewModel.class);
        viewModel.getBankList().observe(this, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rtgs_filter, container, false);
        initViews(rootView);
        initSourceContactComponent();
        // The progress bar is shown on each new view and stays visible until onChanged gets a
        // non-null wrapper.
        bankListProgressBar.setVisibility(View.VISIBLE);
        // Registering again lets every newly built view receive the current bank list.
        viewModel.getBankList().removeObserver(this);
        viewModel.getBankList().observe(this, this);
        // Status titles and values come from a fixed array resource, not from the view model.
        rtgsStatusesSpinner.setItems(R.array.rtgs_status_list);
        return rootView;
    }

    private void initViews(View rootView) {
        startDateComponent = (DateEditText) rootView.findViewById(R.id.start_date_component);
        endDateComponent = (DateEditText) rootView.findViewById(R.id.end_date_component);
        sourceDepositComponent = (EditTextWithSelectableIcon) rootView.findViewById(R.id.source_deposit_component);
        bankListSpinner = rootView.findViewById(R.id.bank_list_spinner);
        bankListProgressBar = rootView.findViewById(R.id.bank_list_progress_bar);
        rtgsStatusesSpinner = rootView.findViewById(R.id.rtgs_status_spinner);
        referenceNumberComponent = rootView.findViewById(R.id.rtgs_reference_number_component);
        doneButton = rootView.findViewById(R.id.rtgs_filter_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be an RtgsReportActivity. If its validate() returns false, nothing
                // is sent.
                if (getActivity() != null &&
                        ((RtgsReportActivity) getActivity()).validate()) {
                    // All five optional filters start as null and stay null when their field is
                    // empty. The two dates are always passed and are parsed with Long.parseLong,
                    // so both date fields must hold numeric strings.
                    String sourceNumber = null;
                    String bankCode = null;
                    String bankName = null;
                    String rtgsStatus = null;
                    String referenceNo = null;
                    // The empty first spinner entry has value "", so choosing it leaves both
                    // bankCode and bankName null. A real bank sends its title as the name and its
                    // value as the code.
                    if (bankListSpinner.getSelectedItem() != null &&
                            !"".equals(bankListSpinner.getValue()) &&
                            !"".equals(bankListSpinner.getSelectedItem())) {
                        bankName = ((TitleValue) bankListSpinner.getSelectedItem()).getTitle();
                        bankCode = bankListSpinner.getValue();
                    }

                    // A status is sent only when the selected value is not empty.
                    if (rtgsStatusesSpinner.getSelectedItem() != null
                            && !"".equals(rtgsStatusesSpinner.getValue()))
                        rtgsStatus = rtgsStatusesSpinner.getValue();

                    // The prefixed text is sent as the source number only when it is not empty.
                    if (!"".equals(sourceDepositComponent.getTextWithPrefix()))
                        sourceNumber = sourceDepositComponent.getTextWithPrefix();

                    if (!"".equals(referenceNumberComponent.getText()))
                        referenceNo = referenceNumberComponent.getText();

                    ((RtgsReportActivity) getActivity()).showFilterResult(sourceNumber, bankCode, bankName, rtgsStatus, referenceNo,
                            Long.parseLong(startDateComponent.getDateString()), Long.parseLong(endDateComponent.getDateString()));
                }
            }
        });
    }

    @Override
    public void onChanged(@Nullable DataWrapper<Set<BankModel>> banksData) {
        // A null wrapper is ignored, and the progress bar stays visible. Non-empty data fills and
        // shows the spinner, and an empty set hides it. If the data is null and there is an error,
        // the spinner is hidden and a message is shown. If both are null, only the progress bar is
        // hidden.
        if (banksData != null) {
            bankListProgressBar.setVisibility(View.GONE);
            if (banksData.getData() != null && banksData.getData().size() > 0) {
                bankListSpinner.setVisibility(View.VISIBLE);
                populateBanks(banksData.getData());
            } else if (banksData.getData() != null && banksData.getData().size() == 0) {
                bankListSpinner.setVisibility(View.GONE);
            } else if (banksData.getError() != null) {
                bankListSpinner.setVisibility(View.GONE);
                // The message is built from the wrapper's error and shown as a long Snackbar on
                // the fragment's root view, so the view must exist by this point.
                String errorMsg = ErrorMessageBuilder.build(banksData.getError(), null, "common");
                Snackbar.make(getView(), errorMsg, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private void initSourceContactComponent() {
        // Limits the picker to deposits owned by the user.
        Set<ContactTypeOwner> contactOwners = new HashSet<>();
        contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF));
        // The positive button opens the picker with SOURCE_REQUEST_CODE, the negative button
        // clears the field, and losing or gaining focus shows the account name.
        sourceDepositComponent.setPositiveButtonClickHandler(new SelectContactClickListener(getActivity(), sourceDepositComponent, SOURCE_REQUEST_CODE, contactOwners));
        sourceDepositComponent.setNegativeButtonClickHandler(new ClearClickListener(sourceDepositComponent));
        sourceDepositComponent.setOnFocusChangeListener(new ShowNameFocusChangedListener(getContext(), sourceDepositComponent));
    }

    private void populateBanks(Set<BankModel> banks) {
        // first title/value pair is an empty "no bank" entry
        String[] items = new String[banks.size() * 2 + 2];
        items[0] = "";
        items[1] = "";
        int i = 2;
        for (BankModel bank : banks) {
            items[i++] = bank.getName();
            items[i++] = bank.getCode();
        }
        bankListSpinner.setItems(items);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Cancelled results, and results without data or extras, leave the field unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            final Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The number is read before the request code is checked, but it is used only for
                // SOURCE_REQUEST_CODE.
                String selectedAccountId = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                if (requestCode == SOURCE_REQUEST_CODE) {
                    // Puts the chosen number in the field, shows its name, then moves focus back
                    // to the field.
                    sourceDepositComponent.setMainContentText(selectedAccountId);
                    ContactEditTextUtil.showName(getActivity(), sourceDepositComponent);
                    sourceDepositComponent.focus();
                }
            }
        }
    }
}
