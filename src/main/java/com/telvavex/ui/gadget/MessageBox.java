package com.telvavex.ui.gadget;

import android.graphics.Typeface;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvavex.R;
import com.telvavex.ui.BaseActivity;

/**
 * Every show call returns a new MessageBox. Handlers set after show still take effect, because the
 * button callbacks read these fields at click time.
 */
public final class MessageBox {

    /**
     * Which buttons the dialog shows.
     */
    public enum DialogType {
        /**
         * Simple 'Yes' and 'No' Dialog.
         */
        YesNo,

        /**
         * Simple 'Okey' and 'Cancel' Dialog.
         */
        OkeyCancel,

        /**
         * Simple Dialog for information only.
         */
        Default,
    }

    /**
     * Is this dialog an Information Dialog or Error Dialog?
     */
    public enum DialogKind {

        /**
         * Simple Information Dialog.
         */
        Info,

        /**
         * Simple Warning Dialog.
         */
        Warning,

        /**
         * Simple Error Dialog.
         */
        Error;
    }

    /**
     * A null handler means pressing that button runs no caller code.
     */
    private View.OnClickListener negativeClickHandler;
    private View.OnClickListener positiveClickHandler;
    private View.OnClickListener neutralClickHandler;

    /**
     * Shows a cancelable dialog with the given texts.
     *
     * @param baseActivity The BaseActivity class to use to get the Context.
     * @param message      The message to be shown.
     * @param title        The title to be shown.
     * @param positiveText Text of the positive button.
     * @param negativeText Text of the negative button; no button if null or blank.
     * @param neutralText  Text of the neutral button; no button if null or blank.
     * @return MessageBox to set the click handlers on.
     */
    public static MessageBox show(BaseActivity baseActivity, String message, String title, String positiveText, String negativeText, String neutralText) {
        return show(baseActivity, message, title, positiveText, negativeText, neutralText, true);
    }

