/*
 * Shows the transfer limits for two transfer kinds, SOI and SOO, as two tabs of one activity, each
 * tab a fragment bound to its own shared constraints model. Each fragment registers as an Observer
 * on its model's current instance when its view is created, fills four limit fields from the
 * cached constraints, and then asks the model to update from the network. While a request runs,
 * the model notifies with a UiNotifier, which turns the swipe spinner on. When the request ends, a
 * success or failure event stops the spinner and either refills the fields or shows a Snackbar. A
 * LoginRequiredException from the update opens a login dialog that retries the same refresh after
 * a successful login.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.TabActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.fragments.TabFragment;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.TransactionConstraints;
import net.gartavex.objectmodel.TransferConstraintsSOI;
import net.gartavex.objectmodel.TransferConstraintsSOO;
import net.gartavex.objectmodel.TransferType;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host activity that holds no data itself, only the two tab fragments built in onCreate.
 */
public class TransferDposSOTConstraints extends TabActivity {
    private static final Logger logger = LoggerFactory
	    .getLogger(TransferDposSOTConstraints.class);
    /**
     * References to the two tabs created in onCreate, held for the activity's lifetime.
     */
    private SOTToMyself sotToMyself;
    private SOTToOthers sotToOthers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	logger.debug("Activity is creating.");
	super.onCreate(savedInstanceState);

	// Tab titles come from string resources, and the SOI tab is added first, so it is the first
	// entry in the adapter.
	sotToMyself = SOTToMyself.newInstance(getResources().getString(
		R.string.com_ixnolin_transfer_const_sot_a));
	getTabLayoutAdapter().add(sotToMyself);

	sotToOthers = SOTToOthers.newInstance(getResources().getString(
		R.string.com_ixnolin_transfer_const_sot_b));
	getTabLayoutAdapter().add(sotToOthers);

