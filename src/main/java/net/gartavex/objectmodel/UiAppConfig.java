/*
 * Holds the app-wide feature switches and limits that the server sends, in one shared instance
 * that getCurrent creates on first use. update sends a config request in the background. On
 * success the reply goes through initializeWithDto, which copies scalar values, turns enabled
 * service codes into availability flags, refreshes the easy-login selectable-service repository,
 * derives password-required flags from that repository and updates the tile repository. Observers
 * then get Boolean true, or false when the request fails. The page-level checks combine several
 * availability flags with OR, so a page shows when any one of its services is enabled.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.AppConfigDto;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;

import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends Observable so screens can register once and be told after each update attempt. The
 * notification argument is always a Boolean that reports whether the request succeeded.
 */
public class UiAppConfig extends Observable {
    private static final Logger logger = LoggerFactory.getLogger(UiAppConfig.class);

    /**
     * Shared instance: created lazily by getCurrent and dropped by clearCurrent; guarded by the
     * class lock.
     */
    private static UiAppConfig _Current;
    private boolean shetabicTransferAvailable;
    private boolean cvv2AndExpDateAvailable;
    private boolean newCardAddedIsAccessible;
    private boolean newCardAddedIsCorrect;
    private boolean cardToIbanTransferIsAvailable;
    private boolean cardToDepositTransferIsAvailable;
    private boolean NFTPayIDAvailable;
    private boolean SOTPayIDAvailable;
    private boolean cardTransferWithPayIdAvailable;
    /**
     * Copied from the dto's getPayIdMaxLength on each initialize; 0 until the first successful
     * reply.
     */
    private int payIdMaxLenght;
    private boolean NFTNoteAvailable;
    private boolean harimAvailable;
    /**
     * Copied unchanged from getResendHarimRequestOtpTimer, with no unit conversion, unlike the
     * background time below.
     */
    private long harimCountDownTime;
    private boolean fingerprintLoginAvailability;
    private int easyLoginReminderLoginCount;
    /**
     * Filled from the dto's getMaxBillStatementPeriodDays; the public setter can override it until
     * the next initializeWithDto overwrites it again.
     */
    private int maxDepositStatementPeriodDays;
    private int maxNormalDepositTransferNoteLength;
    private int fingerprintLoginReminderLoginCount;

    private boolean loanPaymentIsAvailable;
    private boolean rtgsServiceIsAvailable;
    private boolean rtgsStatusIsAvailable;
    private boolean rtgsReportAvailable;
    private boolean periodicServicesIsAvailable;
    private boolean contactsIsAvailable;
    private boolean achServiceIsAvailable;
    private boolean paymentServiceIsAvailable;
    private boolean billPaymentIsAvailable;
    private boolean hotBillingAvailableByDeposit;
    private boolean topUpByDepositIsAvailable;
    private boolean topUpByCardIsAvailable;
    private boolean hotBillingIsAvailableByCard;
    private boolean paymentByDepositForBillPaymentIsAvailable;
    private boolean paymentByDepositForPaymentServiceIsAvailable;
    private boolean loanListIsAvailable;
    private boolean loanDetailIsAvailable;
    private boolean loanInfoIsAvailable;
    private boolean cardLisIsAvailable;
    private boolean cardStatementsIsAvailable;
    private boolean cardChangePinIsAvailable;
    private boolean getDepositIbanIsAvailable;
    private boolean getCardIbanIsAvailable;
    private boolean cardListIsRefreshable;
    private boolean changeSecondPasswordServiceIsAvailable;
    private boolean chequeIsAvailable;
    private boolean chequebookListIsAvailable;
    private boolean chequeRegisterIsAvailable;
    private boolean chequeBlockIsAvailable;
    private boolean chequeDeleteInfoIsAvailable;
    private boolean chequebookRegisterIsAvailable;
    private boolean chequeInChequebookIsAvailable;
    private boolean depositListIsAvailable;
    private boolean autoTransferListIsAvailable;
    private boolean branchListOnMapAvailable;
    private boolean kartablCountAvailable;
    private boolean cardlessCashAvailable;
    private boolean easyLoginAvailable;
    private boolean authorizeDeviceListAvailable;

    private boolean onLineBalanceIsAvailable;
    //LastDepositStatements
    private boolean lastDepositStatementsIsAvailable;


    //Normal DepositTransfer
    private boolean normalDepositTransferIsAvailable;
    private boolean cardTransferIsAvailable;

    //Info Desk
    private boolean currencyRateIsAvailable;
    private boolean accountRateIsAvailable;
    private boolean branchInfoIsAvailable;