    public static MessageBox show(BaseActivity baseActivity, String message, String title, String positiveText, String negativeText, String neutralText, boolean isCancellable) {
        final MessageBox messageBox = new MessageBox();
        // The positive button is always added. Negative and neutral buttons are added below only
        // when their text is given.
        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(baseActivity)
                .positiveText(positiveText)
                .title(title)
                .titleGravity(GravityEnum.START)
                .buttonsGravity(GravityEnum.START)
                .content(message)
                .typeface(Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName)),
                        Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName))
                )
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (null != messageBox.positiveClickHandler)
                            messageBox.positiveClickHandler.onClick(null);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if (null != messageBox.negativeClickHandler)
                            messageBox.negativeClickHandler.onClick(null);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        if (null != messageBox.neutralClickHandler)
                            messageBox.neutralClickHandler.onClick(null);
                    }
                })
                .cancelable(isCancellable);
        // Null, empty or whitespace-only text leaves this button off the dialog.
        if (null != negativeText && negativeText.trim().length() > 0) {
            materialDialog.negativeText(negativeText);
        }
        if (null != neutralText && neutralText.trim().length() > 0) {
            materialDialog.neutralText(neutralText);
        }

        // The dialog is already showing when the caller gets the MessageBox and sets its handlers.
        materialDialog.build().show();
        return messageBox;
    }

    private static MessageBox show(BaseActivity baseActivity, String message, String title,DialogType dialogType) {
       return show(baseActivity,message,title,dialogType,true);
    }

    /**
     * Shows a dialog whose buttons are taken from the dialog type.
     *
     * @param baseActivity  The BaseActivity class to use to get the Context.
     * @param message       The message to be shown.
     * @param title         The title to be shown.
     * @param dialogType    YesNo, OkeyCancel or Default buttons.
     * @param isCancellable Whether the dialog can be cancelled.
     * @return MessageBox to set the click handlers on.
     */
    private static MessageBox show(BaseActivity baseActivity, String message, String title, DialogType dialogType, boolean isCancellable) {
        // These empty strings are replaced in every case that the switch handles.
        String positiveText="";
        String negativeText="";

        switch (dialogType) {
            case YesNo:
                positiveText=baseActivity.getResources().getString(R.string.messageBox_positiveButton_text_onYesNo);
                negativeText=baseActivity.getResources().getString(R.string.messageBox_negativeButton_text_onYesNo);
                break;
            case OkeyCancel:
                positiveText=baseActivity.getResources().getString(R.string.messageBox_positiveButton_text_onOkeyCancel);
                negativeText=baseActivity.getResources().getString(R.string.messageBox_negativeButton_text_onOkeyCancel);
                break;
            case Default:
                positiveText=baseActivity.getResources().getString(R.string.messageBox_positiveButton_text_onDefault);
                // A null negative text means the dialog shows only the positive button.
                negativeText=null;
            default:
        }

        // A neutral button is never shown through this path.
        return show(baseActivity,message,title,positiveText,negativeText,null, isCancellable);

    }

    public static MessageBox show(BaseActivity baseActivity, String message, String title) {
        return show(baseActivity, message, title, DialogType.Default);
    }

    public static MessageBox show(BaseActivity baseActivity, int messageResource, int titleResource, int positiveButton, int negativeButton) {
        // Dialogs opened through this overload are always cancelable.
        return show(baseActivity, messageResource, titleResource, positiveButton, negativeButton, true);
    }

    public static MessageBox show(BaseActivity baseActivity, int messageResource, int titleResource, int positiveButton, int negativeButton, boolean isCancellable) {

        // Every resource id must exist, or getString throws Resources.NotFoundException.
        String message = baseActivity.getResources().getString(messageResource);
        String title = baseActivity.getResources().getString(titleResource);
        String positiveText = baseActivity.getResources().getString(positiveButton);
        String negativeText = baseActivity.getResources().getString(negativeButton);
        return show(baseActivity, message, title, positiveText, negativeText, null, isCancellable);

    }

    public static MessageBox show(BaseActivity baseActivity, int messageResource, DialogKind dialogKind, int positiveButton, int negativeButton) {
        // The title comes from the dialog kind rather than from a resource passed by the caller.
        int titleResource = getTitle(dialogKind);
        return show(baseActivity, messageResource, titleResource, positiveButton, negativeButton);
    }

    /**
     * Shows a cancelable information dialog with a single default button.
     *
     * @param baseActivity The BaseActivity class to use to get the Context.
     * @param message      The message to be shown.
     * @return MessageBox to set the click handlers on.
     */
    public static MessageBox show(BaseActivity baseActivity, String message) {
        // The dialog gets an information title and a single positive button.
        return show(baseActivity, message, DialogType.Default, DialogKind.Info);
    }

    public static MessageBox show(BaseActivity baseActivity, String message, DialogType dialogType, DialogKind dialogKind){
        return show(baseActivity, message, dialogType,dialogKind,true);
    }
    public static MessageBox show(BaseActivity baseActivity, String message, DialogType dialogType, DialogKind dialogKind,boolean isCancellable) {
        int titleResource = getTitle(dialogKind);
        String title = baseActivity.getString(titleResource);
        return show(baseActivity,message,title,dialogType, isCancellable);
    }

    /**
     * Sets a click listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param listener The {@link View.OnClickListener} to use.
     */
    public void setPositiveClickHandler(View.OnClickListener listener) {
        this.positiveClickHandler = listener;
    }

    /**
     * Sets a click listener to be invoked when the negative button of the dialog is pressed.
     *
     * @param listener The {@link View.OnClickListener} to use.
     */
    public void setNegativeClickHandler(View.OnClickListener listener) {
        this.negativeClickHandler = listener;
    }

    public void setNeutralClickHandler(View.OnClickListener neutralClickHandler) {
        this.neutralClickHandler = neutralClickHandler;
    }

    /**
     * Info is the default title. Any kind without its own case gets the information title.
     */
    private static int getTitle(DialogKind dialogKind) {
        int titleResource = R.string.messageBox_titleText_onInfo;
        switch (dialogKind) {
            case Error:
                titleResource = R.string.messageBox_titleText_onError;
                break;
            case Warning:
                titleResource = R.string.messageBox_titleText_onWarning;
                break;
            case Info:
            default:
                break;
        }

        return titleResource;
    }
}
