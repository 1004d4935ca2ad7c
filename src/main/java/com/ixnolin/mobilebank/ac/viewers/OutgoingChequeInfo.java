/*
 * Shows the details of one outgoing cheque, found by the id in the "KeyNameCornId" extra, and
 * offers its follow-up actions in a bottom sheet opened from a FAB. populate fills the label-value
 * views and hides fields that have no value. initializeFab builds the action list from the
 * cheque's status and the UiAppConfig feature flags, and hides the FAB when the list is empty.
 * Each action starts another activity with the same cheque id. Any repository notification
 * rebuilds the menu and the fields, and fabShouldBeShown together with fabListener keeps the FAB's
 * visibility consistent after its show and hide animations.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.objectmodel.ChequeStatusType;
import net.gartavex.objectmodel.OutgoingCheque;
import net.gartavex.objectmodel.OutgoingChequeRepository;
import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OutgoingChequeInfo extends FormActivity implements Observer {

	private static final Logger logger = LoggerFactory
			.getLogger(OutgoingChequeInfo.class);
	/**
	 * String resource ids of the sheet's entries. The click handler compares menu item ids against
	 * these same R.string ids.
	 */
	private List<Integer> bottomSheet_menu;
	private OutgoingCheque _Corn;

	private FloatingActionButton mFab;
	/**
	 * Desired FAB state, read by fabListener when an animation ends.
	 */
	boolean fabShouldBeShown;
	private BottomSheetLayout bottomSheet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.debug("Activity is creating.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_outgoing_cheque_item);
		setupActionBar();

		if (getIntent().getExtras() != null) {
			Bundle params = getIntent().getExtras();
			if (params.containsKey("KeyNameCornId"))
				_Corn = OutgoingChequeRepository.getCurrent().get(
						params.getInt("KeyNameCornId"));

			OutgoingChequeRepository.getCurrent().addObserver(this);
			bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
			bottomSheet.setPeekOnDismiss(true);
			mFab = (FloatingActionButton) findViewById(R.id.fab);

			// Both calls read _Corn, so they run only after it is looked up.
			populate();
			initializeFab();
		} else
			this.finish();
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

		// If we got back to activity from bottomSheet activity,
		// we should dismiss the sheet.
		bottomSheet.dismissSheet();
	}

	@Override
	protected void onPause() {
		logger.debug("Activity is pausing.");
		super.onPause();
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
		// Detaches from the shared repository before the activity goes away.
		OutgoingChequeRepository.getCurrent().deleteObserver(this);
		super.onDestroy();
	}

	private void populate() {

		((LableValue) findViewById(R.id.aaNumber)).setValue(_Corn.getNumber());

		// Amount, register date, blocked reason and description are set VISIBLE again when
		// present, because populate also runs from update after those views may have been hidden.
		if (_Corn.getAmount() != null) {
			((LableValue) findViewById(R.id.aaAmount)).setValue(Decorator
					.decorate(_Corn.getAmount()));
			findViewById(R.id.aaAmount).setVisibility(View.VISIBLE);
		} else {
			LableValue Amount = (LableValue) findViewById(R.id.aaAmount);
			Amount.setVisibility(View.GONE);
		}
		if (_Corn.getChangeStatusDate() != null) {
			((LableValue) findViewById(R.id.aaChangedAt))
					.setValue(DataHelper.formatDateIgnoreHourAndMinute(_Corn
							.getChangeStatusDate()));
		} else {
			findViewById(R.id.aaChangedAt).setVisibility(View.GONE);
		}
		if (_Corn.getRegisteredDate() != null) {
			((LableValue) findViewById(R.id.aaRegisterDate))
					.setValue(DataHelper.formatDateIgnoreHourAndMinute(_Corn
							.getRegisteredDate()));
			findViewById(R.id.aaRegisterDate).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.aaRegisterDate).setVisibility(View.GONE);
		}

		((LableValue) findViewById(R.id.aaStatus)).setValue(Translator
				.TranslateCheqStatus(this, _Corn.getStatus().toString()));

		if (_Corn.getBlockReason() != null) {
			((LableValue) findViewById(R.id.aaBlockedReason))
					.setValue(Translator.TranslateBlockReason(this, _Corn
							.getBlockReason().toString()));
			findViewById(R.id.aaBlockedReason).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.aaBlockedReason).setVisibility(View.GONE);
		}
		// getDescription is used without a null check; an empty string hides the row.
		if (!_Corn.getDescription().isEmpty()) {
			((LableValue) findViewById(R.id.aaDescription))
					.setValue(Translator.TranslateCheqStatus(this,
							_Corn.getDescription()));
			findViewById(R.id.aaDescription).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.aaDescription).setVisibility(View.GONE);
		}

	}

	/**
	 * Create fab with its bottomSheet specifications.
	 */
	private void initializeFab() {

		// Rebuilt on every call, so update yields a menu that matches the cheque's current status.
		// Example: a blockable cheque in REGISTER status with all flags on yields block, edit,
		// delete in that order, while a USED cheque that is not blockable yields only register.
		bottomSheet_menu = new ArrayList<>();

		// Block option needs a blockable cheque and the feature enabled
		// in UiAppConfig.

		if (_Corn.isBlockable()
				&& UiAppConfig.getCurrent().isChequeBlockIsAvailable())
			bottomSheet_menu.add(R.string.cheque_menu_block);

		// A registered cheque may also be edited or deleted.
		if (_Corn.getStatus().equals(ChequeStatusType.REGISTER)) {
			// Add 'Edit' option.
			if (UiAppConfig.getCurrent().isChequeRegisterIsAvailable())
				bottomSheet_menu.add(R.string.cheque_menu_edit);
			// Add 'Delete' option.
			if (UiAppConfig.getCurrent().isChequeDeleteInfoIsAvailable())
				bottomSheet_menu.add(R.string.cheque_menu_delete);
		}

		/*
		 * A used cheque may be registered.
		 */
		if (_Corn.getStatus().equals(ChequeStatusType.USED)
                && UiAppConfig.getCurrent().isChequeRegisterIsAvailable())
			bottomSheet_menu.add(R.string.cheque_menu_register);

		// If there are no options, don't show fab button.
		if (bottomSheet_menu.size() == 0) {
			// Set to false first, so fabListener keeps the FAB hidden if a show animation ends
			// afterwards.
			fabShouldBeShown = false;
			mFab.hide(fabListener);
		}

		else {
			mFab.setVisibility(View.VISIBLE);

			// Each initializeFab call installs a new click listener, replacing the earlier one.
			mFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hide the fab while the bottomSheet is shown.
					fabShouldBeShown = false;
					mFab.hide(fabListener);

					// Create MenuSheetView with the collected menu items.
					MenuSheetView menuSheetView = BottomSheetUtil.createListBottomSheet_withoutIcon(OutgoingChequeInfo.this,
							bottomSheet_menu,
							new MenuSheetView.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(
										MenuItem item) {

									// The ids are tested one after another rather than with
									// else-if, but R.string ids are distinct, so at most one
									// branch runs.
									if (item.getItemId() == R.string.cheque_menu_block) {
										Intent intent = new Intent(OutgoingChequeInfo.this, OutgoingChequeBlock.class);
										intent.putExtra("KeyNameCornId", _Corn.getId());
										startActivity(intent);
									}

									if (item.getItemId() == R.string.cheque_menu_register
											|| item.getItemId() == R.string.cheque_menu_edit) {
										Intent intent = new Intent(OutgoingChequeInfo.this, ChequeRegister.class);
										intent.putExtra("KeyNameCornId", _Corn.getId());
										// We should hide the sheet again, in order to be able to display it in the next activity.
										bottomSheet.dismissSheet();
										startActivity(intent);
									}
									if (item.getItemId() == R.string.cheque_menu_delete) {

										Intent intent = new Intent(OutgoingChequeInfo.this, OutgoingChequeInfoDelete.class);
										intent.putExtra("KeyNameCornId", _Corn.getId());
										startActivity(intent);
										// Finishing here means Back from the delete screen does
										// not return to these details.
										finish();
									}

									return true;
								}
							});

					// If sheet dismissed without going into any other activity,
					// hide or show the fab.

					bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
						@Override
						public void onDismissed(
								BottomSheetLayout bottomSheetLayout) {
							if (bottomSheet_menu.size() == 0) {
								logger.debug("sheet dismissted, no fab");
								mFab.setVisibility(View.GONE);
							} else {
								logger.debug("sheet dismissted, show fab");
								fabShouldBeShown = true;
								mFab.show(fabListener);
							}
						}
					});

					// After all attributes are set show the sheet.
					bottomSheet.showWithSheetView(menuSheetView);
				}
			});
		}

	}

	/*
	 * Once a show or hide animation of the FAB ends, bring its visibility
	 * in line with fabShouldBeShown.
	 */
	FloatingActionButton.OnVisibilityChangedListener fabListener = new FloatingActionButton.OnVisibilityChangedListener() {
		// Called when the FAB animation ends
		public void onShown(final FloatingActionButton fab) {
			// If the wanted state changed while the show animation was running, it is reversed at
			// the end. Example: a click sets fabShouldBeShown to false, so a show that finishes
			// afterwards is followed by a hide.
			super.onShown(fab);
			if (fabShouldBeShown == true) {
				return;
			}
			fab.hide();
		}

		// Called when the FAB animation ends
		public void onHidden(final FloatingActionButton fab) {
			// The mirror case: a quick dismissal sets the flag to true during the hide animation,
			// so the FAB is shown again once that animation ends.
			super.onHidden(fab);
			if (fabShouldBeShown == false) {
				return;
			}
			fab.show();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only unhandled items are passed to the superclass; home finishes the activity and
		// reports the item as handled.
		boolean isSelected = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else {
			isSelected = super.onOptionsItemSelected(item);
		}
		return isSelected;
	}

	@Override
	public void update(Observable observable, Object o) {
		logger.debug("update method called.");
		// The sheet is dismissed before the menu is rebuilt, so no open sheet keeps the old
		// entries; both rebuild steps re-read _Corn, the object fetched in onCreate.
		bottomSheet.dismissSheet();
		initializeFab();
		populate();
	}

}
