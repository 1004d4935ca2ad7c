/*
 * Defines the string keys that name error conditions in the mobile banking API, plus the error
 * template file name, all as static constants with no instance state. Public keys are read
 * directly as fields. Private keys leave the class only through a static getter or through
 * getStringCardServicesError, which is the only member with logic: it maps an integer response
 * code to a private card key. Every constant is a compile-time String literal, so the compiler
 * inlines it into the classes that read a public field, and those classes must be recompiled if a
 * value changes.
 */
package com.ixnolin.ebank.mobilebanking.api.exception;

/**
 * All members are static and no constructor is declared, so Java supplies a public no-argument
 * one; an instance carries no state of its own.
 */
public class ErrorHandler {

    /**
     * None of the public keys in this block has a getter, so callers reach them only through the
     * field.
     */
    public static final String INVALID_FAX = "invalidFax";
    /**
     * Values mix camelCase, PascalCase, snake_case and all-lowercase, and String.equals is
     * case-sensitive, so any receiver that compares them must use each value letter for letter.
     */
    public static final String INVALID_MOBILE_NUMBER = "InvalidMobileNumber";
    public static final String DUPLICATE = "duplicate";
    public static final String ENTITY_NOT_FOUND = "entityNotFound";
    public static final String PASSWORD_STRENGTH_LEVEL = "PasswordStrengthLevel";
    public static final String DEPOSIT_NUMBER_NOT_ENTERED = "depositNumberNotEntered";
    public static final String FROM_DATE_AFTER_TO_DATE = "fromDateAfterToDate";
    public static final String INVALID_AMOUNT = "invalidAmount";
    public static final String COUNT_NOT_ENTERED = "countNotEntered";
    public static final String COMMISSION_ERROR = "commissionError";
    public static final String INSUFFICIENT_FUNDS_FOR_COMMISSION = "insufficientFundForCommission";
    public static final String MINIMUM_AMOUNT_GREATER_THAN_MAXIMUM_AMOUNT = "minimumAmountGreaterThanMaximumAmount";

    public static final String OTP_EXCEPTION = "otpException";
    public static final String OTP_EXCEPTION_OTHERFAILCAUSE = "otherFailCauseOtpException";
    public static final String OTP_NULL_PARAMETER_EXCEPTION = "unexpectednullotpparameterfound";
    /**
     * Unlike the other keys, this value contains an equals sign, so it is a key=value pair rather
     * than a bare word.
     */
    public static final String EXPIRE_SESSION_ERROR = "error=sessionExpire";
    public static final String OTP_SESSION_EXPIRE_EXCEPTION = "otpSessionExpireException";

