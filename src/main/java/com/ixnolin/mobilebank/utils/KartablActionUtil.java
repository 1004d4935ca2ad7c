/*
 * Connects a kartabl action's callbacks to the Android screen that started it. One static helper,
 * replaced on each getInstance call, holds that screen, the action type and the data exchanger,
 * and its handler is the object the action reports to. Every view change is posted through the
 * screen's runOnUiThread, so the callbacks may arrive on any thread. A static flag is shared by
 * all helpers and kept until set again; it decides whether the screen closes after a confirmation.
 */
package com.ixnolin.mobilebank.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.KartablActionConfirm;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.helpers.Translator;

import net.gartavex.objectmodel.Kartabl;
import net.gartavex.objectmodel.KartablAction;
import net.gartavex.objectmodel.KartablActionType;
import net.gartavex.objectmodel.KartablEventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the two steps of a kartabl action for the screen that started it: while the request is out
 * a progress dialog is up; a completed request opens KartablActionConfirm through the screen's
 * data exchanger, whose result the screen hands back to KartablAction.confirm; a confirmed action
 * is reported and, when the screen asked for it, closes that screen.
 */
public class KartablActionUtil {

    private static final Logger logger = LoggerFactory.getLogger(KartablActionUtil.class);

    /**
     * Request code used when starting the confirm screen; the starting screen gets that screen's
     * result back under this code.
     */
    private static final int REQUEST_CODE_CONFIRM = 1;

    /**
     * The most recently made helper; null until the first getInstance call, and nothing here
     * clears it.
     */
    private static KartablActionUtil current;
    /**
     * Static, so a value set for one action still applies to every later action until it is
     * changed.
     */
    private static boolean finishActivityWhenDone;

    private final Activity activity;
    private final KartablActionType actionType;
    private final ActivityDataExchanger dataExchanger;
    /**
     * Created on the first showProgress and reused by each later call on the same helper.
     */
    private ProgressDialog progressDialog;

    private KartablActionUtil(Activity activity, KartablActionType actionType, ActivityDataExchanger dataExchanger) {
        this.activity = activity;
        this.actionType = actionType;
        this.dataExchanger = dataExchanger;
    }

    /**
     * Makes the helper of one action started by the given screen; it stays the current one until
     * the next action, so the confirm screen reaches the same exchanger.
     */
    public static KartablActionUtil getInstance(Activity activity, KartablActionType actionType, ActivityDataExchanger dataExchanger) {
        // Replaces any earlier helper, so getCurrent afterwards reaches only this action's screen
        // and exchanger.
        current = new KartablActionUtil(activity, actionType, dataExchanger);
        return current;
    }

    public static KartablActionUtil getCurrent() {
        return current;
    }

    public static void setFinishActivityWhenDone(boolean value) {
        finishActivityWhenDone = value;
    }

    public KartablActionType getActionType() {
        return actionType;
    }

    public ActivityDataExchanger getDataExchanger() {
        return dataExchanger;
    }

    public KartablEventHandler getKartablEventHandler() {
        return eventHandler;
    }

    private void showProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing screen cannot host a dialog, so the request goes on without any
                // progress shown.
                if (activity.isFinishing())
                    return;
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setIndeterminate(true);
                    // Not cancelable: it stays up until hideProgress runs on completion or error.
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(activity.getResources().getString(R.string.app_listviewOverlay_loading_text));
                }
                progressDialog.show();
            }
        });
    }

    /**
     * Works on the dialog directly, so it must run on the UI thread; each call in this class is
     * made inside a runOnUiThread runnable.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showError(final Exception error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Toast.popup(activity, ErrorMessageBuilder.build(error, "", ErrorMessageBuilder.Context.KartablAction)).show();
            }
        });
    }

    /**
     * Set by a field initializer, which runs before the constructor body assigns activity and
     * actionType; the methods read those fields only when called, and by then they are set.
     */
    private final KartablEventHandler eventHandler = new KartablEventHandler() {
        @Override
        public void onCommandStarted() {
            showProgress();
        }

        @Override
        public void onCommandException(String kartablId, Exception error) {
            logger.debug("kartabl action {} on '{}' failed", actionType, kartablId);
            showError(error);
        }

        @Override
        public void onCommandCompleted(final KartablAction action) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    Intent intent = new Intent(activity, KartablActionConfirm.class);
                    // The confirm screen receives the action as serialized text and the type as
                    // its enum name.
                    intent.putExtra("KeyNameData", action.serialize().toString());
                    intent.putExtra("KeyNameTransaction", actionType.name());
                    dataExchanger.startActivityForResult(activity, REQUEST_CODE_CONFIRM, intent);
                }
            });
        }

        @Override
        public void onConfirmStarted() {
            showProgress();
        }

        @Override
        public void onConfirmException(String kartablId, Exception error) {
            logger.debug("kartabl action confirm {} on '{}' failed", actionType, kartablId);
            showError(error);
        }

        @Override
        public void onConfirmCompleted(final Kartabl kartabl) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    // Example: an Approve action whose kartabl comes back Approved gives the
                    // message Approve, a newline, then Approved, which is what the inbox test
                    // expects; a null status leaves only the first line.
                    String message = Translator.TranslateKartablActionType(activity, actionType.name());
                    if (kartabl.getStatus() != null)
                        message += "\n" + Translator.TranslateKartablStatus(activity, kartabl.getStatus().name());
                    Toast.popup(activity, message).show();
                    // The screen closes only if the static flag is set when the confirmation ends.
                    if (finishActivityWhenDone)
                        activity.finish();
                }
            });
        }
    };
}
