/*
 * Shows the loan plans held by the shared LoanPlanRepository and keeps the list in step with that
 * repository's refreshes. The activity observes the repository: refresh asks it to update, and the
 * repository reports back through update, first with a UiNotifier when a request starts and then
 * with a success or failure notification when it ends. Pull-to-refresh and the menu refresh both
 * force a network request, while the initial load passes no cache control. A self-rescheduling
 * task on the main-thread handler keeps the "updated at" text current while the screen is resumed.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.telvavex.ui.gadget.ListViewOverlay;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.adapters.LoanPlanAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.UiNotifier;
import net.gartavex.objectmodel.LoanPlan;
import net.gartavex.objectmodel.LoanPlanRepository;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoanPlanList extends FormActivity implements Observer,
		Refreshable {
	private static final Logger logger = LoggerFactory
			.getLogger(LoanPlanList.class);
	private ListViewOverlay _listViewOverlay;

	/**
	 * Bound to the main looper, so handlerTask can touch views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable handlerTask = new Runnable()
	{
		@Override
		public void run() {
			// isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices skip the
			// check; on newer ones the loop stops rescheduling once the activity is destroyed.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
			|| (!isDestroyed())){
				setUpdatedAtComponent(LoanPlanRepository.getCurrent().getUpdatedAt());
				// Reposts itself each UPDATE_PERIOD, so one post keeps the timestamp refreshing
				// until onPause removes the callback.
				mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.debug("Activity is creating.");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_loanplan_list);
		setupActionBar();

		_listViewOverlay = (ListViewOverlay) findViewById(R.id.loListViewOverlay);
		_listViewOverlay.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe bypasses any cached response and goes to the network.
				refresh(CacheControl.FORCE_NETWORK);
			}
		});
		// Registered before the first refresh so that its notifications reach update; onDestroy
		// removes it again.
		LoanPlanRepository.getCurrent().addObserver(this);

		// Cached items are shown at once rather than waiting for the request started below.
		if (LoanPlanRepository.getCurrent().count() != 0) {
			populate();
		}
		// The start-up load passes no CacheControl, unlike the swipe and menu refreshes, which
		// force the network.
		refresh(null);
	}

	@Override
	protected void onStart() {
		logger.debug("Activity is starting.");
		super.onStart();
	}

	@Override
	protected void onResume() {
		logger.debug("Activity is resuming.");
		super.onResume();
		setupUpdatedAtComponent(LoanPlanRepository.getCurrent().getUpdatedAt(), handlerTask);
		// A request may still be running from before the pause. If so, the spinner and "updating"
		// text are restored; otherwise any spinner left over is stopped.
		if (LoanPlanRepository.getCurrent().getCallback() != null
				&& LoanPlanRepository.getCurrent().getCallback().isRunning()) {
			_listViewOverlay.setEmptyViewVisibility(View.GONE);
			if (!_listViewOverlay.isRefreshing()) {
				// Posted to the view's queue, so setRefreshing runs on a later pass of the UI loop
				// rather than inside onResume.
				_listViewOverlay.post(new Runnable() {
					@Override
					public void run() {
						_listViewOverlay.setRefreshing(true);
						updatedAtComponent.setUpdateText(getResources()
								.getString(R.string.updating));
					}
				});
			}
		} else {

			// A non-null updatedAt means an update has completed, so an empty list here means "no
			// data" rather than "not loaded yet".
			if (LoanPlanRepository.getCurrent().getUpdatedAt() != null && _listViewOverlay.isEmpty())
				_listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);

			if (_listViewOverlay.isRefreshing()) {
				_listViewOverlay.post(new Runnable() {
					@Override
					public void run() {
						_listViewOverlay.setRefreshing(false);
					}
				});
			}

		}

	}

	@Override
	protected void onPause() {
		logger.debug("Activity is pausing.");
		super.onPause();

		mHandler.removeCallbacks(handlerTask);
	}

	@Override
	protected void onStop() {
		logger.debug("Activity is stopping.");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		logger.debug("Activity is restarting.");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		logger.debug("Activity is destroying.");
		super.onDestroy();
		// Detaches from the singleton repository, which would otherwise keep calling update on
		// this destroyed activity.
		LoanPlanRepository.getCurrent().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object eventArgs) {
		// A UiNotifier marks the start of a request. Any other argument is treated as the end of
		// one.
		if (eventArgs instanceof UiNotifier) {
			_listViewOverlay.setEmptyViewVisibility(View.GONE);
			if (!_listViewOverlay.isRefreshing()) {
				_listViewOverlay.setRefreshing(true);
			}
			updatedAtComponent.setUpdateText(getResources().getString(
					R.string.updating));

		} else {

			setUpdatedAtComponent(LoanPlanRepository.getCurrent()
					.getUpdatedAt());
			_listViewOverlay.setRefreshing(false);
			if (eventArgs instanceof ChangeNotifyAvecFailure) {

				ChangeNotifyAvecFailure failure = (ChangeNotifyAvecFailure) eventArgs;
				String message = ErrorMessageBuilder.build(failure,
						"loanplan");

				// A failure replaces an empty list with the error view; when items are already
				// shown they stay, and the message goes to a Snackbar instead.
				if (_listViewOverlay.isEmpty()) {
					_listViewOverlay
							.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_ERROR,
									message);
				} else {
					Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG)
							.show();

				}
			} else {
				// populate runs for every non-failure end notification, not only
				// ChangeNotifyAvecSuccess; only a success with an empty list switches to the
				// no-data state.
				if (eventArgs instanceof ChangeNotifyAvecSuccess
						&& _listViewOverlay.isEmpty())
					_listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);
				populate();
			}
		}
	}

	public void populate() {
		ArrayList<LoanPlan> list = LoanPlanRepository.getCurrent().toArray();

		// A null list leaves the current adapter in place; an empty list sets the no-data text and
		// still installs an adapter over zero items.
		if (list != null) {
			if (list.size() == 0) {
				logger.debug("list is empty.");
				String noDataText = getResources().getString(
						R.string.app_listviewOverlay_no_data_text);
				_listViewOverlay.setEmptyTextView(noDataText);
			}
			ListView listView = _listViewOverlay.getListView();
			// A new adapter replaces the old one on each call rather than updating it.
			listView.setAdapter(new LoanPlanAdapter(this.getBaseContext(),list));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(
				R.menu.menu_refresh_overflow, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.action_refresh) {
			// The spinner is started here because a menu refresh, unlike a swipe, does not start
			// it by itself.
			_listViewOverlay.setRefreshing(true);
			refresh(CacheControl.FORCE_NETWORK);
		} else {
			isSelected = super.onOptionsItemSelected(item);
		}
		return isSelected;

	}

	@Override
	public void refresh(CacheControl cacheControl) {
		// The result is not returned here; it arrives later through update.
		LoanPlanRepository.getCurrent().update(cacheControl);
	}
}