    //card errors
    private static final String CARD_DATA_IS_NOT_CORRECT = "card_data_is_not_correct";
    /**
     * Public card keys such as this one are read directly. The private card keys can leave the
     * class only through getStringCardServicesError. CARD_INVALID_CARD_NUMBER is both public and
     * returned by that mapping, for code 14.
     */
    public static final String CARD_ISSUER_NOT_RESPONSE = "card_issuer_not_response";
    private static final String CARD_INVALID_TRANSACTION = "card_invalid_transaction";
    private static final String CARD_NO_SUFFICIENT_FUNDS = "card_no_sufficient_funds";
    public static final String CARD_INVALID_CARD_NUMBER = "card_invalid_card_number";
    private static final String CARD_EXCEED_WITHDRAWAL = "card_exceed_withdrawal";
    private static final String CARD_NO_SAVING_DEPOSIT = "card_no_saving_deposit";
    private static final String CARD_IS_EXPIRED = "card_is_expired";
    private static final String CARD_MERCHANT_IS_NOT_VALID = "card_merchant_is_not_valid";
    private static final String CARD_PICKUP = "card_pickup";
    private static final String CARD_SYSTEMATIC_ERROR = "card_systematic_error";
    public static final String CARD_ISSUER_RESPONSIBILITY_ERROR = "card_issuer_responsibility_error";
    /**
     * The value is server_busy_error, which does not echo the constant name, so search by value
     * when tracing where it is produced or handled.
     */
    public static final String SERVER_SWITCH_RESPONSIBILITY_ERROR = "server_busy_error";
    public static final String SERVICE_TIMEOUT_ERROR = "service_timeout_error";
    public static final String INVALID_DESTINATION_CARD = "invalid_destination_card";
    public static final String INVALID_CARD_STATUS = "invalid_card_status";
    /**
     * These private keys are PascalCase, unlike their snake_case neighbours, and are exposed only
     * through the getIllegal... and getDestinationIban... getters below.
     */
    private static final String ILLEGAL_DESTINATION_DEPOSIT_STATE = "IllegalDestinationDepositState";
    private static final String ILLEGAL_SOURCE_DEPOSIT_STATE = "IllegalSourceDepositState";
    public static final String CARD_DISABLE_STATUS = "card_disable_status";
    public static final String CARD_DESTINATION_ILLEGAL_STATE = "card_destination_illegal_state";
    public static final String CARD_DESTINATION_ISSUER_ILLEGAL_STATE = "card_destination_issuer_illegal_state";
    public static final String CARD_SOURCE_ILLEGAL_STATE = "card_source_illegal_state";
    public static final String CARD_SOURCE_ISSUER_ILLEGAL_STATE = "card_source_issuer_illegal_state";
    public static final String CARD_ISSUER_INVALID = "card_issuer_invalid";
    /**
     * Three different literals relate to deposits here: InvalidCardDeposit here, InvalidDeposit
     * (shared by CARD_DEPOSIT_VALIDATION_ERROR and INVALID_DEPOSIT) and InvalidDepositOrCard.
     * Swapping one for another changes what a receiver sees.
     */
    public static final String CARD_INVALID_DEPOSIT = "InvalidCardDeposit";
    public static final String CARD_NUMBER_ERROR = "InvalidCardNumber";
    private static final String ILLEGAL_DESTINATION_BANK = "IllegalDestinationBank";
    private static final String DESTINATION_IBAN_IS_FOR_SOURCE_BANK = "DestinationIbanIsForSourceBank";

    /**
     * File name of the error template, reachable only through getErrorTemplateName.
     */
    private static final String ERROR_TEMPLATE_NAME = "error.ftl";

    /**
     * Each getter returns its constant unchanged. For a private key it is the only route out of
     * the class. For a public key it is a second route to the same literal.
     */
    public static String getIllegalDestinationDepositState() {
        return ILLEGAL_DESTINATION_DEPOSIT_STATE;
    }

    public static String getIllegalSourceDepositState() {
        return ILLEGAL_SOURCE_DEPOSIT_STATE;
    }

    public static String getIllegalDestinationBank() {
        return ILLEGAL_DESTINATION_BANK;
    }

    public static String getDestinationIbanIsForSourceBank() {
        return DESTINATION_IBAN_IS_FOR_SOURCE_BANK;
    }

    /**
     * LONG_RESPONSE_ERROR is declared further down. A method body may read a static field
     * regardless of declaration order, because only field initializers are bound by textual order.
     */
    public static String getLongResponseError() {
        return LONG_RESPONSE_ERROR;
    }

    public static String getTransferCustomerError() {
        return TRANSFER_CUSTOMER_ERROR;
    }

    public static String getTransferConstraintError() {
        return TRANSFER_CONSTRAINT_ERROR;
    }

    /**
     * The general_InvalidAccount value returned here differs from invalidAccount, which
     * getAutoTransferInvalidAccount returns, so the two getters are not interchangeable.
     */
    public static String getGeneralInvalidAccount() {
        return GENERAL_INVALID_ACCOUNT;
    }

    public static String getGeneralSecondPassword() {
        return GENERAL_SECOND_PASSWORD;
    }

    public static String getInvalidParameterValue() {
        return INVALID_PARAMETER_VALUE;
    }

    public static String getPaymentIdIsRequired() {
        return PAYMENT_ID_IS_REQUIRED;
    }

