/*
 * Shows a list of RTGS transfer details taken from a view model shared with the host activity, and
 * switches between the list, an empty or error panel and a snackbar. onCreate gets the view model
 * and subscribes this fragment to its data, and onCreateView builds and wires the views. Each
 * emission that reaches onChanged decides what is visible. Pull-to-refresh asks the view model to
 * reload, shows a login dialog when a login is required, and tapping a row opens the detail
 * screen.
 */
package com.ixnolin.mobilebank.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvavex.ui.BaseActivity;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.viewers.RtgsTransferDetailActivity;
import com.ixnolin.mobilebank.ac.viewmodel.RtgsReportViewModel;
import com.ixnolin.mobilebank.adapters.RtgsTransferDetailsAdapter;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import java.util.List;

import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.DataWrapper;
import net.gartavex.objectmodel.RtgsTransferDetailModel;

public class RtgsFilterResultFragment extends Fragment implements Observer<DataWrapper<List<RtgsTransferDetailModel>>>, ViewHolderClickHandler {

    private RtgsTransferDetailsAdapter adapter;
    private RecyclerView rtgsResultRecyclerView;
    private RtgsReportViewModel viewModel;
    private ImageView emptyImageView;
    private ScrollView emptyScrollView;
    private TextView emptyTextView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public RtgsFilterResultFragment() {
    }

    public static RtgsFilterResultFragment newInstance() {
        return new RtgsFilterResultFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the view model to the activity means other fragments of the same activity get
        // the same instance and its data.
        viewModel = ViewModelProviders.of(getActivity()).get(RtgsReportViewModel.class);
        // With the fragment as lifecycle owner, updates arrive only once it is started, which is
        // after onCreateView, so the views used in onChanged already exist.
        viewModel.getRtgsTransferDetails().observe(this, this);
        // The adapter is built here rather than in initViews, so it outlives a recreated view and
        // keeps its items.
        adapter = new RtgsTransferDetailsAdapter(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_rtgs_filter_result, container, false);
        initViews(rootView);
        return rootView;
    }
    private void initViews(View rootView){
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The spinner runs from the first layout until a non-null emission reaches onChanged.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The empty panel is hidden while reloading, and onChanged shows it again if the
                // result is still empty or failed.
                if(emptyScrollView.getVisibility() == View.VISIBLE)
                    emptyScrollView.setVisibility(View.GONE);
                try {
                    viewModel.reloadRtgsTransferDetails();
                } catch (LoginRequiredException e) {
                    // When reload needs a session, a login dialog is shown and the reload is
                    // retried once after a successful login; an exception from that retry goes no
                    // further.
                    new LoginDialog.Builder((BaseActivity)getActivity(),new LoginDialog.OnSuccessfulLoginListener(){
                        @Override
                        public void onSuccessfulLogin() {
                            try {
                                viewModel.reloadRtgsTransferDetails();
                            } catch (LoginRequiredException e1) {
                            }
                        }
                    }).build().show();
                }
            }
        });
        // This field is assigned after the refresh listener is set, but before any refresh can
        // fire, so the listener can read it.
        emptyScrollView = rootView.findViewById(R.id.empty_view_scroll_view);
        rtgsResultRecyclerView = rootView.findViewById(R.id.rtgs_results_recycler_view);
        emptyImageView = rootView.findViewById(R.id.empty_image_view);
        emptyTextView = rootView.findViewById(R.id.empty_text_view);
        rtgsResultRecyclerView.setAdapter(adapter);
        rtgsResultRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onChanged(@Nullable DataWrapper<List<RtgsTransferDetailModel>> transferDetails) {
        // A null wrapper changes nothing, and the spinner keeps running.
        if (transferDetails != null) {
            swipeRefreshLayout.setRefreshing(false);
            // The cases are checked in order: non-empty data, then empty data, then error. A
            // wrapper with null data and no error only stops the spinner.
            if (transferDetails.getData() != null && transferDetails.getData().size() > 0) {//In case of success
                rtgsResultRecyclerView.setVisibility(View.VISIBLE);
                emptyScrollView.setVisibility(View.GONE);
                adapter.update(transferDetails.getData());
            } else if (transferDetails.getData() != null && transferDetails.getData().size() == 0) { // No records found
                rtgsResultRecyclerView.setVisibility(View.GONE);
                emptyScrollView.setVisibility(View.VISIBLE);
                emptyTextView.setText(R.string.app_listviewOverlay_no_data_text);
                emptyImageView.setImageResource(R.drawable.list_empty_view_no_data);
            } else if (transferDetails.getError() != null) {// In case of failure
                String error = ErrorMessageBuilder.build(transferDetails.getError(), null, "common");
                // A failed reload while three items are already shown keeps the list and shows a
                // snackbar. With zero items, the error panel replaces the list instead.
                if (adapter.getItemCount() == 0) {
                    rtgsResultRecyclerView.setVisibility(View.GONE);
                    emptyScrollView.setVisibility(View.VISIBLE);
                    emptyTextView.setText(error);
                    emptyImageView.setImageResource(R.drawable.list_empty_view_image_error);
                } else {
                    rtgsResultRecyclerView.setVisibility(View.VISIBLE);
                    emptyScrollView.setVisibility(View.GONE);
                    Snackbar.make(getView(), error, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onClick(String itemNumber) {
        Intent rtgsTransferDetailActivityIntent = new Intent(getContext(), RtgsTransferDetailActivity.class);
        // The item number must be a decimal integer string, because parseInt throws
        // NumberFormatException on anything else, for example "12A".
        rtgsTransferDetailActivityIntent.putExtra("RTGS_TRANSFER_DETAIL_ID", Integer.parseInt(itemNumber));
        startActivity(rtgsTransferDetailActivityIntent);
    }

    @Override
    public boolean onLongClick(String itemNumber) {
        // Returning false leaves the long press unconsumed, so rows have no long-press action.
        return false;
    }
}