	// init() runs only after both fragments are in the adapter.
	init();
    }

    @Override
    public void onDestroy() {
	logger.debug("Activity is destroying.");
	super.onDestroy();
    }

    /**
     * Tab for the SOI constraints, observing TransferConstraintsSOI.getCurrent() from onCreateView
     * until onDestroyView.
     */
    public static class SOTToMyself extends TabFragment implements Refreshable,
	    Observer {
	/**
	 * Root of the inflated layout; populate looks up its four LableValue fields here, so it must
	 * be set before populate runs.
	 */
	private View fragmentView;
	/**
	 * Spinner whose on/off state follows whether the model's update callback is running.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;

	public static SOTToMyself newInstance(String title) {
	    SOTToMyself fragment = new SOTToMyself();
	    fragment.setTitle(title);
	    return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	    // Without this, onCreateOptionsMenu is not called and the refresh overflow item never
	    // appears.
	    setHasOptionsMenu(true);
	    fragmentView = inflater.inflate(
		    R.layout.frag_layout_transfer_constraints, container,
		    false);
	    // Registered before the refresh below, so the UiNotifier and result events from that
	    // request reach this fragment.
	    TransferConstraintsSOI.getCurrent().addObserver(this);

	    swipeRefreshLayout = (SwipeRefreshLayout) fragmentView
		    .findViewById(R.id.swipe_refresh_layout);
	    swipeRefreshLayout
		    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
			    logger.debug("SwipeRefresh: User refresh the page with swiping the layout");
			    // The swipe gesture already shows the spinner, so only the request is started
			    // here, with FORCE_NETWORK so a cached response is not used.
			    refresh(CacheControl.FORCE_NETWORK);
			}
		    });

	    // Shows the last known SOI constraints at once, before the network result arrives.
	    populate(TransferConstraintsSOI
		    .getConstraints(TransferType.SOI));

	    // Every new view starts a network update, so returning to a recreated tab always
	    // refetches.
	    refresh(CacheControl.FORCE_NETWORK);
	    return fragmentView;
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // A null or idle callback means no request is in flight, so a spinner still showing is
	    // switched off and nothing else is done.
	    if (TransferConstraintsSOI.getCurrent().getCallback() == null
		    || !TransferConstraintsSOI.getCurrent().getCallback()
		    .isRunning()) {
		if (swipeRefreshLayout.isRefreshing()) {
		    logger.debug("SwipeRefresh: Refreshing set to false because callback is not running");
		    swipeRefreshLayout.setRefreshing(false);
		}
		return;
	    }
	    if (!swipeRefreshLayout.isRefreshing()) {
		// Deferred to the view's message queue, with the condition checked again when it runs,
		// because the request may finish in between.
		swipeRefreshLayout.post(new Runnable() {
		    @Override
		    public void run() {
			if (TransferConstraintsSOI.getCurrent().getCallback() != null
				&& TransferConstraintsSOI.getCurrent()
				.getCallback().isRunning()
				&& !swipeRefreshLayout.isRefreshing()) {
			    logger.debug("SwipeRefresh: The request sent to server and layout set to refreshing");
			    swipeRefreshLayout.setRefreshing(true);
			}
		    }
		});
	    }
	}

	@Override
	public void onPause() {
	    super.onPause();
	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Pairs with addObserver in onCreateView; without it the shared model would keep notifying
	    // a fragment whose views are gone.
	    TransferConstraintsSOI.getCurrent().deleteObserver(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_refresh_overflow, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean returnValue = true;
	    switch (item.getItemId()) {
		// Unlike the swipe gesture, the menu item does not show the spinner by itself, so it is
		// switched on here before the request starts.
		case R.id.action_refresh:
		    logger.debug("SwipeRefresh: User refresh the layout with overflow menu option");
		    swipeRefreshLayout.setRefreshing(true);
		    refresh(CacheControl.FORCE_NETWORK);
		    break;
		// The Up button closes the whole host activity, not just this tab.
		case android.R.id.home:
		    getActivity().finish();
		    break;
		default:
		    // Any other item is left to the superclass, and its answer is returned.
		    returnValue = super.onOptionsItemSelected(item);
	    }
	    return returnValue;
	}

	/**
	 * Each of the four limits is compared with ParameterUtil.NULL_TRANSFER_CONSTRAINT by exact
	 * double equality, so only that exact value becomes "_"; any other value is shown as
	 * Decorator.decorate formats it.
	 */
	private void populate(TransactionConstraints constraints) {
	    logger.debug("populating fragment:{}:",
		    constraints.getTransferType());

	    // An amount of -4321761 is shown as "_"
	    String transferMinAmount = Decorator.decorate(constraints
		    .getTransferMinAmount());
	    ((LableValue) fragmentView.findViewById(R.id.aaTransferMinAmount))
		    .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getTransferMinAmount()
			    .doubleValue() ? "_" : transferMinAmount);

	    String transferMaxAmount = Decorator.decorate(constraints
		    .getTransferMaxAmount());
	    ((LableValue) fragmentView.findViewById(R.id.aaTransferMaxAmount))
		    .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getTransferMaxAmount()
			    .doubleValue() ? "_" : transferMaxAmount);

	    // The same sentinel check applies to the two remaining limits.
	    String maxAmountParJour = Decorator.decorate(constraints
		    .getMaxAmountParJour());
	    ((LableValue) fragmentView.findViewById(R.id.aaMaxAmountParJour))
		    .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getMaxAmountParJour()
			    .doubleValue() ? "_" : maxAmountParJour);

	    String maxAmountParMois = Decorator.decorate(constraints
		    .getMaxAmountParMois());
	    ((LableValue) fragmentView.findViewById(R.id.aaMaxAmountParMois))
		    .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getMaxAmountParMois()
			    .doubleValue() ? "_" : maxAmountParMois);
	}

	/**
	 * Passes the cache policy through unchanged to the shared SOI model; the annotation allows it
	 * to be null.
	 */
	@Override
	public void refresh(@Nullable final CacheControl cacheControl) {
	    logger.debug("SOI refresh is called.");
	    try {
		TransferConstraintsSOI.getCurrent().update(cacheControl);
	    } catch (LoginRequiredException e) {
		// On success the login dialog calls refresh again with the same cacheControl, so the
		// update is retried once the user has logged in.
		new LoginDialog.Builder((BaseActivity) getActivity(),
			new LoginDialog.OnSuccessfulLoginListener() {
			    @Override
			    public void onSuccessfulLogin() {
				refresh(cacheControl);
			    }
			}).build().show();
	    }
	}

	/**
	 * A null argument is ignored, a UiNotifier means a request is running, and any other object is
	 * treated as the end of a request.
	 */
	@Override
	public void update(Observable observable, Object object) {
	    if (object == null)
		return;
	    if (object instanceof UiNotifier) {
		logger.debug("UiNotifier update in the SOI constraints view.");
		if (!swipeRefreshLayout.isRefreshing()) {
		    // Posted and checked again, as in onResume, so the spinner turns on only while the
		    // callback is still running.
		    swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
			    if (TransferConstraintsSOI.getCurrent().getCallback() != null
				    && TransferConstraintsSOI.getCurrent()
				    .getCallback().isRunning()
				    && !swipeRefreshLayout.isRefreshing()) {
				logger.debug("SwipeRefresh: The request sent to server and layout set to refreshing");
				swipeRefreshLayout.setRefreshing(true);
			    }
			}
		    });
		}
	    } else {
		logger.debug("SwipeRefresh: The response is received and swipe refresh set to false");
		// The spinner stops for both failure and success before either is handled.
		swipeRefreshLayout.setRefreshing(false);
		if (object instanceof ChangeNotifyAvecFailure) {
		    logger.debug("Failure update in the SOI constraints view.");
		    // getView() is null once the view has been destroyed, and in that case the Snackbar is
		    // skipped.
		    if (getView() != null) {
			String message = ErrorMessageBuilder.build(
				(ChangeNotifyEventArgs) object, "common");
			Snackbar.make(getView(), message, Snackbar.LENGTH_LONG)
				.show();
		    }
		} else {
		    logger.debug("Success update in the SOI constraints view.");
		    // Every object that is neither a UiNotifier nor a failure is cast here, so it must be
		    // a ChangeNotifyEventArgs whose tag is a TransactionConstraints.
		    TransactionConstraints transactionConstraints = (TransactionConstraints) ((ChangeNotifyEventArgs) object)
			    .getTag();
		    populate(transactionConstraints);
		}
	    }
	}
    }

    /**
     * Same structure as SOTToMyself, but bound to TransferConstraintsSOO and TransferType.SOO, so
     * the two tabs never share state.
     */
    public static class SOTToOthers extends TabFragment implements Refreshable,
	    Observer {
	/**
	 * Set in onCreateView and read by populate, as in the SOI tab.
	 */
	private View fragmentView;
	private SwipeRefreshLayout swipeRefreshLayout;

	public static SOTToOthers newInstance(String title) {
	    SOTToOthers fragment = new SOTToOthers();
	    fragment.setTitle(title);
	    return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	    setHasOptionsMenu(true);
	    fragmentView = inflater.inflate(
		    R.layout.frag_layout_transfer_constraints, container,
		    false);
	    // The SOO model is observed from here until onDestroyView, and this registration comes
	    // before the refresh at the end of this method.
	    TransferConstraintsSOO.getCurrent().addObserver(this);

	    swipeRefreshLayout = (SwipeRefreshLayout) fragmentView
		    .findViewById(R.id.swipe_refresh_layout);
	    swipeRefreshLayout
		    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
			    logger.debug("SwipeRefresh: User refresh the page with swiping the layout");
			    refresh(CacheControl.FORCE_NETWORK);
			}
		    });

	    // Initial fill from the cached SOO constraints, so the tab is not blank while the request
	    // runs.
	    populate(TransferConstraintsSOO
		    .getConstraints(TransferType.SOO));

	    refresh(CacheControl.FORCE_NETWORK);
	    return fragmentView;
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Resumed with no SOO request running, so any leftover spinner is cleared and the method
	    // returns.
	    if (TransferConstraintsSOO.getCurrent().getCallback() == null
		    || !TransferConstraintsSOO.getCurrent().getCallback()
		    .isRunning()) {
		if (swipeRefreshLayout.isRefreshing()) {
		    logger.debug("SwipeRefresh: Refreshing set to false because callback is not running");
		    swipeRefreshLayout.setRefreshing(false);
		}
		return;
	    }
	    if (!swipeRefreshLayout.isRefreshing()) {
		// The runnable checks the callback again, because it may have stopped before the post
		// runs.
		swipeRefreshLayout.post(new Runnable() {
		    @Override
		    public void run() {
			if (TransferConstraintsSOO.getCurrent().getCallback() != null
				&& TransferConstraintsSOO.getCurrent()
				.getCallback().isRunning()
				&& !swipeRefreshLayout.isRefreshing()) {
			    logger.debug("SwipeRefresh: The request sent to server and layout set to refreshing");
			    swipeRefreshLayout.setRefreshing(true);
			}
		    }
		});
	    }
	}

	@Override
	public void onPause() {
	    super.onPause();
	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Removes this fragment from the SOO model's observers, matching the registration in
	    // onCreateView.
	    TransferConstraintsSOO.getCurrent().deleteObserver(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_refresh_overflow, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean returnValue = true;
	    switch (item.getItemId()) {
		case R.id.action_refresh:
		    logger.debug("SwipeRefresh: User refresh the layout with overflow menu option");
		    // The spinner is set by hand because a menu refresh does not trigger the swipe
		    // listener.
		    swipeRefreshLayout.setRefreshing(true);
		    refresh(CacheControl.FORCE_NETWORK);
		    break;
		case android.R.id.home:
		    getActivity().finish();
		    break;
		default:
		    returnValue = super.onOptionsItemSelected(item);
	    }
	    return returnValue;
	}

	/**
	 * Uses the same sentinel rule as the SOI tab: an exact match with NULL_TRANSFER_CONSTRAINT
	 * shows "_" instead of the formatted amount.
	 */
	private void populate(TransactionConstraints constraints) {
	    logger.debug("populating fragment:{}:",
		    constraints.getTransferType());

	    // An amount of -4321761 is shown as "_"
	    String transferMinAmount = Decorator.decorate(constraints
		    .getTransferMinAmount());
	    ((LableValue) fragmentView.findViewById(R.id.aaTransferMinAmount))
		    .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getTransferMinAmount()
			    .doubleValue() ? "_" : transferMinAmount);

	    String transferMaxAmount = Decorator.decorate(constraints
		    .getTransferMaxAmount());
	    ((LableValue) fragmentView.findViewById(R.id.aaTransferMaxAmount))
		    .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getTransferMaxAmount()
			    .doubleValue() ? "_" : transferMaxAmount);

	    String maxAmountParJour = Decorator.decorate(constraints
		    .getMaxAmountParJour());
	    ((LableValue) fragmentView.findViewById(R.id.aaMaxAmountParJour))
		    .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getMaxAmountParJour()
			    .doubleValue() ? "_" : maxAmountParJour);

	    String maxAmountParMois = Decorator.decorate(constraints
		    .getMaxAmountParMois());
	    ((LableValue) fragmentView.findViewById(R.id.aaMaxAmountParMois))
		    .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getMaxAmountParMois()
			    .doubleValue() ? "_" : maxAmountParMois);
	}

	@Override
	public void refresh(@Nullable final CacheControl cacheControl) {
	    logger.debug("SOO refresh is called.");
	    try {
		// A LoginRequiredException thrown here skips the update and goes to the login dialog
		// below.
		TransferConstraintsSOO.getCurrent().update(cacheControl);
	    } catch (LoginRequiredException e) {
		new LoginDialog.Builder((BaseActivity) getActivity(),
			new LoginDialog.OnSuccessfulLoginListener() {
			    @Override
			    public void onSuccessfulLogin() {
				refresh(cacheControl);
			    }
			}).build().show();
	    }
	}

	/**
	 * Handles events the same way as the SOI tab: UiNotifier starts the spinner, and any other
	 * non-null object ends the request.
	 */
	@Override
	public void update(Observable observable, Object object) {
	    if (object == null)
		return;
	    if (object instanceof UiNotifier) {
		logger.debug("UiNotifier update in the SOO constraints view.");
		if (!swipeRefreshLayout.isRefreshing()) {
		    swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
			    if (TransferConstraintsSOO.getCurrent().getCallback() != null
				    && TransferConstraintsSOO.getCurrent()
				    .getCallback().isRunning()
				    && !swipeRefreshLayout.isRefreshing()) {
				logger.debug("SwipeRefresh: The request sent to server and layout set to refreshing");
				swipeRefreshLayout.setRefreshing(true);
			    }
			}
		    });
		}
	    } else {
		logger.debug("SwipeRefresh: The response is received and swipe refresh set to false");
		// The spinner stops before the result is checked, so it also stops on failure.
		swipeRefreshLayout.setRefreshing(false);
		if (object instanceof ChangeNotifyAvecFailure) {
		    logger.debug("Failure update in the SOO constraints view.");
		    // The Snackbar needs an attached view, so a failure that arrives after the view is
		    // gone is only logged.
		    if (getView() != null) {
			String message = ErrorMessageBuilder.build(
				(ChangeNotifyEventArgs) object, "common");
			Snackbar.make(getView(), message, Snackbar.LENGTH_LONG)
				.show();
		    }
		} else {
		    logger.debug("Success update in the SOO constraints view.");
		    // The new SOO constraints arrive as the event's tag and replace all four displayed
		    // values.
		    TransactionConstraints transactionConstraints = (TransactionConstraints) ((ChangeNotifyEventArgs) object)
			    .getTag();
		    populate(transactionConstraints);
		}
	    }
	}
    }
}