    public static String getInvalidPaymentParameterId() {
        return INVALID_PAYMENT_PARAMETER_ID;
    }

    public static String getInvalidPaymentId() {
        return INVALID_PAYMENT_ID;
    }

    public static String getAutoTransferInvalidReference() {
        return AUTO_TRANSFER_INVALID_REFERENCE;
    }

    public static String getInvalidCurrency() {
        return INVALID_CURRENCY;
    }

    public static String getAutoTransferInvalidAccount() {
        return AUTO_TRANSFER_INVALID_ACCOUNT;
    }

    public static String getInvalidDate() {
        return INVALID_DATE;
    }

    public static String getAutoTransferInvalidTermType() {
        return AUTO_TRANSFER_INVALID_TERM_TYPE;
    }

    public static String getIllegalPayId() {
        return ILLEGAL_PAY_ID;
    }

    public static String getIllegalBillId() {
        return ILLEGAL_BILL_ID;
    }

    public static String getGeneralServiceError() {
        return GENERAL_SERVICE_ERROR;
    }

    public static String getGeneralInvalidCredential() {
        return GENERAL_INVALID_CREDENTIAL;
    }

    public static String getGeneralConstraintViolation() {
        return GENERAL_CONSTRAINT_VIOLATION;
    }

    public static String getGeneralPermission() {
        return GENERAL_PERMISSION;
    }

    public static String getInvalidTransfer() {
        return INVALID_TRANSFER;
    }

    public static String getGeneralInsufficientFunds() {
        return GENERAL_INSUFFICIENT_FUNDS;
    }

    public static String getErrorTemplateName() {
        return ERROR_TEMPLATE_NAME;
    }

    /**
     * Several getter names below drop the General prefix of their constant: getInvalidSyntaxError,
     * getUnknownError, getAvailabilityError, getInvalidParameterError and getBankUnavailableError
     * all return GENERAL_ keys.
     */
    public static String getInvalidSyntaxError() {
        return GENERAL_INVALID_SYNTAX;
    }

    public static String getUnknownError() {
        return GENERAL_UNKNOWN;
    }

    public static String getAvailabilityError() {
        return GENERAL_AVAILABILITY;
    }

    public static String getInvalidParameterError() {
        return GENERAL_INVALID_PARAM;
    }

    public static String getBankUnavailableError() {
        return GENERAL_BANK_UNAVAILABLE;
    }

    public static String getGeneralExpireRequest() {
        return GENERAL_EXPIRE_REQUEST;
    }

    public static String getGeneralWildCard() {
        return GENERAL_WILD_CARD;
    }

    public static String getLoanNotPayable() {
        return LOAN_NOT_PAYABLE;
    }

    public static String getInvalidDeposit() {
        return INVALID_DEPOSIT;
    }

    public static String getGeneralValidation() {
        return GENERAL_VALIDATION;
    }

    public static String getBillTypeNotSupport() {
        return BILL_TYPE_NOT_SUPPORT;
    }

    /**
     * Returns duplicateTransaction, a value distinct from the public DUPLICATE key, duplicate,
     * declared at the top.
     */
    public static String getDuplicateTransaction() {
        return DUPLICATE_TRANSACTION;
    }

    public static String getGeneralInvalidCif() {
        return GENERAL_INVALID_CIF;
    }

    public static String getInvalidUserName() {
        return INVALID_USER_NAME;
    }

    public static String getInvalidPatternUserName() {
        return INVALID_PATTERN_USER_NAME;
    }

    public static String getInvalidTraditionalNumber() {
        return INVALID_TRADITIONAL_NUMBER;
    }

    /**
     * Funds shortfalls use four distinct values: NoSufficientFund here, insufficientFunds from
     * getGeneralInsufficientFunds, card_no_sufficient_funds for card code 51, and
     * insufficientFundForCommission. A receiver matching one will not match the others.
     */
    public static String getNoSufficientFund() {
        return NO_SUFFICIENT_FUND;
    }

    public static String getAuthentication() {
        return AUTHENTICATION;
    }

