/*
 * Shows one deposit in a tab: its name, number, IBAN and three balance amounts. Balance refreshes
 * start from a swipe, the refresh menu item or refresh(), and their progress and results come back
 * as change events to onChange. The deposit is resolved by id from DepositRepository, in
 * newInstance or, failing that, in onCreateView, and every later method reads it through corn.
 * While resumed, a main-looper handler keeps the "updated at" text current, and onPause cancels
 * it. A floating action button opens a bottom sheet of deposit actions chosen by UiAppConfig
 * flags, and fabShouldBeShown with fabListener keeps the button hidden exactly while that sheet is
 * open.
 */
package com.ixnolin.mobilebank.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.telvavex.Language;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.UiUtil;
import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.viewers.ChequeBookList;
import com.ixnolin.mobilebank.ac.viewers.DepositCheques;
import com.ixnolin.mobilebank.ac.viewers.DepositPeriodicService;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepositBalanceFragment extends TabFragment implements Refreshable {
    private static final Logger logger = LoggerFactory.getLogger(DepositBalanceFragment.class);
    /**
     * The deposit on screen; it must be non-null by onResume, since onResume, showAmount,
     * onChange, refresh, getUpdatedAt and initializeFab all dereference it without checks.
     */
    private Deposit corn;
    private View fragmentView;
    private BottomSheetLayout bottomSheet;
    /**
     * Assigned in onResume, so the refresh menu item and onChange rely on onResume having run
     * before they touch it.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The button state wanted by the sheet logic: false from the moment the sheet opens, true once
     * it is dismissed; fabListener uses it to undo an animation that finished in the other state.
     */
    boolean fabShouldBeShown;


    /**
     * Looks the deposit up by id in the current repository at creation time; the id is also kept
     * in the arguments, so a restored fragment looks the deposit up again.
     */
    public static DepositBalanceFragment newInstance(int id, String title) {

        DepositBalanceFragment depositBalance = new DepositBalanceFragment();
        Bundle args = new Bundle();
        // The same key is read back in onCreateView and is put on the intents for the sheet's
        // activities, so the deposit id travels under one name everywhere.
        args.putInt("KeyNameCornId", id);
        depositBalance.setArguments(args);
        depositBalance.setTitle(title);
        depositBalance.setCorn(DepositRepository.getCurrent().get(id));
        return depositBalance;
    }

    /**
     * Bound to the main looper so handlerTask runs on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every UpdatedAtComponent.UPDATE_PERIOD while the fragment is attached, so the
     * "updated at" text keeps ageing; onPause removes pending posts.
     */
    private Runnable handlerTask = new Runnable() {
        public void run() {
            if (!isDetached()) {
                setUpdatedAtComponent(getUpdatedAt());
                mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // When setCorn was never called, the id saved in the arguments is the only way back to the
        // deposit.
        if (corn == null) {
            corn = DepositRepository.getCurrent().get(getArguments().getInt("KeyNameCornId"));
        }
        fragmentView = inflater.inflate(R.layout.frag_layout_deposit_balance, container, false);

        bottomSheet = (BottomSheetLayout) fragmentView.findViewById(R.id.bottomsheet);
        bottomSheet.setPeekOnDismiss(true);
        // Must follow the inflate above and the deposit lookup, since initializeFab reads both
        // fragmentView and corn.
        initializeFab();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull to refresh always bypasses the HTTP cache.
                        refresh(CacheControl.FORCE_NETWORK);
                    }
                }
        );

        // The name row hides itself when the name equals "", while the number is set as is.
        checkAndSetLableValue(((LableValue) fragmentView.findViewById(R.id.aaName)), corn.getName());
        ((LableValue) fragmentView.findViewById(R.id.aaNumber)).setValue(corn.getNumber());
        showAmount();

        // An empty IBAN starts a network fetch for the "IBAN" property; its result reaches the
        // IBAN branch of onChange.
        if (corn.getIBAN().length() != 0) {
            ((LableValue) fragmentView.findViewById(R.id.aaIBAN)).setValue(corn.getIBAN());
        } else {
            try {
                corn.update(CacheControl.FORCE_NETWORK, "IBAN", null);
            } catch (LoginRequiredException e) {
            }
        }
        setupUpdatedAtComponent(getUpdatedAt(), fragmentView, handlerTask);

        // A "Balance" update may still be running from before the pause; the spinner and
        // "updating" text are restored for it, or a leftover spinner is cleared otherwise. Both
        // are posted so they run after the view is laid out.
        if (corn.getCallback("Balance") != null
                && corn.getCallback("Balance").isRunning()) {
            if (!swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
        } else if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }


    }

    /**
     * When the config says balances need a password, the three amount rows are hidden and a login
     * dialog opens; after a successful login this method runs again and shows the amounts only if
     * balanceRequirePassword() then returns false.
     */
    public void showAmount() {
        if (UiAppConfig.getCurrent().balanceRequirePassword()) {
            fragmentView.findViewById(R.id.aaWithdrawable).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.aaNetDeposited).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.aaBlockedBalance).setVisibility(View.GONE);
            new LoginDialog.Builder(((BaseActivity) getActivity()), new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    showAmount();
                }
            }).build().show();
        } else {
            // Each amount is wrapped by Decorator.decorateLTR and passed to checkAndSetLableValue,
            // which hides a row whose text equals "".
            String withdrawable = Decorator.decorateLTR(corn.getWithdrawable());
            checkAndSetLableValue(((LableValue) fragmentView.findViewById(R.id.aaWithdrawable)), withdrawable);
            String netDeposited = Decorator.decorateLTR(corn.getNetDeposited());
            checkAndSetLableValue(((LableValue) fragmentView.findViewById(R.id.aaNetDeposited)), netDeposited);
            String blockedBalance = Decorator.decorateLTR(corn.getBlockedBalance());
            checkAndSetLableValue(((LableValue) fragmentView.findViewById(R.id.aaBlockedBalance)), blockedBalance);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending handlerTask so the updated-at text stops refreshing while paused.
        mHandler.removeCallbacks(handlerTask);
    }

    /**
     * Hides the label when str equals "", otherwise sets and shows it; a null str throws
     * NullPointerException at the equals call.
     */
    private void checkAndSetLableValue(LableValue LV, String str) {

        if (str.equals("")) {
            LV.setVisibility(View.GONE);
        } else {
            LV.setValue(str);
            LV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh_share, menu);
        MenuItem mi = menu.findItem(R.id.action_share);
        // Tints the share icon white so it matches the toolbar.
        mi.setIcon(UiUtil.TintImage(mi.getIcon(), getResources().getColor(android.R.color.white)));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // The spinner is turned on by hand here because, unlike a swipe, a menu refresh does
            // not show it.
            swipeRefreshLayout.setRefreshing(true);
            refresh(CacheControl.FORCE_NETWORK);
        } else if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // English selects the English bank name; every other language gets the Persian one.
            String bankName = AppConfig.getLanguage() == Language.English ? getResources().getString(R.string.bankName_english) : getResources().getString(R.string.bankName_persian);
            // The format gets, in order, the user's name, the deposit number prefixed by a
            // left-to-right mark so it keeps its digit order in right-to-left text, the IBAN and
            // the bank name.
            String shareText = String.format(getResources().getString(R.string.share_deposit), AppConfig.getNameOfUsername(), ("\u200e" + corn.getNumber()), corn.getIBAN(), bankName);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.dialog_title_share)));
        } else if (id == android.R.id.home) {
            // Home finishes the hosting activity and consumes the event; the other items fall
            // through to super.
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChange(final ChangeNotifyEventArgs eventArgs) {
        // No context means the fragment is not attached, so resources and views are left alone.
        if (getContext() == null)
            return;
        // A UiNotifier event marks an update in progress: spinner and "updating" text are shown
        // and no data is read.
        if (eventArgs instanceof UiNotifier) {
            if (!swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(true);
            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
            return;
        }

        // Any other event marks a finished update, so the time text and spinner are reset before
        // the property is looked at.
        setUpdatedAtComponent(getUpdatedAt());
        swipeRefreshLayout.setRefreshing(false);

        // A failed balance update shows a snackbar built with the "depositbalance" context; a
        // successful one redraws the three amounts as showAmount does.
        if (eventArgs.getPropertyName().equals("Balance")) {
            if (eventArgs instanceof ChangeNotifyAvecFailure) {
                String errorMessage = ErrorMessageBuilder.build(eventArgs, "depositbalance");
                Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
            } else {
                String withdrawable = Decorator.decorateLTR(corn.getWithdrawable());
                checkAndSetLableValue(((LableValue) fragmentView.findViewById(R.id.aaWithdrawable)), withdrawable);
                String netDeposited = Decorator.decorateLTR(corn.getNetDeposited());
                checkAndSetLableValue(((LableValue) fragmentView.findViewById(R.id.aaNetDeposited)), netDeposited);
                String blockedBalance = Decorator.decorateLTR(corn.getBlockedBalance());
                checkAndSetLableValue(((LableValue) fragmentView.findViewById(R.id.aaBlockedBalance)), blockedBalance);
            }
        }

        // A failed IBAN fetch shows a toast built with the "iban" context; a successful one fills
        // the IBAN row.
        if (eventArgs.getPropertyName().equals("IBAN"))
            if (eventArgs instanceof ChangeNotifyAvecFailure) {
                String errorMessage = ErrorMessageBuilder.build(eventArgs, "iban");
                Toast.popup(getContext(), errorMessage);
            } else {
                ((LableValue) fragmentView.findViewById(R.id.aaIBAN)).setValue(corn.getIBAN());
            }

    }

    public void setCorn(Deposit corn) {
        this.corn = corn;
    }

    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        logger.debug("refresh method called.");
        try {
            corn.update(cacheControl, "Balance", null);
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(((BaseActivity) getActivity()), new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        corn.update(cacheControl, "Balance", null);
                    } catch (LoginRequiredException e1) {
                    }
                }
            }).build().show();
        }
    }

    /**
     * Picks the later of the deposit's own balance time and the repository time. Example: balance
     * at 10:05 and repository at 10:00 gives 10:05. If either is null the repository time is
     * returned, which may itself be null.
     */
    public Date getUpdatedAt() {
        Date balanceDateUpdatedAt = corn.getUpdatedAt(corn.getNumber(), "Balance");
        Date updatedAt = DepositRepository.getCurrent().getUpdatedAt();
        if (balanceDateUpdatedAt != null && updatedAt != null && balanceDateUpdatedAt.getTime() > updatedAt.getTime())
            updatedAt = balanceDateUpdatedAt;
        return updatedAt;
    }


    /**
     * Collects string resource ids that serve as both label and menu item id, in the order cheque
     * list, cheques, periodic services; with none enabled the button is hidden and gets no click
     * listener.
     */
    private void initializeFab() {
        final FloatingActionButton mFab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
        final List<Integer> ml = new ArrayList<>();
        if (corn.isChequeAsWithdrawalMethod() && UiAppConfig.getCurrent().isChequebookListIsAvailable())
            ml.add(R.string.act_cheque_list);
        if (UiAppConfig.getCurrent().isChequeIsAvailable())
            ml.add(R.string.act_deposit_page_d_infoView_title);
        if (UiAppConfig.getCurrent().isPeriodicServicesIsAvailable())
            ml.add(R.string.act_deposit_page_e_infoView_title);
        if (ml.size() == 0) {
            mFab.hide();
            return;
        }
        mFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is cleared before hiding, so fabListener does not bring the button back
                // while the sheet is open.
                DepositBalanceFragment.this.fabShouldBeShown = false;
                mFab.hide(fabListener);

                // Items are matched by the string ids collected in ml; each branch opens its
                // screen with the deposit id under "KeyNameCornId" and then dismisses the sheet.
                MenuSheetView menuSheetView = BottomSheetUtil.createListBottomSheet_withoutIcon((BaseActivity) getActivity(), ml, new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.string.act_cheque_list) {
                            Intent intentRegisterForDeposit = new Intent(getActivity(), ChequeBookList.class);
                            intentRegisterForDeposit.putExtra("KeyNameCornId", corn.getId());
                            startActivity(intentRegisterForDeposit);
                            bottomSheet.dismissSheet();
                        } else if (item.getItemId() == R.string.act_deposit_page_d_infoView_title) {
                            Intent intentRegisterForDeposit = new Intent(getActivity(), DepositCheques.class);
                            intentRegisterForDeposit.putExtra("KeyNameCornId", corn.getId());
                            startActivity(intentRegisterForDeposit);
                            bottomSheet.dismissSheet();
                        } else if (item.getItemId() == R.string.act_deposit_page_e_infoView_title) {
                            Intent intentPeriodicService = new Intent(getActivity(), DepositPeriodicService.class);
                            intentPeriodicService.putExtra("KeyNameCornId", corn.getId());
                            startActivity(intentPeriodicService);
                            bottomSheet.dismissSheet();
                        }

                        // Returns true for every item, matched or not.
                        return true;
                    }
                });
                bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                    @Override
                    public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                        logger.debug("sheet dismissted, show fab");
                        // Setting the flag before show lets fabListener keep the button visible
                        // after a hide animation that was still running.
                        DepositBalanceFragment.this.fabShouldBeShown = true;
                        mFab.show(fabListener);
                    }
                });
                bottomSheet.showWithSheetView(menuSheetView);
            }
        });
    }

    /**
     * Closes the bottom sheet on request from outside this fragment.
     */
    public void dismissSheet() {
        bottomSheet.dismissSheet();
    }


    /**
     * Undoes a show or hide whose end state no longer matches fabShouldBeShown, for example when
     * the sheet closes while the hide animation is still running.
     */
    FloatingActionButton.OnVisibilityChangedListener fabListener = new FloatingActionButton.OnVisibilityChangedListener() {
        @Override
        public void onShown(FloatingActionButton fab) {
            super.onShown(fab);
            if (!DepositBalanceFragment.this.fabShouldBeShown)
                fab.hide();
        }

        @Override
        public void onHidden(FloatingActionButton fab) {
            super.onHidden(fab);
            if (DepositBalanceFragment.this.fabShouldBeShown)
                fab.show();
        }
    };
}
