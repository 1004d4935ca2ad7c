/*
 * Blocks one outgoing cheque, chosen by the id in the "KeyNameCornId" extra. The screen shows the
 * cheque's number and deposit number, and the confirm button sends blockCheque with the value of
 * the selected block reason. A LoginRequiredException opens LoginDialog, and a successful login
 * repeats the same request once. The repository's answer arrives in update: success closes the
 * screen, failure shows a Snackbar.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.TitleValue;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.OutgoingCheque;
import net.gartavex.objectmodel.OutgoingChequeRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OutgoingChequeBlock extends FormActivity implements
		Observer {
	private static final Logger logger = LoggerFactory
			.getLogger(OutgoingChequeBlock.class);
	/**
	 * Found by id in OutgoingChequeRepository; assigned only when the extra key is present, and
	 * init reads it without a null check.
	 */
	private OutgoingCheque _Corn;
	private ProgressDialog _progressDialog;
	private FloatingLabelSpinner _blockReason;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.debug("Activity is creating.");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_outgoing_cheque_block);
		// Without extras the activity finishes at once, with no views bound and no observer added.
		if (getIntent().getExtras() != null) {
			Bundle params = getIntent().getExtras();
			if (params.containsKey("KeyNameCornId"))
				_Corn = OutgoingChequeRepository.getCurrent().get(
						params.getInt("KeyNameCornId"));

			setupActionBar();

			// _blockReason and _progressDialog are assigned further down in onCreate, before any
			// click can reach this listener.
			findViewById(R.id.btnConfirm).setOnClickListener(
					new View.OnClickListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onClick(View v) {

							// The progress dialog is not cancellable and is hidden in update or when login is required.
							// A request that never notifies leaves it on screen.
							if (validate()) {
								_progressDialog.show();
								try {
									// The request is asynchronous; its result comes back through
									// update, which hides the dialog.
									OutgoingChequeRepository.getCurrent()
											.blockCheque(
													_Corn,
													((TitleValue) _blockReason
															.getSelectedItem())
															.getValue());
								} catch (LoginRequiredException exc) {

									// Hidden before the login dialog opens, because the request
									// never started and so no notification will arrive to hide it.
									_progressDialog.hide();
									new LoginDialog.Builder(
											OutgoingChequeBlock.this,
											new LoginDialog.OnSuccessfulLoginListener() {
												@SuppressWarnings("unchecked")
												@Override
												public void onSuccessfulLogin() {
													// The retry after login repeats the same call; a
													// second LoginRequiredException only hides the
													// dialog and does not open the login dialog again.
													_progressDialog.show();
													try {
														OutgoingChequeRepository
																.getCurrent()
																.blockCheque(
																		_Corn,
																		((TitleValue) _blockReason
																				.getSelectedItem())
																				.getValue());
													} catch (LoginRequiredException exc) {
														_progressDialog.hide();

													}
												}
											}).build().show();
								}
							}
						}
					});

			_blockReason = ((FloatingLabelSpinner) findViewById(R.id.block_reason));

			_progressDialog = new ProgressDialog(this);
			_progressDialog.setIndeterminate(true);
			_progressDialog.setMessage(getResources().getString(
					R.string.app_listviewOverlay_loading_text));
			_progressDialog.setCancelable(false);

			// The observer is removed in onDestroy, so the repository does not keep this activity
			// referenced after it closes.
			OutgoingChequeRepository.getCurrent().addObserver(this);
			// Runs last, once the views and dialog exist.
			init();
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
		// Removed before super.onDestroy, so the shared repository drops its reference to this
		// activity.
		OutgoingChequeRepository.getCurrent().deleteObserver(this);
		super.onDestroy();
	}

	private void init() {

		((LableValue) findViewById(R.id.aaNumber)).setValue(_Corn.getNumber());
		((LableValue) findViewById(R.id.aaDepositNumber)).setValue(_Corn
				.getDepositNumber());

	}

	@Override
	public void update(Observable observable, Object eventArgs) {
		// Hidden before the finishing check, so the dialog is taken down even when the activity is
		// already closing.
		_progressDialog.hide();

		if (this.isFinishing())
			return;

		// Any ChangeNotifyAvecSuccess from the repository closes the screen; the code does not
		// check which request produced it.
		if (eventArgs instanceof ChangeNotifyAvecSuccess) {
			finish();
		} else if (eventArgs instanceof ChangeNotifyAvecFailure) {

			ChangeNotifyAvecFailure failure = (ChangeNotifyAvecFailure) eventArgs;
			String message = ErrorMessageBuilder.build(failure,
					"deletechequeinfo");

			Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).show();

		}
	}

}
