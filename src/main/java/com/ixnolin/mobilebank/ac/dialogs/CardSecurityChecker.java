/*
 * Shows a card-verification form inside a MaterialDialog. It collects the PIN and, when the app
 * config allows, the CVV2 and expiry date, and writes them onto the card once OK passes
 * validation. The static show builds the dialog, constructs this view, wires OK to go and Cancel
 * to detaching, and hands the dialog back through setDialog. The view observes the card from
 * construction until dismissal, so a failure the card reports re-enables the request button and
 * appears as a snackbar. A countdown timer drives that button: a request disables it and starts
 * the countdown, each tick relabels it, and the finish re-enables it.
 */
package com.ixnolin.mobilebank.ac.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kishware.date.DateTime;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.gadget.choosers.Calendar;
import com.telvavex.ui.gadget.choosers.DateChooser;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.components.FocusableTextEdit;
import com.ixnolin.mobilebank.ui.DialogBase;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardIssuer;
import net.gartavex.objectmodel.ProcessType;
import net.gartavex.objectmodel.UiAppConfig;
import net.gartavex.utility.HarimCountDownTimer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CardSecurityChecker extends DialogBase implements Observer {
    private static final Logger logger = LoggerFactory.getLogger(CardSecurityChecker.class);

    private FloatingLabelEditText txtPin;
    /**
     * Set by setDialog after construction; go dismisses it, so go must not run before setDialog.
     */
    private Dialog _dialog;
    private Card _card;
    /**
     * Invoked with this view only after go has stored the values and dismissed the dialog; when
     * null, nobody is notified.
     */
    private View.OnClickListener _onClickHandler;
    private FocusableTextEdit expireText;
    private FocusableTextEdit cvvText;
    private ImageView cardImage;
    private Button harimButton;
    /**
     * Obtained in the constructor from the configured countdown time; its listener is cleared on
     * every dismissal path so ticks stop reaching this view.
     */
    private HarimCountDownTimer countDownTimer;
    private TextView harimHintText;
    /**
     * Read once from config in the constructor; when false, the CVV and expiry fields are hidden
     * and go leaves those card fields unchanged.
     */
    private boolean isCvv2AndExpDateAvailableFlag;

    public CardSecurityChecker(Context context, final Card card, final ProcessType processType, final BigDecimal amount) {
        super(context);


        inflate(context, R.layout.dlg_cardsecurity, this);
        // The calendar name is looked up by resource name at runtime; with no
        // "card_exp_date_calendar" string, getIdentifier yields 0 and getString throws
        // Resources.NotFoundException.
        final Calendar preferredCalendar = Calendar.getCalendar(
                getResources().getString(
                        getResources().getIdentifier("card_exp_date_calendar", "string", context.getPackageName())
                )
        );
        // The context must be a BaseActivity; any other context fails this cast with
        // ClassCastException.
        setBaseActivity(((BaseActivity) context));
        _card = card;
        // The card is observed until the dialog is dismissed, by OK (go), by Cancel or otherwise.
        card.addObserver(this);
        txtPin = (FloatingLabelEditText) this.findViewById(R.id.txtPin);
        cvvText = (FocusableTextEdit) this.findViewById(R.id.card_cvv);
        cardImage = (ImageView) this.findViewById(R.id.card_image);
        cardImage.setImageResource(CardIssuer.getCardIssuerLogo(card));
        harimButton = (Button) this.findViewById(R.id.harim_button);
        harimHintText = (TextView) this.findViewById(R.id.harim_hint_text_view);
        // MULTIPLY tints the existing button background with the enabled colour;
        // disableHarimButton swaps in the card background colour the same way.
        harimButton.getBackground().setColorFilter(getResources().getColor(R.color.harim_button_color), PorterDuff.Mode.MULTIPLY);

        // Needs a card number of at least 16 characters; see tokenizeCardNumber.
        String[] cardNumbers = tokenizeCardNumber(_card);
        ((TextView) this.findViewById(R.id.card_number_part_one)).setText(cardNumbers[0]);
        ((TextView) this.findViewById(R.id.card_number_part_two)).setText(cardNumbers[1]);
        ((TextView) this.findViewById(R.id.card_number_part_three)).setText(cardNumbers[2]);
        ((TextView) this.findViewById(R.id.card_number_part_four)).setText(cardNumbers[3]);

        // PIN and CVV both use a phone-style keypad with masked characters.
        setInputScope(txtPin);
        setInputScope(cvvText);

        expireText = (FocusableTextEdit) this.findViewById(R.id.card_expire_date);
        expireText.requestFocus();

        expireText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press opens the chooser, and returning true consumes it; every
                // other action returns false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    final DateChooser dateChooser = DateChooser.show((BaseActivity) getContext(), preferredCalendar, true);
                    // the previously chosen date is kept as the tag of the expire field
                    Object tag = expireText.getTag();
                    // Preselects the chooser with the last confirmed date, so reopening starts
                    // from the previous choice.
                    if (tag != null) {
                        DateTime prevSelectedDate = (DateTime) tag;
                        dateChooser.setYear(prevSelectedDate.getYear());
                        dateChooser.setMonth(prevSelectedDate.getMonth());
                        dateChooser.setDay(prevSelectedDate.getDay());
                    }
                    dateChooser.setPositiveClickHandler(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The field shows only year/month, while the tag keeps the full year,
                            // month and day that go copies to the card.
                            expireText.setText(dateChooser.getYear() + "/" + dateChooser.getMonth());
                            DateTime selectedDate = new DateTime(dateChooser.getYear(), dateChooser.getMonth(), dateChooser.getDay());
                            expireText.setTag(selectedDate);
                            cvvText.requestFocus();
                        }
                    });
                    dateChooser.setNegativeClickHandler(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    return true;
                }
                return false;
            }
        });
        // Long-press and direct editing are turned off, so the date can only be set through the
        // chooser.
        expireText.setLongClickable(false);
        expireText.deActiveEditText();

        isCvv2AndExpDateAvailableFlag = UiAppConfig.getCurrent().isCvv2AndExpDateAvailable();
        if (!isCvv2AndExpDateAvailableFlag) {
            expireText.setVisibility(View.GONE);
            cvvText.setVisibility(View.GONE);
        }
        countDownTimer = HarimCountDownTimer.getInstance(UiAppConfig.getCurrent().getHarimCountDownTime());
        if (UiAppConfig.getCurrent().isHarimAvailable()) {
            harimButton.setVisibility(View.VISIBLE);
            harimHintText.setVisibility(View.VISIBLE);
            // If the countdown is still running when the form opens, the button starts disabled
            // and labelled with the remaining time.
            if (!countDownTimer.isFinished()) {
                disableHarimButton();
            }
            countDownTimer.setListener(new HarimCountDownTimer.Listener() {
                @Override
                public void onFinished() {
                    enableHarimButton();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    harimButton.setText(decorateTimerText(millisUntilFinished));
                }
            });
            harimButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button is disabled and the countdown started before the request, so the
                    // button stays locked for the countdown even if the request throws
                    // LoginRequiredException.
                    disableHarimButton();
                    countDownTimer.start();
                    try {
                        card.requestOtp(processType, amount);
                    } catch (LoginRequiredException e) {
                        // On LoginRequiredException a login dialog opens, and the same request is
                        // retried once after a successful login.
                        new LoginDialog.Builder(getBaseActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                try {
                                    card.requestOtp(processType, amount);
                                } catch (LoginRequiredException e1) {
                                }
                            }
                        }).build().show();
                    }
                }
            });
        }

    }

    private String decorateTimerText(long millisUntilFinished) {
        // The harim_remaining_text pattern receives whole seconds, truncated: 4999 ms left formats
        // as 4.
        return String.format(
                Locale.getDefault(),
                getResources().getString(R.string.harim_remaining_text),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
        );
    }

    private void enableHarimButton() {
        harimButton.setEnabled(true);
        harimButton.setText(R.string.harim_request_otp);
        harimButton.getBackground().setColorFilter(getResources().getColor(R.color.harim_button_color), PorterDuff.Mode.MULTIPLY);
        harimButton.setTextColor(getResources().getColor(android.R.color.white));
        // Stopping the timer here means a failure reported through update ends the countdown
        // early, so the user can ask again at once.
        countDownTimer.stop();
    }

    private void disableHarimButton() {
        harimButton.setEnabled(false);
        // The label is set from the remaining time straight away, before the first tick arrives.
        harimButton.setText(decorateTimerText(countDownTimer.getMillisUntilFinished()));
        harimButton.getBackground().setColorFilter(getResources().getColor(R.color.cardBackgroundColor), PorterDuff.Mode.MULTIPLY);
        harimButton.setTextColor(getResources().getColor(android.R.color.black));
    }

    @Override
    public void update(Observable observable, Object eventArgs) {

        // Only ChangeNotifyAvecFailure notifications are handled; any other card change is
        // ignored.
        if (eventArgs instanceof ChangeNotifyAvecFailure) {
            enableHarimButton();
            logger.debug("Failed send otp via SMS");
            String t = ErrorMessageBuilder.build((ChangeNotifyAvecFailure) eventArgs, "common");
            // The snackbar needs an anchor view, so with no root view the failure is only logged.
            if (getBaseActivity().getRootView() != null)
                Snackbar.make(getBaseActivity().getRootView(), t, Snackbar.LENGTH_LONG).show();
            logger.debug("Cause Of Failure Is:{}:", t);
        }
    }

    private void go() {
        logger.debug("Dialog ok button clicked");

        // validate comes from DialogBase; when it fails nothing is stored, and the dialog stays
        // open because autoDismiss is off.
        if (validate()) {
            _card.setPIN(txtPin.getValue());
            if (isCvv2AndExpDateAvailableFlag) {
                _card.setCVV(cvvText.getValue());
                // The expiry is the DateTime kept in the field's tag, which is null if no date was
                // ever confirmed.
                _card.setExpiresAt((DateTime) expireText.getTag());
            }
            // Detaching before dismissing and calling the handler keeps later timer ticks and card
            // notifications away from this view.
            countDownTimer.setListener(null);
            _card.deleteObserver(this);
            _dialog.dismiss();

            if (_onClickHandler != null) {
                _onClickHandler.onClick(this);
            }
        }
    }

    private void setInputScope(FloatingLabelEditText textEdit) {
        textEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        textEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void setInputScope(FocusableTextEdit textEdit) {
        textEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        textEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setDialog(Dialog dialog) {
        _dialog = dialog;
    }

    public void setOnClickHandler(View.OnClickListener handler) {
        _onClickHandler = handler;
    }

    public Card getCard() {
        return _card;
    }

    /**
     * Replacing the card changes what go writes to and detaches from, but the observer added in
     * the constructor and the detaching in show stay on the card originally passed in.
     */
    public void setCard(Card value) {
        _card = value;
    }

    // splits the card number into four groups of four digits
    private String[] tokenizeCardNumber(Card card) {
        // For "1111222233334444" the groups are "1111", "2222", "3333" and "4444"; fewer than 16
        // characters throw StringIndexOutOfBoundsException, and characters past the sixteenth are
        // dropped.
        String[] cardNumbers = new String[4];
        for (int i = 0; i < cardNumbers.length; i++) {
            cardNumbers[i] = card.getNumber().substring(i * 4, (i + 1) * 4);
        }
        return cardNumbers;
    }

    public static CardSecurityChecker show(final BaseActivity baseActivity, final Card card, ProcessType processType, BigDecimal amount) {
        // Both typeface slots get the same font asset, named by the fontName string.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(baseActivity)
                .positiveText(R.string.cardSecurityChecker_positiveButton_text)
                .negativeText(R.string.cardSecurityChecker_negativeButton_text)
                .title(R.string.cardSecurityChecker_header)
                .titleGravity(GravityEnum.START)
                .buttonsGravity(GravityEnum.START)
                .typeface(
                        Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName)),
                        Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName))
                );


        final CardSecurityChecker cardSecurityChecker = new CardSecurityChecker(baseActivity, card, processType, amount);

        // autoDismiss(false) keeps the dialog open after OK until go validates and dismisses it
        // itself.
        builder.customView(cardSecurityChecker, true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        cardSecurityChecker.go();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel detaches the timer listener and the card observer before
                        // dismissing.
                        cardSecurityChecker.countDownTimer.setListener(null);
                        card.deleteObserver(cardSecurityChecker);
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false);

        Dialog dialog = builder.build();
        // The dismiss listener repeats the detaching, so any other way of closing the dialog also
        // releases the card and the timer.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                cardSecurityChecker.countDownTimer.setListener(null);
                card.deleteObserver(cardSecurityChecker);
            }
        });
        // setDialog runs before show, so go always has a dialog to dismiss.
        cardSecurityChecker.setDialog(dialog);
        dialog.show();

        return cardSecurityChecker;
    }
}