    /**
     * Returns ExceedWithdrawal, which is not the card_exceed_withdrawal key that
     * getStringCardServicesError returns for codes 61 and 65.
     */
    public static String getExceedWithdrawal() {
        return EXCEED_WITHDRAWAL;
    }

    public static String getInvalidDepositOrCard() {
        return INVALID_DEPOSIT_OR_CARD;
    }

    /**
     * The getter name says Error, but it returns ENTITY_DELETE_EXCEPTION, whose value is
     * EntityDeleteException.
     */
    public static String getEntityDeleteError() {
        return ENTITY_DELETE_EXCEPTION;
    }

    public static String getInvalidChequeStatus() {
        return INVALID_CHEQUE_STATUS;
    }

    public static String getInvalidChequeNumber() {
        return INVALID_CHEQUE_NUMBER;
    }

    public static String getRequestAlreadyInProcess() {
        return REQUEST_ALREADY_IN_PROCESS;
    }

    public static String getIllegalDepositState() {
        return ILLEGAL_DEPOSIT_STATE;
    }

    public static String getInvalidBranchCode() {
        return INVALID_BRANCH_CODE;
    }

    public static String getFirstRequestNotAllowed() {
        return FIRST_REQUEST_NOT_ALLOWED;
    }

    public static String getIllegalChequebookPageCount() {
        return ILLEGAL_CHEQUEBOOK_PAGE_COUNT;
    }

    // Maps a card switch response code to its error key; unknown codes are systematic errors.
    public static String getStringCardServicesError(int errorCode) {
        // Several codes share a key. For example, 12 and 57 both give card_invalid_transaction,
        // and 61 and 65 both give card_exceed_withdrawal, so the key alone cannot tell which code
        // arrived.
        switch (errorCode) {
            case 3:
                return CARD_MERCHANT_IS_NOT_VALID;
            case 12:
                return CARD_INVALID_TRANSACTION;
            case 57:
                return CARD_INVALID_TRANSACTION;
            case 14:
                // Code 14 returns the one card key here that is also public, so callers can
                // compare against CARD_INVALID_CARD_NUMBER directly.
                return CARD_INVALID_CARD_NUMBER;
            case 34:
                return CARD_PICKUP;
            case 51:
                return CARD_NO_SUFFICIENT_FUNDS;
            case 53:
                return CARD_NO_SAVING_DEPOSIT;
            case 54:
                return CARD_IS_EXPIRED;
            case 55:
                return CARD_DATA_IS_NOT_CORRECT;
            case 61:
                return CARD_EXCEED_WITHDRAWAL;
            case 65:
                return CARD_EXCEED_WITHDRAWAL;
            case 30:
                // Codes 30, 96 and -1000 return the same key as default. Every int, including 0
                // and other negative values, therefore yields a non-null key, and the method never
                // throws.
                return CARD_SYSTEMATIC_ERROR;
            case 96:
                return CARD_SYSTEMATIC_ERROR;
            case -1000:
                return CARD_SYSTEMATIC_ERROR;
            default:
                return CARD_SYSTEMATIC_ERROR;
        }
    }

    /**
     * The two cardless getters return private keys with distinct values,
     * InvalidCardlessRequestReference and InvalidCardlessRequestStatus.
     */
    public static String getInvalidCardlessRequestReference() {
        return INVALID_CARDLESS_REQUEST_REFERENCE;
    }

    public static String getInvalidCardlessRequestStatus() {
        return INVALID_CARDLESS_REQUEST_STATUS;
    }

    /**
     * The device and date-range keys these getters return are private. These getters are the only
     * way to obtain them.
     */
    public static String getInvalidDeviceId() {
        return INVALID_DEVICE_ID;
    }

    public static String getInvalidDeviceDna() {
        return INVALID_DEVICE_DNA;
    }

    public static String getExpireDevice() {
        return EXPIRED_DEVICE;
    }

    public static String getDeviceNumExceed() {
        return DEVICE_NUM_EXCEED;
    }

    public static String getDateRangeExceed() {
        return DATE_RANGE_EXCEED;
    }