    //Change UserName
    private boolean changeUserNameIsAvailable;
    /**
     * Stored in milliseconds. initializeWithDto multiplies the server's seconds value by 1000, so
     * 300 seconds becomes 300000.
     */
    private long timeAtBackGroundInMiliSeconds;
    private int atmDatabaseVersion;
    private int branchDatabaseVersion;
    private boolean transferConstraintIsAvailable;
    /**
     * Set before a config request is sent and cleared in both callbacks. While it is true, further
     * update calls return at once and send no notification.
     */
    private boolean _isExchangeInProgress;
    private boolean cancelAutoTransferIsAvailable;
    private boolean addAutoTransferIsAvailable;
    private boolean receiptIsAvailable;
    private boolean billPaymentReportageIsAvailable;
    private boolean loanPaymentByCardIsAvailable;
    private boolean cardBillPaymentReportIsAvailable;
    private boolean changePasswordIsAvailable;
    private boolean achReportIsAvailable;
    private boolean achCancelTransferIsAvailable;
    private boolean achStatusIsAvailable;
    /**
     * The RequirePassword flags are only set to true, by initPasswordRequiredServices. Only
     * resetPasswordRequiredServices sets them back to false.
     */
    private boolean listOfChequesRequirePassword;
    private boolean loanListRequirePassword;
    private boolean statementRequirePassword;
    private boolean balanceRequirePassword;


    private boolean receiptRequirePassword;
    private boolean chequeBookListRequirePassword;
    private boolean standOrderListRequirePassword;
    private boolean destinationAutoTransferRequirePassword;
    private boolean achReportRequirePassword;
    /**
     * Null until the first initialize or reset. isLoginRequired treats null like an empty set.
     */
    private Set<String> loginRequiredServices;

    /**
     * Private so that getCurrent is the only way to obtain an instance.
     */
    private UiAppConfig() {
    }

    /**
     * Creation is done under the class lock, so two threads calling at once cannot build two
     * instances. The field is read for the return after the lock is released.
     */
    public static UiAppConfig getCurrent() {
        synchronized (UiAppConfig.class) {
            if (_Current == null) {
                _Current = new UiAppConfig();
            }
        }
        return _Current;
    }

    /**
     * The next getCurrent builds a fresh instance with every flag false and every number zero.
     * Observers registered on the old instance are not moved to the new one, and callers that
     * still hold the old reference keep using it.
     */
    public static void clearCurrent() {
        synchronized (UiAppConfig.class) {
            _Current = null;
        }
    }

    /**
     * A null dto leaves every field as it was. The order of steps matters: enabled codes first,
     * then the selectable-service repository, then the password flags that read it, then the tile
     * repository and the remaining scalar values.
     */
    public void initializeWithDto(AppConfigDto msgBankResult, AuthenticationType authenticationType) {
        logger.debug("initializeWithDto called");
        if (msgBankResult != null) {
            cvv2AndExpDateAvailable = msgBankResult.isCvv2AndExpDateAvailable();
            NFTPayIDAvailable = msgBankResult.isNormalTransferWithPayIdEnabled();
            SOTPayIDAvailable = msgBankResult.isAutoTransferWithPayIdEnabled();
            cardTransferWithPayIdAvailable = msgBankResult.isCardTransferWithPayIdEnabled();
            payIdMaxLenght = msgBankResult.getPayIdMaxLength();
            newCardAddedIsAccessible = msgBankResult.isNewCardAddedIsAccessible();
            newCardAddedIsCorrect = msgBankResult.isNewCardAddedIsCorrect();
            cardToIbanTransferIsAvailable = msgBankResult.isCardToIbanTransferIsAvailable();
            cardToDepositTransferIsAvailable = msgBankResult.isCardToDepositTransferIsAvailable();
            // Example: a server value of 300 seconds is stored as 300000 ms.
            timeAtBackGroundInMiliSeconds = msgBankResult.getMobileAppTimeAtBackGroundInSeconds() * 1000;
            atmDatabaseVersion = msgBankResult.getAtmInfoVersion();
            branchDatabaseVersion = msgBankResult.getBranchInfoVersion();
            // Adds availability flags for the listed codes. Flags set by an earlier reply on the
            // same instance stay true.
            init(msgBankResult.getEnableServiceNames());
            // The password flags below read the selectable services this dto shows.
            EasyLoginSelectableServiceRepository.getCurrent().update(msgBankResult.getEasyLoginSelectableServices());
            // The login-required list and authenticationType decide whether any password flags or
            // login-required codes are recorded at all.
            initPasswordRequiredServices(msgBankResult.getLoginRequiredServices(), authenticationType);
            logger.debug("Start updating tile repository according to msg bank result.");
            // Tile updates are handed to the tile repository's own singleton; this object does not
            // keep the tiles.
            TileRepository.getCurrent().updateWithDto(msgBankResult.getUserHomeTiles());
            logger.debug("Updating tile repository finished.");
            shetabicTransferAvailable = msgBankResult.isShetabicTransferAvailable();
            easyLoginReminderLoginCount = msgBankResult.getEasyLoginReminderLoginCount();
            fingerprintLoginAvailability = msgBankResult.isFingerprintLoginAvailable();
            fingerprintLoginReminderLoginCount = msgBankResult.getFingerprintReminderLoginCount();
            maxDepositStatementPeriodDays = msgBankResult.getMaxBillStatementPeriodDays();
            // Stored in a field that is declared after this method;
            // getMaxStatementFilterDescriptionLength exposes it.
            maxStatementFilterDescriptionLength = msgBankResult.getMaxStatementFilterDescriptionLength();
            NFTNoteAvailable = msgBankResult.isTransferAdditionalDocumentAvailable();
            maxNormalDepositTransferNoteLength = msgBankResult.getTransferAdditionalDocumentMaxLength();
            // The same timer value is exposed through getHarimCountDownTime and can be overridden
            // through setHarimCountDownTime.
            harimCountDownTime = msgBankResult.getResendHarimRequestOtpTimer();
        }
    }

    private int maxStatementFilterDescriptionLength;

    /**
     * First replaces loginRequiredServices with an empty set, so for any type other than
     * DEVICE_SPECIFICATION no code requires login. The boolean flags are not cleared here, so a
     * flag set by an earlier call stays true unless resetPasswordRequiredServices runs. For
     * DEVICE_SPECIFICATION, each repository service that is hidden or disabled sets its matching
     * flag, and the given names become the login-required set.
     */
    private void initPasswordRequiredServices(String[] loginSelectableAvailableServices, AuthenticationType authenticationType) {
        loginRequiredServices = new TreeSet<>();
        if (authenticationType == AuthenticationType.DEVICE_SPECIFICATION) {
            List<EasyLoginSelectableService> easyLoginSelectableServiceList = EasyLoginSelectableServiceRepository.getCurrent().getList();
            for (EasyLoginSelectableService easyLoginSelectableService : easyLoginSelectableServiceList) {
                // A service needs the password when it is hidden or disabled. Example: a service
                // that is visible but disabled sets its flag, while one that is visible and
                // enabled leaves the flag untouched.
                if (!easyLoginSelectableService.isServiceSelectionVisible() || !easyLoginSelectableService.isServiceEnabled()) {
                    // The names are compared ignoring case, so "depositStatement" also matches.
                    // init, by contrast, compares service codes case-sensitively. Names not listed
                    // here are skipped.
                    if (easyLoginSelectableService.getServiceName().equalsIgnoreCase("DEPOSITSTATEMENT")) {
                        statementRequirePassword = true;
                    } else if (easyLoginSelectableService.getServiceName().equalsIgnoreCase("BO")) {
                        balanceRequirePassword = true;
                    } else if (easyLoginSelectableService.getServiceName().equalsIgnoreCase("CHEQUEBOOKLIST")) {
                        chequeBookListRequirePassword = true;
                    } else if (easyLoginSelectableService.getServiceName().equalsIgnoreCase("LISTOFCHEQUESINCHEQUEBOOK")) {
                        listOfChequesRequirePassword = true;
                    } else if (easyLoginSelectableService.getServiceName().equalsIgnoreCase("LI")) {
                        loanListRequirePassword = true;
                    } else if (easyLoginSelectableService.getServiceName().equalsIgnoreCase("RECEIPT")) {
                        receiptRequirePassword = true;
                    } else if (easyLoginSelectableService.getServiceName().equalsIgnoreCase("STANDORDERLIST")) {
                        standOrderListRequirePassword = true;
                    } else if (easyLoginSelectableService.getServiceName().equalsIgnoreCase("DESTINATIONAUTOTRANSFERLIST")) {
                        destinationAutoTransferRequirePassword = true;
                    } else if (easyLoginSelectableService.getServiceName().equalsIgnoreCase("ACHREPORT")) {
                        achReportRequirePassword = true;
                    }
                }
            }
            // The TreeSet drops duplicate names and keeps them sorted. isLoginRequired looks names
            // up with exact, case-sensitive matching. A null array leaves the empty set created
            // above.
            if (loginSelectableAvailableServices != null)
                loginRequiredServices = new TreeSet<>(Arrays.asList(loginSelectableAvailableServices));
        }
    }

    /**
     * Clears every password flag and the login-required set, which initPasswordRequiredServices
     * never does on its own. The availability flags are left unchanged.
     */
    public void resetPasswordRequiredServices() {
        chequeBookListRequirePassword = false;
        listOfChequesRequirePassword = false;
        loanListRequirePassword = false;
        standOrderListRequirePassword = false;
        destinationAutoTransferRequirePassword = false;
        achReportRequirePassword = false;
        receiptRequirePassword = false;
        statementRequirePassword = false;
        balanceRequirePassword = false;
        loginRequiredServices = new TreeSet<>();
    }