    /**
     * Of the public keys from here to the general block, only LONG_RESPONSE_ERROR,
     * DUPLICATE_TRANSACTION, INVALID_CHEQUE_NUMBER and INVALID_BRANCH_CODE also have getters. The
     * rest are read only as fields.
     */
    public static final String ERROR_BALANCE_INVALID_PARAM = "iranzaminBalanceInvalidParam";
    public static final String ERROR_CHANGE_BALANCE_INVALID_PARAM = "iranzaminStatementInvalidParam";
    public static final String AMOUNT_NOT_PERMITTED = "AmountNotPermitted";
    public static final String ACCOUNT_NOT_PERMITTED = "AccountNotPermitted";

    public static final String NO_DEPOSIT_FOUND = "noDepositFound";

    public static final String DEADLINE_VIOLATED = "DeadLineViolated";
    public static final String INSUFFICIENT_CHARGE_EXCEPTION = "InsufficientChargeException";

    public static final String CARD_CONSTRAINT_PERMISSION = "CardConstraint";

    public static final String CARD_NUMBER_NOT_ENTERED = "cardNumberNotEntered";

    public static final String LOAN_HAS_NO_DETAIL = "LoanHasNoDetail";
    public static final String LOAN_NUMBER_NOT_ENTERED = "loanNumberNotEntered";

    public static final String CHEQUE_NUMBER_NOT_ENTERED = "chequeNumberNotEntered";

    public static final String CURRENCY_TYPE_NOT_ENTERED = "currencyTypeNotEntered";

    public static final String REQUEST_NUMBER_NOT_ENTERED = "requestNumberNotEntered";

    public static final String INVALID_STATUS = "InvalidStatus";
    public static final String INVALID_TICKET = "InvalidTicket";
    public static final String DEPOSIT_WITHDRAW_PERMISSION = "depositWithdrawPermission";
    public static final String SOURCE_CARD_SHETABIC = "SourceCardIsShetabic";

    public static final String PERIOD_NOT_ENTERED = "periodNotEntered";
    public static final String DATE_NOT_ENTERED = "dateNotEntered";

    public static final String NOT_FIND_ANSWER = "notFindAnswer";
    public static final String INVALID_ID = "InvalidId";

    public static final String DESTINATION_CARD_SHETABIC = "DestinationCardIsShetabic";

    /**
     * This value is InvalidDeposit, the same literal that getInvalidDeposit returns, so a receiver
     * cannot tell the two apart by string.
     */
    public static final String CARD_DEPOSIT_VALIDATION_ERROR = "InvalidDeposit";

    public static final String INVALID_CHEQUE_NUMBER = "InvalidChequeNumber";

    public static final String INVALID_TRANSFER_STATUS = "InvalidTransferStatus";


    /**
     * The three ACH keys have distinct values: one general failure and separate maximum-amount and
     * minimum-amount breaches.
     */
    public static final String GENERAL_ACH_POLECY_EXCEPTION = "generalAchPolecyException";

    public static final String ACH_POLECY_MAX_AMOUNT = "achPolecyMaxAmount";

    public static final String ACH_POLECY_MIN_AMOUNT = "achPolecyMinAmount";

    /**
     * The IBAN keys have values distinct from PaymentIdIsRequired, which getPaymentIdIsRequired
     * returns, even though IBAN_PAYMENT_ID_REQUIRED has a similar value.
     */
    public static final String IBAN_PAYMENT_ID_FORBIDDEN = "IbanPaymentIdIsForbidden";

    public static final String IBAN_PAYMENT_ID_REQUIRED = "IbanPaymentIdIsRequired";

    public static final String IBAN_INVALID_AMOUNT = "IbanInvalidAmount";

    public static final String CUSTOMER_IS_NOT_FOUND = "CustomerIsNotFound";

    /**
     * The constant name and its value, groupValidation, do not echo each other, so search by value
     * when tracing.
     */
    public static final String INVALID_DEPOSIT_INTEREST_GROUP = "groupValidation";