    /**
     * Sends the plain config request because the parent type passed on is null.
     */
    public void update(AuthenticationType authenticationType) {
        update(authenticationType, null);
    }

    /**
     * Starts a background refresh of this config. The method returns before any reply arrives, and
     * the result only shows up through observer notifications.
     */
    public void update(final AuthenticationType authenticationType, AuthenticationType parentAuthenticationType) {
        // Only one request can be outstanding at a time. A call made during that time gets no
        // callback of its own, but it still sees the notification for the request already in
        // flight.
        if (!_isExchangeInProgress) {
            _isExchangeInProgress = true;
            // The second ExchangeTask argument chooses getUiAppConfigRequest with the parent type
            // when one is given, and without it when the parent type is null.
            ExchangeTask et = new ExchangeTask(new ExchangeSubscriber() {
                @Override
                public boolean isStillWillingToExchange() {
                    return true;
                }

                @Override
                public void exchangedAvecSuccess(ExchangeTaskAvecSuccess etSucess) {
                    // The response data is cast to AppConfigDto. If it is null, initializeWithDto
                    // changes nothing, yet observers are still told true.
                    initializeWithDto((AppConfigDto) etSucess.getRespond().getDataObject(), authenticationType);
                    setChanged();
                    // setChanged must come first, because Observable only delivers notifications
                    // after it has been called. The in-progress flag is cleared only after
                    // observers have run.
                    notifyObservers(new Boolean(true));
                    _isExchangeInProgress = false;
                }

                @Override
                public void exchangedAvecFailure(ExchangeTaskAvecFailure etSucess) {
                    // On failure the stored config stays as it was and observers receive false.
                    setChanged();
                    notifyObservers(new Boolean(false));
                    _isExchangeInProgress = false;
                }

            }, parentAuthenticationType == null ? RequestFactory.getUiAppConfigRequest() : RequestFactory.getUiAppConfigRequest(parentAuthenticationType));

            // The Session singleton runs the task in the background; the callbacks above are
            // invoked later.
            Session.getCurrent().runExchangeTaskAsync(et);
        }
    }

    /**
     * Maps each enabled service code to one availability flag through exact, case-sensitive
     * equals. Unknown codes are ignored, a repeated code just sets the same flag again, and a null
     * array does nothing. Entries must be non-null, since each one is the receiver of equals.
     * Flags are only ever set to true here. Some codes, such as BO, LI, RECEIPT, STANDORDERLIST,
     * ACHREPORT, CHEQUEBOOKLIST and LISTOFCHEQUESINCHEQUEBOOK, are also checked by name in
     * initPasswordRequiredServices.
     */
    private void init(String[] enableServiceNames) {
        if (enableServiceNames != null) {
            for (String enableServiceName : enableServiceNames) {
                if (enableServiceName.equals("LP")) {
                    loanPaymentIsAvailable = true;
                } else if (enableServiceName.equals("RT")) {
                    rtgsServiceIsAvailable = true;
                } else if (enableServiceName.equals("ACHTRANSFER")) {
                    achServiceIsAvailable = true;
                } else if (enableServiceName.equals("LC")) {
                    // The code LC sets the refreshable flag, not the card-list flag; the card-list
                    // flag comes from CB.
                    cardListIsRefreshable = true;
                } else if (enableServiceName.equals("CHANGESECONDPASSWORD")) {
                    changeSecondPasswordServiceIsAvailable = true;
                } else if (enableServiceName.equals("LASTCHEQUESSTATUS")) {
                    chequeIsAvailable = true;
                } else if (enableServiceName.equals("BP")) {
                    periodicServicesIsAvailable = true;
                } else if (enableServiceName.equals("PAYMENTSERVICES")) {
                    paymentServiceIsAvailable = true;
                } else if (enableServiceName.equals("CBP")) {
                    billPaymentIsAvailable = true;
                } else if (enableServiceName.equals("TOPUP")) {
                    topUpByCardIsAvailable = true;
                } else if (enableServiceName.equals("DEPOSITTOPUP")) {
                    topUpByDepositIsAvailable = true;
                } else if (enableServiceName.equals("HB")) {
                    hotBillingIsAvailableByCard = true;
                } else if (enableServiceName.equals("DEPOSITHB")) {
                    hotBillingAvailableByDeposit = true;
                } else if (enableServiceName.equals("DBP")) {
                    paymentByDepositForBillPaymentIsAvailable = true;
                } else if (enableServiceName.equals("PSD")) {
                    paymentByDepositForPaymentServiceIsAvailable = true;
                } else if (enableServiceName.equals("U")) {
                    currencyRateIsAvailable = true;
                } else if (enableServiceName.equals("AT")) {
                    normalDepositTransferIsAvailable = true;
                } else if (enableServiceName.equals("TR")) {
                    cardTransferIsAvailable = true;
                } else if (enableServiceName.equals("R")) {
                    accountRateIsAvailable = true;
                } else if (enableServiceName.equals("A")) {
                    branchInfoIsAvailable = true;
                } else if (enableServiceName.equals("BO")) {
                    onLineBalanceIsAvailable = true;
                } else if (enableServiceName.equals("NO")) {
                    lastDepositStatementsIsAvailable = true;
                } else if (enableServiceName.equals("LI")) {
                    loanListIsAvailable = true;
                } else if (enableServiceName.equals("T")) {
                    loanDetailIsAvailable = true;
                } else if (enableServiceName.equals("LO")) {
                    loanInfoIsAvailable = true;
                } else if (enableServiceName.equals("CB")) {
                    cardLisIsAvailable = true;
                } else if (enableServiceName.equals("CS")) {
                    cardStatementsIsAvailable = true;
                } else if (enableServiceName.equals("CC")) {
                    cardChangePinIsAvailable = true;
                } else if (enableServiceName.equals("HT")) {
                    hotCardIsAvailable = true;
                } else if (enableServiceName.equals("CP")) {
                    changePasswordIsAvailable = true;
                } else if (enableServiceName.equals("GI")) {
                    getDepositIbanIsAvailable = true;
                } else if (enableServiceName.equals("GCI")) {
                    getCardIbanIsAvailable = true;
                } else if (enableServiceName.equals("CHANGEUSERNAME")) {
                    changeUserNameIsAvailable = true;
                } else if (enableServiceName.equals("CANCELAUTOTRANSFER")) {
                    cancelAutoTransferIsAvailable = true;
                } else if (enableServiceName.equals("STANDORDERLIST")) {
                    autoTransferListIsAvailable = true;
                } else if (enableServiceName.equals("ADDAUTOTRANSFER")) {
                    addAutoTransferIsAvailable = true;
                } else if (enableServiceName.equals("RECEIPT")) {
                    receiptIsAvailable = true;
                } else if (enableServiceName.equals("TRANSFERCONSTRAINT")) {
                    transferConstraintIsAvailable = true;
                } else if (enableServiceName.equals("ACC")) {
                    depositListIsAvailable = true;
                } else if (enableServiceName.equals("LPC")) {
                    loanPaymentByCardIsAvailable = true;
                } else if (enableServiceName.equals("CBPR")) {
                    cardBillPaymentReportIsAvailable = true;
                } else if (enableServiceName.equals("BRP")) {
                    billPaymentReportageIsAvailable = true;
                } else if (enableServiceName.equals("CANCELACHTRANSFER")) {
                    achCancelTransferIsAvailable = true;
                } else if (enableServiceName.equals("ACHREPORT")) {
                    achReportIsAvailable = true;
                } else if (enableServiceName.equals("ACHSTATUS")) {
                    achStatusIsAvailable = true;
                } else if (enableServiceName.equals("RTGSSTATUS")) {
                    rtgsStatusIsAvailable = true;
                } else if (enableServiceName.equals("UPDATEBARANCHMAP")) {
                    branchListOnMapAvailable = true;
                } else if (enableServiceName.equals("CONTACTINFOFULL")) {
                    contactsIsAvailable = true;
                } else if (enableServiceName.equals("CHEQUEBOOKLIST")) {
                    chequebookListIsAvailable = true;
                } else if (enableServiceName.equals("BLOCKCHEQUE")) {
                    chequeBlockIsAvailable = true;
                } else if (enableServiceName.equals("REGISTERCHEQUEAMOUNT")) {
                    chequeRegisterIsAvailable = true;
                } else if (enableServiceName.equals("REGISTERCHEQUEBOOK")) {
                    chequebookRegisterIsAvailable = true;
                } else if (enableServiceName.equals("UNREGISTEREDCHEQUE")) {
                    chequeDeleteInfoIsAvailable = true;
                } else if (enableServiceName.equals("LISTOFCHEQUESINCHEQUEBOOK")) {
                    chequeInChequebookIsAvailable = true;
                } else if (enableServiceName.equals("KARTABLLIST")) {
                    kartablCountAvailable = true;
                } else if (enableServiceName.equals("CARDLESSCASHREPORT")) {
                    cardlessCashAvailable = true;
                } else if (enableServiceName.equals("REGISTERDEVICE")) {
                    easyLoginAvailable = true;
                } else if (enableServiceName.equals("SEARCHDEVICE")) {
                    authorizeDeviceListAvailable = true;
                } else if (enableServiceName.equals("RTGSREPORT")) {
                    rtgsReportAvailable = true;
                } else if (enableServiceName.equals("HARIM")) {
                    harimAvailable = true;
                }
            }
        }
    }

    /**
     * Set only by the HT service code in init; exposed through isHotCardIsAvailable.
     */
    private boolean hotCardIsAvailable;