    public static final String DUPLICATE_TRANSACTION = "duplicateTransaction";

    public static final String LONG_RESPONSE_ERROR = "LongResponseError";

    public static final String CIF_NOT_FOUND = "cifNotFound";

    public static final String SERVICE_PROVIDER_NOT_FOUND = "ServiceProviderNotFound";

    /**
     * Private and exposed only through getTransferCustomerError; TRANSFER_CONSTRAINT_ERROR below
     * works the same way through getTransferConstraintError.
     */
    private static final String TRANSFER_CUSTOMER_ERROR = "transferCustomer";

    private static final String TRANSFER_CONSTRAINT_ERROR = "transferConstraint";

    public static final String INVALID_ACCOUNT_ID = "InvalidAccountId";

    public static final String INVALID_BRANCH_CODE = "InvalidBranchCode";

    //------------- general-----------

    public static final String GENERAL_EXPIRE_SESSION = "general_expireSession";
    /**
     * Most values in this block carry a general_ prefix, but several do not, for example
     * serviceError, permission and validation. The public GENERAL_EXPIRE_SESSION above is also
     * returned by getGeneralExpireSession.
     */
    private static final String GENERAL_AUTHENTICATE_CHECK_FAILED = "general_authenticateCheckFailed";
    private static final String GENERAL_INVALID_COMMAND = "general_invalidCommand";
    private static final String GENERAL_INVALID_HANDLER = "general_invalidHandler";
    private static final String GENERAL_INVALID_ACCOUNT = "general_InvalidAccount";
    private static final String GENERAL_SECOND_PASSWORD = "general_secondPassword";
    private static final String ACCESS_VIOLATION = "AccessViolation";
    private static final String AMOUNT_CONSTRAIN_VIOLATION = "AmountConstrainViolation";
    /**
     * String.equals is case-sensitive, so a receiver must match this value's mixed casing exactly.
     */
    private static final String AUTO_TRANSFER_INVALID_TERM_TYPE = "invalidTermTYpe";
    private static final String AUTO_TRANSFER_INVALID_ACCOUNT = "invalidAccount";
    private static final String INVALID_CURRENCY = "invalidCurrency";
    private static final String AUTO_TRANSFER_INVALID_REFERENCE = "InvalidReference";
    private static final String PAYMENT_ID_IS_REQUIRED = "PaymentIdIsRequired";
    private static final String INVALID_PAYMENT_PARAMETER_ID = "InvalidPaymentParameterId";
    /**
     * This value is InvalidReference, the same literal as AUTO_TRANSFER_INVALID_REFERENCE. As a
     * result, getInvalidPaymentId and getAutoTransferInvalidReference return equal strings.
     */
    private static final String INVALID_PAYMENT_ID = "InvalidReference";
    private static final String ILLEGAL_BILL_ID = "illegalBillId";
    private static final String ILLEGAL_PAY_ID = "illegalPayId";
    private static final String INVALID_TRANSFER = "invalidTransfer";
    private static final String INVALID_PARAMETER_VALUE = "InvalidParameterValue";
    private static final String GENERAL_INVALID_SYNTAX = "general_invalidSyntax";
    private static final String GENERAL_UNKNOWN = "general_unknown";
    private static final String GENERAL_AVAILABILITY = "general_availability";
    private static final String GENERAL_INVALID_PARAM = "general_invalidParam";
    private static final String GENERAL_BANK_UNAVAILABLE = "general_bankUnavailable";
    private static final String GENERAL_EXPIRE_REQUEST = "general_expireRequest";
    private static final String GENERAL_WILD_CARD = "general_Wildcard";
    private static final String LOAN_NOT_PAYABLE = "loanNotPayable";
    private static final String INVALID_DATE = "invalidDate";
    private static final String INVALID_DEPOSIT = "InvalidDeposit";
    /**
     * The value is the bare word validation, with no general_ prefix despite the constant name.
     */
    private static final String GENERAL_VALIDATION = "validation";
    private static final String BILL_TYPE_NOT_SUPPORT = "billTypeSupport";
    private static final String GENERAL_INVALID_CIF = "general_invalidCif";
    private static final String INVALID_USER_NAME = "invalidUserName";
    private static final String INVALID_PATTERN_USER_NAME = "invalidPatternUserName";
    private static final String INVALID_TRADITIONAL_NUMBER = "InvalidTraditionalNumber";
    private static final String NO_SUFFICIENT_FUND = "NoSufficientFund";
    private static final String AUTHENTICATION = "Authentication";
    private static final String EXCEED_WITHDRAWAL = "ExceedWithdrawal";
    private static final String INVALID_DEPOSIT_OR_CARD = "InvalidDepositOrCard";
    /**
     * These six keys are public and also returned by getters, so the field and the getter yield
     * the same literal. IllegalDepositState differs from the IllegalSource/DestinationDepositState
     * keys.
     */
    public static final String ENTITY_DELETE_EXCEPTION = "EntityDeleteException";
    public static final String INVALID_CHEQUE_STATUS = "InvalidChequeStatus";
    public static final String REQUEST_ALREADY_IN_PROCESS = "RequestAlreadyInProcess";
    public static final String ILLEGAL_DEPOSIT_STATE = "IllegalDepositState";
    public static final String FIRST_REQUEST_NOT_ALLOWED = "FirstRequestNotAllowed";
    public static final String ILLEGAL_CHEQUEBOOK_PAGE_COUNT = "IllegalChequeBookPageCount";
    private static final String INVALID_CARDLESS_REQUEST_REFERENCE = "InvalidCardlessRequestReference";
    private static final String INVALID_CARDLESS_REQUEST_STATUS = "InvalidCardlessRequestStatus";
    private static final String GENERAL_SERVICE_ERROR = "serviceError";
    private static final String GENERAL_INVALID_CREDENTIAL = "invalidCredential";
    private static final String GENERAL_CONSTRAINT_VIOLATION = "constraintViolation";
    private static final String GENERAL_PERMISSION = "permission";
    private static final String GENERAL_INSUFFICIENT_FUNDS = "insufficientFunds";
    private static final String INVALID_DEVICE_ID = "InvalidDeviceId";
    private static final String INVALID_DEVICE_DNA = "InvalidDeviceDNA";
    private static final String EXPIRED_DEVICE = "ExpiredDevice";
    private static final String DEVICE_NUM_EXCEED = "DeviceNumExceed";
    private static final String DATE_RANGE_EXCEED = "DateRangeExceed";