    /**
     * True if any of the codes BO, NO, LASTCHEQUESSTATUS or BP was enabled. Example: a reply
     * enabling only NO makes the deposit info page available.
     */
    public boolean isDepositInfoPageAvailable() {
        return (isOnLineBalanceIsAvailable() || isLastDepositStatementsIsAvailable() || isChequeIsAvailable() || isPeriodicServicesIsAvailable());
    }

    /**
     * True if any of RECEIPT, ACHREPORT, STANDORDERLIST or BRP was enabled.
     */
    public boolean isReportsFragmentAvailable() {
        return (isReceiptIsAvailable() || isAchReportIsAvailable() || isAutoTransferListIsAvailable() || isBillPaymentReportageIsAvailable());
    }

    /**
     * isTransferPageAvailable already includes the card transfer check, so this returns the same
     * value as isTransferPageAvailable.
     */
    public boolean isFundTransferFragmentAvailable() {
        return isTransferPageAvailable() || isCardTransferPageAvailable();
    }

    /**
     * True if any of AT, ACHTRANSFER, RT or ADDAUTOTRANSFER was enabled.
     */
    public boolean isDepositTransferPageAvailable() {
        return normalDepositTransferIsAvailable || achServiceIsAvailable || rtgsServiceIsAvailable || addAutoTransferIsAvailable;
    }

    /**
     * Same flag as isCardTransferIsAvailable, set by the TR code.
     */
    public boolean isCardTransferPageAvailable() {
        return cardTransferIsAvailable;
    }

    /**
     * Broader than the deposit page: STANDORDERLIST or ACHREPORT alone also make the transfer page
     * available.
     */
    public boolean isTransferPageAvailable() {
        return isDepositTransferPageAvailable() || isCardTransferPageAvailable() || autoTransferListIsAvailable || achReportIsAvailable;
    }

    /**
     * True if any of U, LO, A, GI, GCI, R or UPDATEBARANCHMAP was enabled.
     */
    public boolean isInfoDeskPageAvailable() {
        return currencyRateIsAvailable || loanInfoIsAvailable || branchInfoIsAvailable || getDepositIbanIsAvailable || getCardIbanIsAvailable || accountRateIsAvailable || branchListOnMapAvailable;
    }

    /**
     * True if any of PAYMENTSERVICES, CBP, HB, DEPOSITHB, TOPUP or DEPOSITTOPUP was enabled; the
     * DBP and PSD codes do not count here.
     */
    public boolean isPaymentPageAvailable() {
        return paymentServiceIsAvailable || billPaymentIsAvailable || hotBillingIsAvailableByCard || hotBillingAvailableByDeposit || topUpByCardIsAvailable || topUpByDepositIsAvailable;
    }

    /**
     * Depends only on the LI code, the same flag returned by isLoanListIsAvailable.
     */
    public boolean isLoanPageAvailable() {
        return loanListIsAvailable;
    }

    public boolean isLoanPaymentIsAvailable() {
        return loanPaymentIsAvailable;
    }

    public boolean isRtgsServiceIsAvailable() {
        return rtgsServiceIsAvailable;
    }

    public boolean isAchServiceIsAvailable() {
        return achServiceIsAvailable;
    }

    public boolean isPaymentServiceIsAvailable() {
        return paymentServiceIsAvailable;
    }

    public boolean isCardListRefreshable() {
        return cardListIsRefreshable;
    }

    public boolean isChangeSecondPasswordServiceIsAvailable() {
        return changeSecondPasswordServiceIsAvailable;
    }

    public boolean isChequeIsAvailable() {
        return chequeIsAvailable;
    }

    public boolean isPeriodicServicesIsAvailable() {
        return periodicServicesIsAvailable;
    }

    public boolean isBillPaymentIsAvailable() {
        return billPaymentIsAvailable;
    }

    public boolean isBranchInfoIsAvailable() {
        return branchInfoIsAvailable;
    }

    public boolean isTransferConstraintIsAvailable() {
        return transferConstraintIsAvailable;
    }

    public boolean isLoanPaymentByCardIsAvailable() {
        return loanPaymentByCardIsAvailable;
    }

    public boolean isCardBillPaymentReportIsAvailable() {
        return cardBillPaymentReportIsAvailable;
    }

    public boolean isGetDepositIbanAvailable() {
        return getDepositIbanIsAvailable;
    }

    public boolean isCardChangePinIsAvailable() {
        return cardChangePinIsAvailable;
    }

    public boolean isCardStatementsIsAvailable() {
        return cardStatementsIsAvailable;
    }

    public boolean isLoanListIsAvailable() {
        return loanListIsAvailable;
    }

    public boolean isChangeUserNameIsAvailable() {
        return changeUserNameIsAvailable;
    }

    public boolean isOnLineBalanceIsAvailable() {
        return onLineBalanceIsAvailable;
    }

    public boolean isCurrencyRateIsAvailable() {
        return currencyRateIsAvailable;
    }

    public boolean isAchReportIsAvailable() {
        return achReportIsAvailable;
    }

    public boolean isLoanDetailIsAvailable() {
        return loanDetailIsAvailable;
    }

    public boolean isCardTransferIsAvailable() {
        return cardTransferIsAvailable;
    }

    public boolean isTopUpByCardIsAvailable() {
        return topUpByCardIsAvailable;
    }

    public boolean isTopUpByDepositIsAvailable() {
        return topUpByDepositIsAvailable;
    }

    public boolean isHotBillingIsAvailableByCard() {
        return hotBillingIsAvailableByCard;
    }

    public boolean isHotBillingAvailableByDeposit() {
        return hotBillingAvailableByDeposit;
    }

    public boolean isPaymentByDepositForBillPaymentIsAvailable() {
        return paymentByDepositForBillPaymentIsAvailable;
    }

    public boolean isPaymentByDepositForPaymentServiceIsAvailable() {
        return paymentByDepositForPaymentServiceIsAvailable;
    }

    public boolean isNormalDepositTransferIsAvailable() {
        return normalDepositTransferIsAvailable;
    }

    public boolean isAccountRateIsAvailable() {
        return accountRateIsAvailable;
    }

    public boolean isLastDepositStatementsIsAvailable() {
        return lastDepositStatementsIsAvailable;
    }

    public boolean isLoanInfoIsAvailable() {
        return loanInfoIsAvailable;
    }

    /**
     * Returns the flag set by the CB service code.
     */
    public boolean isCardLisAvailable() {
        return cardLisIsAvailable;
    }

    public boolean isHotCardIsAvailable() {
        return hotCardIsAvailable;
    }

    public boolean isChangePasswordIsAvailable() {
        return changePasswordIsAvailable;
    }

    public boolean isCancelAutoTransferIsAvailable() {
        return cancelAutoTransferIsAvailable;
    }

    public boolean isReceiptIsAvailable() {
        return receiptIsAvailable;
    }

    public boolean isDepositListIsAvailable() {
        return depositListIsAvailable;
    }

    public boolean isAutoTransferListIsAvailable() {
        return autoTransferListIsAvailable;
    }

    public boolean isBillPaymentReportageIsAvailable() {
        return billPaymentReportageIsAvailable;
    }

    public boolean isAchCancelTransferIsAvailable() {
        return achCancelTransferIsAvailable;
    }

    public boolean isAchStatusIsAvailable() {
        return achStatusIsAvailable;
    }

    public boolean isRtgsStatusIsAvailable() {
        return rtgsStatusIsAvailable;
    }

    public boolean isAddAutoTransferIsAvailable() {
        return addAutoTransferIsAvailable;
    }

    public boolean isCvv2AndExpDateAvailable() {
        return cvv2AndExpDateAvailable;
    }

    public boolean isNewCardAddedIsAccessible() {
        return newCardAddedIsAccessible;
    }

    public boolean isNewCardAddedIsCorrect() {
        return newCardAddedIsCorrect;
    }

    public boolean isCardToIbanTransferIsAvailable() {
        return cardToIbanTransferIsAvailable;
    }

    public boolean isCardToDepositTransferIsAvailable() {
        return cardToDepositTransferIsAvailable;
    }

    /**
     * Already converted to milliseconds in initializeWithDto; callers need no further scaling.
     */
    public long getTimeAtBackGroundInMiliSeconds() {
        return timeAtBackGroundInMiliSeconds;
    }

    public boolean isBranchListOnMapAvailable() {
        return branchListOnMapAvailable;
    }

    /**
     * Both database versions are copied from the dto's ATM and branch info versions, and are 0
     * before the first reply.
     */
    public int getAtmDatabaseVersion() {
        return atmDatabaseVersion;
    }

    public int getBranchDatabaseVersion() {
        return branchDatabaseVersion;
    }

    public boolean isShetabicTransferAvailable() {
        return shetabicTransferAvailable;
    }

    /**
     * Returns the flag set by the CONTACTINFOFULL service code.
     */
    public boolean isContactsLisIsAvailable() {
        return contactsIsAvailable;
    }

    public boolean isChequebookListIsAvailable() {
        return chequebookListIsAvailable;
    }

    public boolean isChequeRegisterIsAvailable() {
        return chequeRegisterIsAvailable;
    }

    public boolean isChequeBlockIsAvailable() {
        return chequeBlockIsAvailable;
    }

    public boolean isChequeDeleteInfoIsAvailable() {
        return chequeDeleteInfoIsAvailable;
    }

    public boolean isChequebookRegisterIsAvailable() {
        return chequebookRegisterIsAvailable;
    }