    /**
     * These getters expose private keys declared in the block just above. They can appear after
     * the fields they return, as any method may.
     */
    public static String getAccessViolation() {
        return ACCESS_VIOLATION;
    }

    public static String getAmountConstrainViolation() {
        return AMOUNT_CONSTRAIN_VIOLATION;
    }

    public static String getGeneralInvalidHandler() {
        return GENERAL_INVALID_HANDLER;
    }

    public static String getGeneralInvalidCommand() {
        return GENERAL_INVALID_COMMAND;
    }

    /**
     * GENERAL_EXPIRE_SESSION is public, so this getter and the field return the same literal.
     */
    public static String getGeneralExpireSession() {
        return GENERAL_EXPIRE_SESSION;
    }

    public static String getGeneralAuthenticateCheckFailed() {
        return GENERAL_AUTHENTICATE_CHECK_FAILED;
    }


    /**
     * The value permission_operation_invalid is distinct from permission, which
     * getGeneralPermission returns.
     */
    public static final String PERMISSION_OPERATION_INVALID = "permission_operation_invalid";

    /**
     * The BLOCK_CHANNEL keys use bare values. For example, InvalidParam here differs from
     * general_invalidParam, which getInvalidParameterError returns.
     */
    public static final String BLOCK_USER = "BlockUser";
    public static final String BLOCK_CHANNEL_INVALID_CHANNELS = "InvalidChannels";
    public static final String BLOCK_CHANNEL_INVALID_PARAM = "InvalidParam";
    public static final String BLOCK_CHANNEL_NO_PARAM = "NoParam";

}