    public boolean isChequeInChequebookIsAvailable() {
        return chequeInChequebookIsAvailable;
    }

    /**
     * Filled from the dto's isNormalTransferWithPayIdEnabled.
     */
    public boolean isNFTPayIDAvailable() {
        return NFTPayIDAvailable;
    }

    /**
     * Filled from the dto's isAutoTransferWithPayIdEnabled.
     */
    public boolean isSOTPayIDAvailable() {
        return SOTPayIDAvailable;
    }

    public boolean isCardTransferWithPayIdAvailable() {
        return cardTransferWithPayIdAvailable;
    }

    public int getPayIdMaxLenght() {
        return payIdMaxLenght;
    }

    public boolean isKartablCountAvailable() {
        return kartablCountAvailable;
    }

    public boolean isCardlessCashAvailable() {
        return cardlessCashAvailable;
    }

    public boolean isEasyLoginAvailable() {
        return easyLoginAvailable;
    }

    public boolean isAuthorizeDeviceListAvailable() {
        return authorizeDeviceListAvailable;
    }

    public int getEasyLoginReminderLoginCount() {
        return easyLoginReminderLoginCount;
    }

    /**
     * Filled from the dto's isFingerprintLoginAvailable on each initialize.
     */
    public boolean isFingerprintLoginAvailable() {
        return fingerprintLoginAvailability;
    }

    public int getFingerprintLoginReminderLoginCount() {
        return fingerprintLoginReminderLoginCount;
    }

    /**
     * Each RequirePassword getter returns a flag that can only be true after an initialize with
     * DEVICE_SPECIFICATION, and that lasts until resetPasswordRequiredServices.
     */
    public boolean statementRequirePassword() {
        return statementRequirePassword;
    }

    public boolean balanceRequirePassword() {
        return balanceRequirePassword;
    }

    public boolean chequeBookListRequirePassword() {
        return chequeBookListRequirePassword;
    }

    public boolean listOfChequesRequirePassword() {
        return listOfChequesRequirePassword;
    }

    public boolean loanListRequirePassword() {
        return loanListRequirePassword;
    }

    public boolean receiptRequirePassword() {
        return receiptRequirePassword;
    }

    public boolean standOrderListRequirePassword() {
        return standOrderListRequirePassword;
    }

    public boolean destinationAutoTransferRequirePassword() {
        return destinationAutoTransferRequirePassword;
    }

    public boolean achReportRequirePassword() {
        return achReportRequirePassword;
    }

    /**
     * False when no set has been built yet, and false for every code unless the last initialize
     * used DEVICE_SPECIFICATION with a non-null list. The match is exact and case-sensitive.
     */
    public boolean isLoginRequired(String cardListServiceCode) {
        return loginRequiredServices != null && loginRequiredServices.contains(cardListServiceCode);
    }

    public int getMaxDepositStatementPeriodDays() {
        return maxDepositStatementPeriodDays;
    }

    /**
     * Overwritten by the next successful initializeWithDto.
     */
    public void setMaxDepositStatementPeriodDays(int maxDepositStatementPeriodDays) {
        this.maxDepositStatementPeriodDays = maxDepositStatementPeriodDays;
    }

    public boolean isGetCardIbanAvailable() {
        return getCardIbanIsAvailable;
    }

    public int getMaxStatementFilterDescriptionLength() {
        return maxStatementFilterDescriptionLength;
    }

    public boolean isNFTNoteAvailable() {
        return NFTNoteAvailable;
    }

    /**
     * Overrides the value from the dto's isTransferAdditionalDocumentAvailable until the next
     * initialize.
     */
    public void setNFTNoteAvailable(boolean NFTNoteAvailable) {
        this.NFTNoteAvailable = NFTNoteAvailable;
    }

    public int getMaxNormalDepositTransferNoteLength() {
        return maxNormalDepositTransferNoteLength;
    }

    public boolean isRtgsReportAvailable() {
        return this.rtgsReportAvailable;
    }

    /**
     * Unlike init, which can only turn this flag on through the RTGSREPORT code, this setter can
     * also clear it.
     */
    public void setRtgsReportAvailable(boolean rtgsReportAvailable) {
        this.rtgsReportAvailable = rtgsReportAvailable;
    }

    public boolean isHarimAvailable() {
        return harimAvailable;
    }

    /**
     * Can clear the flag that the HARIM code sets in init; the next initialize can set it again
     * but never clears it.
     */
    public void setHarimAvailable(boolean harimAvailable) {
        this.harimAvailable = harimAvailable;
    }

    public long getHarimCountDownTime() {
        return this.harimCountDownTime;
    }

    /**
     * Replaced by the dto's resend timer on the next successful initialize.
     */
    public void setHarimCountDownTime(long harimCountDownTime) {
        this.harimCountDownTime = harimCountDownTime;
    }
}
