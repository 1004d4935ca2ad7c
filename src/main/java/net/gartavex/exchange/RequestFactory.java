/*
 * Builds the command strings that the mobile banking client sends to the bank server, each from a
 * fixed template of space-separated placeholders. Many builders first ask the current UiAppConfig
 * whether the command needs login and throw LoginRequiredException if it does. They then fill the
 * slots in code order: a rolling sequence id, the CIF slot fixed to "0", the command name, the
 * arguments quoted by ParameterUtil, and the "L=" language suffix taken from the static language
 * set through setRequestLanguage. The finished text goes to buildRequest, which digit-normalizes
 * it and sends the session id plus symmetric ciphertext, or to buildRequestWithoutEncryption,
 * which sends the normalized text as is. Login and session requests use neither and prefix the
 * client public key instead.
 */
package net.gartavex.exchange;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.ixnolin.ebank.mobilebanking.api.dto.AchApproveDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ApproveKartablActionRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.BankDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CancelCardlessCashRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositTransferRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.HarimRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.HotBillingByDepositRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.HotBillingPreviewsRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.KartablActionRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.KartablListRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.KartablMarkerRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LastNStatementDateJsonParamDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoginRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentApproveRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.RegisterCardlessCashRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.RegisterDeviceRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.RemoveDeviceRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ResendCardlessCashMessageRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.RtgsReportRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.SaveContactDataRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.SaveContactInfoRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TopUpByDepositRequestDto;
import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import net.gartavex.data.DataContext;
import net.gartavex.exchange.LogConfigService.dto.LogConfigRequestDto;
import net.gartavex.exchange.core.Request;
import net.gartavex.exchange.interop.cryptography.Cryptographer;
import net.gartavex.exchange.interop.cryptography.ECC;
import net.gartavex.helpers.PageInfo;
import net.gartavex.objectmodel.AchReportRepository;
import net.gartavex.objectmodel.ApplicationType;
import net.gartavex.objectmodel.AuthenticationInfo;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.BillReportage;
import net.gartavex.objectmodel.BillSearchParameters;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardlessCash;
import net.gartavex.objectmodel.ChequeBook;
import net.gartavex.objectmodel.Contact;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DurationType;
import net.gartavex.objectmodel.Iban;
import net.gartavex.objectmodel.IncomingEventRepository;
import net.gartavex.objectmodel.KartablActionType;
import net.gartavex.objectmodel.KartablStatus;
import net.gartavex.objectmodel.Loan;
import net.gartavex.objectmodel.OperatingSystemType;
import net.gartavex.objectmodel.OutgoingCheque;
import net.gartavex.objectmodel.Payment;
import net.gartavex.objectmodel.PaymentElement;
import net.gartavex.objectmodel.PaymentProfile;
import net.gartavex.objectmodel.Periodic;
import net.gartavex.objectmodel.PeriodicType;
import net.gartavex.objectmodel.RtgsReportRequestModel;
import net.gartavex.objectmodel.StandingOrderRepository;
import net.gartavex.objectmodel.TransferType;
import net.gartavex.objectmodel.UiAppConfig;
import net.gartavex.utility.DigitNormalizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RequestFactory {

    /**
     * Sits between a prefix and the ciphertext in the login, session and encrypted requests. It is
     * the same single space that separates template tokens, which is also what maskNToken splits
     * on.
     */
    public static final String _DefaultArgumentSeparator = " ";
    private static final Logger logger = LoggerFactory.getLogger(RequestFactory.class);

    /**
     * Rolling counter behind nextSequenceID. It starts at 0 and all builders share it, so each
     * builder that calls nextSequenceID moves it forward by one.
     */
    private static int _SequenceId = 0;
    /**
     * Language symbol written after "L=" in templates. It stays null until setRequestLanguage
     * runs, and string concatenation then gives the suffix "L=null".
     */
    private static String requestLanguage = null;

    /**
     * Stores the language for requests built from now on. Requests that were already built keep
     * their old value, because the suffix is copied into their text when they are built.
     */
    public static void setRequestLanguage(String languageSymbol) {
        requestLanguage = languageSymbol;
        logger.debug("request language set: '{}'", requestLanguage);
    }

    /**
     * Pre-increments the counter, then wraps it modulo 128. The ids run 1, 2, ..., 127, then 0,
     * then 1 again. For example, 127 becomes 128, and 128 % 128 is 0. The first call after the
     * class loads returns 1.
     */
    public static int nextSequenceID() {
        _SequenceId = ++_SequenceId % 128;
        return _SequenceId;
    }

    /**
     * Builds the login request. The username, password, authentication type name and device id go
     * into a LoginRequestDto, which Gson serializes into the parameter slot of the literal
     * "loginjson" command. The text is encrypted with the symmetric cipher, but the wire form does
     * not start with a session id as buildRequest's does. It is "LogOn", then the client public
     * key, a space and the ciphertext.
     */
    public static Request getLoginRequest(AuthenticationInfo authenticationInfo, String deviceId){
        // Only "SequenceId", "CIF" and "parameter" are placeholders here, and the literal
        // "loginjson" stays as written. The JSON is inserted last, so the earlier replace-all
        // steps never run over the JSON text.
        String request = "SequenceId CIF loginjson parameter";

        LoginRequestDto loginRequestDto = new LoginRequestDto();

        loginRequestDto.setUsername(authenticationInfo.getUsername());
        loginRequestDto.setPassword(authenticationInfo.getPassword());
        loginRequestDto.setLoginType(authenticationInfo.getAuthenticationType().name());
        loginRequestDto.setDeviceId(deviceId);

        Gson gson = new Gson();
        String parameterJson = gson.toJson(loginRequestDto);

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "parameter", parameterJson);

        StringBuilder sb = new StringBuilder();

        try {
            // The Cryptographer is fetched on each call from the current DataContext's Android
            // context. Reading the public key needs the cast to ECC, so any other implementation
            // throws ClassCastException, which the catch below logs.
            Cryptographer cryptographer = Cryptographer.getInstance(DataContext.getCurrent().getContext());

            // "LogOn" and the public key are written with nothing between them. Only the key and
            // the ciphertext are split by _DefaultArgumentSeparator.
            sb.append("LogOn");
            sb.append(((ECC) cryptographer).getClientPublicKey());
            sb.append(_DefaultArgumentSeparator);
            sb.append(cryptographer.encryptSymmetric(request));

        } catch (Throwable e) {
            // Any failure, whether from the cast, the key or encryption, is logged and not
            // rethrown. The Request is then built from whatever had been appended so far. That may
            // be just "LogOn", "LogOn" plus the key, or an empty string.
            logger.error("fatal:", e);
        }

        return new Request(sb.toString());
    }

    /**
     * Builds the session request: the literal "session" command with its sequence id and CIF.
     * Plain String.replace fills the values here, not buildCommand, so they go in unquoted, e.g.
     * "5 0 session". The wire form matches login, with the prefix "sessn", the client public key,
     * a space and the ciphertext.
     */
    public static Request getSessionRequest() {
        String request = "SequenceId CIF session";
        request = request.replace("SequenceId", String.valueOf(nextSequenceID()));
        request = request.replace("CIF", "0");

        // The command is logged in plain text before it is encrypted.
        logger.debug("request sending to Message Bank: '{}'", request);

        StringBuilder sb = new StringBuilder();

        try {

            Cryptographer cryptographer = Cryptographer.getInstance(DataContext.getCurrent().getContext());

            sb.append("sessn");
            sb.append(((ECC) cryptographer).getClientPublicKey());
            sb.append(_DefaultArgumentSeparator);
            sb.append(cryptographer.encryptSymmetric(request));

        } catch (Throwable e) {
            // As with login, a failure is only logged. The returned Request may hold a partial
            // prefix or an empty string.
            logger.error("Error at creating session request:", e);
        }

        return new Request(sb.toString());
    }

    /**
     * Builds the app configuration fetch with no login check. The sequence id and CIF are quoted,
     * the language suffix is appended, and the text is encrypted through buildRequest. That call
     * returns null if it cannot read the session or encrypt.
     */
    public static Request getUiAppConfigRequest() {
        String request = "SequenceId CIF APPCONFIG L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Same as the version with no arguments, plus one slot between the command and the language
     * suffix that holds the parent authentication type's enum constant name. A null type throws
     * NullPointerException at name().
     */
    public static Request getUiAppConfigRequest(AuthenticationType parentAuthenticationType) {
        String request = "SequenceId CIF APPCONFIG parentAuthentication L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "parentAuthentication", parentAuthenticationType.name());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Builds the loan plan lookup: the "lo" command with the fixed code "LOAN". There is no login
     * check, and the text is sent plain.
     */
    public static Request getLoanPlanRequest() {
        String request = "SequenceId CIF lo LoanCode L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "LoanCode", "LOAN");
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the interest plan lookup for one deposit type: the "R" command and the quoted type
     * name. The literal "withGroup" that follows is not a placeholder, so it stays unquoted and
     * unchanged.
     */
    public static Request getInterestPlanRequest(String depositTypeName) {
        String request = "SequenceId CIF R DepositType withGroup L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "DepositType", depositTypeName);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the currency rate query. Each code is appended with a trailing space, so the codes A
     * and B give "A B ", which leaves two spaces before "L=". An empty list sends ParameterUtil's
     * empty currency code instead. A null list throws NullPointerException at size().
     */
    public static Request getCurrencyRateRequest(ArrayList<Currency> currencies) {
        String request = "SequenceId CIF U CurrencyCode L=LANGUAGE";

        StringBuilder currenciesCode = new StringBuilder();
        if(currencies.size() > 0){
            for(Currency currency : currencies){
                currenciesCode.append(currency.getCode()).append(' ');
            }
        }else {
            currenciesCode.append(ParameterUtil.getEmptyCurrencyCodeInCurrencyRate());
        }

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        // Plain replace is used here, not buildCommand, so the codes are not quoted and each one
        // becomes its own token. String.replace takes the StringBuilder directly as a
        // CharSequence.
        request = request.replace("CurrencyCode", currenciesCode);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the branch list query with the keyword fixed to "all". There is no login check, and
     * the text is sent plain.
     */
    public static Request getBranchInfoRequest() {
        String request = "SequenceId CIF A Keyword L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "Keyword", "all");
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Puts the caller's version string in the VERSION slot of UPDATEBARANCHMAP. The command name
     * is written as shown, and the request is sent plain with no login check.
     */
    public static Request getBranchOnMapRequest(String version) {
        String request = "SequenceId CIF UPDATEBARANCHMAP VERSION L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "VERSION", version);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Same layout as the branch map request, with the command UPDATEATMMAP.
     */
    public static Request getAtmOnMapRequest(String version) {
        String request = "SequenceId CIF UPDATEATMMAP VERSION L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "VERSION", version);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the deposit list request. The login check and the command both use "ACC", so the
     * config key and the sent command match. Sent unencrypted.
     */
    public static Request getDepositListRequest() throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("ACC"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "ACC");
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the deposit balance request under the "bo" command. It is gated by
     * balanceRequirePassword rather than by a check on the command name. A null deposit throws
     * NullPointerException at getNumber().
     */
    public static Request getDepositBalanceRequest(Deposit deposit) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().balanceRequirePassword())
            throw new LoginRequiredException();

        String request = "SequenceId CIF bo Deposit L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "Deposit", deposit.getNumber());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * IBAN lookup for a deposit. It has no login check of its own and hands the number to
     * getDepositIbanRequest.
     */
    public static Request getIbanRequest(Deposit deposit) {
        return getDepositIbanRequest(deposit.getNumber());
    }

    /**
     * Chooses the path with Iban.isCard(). A card goes to getCardIbanRequest, which can throw
     * LoginRequiredException for "GCI". A deposit number goes to the deposit path, which has no
     * check.
     */
    public static Request getIbanRequest(Iban iban) throws LoginRequiredException{
        return iban.isCard()
                ? getCardIbanRequest(iban.getNumber())
                : getDepositIbanRequest(iban.getNumber());
    }

    /**
     * Builds the "gi" command. The literal after the deposit number is "false" here and "true" in
     * the card variant, which matches the isCard() branch in getIbanRequest.
     */
    private static Request getDepositIbanRequest(String depositNumber) {
        String request = "SequenceId CIF gi DEPOSIT false L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "DEPOSIT", depositNumber);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the card IBAN lookup: the "GCI" command with the card number and the literal "true",
     * sent plain.
     */
    private static Request getCardIbanRequest(String cardNumber) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("GCI"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME CARD true L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "GCI");
        request = buildCommand(request, "CARD", cardNumber);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds BillSearchParameters that set only the page info, so every other filter keeps the
     * builder's default, then calls the filtered variant. Its password and command checks apply
     * here too.
     */
    public static Request getDepositStatementRequest(Deposit deposit, PageInfo pageInfo) throws LoginRequiredException{
        BillSearchParameters billSearchParameters = new BillSearchParameters.Builder()
                .setPageInfo(pageInfo)
                .build();
        return getDepositStatementByDateRequest(deposit, billSearchParameters);
    }

    /**
     * Copies the page size as the page count, the page offset and every filter from
     * BillSearchParameters into a LastNStatementDateJsonParamDto, then sends it as the JSON
     * command FILTERDEPOSITSTATEMENT. Two gates apply in turn: statementRequirePassword here, then
     * the command-name check inside buildJSONRequest. getPageInfo() must not return null.
     */
    public static Request getDepositStatementByDateRequest(Deposit deposit, BillSearchParameters billSearchParameters) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().statementRequirePassword())
            throw new LoginRequiredException();

        LastNStatementDateJsonParamDto lastNStatementDateJsonParamDto = new LastNStatementDateJsonParamDto();
        lastNStatementDateJsonParamDto.setDepositNumber(deposit.getNumber());
        lastNStatementDateJsonParamDto.setPageCount(billSearchParameters.getPageInfo().getSize());
        lastNStatementDateJsonParamDto.setPageOffset(billSearchParameters.getPageInfo().getOffset());
        lastNStatementDateJsonParamDto.setDescription(billSearchParameters.getDescription());
        lastNStatementDateJsonParamDto.setActionType(billSearchParameters.getActionTypeName());
        lastNStatementDateJsonParamDto.setMinimumAmount(billSearchParameters.getMinimumAmount());
        lastNStatementDateJsonParamDto.setMaximumAmount(billSearchParameters.getMaximumAmount());
        lastNStatementDateJsonParamDto.setPayId(billSearchParameters.getPayId());
        lastNStatementDateJsonParamDto.setFromDate(billSearchParameters.getFromDate());
        lastNStatementDateJsonParamDto.setToDate(billSearchParameters.getToDate());

        return buildJSONRequest("FILTERDEPOSITSTATEMENT", lastNStatementDateJsonParamDto);
    }

    /**
     * Builds the last cheque status query: the LASTCHEQUESSTATUS command with the fixed cheque
     * type "T" and the deposit number, sent plain.
     */
    public static Request getLastChequeStatusRequest(Deposit deposit) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("LASTCHEQUESSTATUS"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME ChequeType Deposit L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "LASTCHEQUESSTATUS");
        request = buildCommand(request, "ChequeType", "T");
        request = buildCommand(request, "Deposit", deposit.getNumber());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the card list request for every card. The literal "all" token is not a placeholder,
     * so it is sent unquoted.
     */
    public static Request getCardListRequest() throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("LC"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME all L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "LC");
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Same command as the list above, with the given card's number placed after "all".
     */
    public static Request getCardListRequest(Card card) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("LC"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME all Card L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "LC");
        request = buildCommand(request, "Card", card.getNumber());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the card balance request. The card's manipulated PIN, PAN, CVV and expiry fill their
     * slots, and the text is encrypted. For the log, masking starts at token 3, the PIN slot (0 is
     * the sequence id, 1 the CIF, 2 the command). The PIN and everything after it show as
     * asterisks, provided no earlier value contains a space.
     */
    public static Request getCardBalanceRequest(Card card) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("CB"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME PIN PAN CVV ExpiresAt L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "CB");
        request = buildCommand(request, "PIN", card.getManipulatedPIN());
        request = buildCommand(request, "PAN", card.getPAN());
        request = buildCommand(request, "CVV", card.getCVV());
        request = buildCommand(request, "ExpiresAt", card.getExpiresAt());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    /**
     * Builds the card statement request. It uses the same slots, encryption and log masking as the
     * balance request, under the command "CS".
     */
    public static Request getCardStatementRequest(Card card) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("CS"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME PIN PAN CVV ExpiresAt L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "CS");
        request = buildCommand(request, "PIN", card.getManipulatedPIN());
        request = buildCommand(request, "PAN", card.getPAN());
        request = buildCommand(request, "CVV", card.getCVV());
        request = buildCommand(request, "ExpiresAt", card.getExpiresAt());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    /**
     * Builds a bill payment by card: the card credentials, then bill id, payment id, email and
     * phone, encrypted under "CBP". Masking from token 3 hides the PIN and every bill detail after
     * it in the log.
     */
    public static Request getBillPaymentRequest(Card card, String billingId, String payId, String email, String phone) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("CBP"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME PIN PAN CVV ExpiresAt BillingId PaymentId Email PhoneNumber L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "CBP");

        request = buildCommand(request, "PIN", card.getManipulatedPIN());
        request = buildCommand(request, "PAN", card.getPAN());
        request = buildCommand(request, "CVV", card.getCVV());

        request = buildCommand(request, "ExpiresAt", card.getExpiresAt());
        request = buildCommand(request, "BillingId", billingId);
        request = buildCommand(request, "PaymentId", payId);
        request = buildCommand(request, "Email", email);
        request = buildCommand(request, "PhoneNumber", phone);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    /**
     * Builds a bill payment from a deposit. No card secrets are sent, so the debug log is not
     * masked. The deposit number sits between the payment id and the email, and the text is
     * encrypted.
     */
    public static Request getBillPaymentRequest(Deposit deposit, String billingId, String payId, String email, String phone) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("DBP"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME BILL_ID PAYMENT_ID DEPOSIT EMAIL PHONE_NUMBER L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "DBP");

        request = buildCommand(request, "BILL_ID", billingId);
        request = buildCommand(request, "PAYMENT_ID", payId);
        request = buildCommand(request, "DEPOSIT", deposit.getNumber());
        request = buildCommand(request, "EMAIL", email);
        request = buildCommand(request, "PHONE_NUMBER", phone);

        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Builds the loan list request, gated by loanListRequirePassword and sent plain.
     */
    public static Request getLoanListRequest() throws LoginRequiredException {
        if(UiAppConfig.getCurrent().loanListRequirePassword())
            throw new LoginRequiredException();

        String request = "SequenceId CIF li L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the loan detail request. The boolean goes in as the text "true" or "false" through
     * concatenation with an empty string, in the slot after the loan number.
     */
    public static Request getLoanItemDetailRequest(Loan loan, boolean getInstallments) {
        String request = "SequenceId CIF T Loan getInstallments L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "Loan", loan.getNumber());
        request = buildCommand(request, "getInstallments", "" + getInstallments);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the loan payment request under "LP". The amount is written with String.valueOf, so
     * BigDecimal's toString form is sent, and a null amount becomes "null". Encrypted.
     */
    public static Request getLoanPaymentRequest(BigDecimal amount, Loan loan, String depositNumber) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("LP"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME Amount LoanNumber DepositNumber L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "LP");

        request = buildCommand(request, "Amount", String.valueOf(amount));
        request = buildCommand(request, "LoanNumber", loan.getNumber());
        request = buildCommand(request, "DepositNumber", depositNumber);

        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Builds an internal transfer. Source, destination, amount and note go into a
     * DepositTransferRequestDto. The pay id is set only when it has non-blank text. Gson leaves
     * out null fields by default, so a pay id that was never set does not appear in the JSON. The
     * JSON fills the parameter slot, and the text is encrypted.
     */
    public static Request getDepositTransferRequest(String sourceDepositNumber, String destinationDepositNumber, BigDecimal amount, String payId, String  note) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("NORMALTRANSFER"))
            throw new LoginRequiredException();

        DepositTransferRequestDto depositTransferRequestDto = new DepositTransferRequestDto();
        depositTransferRequestDto.setAmount(amount);
        depositTransferRequestDto.setSourceDeposit(sourceDepositNumber);
        depositTransferRequestDto.setDestinationDeposit(destinationDepositNumber);
        if (payId != null && payId.trim().length() > 0)
            depositTransferRequestDto.setPayId(payId);
        depositTransferRequestDto.setAdditionalDocument(note);

        String request = "SequenceId CIF COMMAND_NAME parameter L=LANGUAGE";

        Gson gson = new Gson();
        String parameterJson = gson.toJson(depositTransferRequestDto);

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "NORMALTRANSFER");
        // A null or empty serialization result is replaced by the literal "null", so the slot
        // always holds a token.
        request = buildCommand(request, "parameter", parameterJson == null || parameterJson.isEmpty() ? "null" : parameterJson);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);

        return buildRequest(request);
    }

    /**
     * Builds an RTGS transfer under "RT". Amount, IBAN, both receiver names, deposit and pay id
     * fill their slots as given. A null or empty phone becomes ParameterUtil's empty number
     * parameter, so that slot still holds a token.
     */
    public static Request getSatnaTransferRequest(Deposit deposit, String receiverFirstName, String receiverLastName, String receiverPhoneNumber, String iban, BigDecimal amount, String payId) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("RT"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME Amount IBAN NameFrst NameLast Telphone Deposit PayId L=LANGUAGE";

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "RT");

        request = buildCommand(request, "Amount", String.valueOf(amount));
        request = buildCommand(request, "IBAN", iban);
        request = buildCommand(request, "NameFrst", receiverFirstName);
        request = buildCommand(request, "NameLast", receiverLastName);
        request = buildCommand(request, "Telphone", receiverPhoneNumber == null || receiverPhoneNumber.length() == 0 ? ParameterUtil.getEmptyNumberParameter() : receiverPhoneNumber);
        request = buildCommand(request, "Deposit", deposit.getNumber());
        request = buildCommand(request, "PayId", payId);

        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Builds an ACH transfer. A blank receiver name or pay id becomes ParameterUtil's empty string
     * parameter, which keeps the token count fixed. Amount, IBAN and deposit number go in as
     * given. Encrypted.
     */
    public static Request getPayaTransferRequest(Deposit deposit, String receiverName, String iban, BigDecimal amount, String payId) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("ACHTRANSFER"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME Amount IBAN Name Deposit PayId L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "ACHTRANSFER");

        request = buildCommand(request, "Amount", String.valueOf(amount));
        request = buildCommand(request, "IBAN", iban);
        request = buildCommand(request, "Name", receiverName == null || receiverName.isEmpty() ? ParameterUtil.getEmptyStringParameter() : receiverName);
        request = buildCommand(request, "Deposit", deposit.getNumber());
        request = buildCommand(request, "PayId", payId == null || payId.isEmpty() ? ParameterUtil.getEmptyStringParameter() : payId);

        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Builds the ACH confirmation. The credentials go into an AchApproveDto whose JSON follows the
     * request id. Masking starts at token 4, the parameter slot, since token 3 is the request id,
     * so the whole JSON shows as asterisks in the log.
     */
    public static Request getAchTransferConfirmationRequest(String requestId, String receiverFullName, String pin, String otp, String ticket,String dynamicPass,String challengeRes,String dynamicPassSync) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("ACHTAR"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME RequestId parameter L=LANGUAGE";

        // Each null or empty credential becomes the literal text "null" and not a ParameterUtil
        // placeholder. For example, an empty OTP is sent as "null".
        String pinValue = pin == null || pin.length() == 0 ? "null" : pin;
        String otpValue = otp == null || otp.length() == 0 ? "null" : otp;
        String ticketValue = ticket == null || ticket.length() == 0 ? "null" : ticket;
        String dynamicPassValue =  dynamicPass == null || dynamicPass.length() == 0 ? "null" : dynamicPass;
        String challengeResValue =  challengeRes == null || challengeRes.length() == 0 ? "null" : challengeRes;


        AchApproveDto AchApproveDto = new AchApproveDto();
        AchApproveDto.setSecondPassword(pinValue);
        AchApproveDto.setOtpPassword(otpValue);
        AchApproveDto.setTicket(ticketValue);
        AchApproveDto.setOtpChallenge(dynamicPassValue);
        AchApproveDto.setOtpChallengeIdentifier(challengeResValue);
        // The sync value always gets the "OtpSync<" prefix. A null dynamicPassSync gives
        // "OtpSync<null" through string concatenation.
        AchApproveDto.setOtpSync("OtpSync<"+dynamicPassSync);
        // Unlike the credentials, a blank receiver name becomes ParameterUtil's empty string
        // parameter, and a name of only spaces counts as blank because of trim().
        AchApproveDto.setDestinationName(receiverFullName == null || receiverFullName.trim().isEmpty() ? ParameterUtil.getEmptyStringParameter() : receiverFullName);

        Gson gson = new Gson();
        String parameterJson = gson.toJson(AchApproveDto);

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "ACHTAR");

        request = buildCommand(request, "RequestId", requestId);
        request = buildCommand(request, "parameter", parameterJson == null || parameterJson.isEmpty() ? "null" : parameterJson);

        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 4));
        return buildRequest(request);
    }

    /**
     * Builds the filtered ACH report. Each null or empty text filter, and a null source deposit,
     * is replaced by a ParameterUtil empty placeholder, so all five slots still hold one token. It
     * is gated by achReportRequirePassword and sent plain.
     */
    public static Request getACHTransferListFilteredRequest(AchReportRepository.FilterArgs filter) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().achReportRequirePassword())
            throw new LoginRequiredException();

        String request = "SequenceId CIF AchReport FromRegisterDate ToRegisterDate ReferenceId DestinationIban SourceDeposit L=LANGUAGE";
        String minRegisterDate = filter.minRegisterDate == null || filter.minRegisterDate.length() == 0 ? ParameterUtil.getEmptyDateParameter() : filter.minRegisterDate;
        String maxRegisterDate = filter.maxRegisterDate == null || filter.maxRegisterDate.length() == 0 ? ParameterUtil.getEmptyDateParameter() : filter.maxRegisterDate;
        String referenceId = filter.referenceId == null || filter.referenceId.length() == 0 ? ParameterUtil.getEmptyDateParameter() : filter.referenceId;
        String destinationIban = filter.destinationIban == null || filter.destinationIban.length() == 0 ? ParameterUtil.getEmptyDateParameter() : filter.destinationIban;
        // Despite the variable name, this carries the source deposit. It goes into the
        // SourceDeposit slot.
        String destinationDeposit = filter.source == null ? ParameterUtil.getEmptyDepositParameter() : filter.source.getNumber();

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "FromRegisterDate", minRegisterDate);
        request = buildCommand(request, "ToRegisterDate", maxRegisterDate);
        request = buildCommand(request, "ReferenceId", referenceId);
        request = buildCommand(request, "DestinationIban", destinationIban);
        request = buildCommand(request, "SourceDeposit", destinationDeposit);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the unfiltered ACH report. All five slots get empty placeholders. The double spaces
     * in the template are not placeholders and pass through as written.
     */
    public static Request getACHTransferListFilteredRequest() throws LoginRequiredException{
        if(UiAppConfig.getCurrent().achReportRequirePassword())
            throw new LoginRequiredException();

        String request = "SequenceId CIF AchReport FromRegisterDate  ToRegisterDate  Serial   DestinationIban  SourceDeposit  L=LANGUAGE";

        String minRegisterDate = ParameterUtil.getEmptyDateParameter();
        String maxRegisterDate = ParameterUtil.getEmptyDateParameter();
        String serial = ParameterUtil.getEmptyDateParameter();
        String destinationDeposit = ParameterUtil.getEmptyDepositParameter();
        String destinationIban = ParameterUtil.getEmptyDateParameter();

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "FromRegisterDate", minRegisterDate);
        request = buildCommand(request, "ToRegisterDate", maxRegisterDate);
        request = buildCommand(request, "Serial", serial);
        request = buildCommand(request, "DestinationIban", destinationIban);
        request = buildCommand(request, "SourceDeposit", destinationDeposit);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Cancels an ACH transfer by its serial, sent plain.
     */
    public static Request createCancelAchTransfer(String requestId) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("CANCELACHTRANSFER"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME serial L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "CANCELACHTRANSFER");
        request = buildCommand(request, "serial", requestId);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the deposit transfer confirmation. Null or empty credentials become "null" as in the
     * ACH confirmation, but here each one fills its own template slot instead of JSON. The sync
     * slot gets "OtpSync<" plus the value. Masking starts at token 4, the PIN slot after the
     * request id.
     */
    public static Request getTransferOnDepositConfirmationRequest(String requestId, String pin, String otp, String ticket,String dynamicPass,String challengeRes,String dynamicPassSync) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("TAR"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME RequestId PIN Ticket OTP syncOtp CHALLENGE IDENTIFIER L=LANGUAGE";
        String pinValue =  pin == null || pin.length() == 0 ? "null" : pin;
        String otpValue =  otp == null || otp.length() == 0 ? "null" : otp;
        String ticketValue =  ticket == null || ticket.length() == 0 ? "null" : ticket;
        String dynamicPassValue =  dynamicPass == null || dynamicPass.length() == 0 ? "null" : dynamicPass;
        String challengeResValue =  challengeRes == null || challengeRes.length() == 0 ? "null" : challengeRes;

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "TAR");
        request = buildCommand(request, "RequestId", requestId);
        request = buildCommand(request, "PIN", pinValue);
        request = buildCommand(request, "Ticket", ticketValue);
        request = buildCommand(request, "OTP", otpValue);
        request = buildCommand(request, "syncOtp", "OtpSync<"+dynamicPassSync);
        request = buildCommand(request, "CHALLENGE", dynamicPassValue);
        request = buildCommand(request, "IDENTIFIER", challengeResValue);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 4));
        return buildRequest(request);
    }

    /**
     * Builds a card-to-card transfer. The source card's manipulated PIN, PAN, CVV and expiry, plus
     * the target PAN, fill their slots. A blank pay id becomes the empty string parameter. PayId
     * comes right after PIN, so masking from token 3 hides the PIN, pay id, amount and all card
     * data.
     */
    public static Request getCardToCardTransferRequest(Card sourceCard, Card targetCard, BigDecimal amount, String payId) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("TR"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME PIN PayId Amount SourcePAN CVV ExpiresAt TargetPAN L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "TR");
        request = buildCommand(request, "PIN", sourceCard.getManipulatedPIN());
        request = buildCommand(request, "Amount", String.valueOf(amount));
        request = buildCommand(request, "SourcePAN", sourceCard.getPAN());
        request = buildCommand(request, "CVV", sourceCard.getCVV());
        request = buildCommand(request, "ExpiresAt", sourceCard.getExpiresAt());
        request = buildCommand(request, "TargetPAN", targetCard.getPAN());
        request = buildCommand(request, "PayId", payId == null || payId.isEmpty() ? ParameterUtil.getEmptyStringParameter() : payId);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    /**
     * Same layout as card-to-card with the literal command "tr". The target deposit number fills
     * the TargetPAN slot. The login key "ePayment.CardToDepositTransfer" differs from the command
     * text.
     */
    public static Request getCardToDepositTransferRequest(Card sourceCard, Deposit targetDeposit, BigDecimal amount, String payId) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("ePayment.CardToDepositTransfer"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF tr PIN PayId Amount SourcePAN CVV ExpiresAt TargetPAN L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");

        request = buildCommand(request, "PIN", sourceCard.getManipulatedPIN());
        request = buildCommand(request, "Amount", String.valueOf(amount));
        request = buildCommand(request, "SourcePAN", sourceCard.getPAN());
        request = buildCommand(request, "CVV", sourceCard.getCVV());
        request = buildCommand(request, "ExpiresAt", sourceCard.getExpiresAt());
        request = buildCommand(request, "TargetPAN", targetDeposit.getNumber());
        request = buildCommand(request, "PayId", payId == null || payId.isEmpty() ? ParameterUtil.getEmptyStringParameter() : payId);

        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    /**
     * Confirms a card transfer by its request id alone, encrypted. The double space in the
     * template stays as written.
     */
    public static Request getTransferOnCardConfirmationRequest(String requestId) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("AR"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME RequestId  L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "AR");
        request = buildCommand(request, "RequestId", requestId);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Builds the standing order list with no filters. Both amounts, the start date and the deposit
     * get ParameterUtil empty placeholders, so the server receives the full set of slots.
     */
    public static Request getStandingOrderListRequest() throws LoginRequiredException{
        if(UiAppConfig.getCurrent().standOrderListRequirePassword())
            throw new LoginRequiredException();

        String request = "SequenceId CIF AUTOTRANSFERLIST aAmount bAmount startAt deposit L=LANGUAGE";

        String aAmount = ParameterUtil.getEmptyNumberParameter();
        String bAmount = ParameterUtil.getEmptyNumberParameter();
        String startAt = ParameterUtil.getEmptyDateParameter();
        String deposit = ParameterUtil.getEmptyDepositParameter();

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "aAmount", aAmount);
        request = buildCommand(request, "bAmount", bAmount);
        request = buildCommand(request, "startAt", startAt);
        request = buildCommand(request, "deposit", deposit);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the filtered standing order list. Blank dates become the empty date placeholder. A
     * null amount, or one whose plain string is "-1", becomes the empty number placeholder. For
     * example, a minAmount of -1 sends the placeholder, while 250 sends "250". The template lists
     * deposit before status, and the template, not the order of the calls below, sets the order of
     * slots.
     */
    public static Request getStandingOrderListFilteredRequest(StandingOrderRepository.FilterArgs filter) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().standOrderListRequirePassword())
            throw new LoginRequiredException();

        String request = "SequenceId CIF StandOrderList minAmount maxAmount minTransferDate maxTransferDate minRegisterDate maxRegisterDate deposit status L=LANGUAGE";
        String minTransferDate = filter.minTransferDate == null || filter.minTransferDate.length() == 0 ? ParameterUtil.getEmptyDateParameter() : filter.minTransferDate;
        String maxTransferDate = filter.maxTransferDate == null || filter.maxTransferDate.length() == 0 ? ParameterUtil.getEmptyDateParameter() : filter.maxTransferDate;
        String minRegisterDate = filter.minRegisterDate == null || filter.minRegisterDate.length() == 0 ? ParameterUtil.getEmptyDateParameter() : filter.minRegisterDate;
        String maxRegisterDate = filter.maxRegisterDate == null || filter.maxRegisterDate.length() == 0 ? ParameterUtil.getEmptyDateParameter() : filter.maxRegisterDate;
        String minAmount = filter.minAmount == null || filter.minAmount.toPlainString().equals("-1") ? ParameterUtil.getEmptyNumberParameter() : String.valueOf(filter.minAmount);
        String maxAmount = filter.maxAmount == null || filter.maxAmount.toPlainString().equals("-1") ? ParameterUtil.getEmptyNumberParameter() : String.valueOf(filter.maxAmount);
        String depositNumber = filter.source == null ? ParameterUtil.getEmptyDepositParameter() : filter.source.getNumber();
        String status = filter.status == null || filter.status.length() == 0 ? ParameterUtil.getEmptyStringParameter() : filter.status;

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "minAmount", minAmount);
        request = buildCommand(request, "maxAmount", maxAmount);
        request = buildCommand(request, "minTransferDate", minTransferDate);
        request = buildCommand(request, "maxTransferDate", maxTransferDate);
        request = buildCommand(request, "minRegisterDate", minRegisterDate);
        request = buildCommand(request, "maxRegisterDate", maxRegisterDate);
        request = buildCommand(request, "status", status);
        request = buildCommand(request, "deposit", depositNumber);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Lists the executions of one standing order, identified by deposit and serial. The status
     * slot always gets the empty string parameter. No login check, sent plain.
     */
    public static Request getStandingEventListRequest(Deposit deposit, String referenceId) {
        String request = "SequenceId CIF AUTOTRANSFERDETAIL Deposit Serial Status L=LANGUAGE";
        String status = ParameterUtil.getEmptyStringParameter();
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "Deposit", deposit.getNumber());
        request = buildCommand(request, "Serial", referenceId);
        request = buildCommand(request, "Status", status);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the incoming automatic transfer list with no filters. All eight filter slots are
     * filled with empty placeholders of the matching kind: date, number, string or deposit.
     */
    public static Request getIncomingEventListRequest() throws LoginRequiredException{
        if(UiAppConfig.getCurrent().destinationAutoTransferRequirePassword())
            throw new LoginRequiredException();

        String request = "SequenceId CIF DESTINATIONAUTOTRANSFERLIST aDate bDate aAmount bAmount serial status source target L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");

        String aDate = ParameterUtil.getEmptyDateParameter();
        String bDate = ParameterUtil.getEmptyDateParameter();
        String aAmount = ParameterUtil.getEmptyNumberParameter();
        String bAmount = ParameterUtil.getEmptyNumberParameter();
        String serial = ParameterUtil.getEmptyStringParameter();
        String status = ParameterUtil.getEmptyStringParameter();
        String source = ParameterUtil.getEmptyDepositParameter();
        String target = ParameterUtil.getEmptyDepositParameter();

        request = buildCommand(request, "aDate", aDate);
        request = buildCommand(request, "bDate", bDate);
        request = buildCommand(request, "aAmount", aAmount);
        request = buildCommand(request, "bAmount", bAmount);
        request = buildCommand(request, "serial", serial);
        request = buildCommand(request, "status", status);
        request = buildCommand(request, "source", source);
        request = buildCommand(request, "target", target);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the filtered incoming transfer list. Dates, amounts and the target deposit come from
     * the filter, with placeholders for blanks. Serial, status and source are always empty
     * placeholders. The pay id is quoted as given, with no blank check.
     */
    public static Request getIncomingEventListFilteredRequest(IncomingEventRepository.FilterArgs filter) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().destinationAutoTransferRequirePassword())
            throw new LoginRequiredException();

        String request = "SequenceId CIF DESTINATIONAUTOTRANSFERLIST aDate bDate aAmount bAmount serial status source target PayId L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");

        String aDate = filter.minDate == null || filter.minDate.length() == 0 ? ParameterUtil.getEmptyDateParameter() : filter.minDate;
        String bDate = filter.maxDate == null || filter.maxDate.length() == 0 ? ParameterUtil.getEmptyDateParameter() : filter.maxDate;
        String aAmount = filter.minAmount == null ? ParameterUtil.getEmptyNumberParameter() : String.valueOf(filter.minAmount);
        String bAmount = filter.maxAmount == null ? ParameterUtil.getEmptyNumberParameter() : String.valueOf(filter.maxAmount);
        String serial = ParameterUtil.getEmptyStringParameter();
        String status = ParameterUtil.getEmptyStringParameter();
        String source = ParameterUtil.getEmptyDepositParameter();
        String target = filter.target == null ? ParameterUtil.getEmptyDepositParameter() : filter.target.getNumber();

        request = buildCommand(request, "aDate", aDate);
        request = buildCommand(request, "bDate", bDate);
        request = buildCommand(request, "aAmount", aAmount);
        request = buildCommand(request, "bAmount", bAmount);
        request = buildCommand(request, "serial", serial);
        request = buildCommand(request, "status", status);
        request = buildCommand(request, "source", source);
        request = buildCommand(request, "target", target);
        request = buildCommand(request, "PayId", filter.payId);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Creates a standing order. Term size, count, start date and term type are passed on exactly
     * as the caller formatted them, and source and target are deposit numbers. Encrypted.
     */
    public static Request getStandingOrderTransferRequest(Deposit source, Deposit target, BigDecimal amount, String termSize, String count, String startAt, String termType, String payId) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("ADDAUTOTRANSFER"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME TermSize Count StartsAt Amount TermType Source Target PayId L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "ADDAUTOTRANSFER");
        request = buildCommand(request, "Amount", String.valueOf(amount));
        request = buildCommand(request, "TermSize", termSize);
        request = buildCommand(request, "Count", count);
        request = buildCommand(request, "StartsAt", startAt);
        request = buildCommand(request, "TermType", termType);

        request = buildCommand(request, "Source", source.getNumber());
        request = buildCommand(request, "Target", target.getNumber());
        request = buildCommand(request, "PayId", payId);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Cancels a standing order by its serial, sent plain.
     */
    public static Request getCancelStandingOrderRequest(String serial) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("CANCELAUTOTRANSFER"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME Serial L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "CANCELAUTOTRANSFER");
        request = buildCommand(request, "Serial", serial);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds a username change, encrypted. Both usernames appear unmasked in the debug log.
     */
    public static Request getChangeUsernameRequest(String oldUsername, String newUsername) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("CHANGEUSERNAME"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME oldUsername newUsername L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "CHANGEUSERNAME");
        request = buildCommand(request, "oldUsername", oldUsername);
        request = buildCommand(request, "newUsername", newUsername);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Builds a password change. Masking from token 3 covers the old and the new password in the
     * log.
     */
    public static Request getChangePasswordRequest(String oldPassword, String newPassword) throws LoginRequiredException {
        if (UiAppConfig.getCurrent().isLoginRequired("CP"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME oldPassword newPassword L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "CP");
        request = buildCommand(request, "oldPassword", oldPassword);
        request = buildCommand(request, "newPassword", newPassword);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    /**
     * Builds a second-password change under CHANGESECONDPASSWORD. It is masked from token 3 like
     * the password change.
     */
    public static Request getChangeDepositPinRequest(String oldPassword, String newPassword) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("CHANGESECONDPASSWORD"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME oldPin newPin L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "CHANGESECONDPASSWORD");
        request = buildCommand(request, "oldPin", oldPassword);
        request = buildCommand(request, "newPin", newPassword);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    /**
     * Builds a card PIN change. The OldPIN slot holds the card's manipulated PIN, while the new
     * PIN is sent exactly as passed. Masking starts at token 3, the old PIN.
     */
    public static Request getChangeCardPinRequest(Card card, String newPIN) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("CC"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME OldPIN PAN CVV ExpiresAt NewPIN L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "CC");
        request = buildCommand(request, "OldPIN", card.getManipulatedPIN());
        request = buildCommand(request, "PAN", card.getPAN());
        request = buildCommand(request, "CVV", card.getCVV());
        request = buildCommand(request, "ExpiresAt", card.getExpiresAt());
        request = buildCommand(request, "NewPIN", newPIN);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    /**
     * Lists the periodic services of a deposit. The two literal "all" tokens after the deposit are
     * not placeholders and stay unchanged.
     */
    public static Request getPeriodicsListRequest(Deposit deposit) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("PL"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME Deposit all all L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "PL");
        request = buildCommand(request, "Deposit", deposit.getNumber());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    public static Request getAddPeriodicServiceRequest(Periodic periodic) throws LoginRequiredException{
        // A PeriodicalBalance type sends "BP", and every other type sends "SP". The same name is
        // then used for the login check.
        String commandName = periodic.getType() == PeriodicType.PeriodicalBalance
                ? "BP"
                : "SP";

        if(UiAppConfig.getCurrent().isLoginRequired(commandName))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME Period Deposit L=LANGUAGE";

        // Maps the duration to a day count: Daily gives "1", Weekly gives "7", and any other
        // value, null included, gives "30".
        String period = periodic.getDurationType() == DurationType.Daily
                ? "1"
                : periodic.getDurationType() == DurationType.Weekly
                ? "7"
                : "30";

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", commandName);
        request = buildCommand(request, "Period", period);
        request = buildCommand(request, "Deposit", periodic.getDeposit().getNumber());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Cancels a periodic service by its id under "CR", sent plain.
     */
    public static Request getCancelPeriodicServiceRequest(Periodic periodic) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("CR"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME PeriodId L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "CR");
        request = buildCommand(request, "PeriodId", periodic.getPeriodicId());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the payment service list request, sent plain.
     */
    public static Request getPaymentServiceListRequest() throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("PAYMENTSERVICES"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "PAYMENTSERVICES");
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the payment preview. The profile's server-side id fills PaymentId, and replace fills
     * the five PRM/VAL pairs. Encrypted, with the log unmasked.
     */
    public static Request getPaymentPreviewRequest(Payment payment) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("PAYMENTPREVIEW"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME PaymentId PRM0 VAL0 PRM1 VAL1 PRM2 VAL2 PRM3 VAL3 PRM4 VAL4";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "PAYMENTPREVIEW");
        request = buildCommand(request, "PaymentId", payment.getPaymentProfile().getServerSideId());
        request = replace(request, payment.getPaymentProfile());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Same layout as card-to-card with the literal command "TR" and a target IBAN slot. It is
     * masked from token 3 and gated by its own key, "ePayment.CardToIbanTransfer".
     */
    public static Request getCardToIbanTransferRequest(Card card, String targetIban, BigDecimal amount, String payId) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("ePayment.CardToIbanTransfer"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF TR PIN PayId Amount SourcePAN CVV ExpiresAt TargetIban L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");

        request = buildCommand(request, "PIN", card.getManipulatedPIN());
        request = buildCommand(request, "Amount", String.valueOf(amount));
        request = buildCommand(request, "SourcePAN", card.getPAN());
        request = buildCommand(request, "CVV", card.getCVV());
        request = buildCommand(request, "ExpiresAt", card.getExpiresAt());
        request = buildCommand(request, "TargetIban", targetIban);
        request = buildCommand(request, "PayId", payId == null || payId.isEmpty() ? ParameterUtil.getEmptyStringParameter() : payId);

        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    /**
     * Confirms a card payment. The card credentials, the profile id, the PRM/VAL pairs, then email
     * and phone are encrypted. Masking from token 3 hides everything from the PIN onward.
     */
    public static Request getPaymentConfirmRequest(Payment finalPayment) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("PAYMENT"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME PIN PAN CVV ExpiresAt PaymentId PRM0 VAL0 PRM1 VAL1 PRM2 VAL2 PRM3 VAL3 PRM4 VAL4 EMAIL PHONE_NUMBER";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "PAYMENT");

        request = buildCommand(request, "PIN", finalPayment.getCard().getManipulatedPIN());
        request = buildCommand(request, "PAN", finalPayment.getCard().getPAN());
        request = buildCommand(request, "CVV", finalPayment.getCard().getCVV());
        request = buildCommand(request, "ExpiresAt", finalPayment.getCard().getExpiresAt());
        request = buildCommand(request, "PaymentId", finalPayment.getPaymentProfile().getServerSideId());
        request = replace(request, finalPayment.getPaymentProfile());
        request = buildCommand(request, "EMAIL", finalPayment.getEmail());
        request = buildCommand(request, "PHONE_NUMBER", finalPayment.getPhoneNumber());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    public static Request getPaymentByDepositConfirmRequest(Payment finalPayment) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("PSD"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME DEPOSIT PAYMENT_ID PIN2 OTP otpSync TICKET OCV OCI PRM0 VAL0 PRM1 VAL1 PRM2 VAL2 PRM3 VAL3 PRM4 VAL4 EMAIL PHONE_NUMBER";
        // Each credential is sent only when the confirmation args mark it required. Otherwise its
        // slot gets the empty string parameter.
        String pinValue = finalPayment.getConfirmationArgs().isPinRequired() ? finalPayment.getConfirmationArgs().getPin() : ParameterUtil.getEmptyStringParameter();
        String otpValue = finalPayment.getConfirmationArgs().isOtpRequired() ? finalPayment.getConfirmationArgs().getOtp() : ParameterUtil.getEmptyStringParameter();
        String ticketValue = finalPayment.getConfirmationArgs().isTicketRequired() ? finalPayment.getConfirmationArgs().getTicket() : ParameterUtil.getEmptyStringParameter();
        String challengeValue = finalPayment.getConfirmationArgs().isOtpChallengeRequired() ? finalPayment.getConfirmationArgs().getOtpChallengeValue() : ParameterUtil.getEmptyStringParameter();
        // The challenge value and its identifier share the isOtpChallengeRequired flag, so either
        // both are sent or both are replaced.
        String identifierValue = finalPayment.getConfirmationArgs().isOtpChallengeRequired() ? finalPayment.getConfirmationArgs().getOtpChallengeIdentifier() : ParameterUtil.getEmptyStringParameter();

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "PSD");

        request = buildCommand(request, "DEPOSIT", finalPayment.getDeposit().getNumber());
        request = buildCommand(request, "PAYMENT_ID", finalPayment.getPaymentProfile().getServerSideId());

        request = buildCommand(request, "PIN2", pinValue);
        request = buildCommand(request, "OTP", otpValue);
        // The "OtpSync<" prefix is always added, so a null second OTP gives "OtpSync<null".
        request = buildCommand(request, "otpSync", "OtpSync<"+finalPayment.getSecondOTP()); //OTPSync
        request = buildCommand(request, "TICKET", ticketValue);

        // The challenge slot always gets the "OCV<" prefix, even when the value after it is the
        // empty placeholder.
        request = buildCommand(request, "OCV", "OCV<"+challengeValue);
        request = buildCommand(request, "OCI", identifierValue);

        // The PRM/VAL pairs are filled after the credential slots and before the contact details.
        // Their place on the wire is set by the template.
        request = replace(request, finalPayment.getPaymentProfile());

        request = buildCommand(request, "EMAIL", finalPayment.getEmail());
        request = buildCommand(request, "PHONE_NUMBER", finalPayment.getPhoneNumber());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        // Masking starts at token 5, PIN2, which comes after the deposit and payment id. The OTP,
        // ticket and payment elements are hidden as well.
        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 5));
        return buildRequest(request);
    }

    /**
     * Reports a card as hot with its credentials under "HT". Encrypted, and masked from the PIN
     * onward.
     */
    public static Request getHotCardRequest(Card card) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("HT"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME PIN PAN CVV ExpiresAt L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "HT");
        request = buildCommand(request, "PIN", card.getManipulatedPIN());
        request = buildCommand(request, "PAN", card.getPAN());
        request = buildCommand(request, "CVV", card.getCVV());
        request = buildCommand(request, "ExpiresAt", card.getExpiresAt());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    public static Request getTransferConstraintsRequest(TransferType transferType) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("TRANSFERCONSTRAINT"))
            throw new LoginRequiredException();

        // Starting value that is sent when the switch matches none of its cases.
        int type = -4321761;

        // Maps each listed TransferType constant to a ParameterUtil service id. A null type throws
        // NullPointerException at the switch.
        switch (transferType){
            case SOO: type = ParameterUtil.NORMAL_AUTO_TRANSFER_SERVICE_ID;break;
            case NTO: type = ParameterUtil.NORMAL_TRANSFER_SERVICE_ID;break;
            case SOI: type = ParameterUtil.NORMAL_AUTO_TRANSFER_TO_OWN_SERVICE_ID;break;
            case NTI: type = ParameterUtil.NORMAL_TRANSFER_TO_OWN_SERVICE_ID;break;
            case ACH: type = ParameterUtil.ACH_SERVICE_ID;break;
            case RTG: type = ParameterUtil.RTGS_SERVICE_ID;break;
        }

        String request = "SequenceId CIF COMMAND_NAME TransferType L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "TransferType", String.valueOf(type));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "TRANSFERCONSTRAINT");
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the receipt request. The date is sent as epoch milliseconds, so a Date 1000 ms after
     * the epoch sends "1000". A null date sends the empty date placeholder.
     */
    public static Request getReceipt(Date date) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().receiptRequirePassword())
            throw new LoginRequiredException();

        String request = "SequenceId CIF RECEIPT DATE L=LANGUAGE";
        String dt = date != null ? String.valueOf(date.getTime()) : ParameterUtil.getEmptyDateParameter();
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "DATE", dt);
        request = buildCommand(request, "CIF", "0");
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Looks up a bill report by bill id and pay id, sent plain.
     */
    public static Request getBillReportage(BillReportage billReportage) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("BRP"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME BILLID PAYID L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "BRP");
        request = buildCommand(request, "BILLID", billReportage.getBillId());
        request = buildCommand(request, "PAYID", billReportage.getPayId());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the top-up operator list request, sent plain.
     */
    public static Request getTopupList() throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("GETTOPUP"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "GETTOPUP");
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds a card top-up from raw card fields, not from a Card object. The PIN is therefore sent
     * exactly as passed and not through getManipulatedPIN. Masked from token 3.
     */
    public static Request getTopup(String pan, String pin, String cvv, String exp, String number, String amount) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("TOPUP"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME PIN PAN CVV EXP PHONE AMOUNT L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "TOPUP");

        request = buildCommand(request, "PIN", pin);
        request = buildCommand(request, "PAN", pan);
        request = buildCommand(request, "CVV", cvv);
        request = buildCommand(request, "EXP", exp);
        request = buildCommand(request, "PHONE", number);
        request = buildCommand(request, "AMOUNT", amount);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    /**
     * Builds a deposit top-up. Source deposit, phone and amount are serialized as JSON under
     * DEPOSITTOPUP and encrypted.
     */
    public static Request getTopup(String sourceDepositNumber, String destinationPhoneNumber, BigDecimal amount) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("DEPOSITTOPUP"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME parameter L=LANGUAGE";

        TopUpByDepositRequestDto topUpByDepositRequestDto = new TopUpByDepositRequestDto();
        topUpByDepositRequestDto.setSourceDeposit(sourceDepositNumber);
        topUpByDepositRequestDto.setPhoneNumber(destinationPhoneNumber);
        topUpByDepositRequestDto.setAmount(amount);

        Gson gson = new Gson();
        String parameterJson = gson.toJson(topUpByDepositRequestDto);

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "DEPOSITTOPUP");
        request = buildCommand(request, "parameter", parameterJson);

        logger.debug("request sending to Message Bank: '{}'", request);

        return buildRequest(request);
    }

    /**
     * Pays a hot bill by card. Each secret gets a tag such as "PIN<" or "PAN<" before it is
     * quoted. The template ends in a fixed "L=P". Masking from token 4 starts at the PIN, after
     * the request id.
     */
    public static Request payHotBilling(String pin, String requestId, String pan, String cvv, String exp) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("AP"))
            throw new LoginRequiredException();
        String request = "SequenceId CIF COMMAND_NAME RequestId PIN PAN CVV EXP L=P";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "AP");
        request = buildCommand(request, "RequestId", requestId);
        request = buildCommand(request, "PIN", "PIN<" + pin);
        request = buildCommand(request, "PAN", "PAN<" + pan);
        request = buildCommand(request, "CVV", "CVV<" + cvv);
        request = buildCommand(request, "EXP", "exp<" + exp);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);
        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 4));
        return buildRequest(request);
    }

    /**
     * Pays a hot bill from a deposit. Null or empty credentials become "null", and they go into a
     * PaymentApproveRequestDto with the deposit number. Its JSON follows the request id, and
     * masking from token 4 hides it.
     */
    public static Request payHotBilling(String reference, String depositNumber, String pin, String otp, String ticket, String dynamicPass, String challengeRes,String dynamicPassSync) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("APBYDEPOSIT"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME RequestId parameter L=LANGUAGE";

        String pinValue =  pin == null || pin.length() == 0 ? "null" : pin;
        String otpValue =  otp == null || otp.length() == 0 ? "null" : otp;
        String ticketValue =  ticket == null || ticket.length() == 0 ? "null" : ticket;
        String dynamicPassValue =  dynamicPass == null || dynamicPass.length() == 0 ? "null" : dynamicPass;
        String challengeResValue =  challengeRes == null || challengeRes.length() == 0 ? "null" : challengeRes;

        PaymentApproveRequestDto PaymentApproveRequestDto = new PaymentApproveRequestDto();
        PaymentApproveRequestDto.setDepositNumber(depositNumber);
        PaymentApproveRequestDto.setSecondPassword(pinValue);
        PaymentApproveRequestDto.setOtp(otpValue);
        PaymentApproveRequestDto.setTicket(ticketValue);
        PaymentApproveRequestDto.setOtpChallenge(dynamicPassValue);
        PaymentApproveRequestDto.setOtpChallengeIdentifier(challengeResValue);
        PaymentApproveRequestDto.setOtpSync("OtpSync<"+dynamicPassSync);

        Gson gson = new Gson();
        String parameterJson = gson.toJson(PaymentApproveRequestDto);

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "APBYDEPOSIT");

        request = buildCommand(request, "RequestId", reference);
        request = buildCommand(request, "parameter", parameterJson);


        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 4));
        return buildRequest(request);
    }

    /**
     * Only the PAN goes into a CardInfoDto, which is wrapped with the amount and process type. The
     * login check runs inside buildJSONRequest under "HARIM". The log line prints the DTO's
     * toString output.
     */
    public static Request harim(String pan, String processType, BigDecimal amount) throws LoginRequiredException{
        CardInfoDto cardInfoDto = new CardInfoDto();
        cardInfoDto.setPAN(pan);

        HarimRequestDto harimRequestDto = new HarimRequestDto();
        harimRequestDto.setAmount(amount);
        harimRequestDto.setCardInfoDto(cardInfoDto);
        harimRequestDto.setProcessType(processType);

        logger.debug("request sending to Message Bank: '{}'", harimRequestDto);

        return buildJSONRequest("HARIM", harimRequestDto);
    }

    /**
     * Looks up hot billing bills by card. The values get the tags "phoneNumber<" and
     * "isHotBilling<", and the template has a fixed "L=P". Encrypted through buildRequest.
     */
    public static Request getHotBillingBillByCard(String phoneNumber, String hotBill) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("HB"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME PHONENUMBER ISHOTBILLING L=P";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "HB");
        request = buildCommand(request, "PHONENUMBER", "phoneNumber<" + phoneNumber);
        request = buildCommand(request, "ISHOTBILLING", "isHotBilling<" + hotBill);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Builds the deposit hot billing query. The phone and the boolean flag go as JSON under
     * DEPOSITHB, encrypted.
     */
    public static Request getHotBillingBillByDeposit(String phoneNumber, boolean hotBill) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("DEPOSITHB"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME parameter L=LANGUAGE";

        HotBillingByDepositRequestDto hotBillingByDepositRequestDto = new HotBillingByDepositRequestDto();
        hotBillingByDepositRequestDto.setPhoneNumber(phoneNumber);
        hotBillingByDepositRequestDto.setHotNumber(hotBill);

        Gson gson = new Gson();
        String parameterJson = gson.toJson(hotBillingByDepositRequestDto);

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "DEPOSITHB");
        request = buildCommand(request, "parameter", parameterJson);

        logger.debug("request sending to Message Bank: '{}'", request);

        return buildRequest(request);
    }

    /**
     * Fetches hot billing previews for a phone as JSON under PREVIEWHB, encrypted.
     */
    public static Request getHotBillingBills(String phoneNumber) throws LoginRequiredException {
        if (UiAppConfig.getCurrent().isLoginRequired("PREVIEWHB"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME parameter L=LANGUAGE";

        HotBillingPreviewsRequestDto hotBillingPreviewsRequestDto  = new HotBillingPreviewsRequestDto ();
        hotBillingPreviewsRequestDto.setPhoneNumber(phoneNumber);

        Gson gson = new Gson();
        String parameterJson = gson.toJson(hotBillingPreviewsRequestDto);

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "PREVIEWHB");
        request = buildCommand(request, "parameter", parameterJson);

        logger.debug("request sending to Message Bank: '{}'", request);

        return buildRequest(request);
    }

    /**
     * Saves a note on one statement line, identified by deposit and statement id, sent plain. The
     * template has a fixed "L=P".
     */
    public static Request setDepositStatementNote(String depositNumber, String id, String note) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("SDSN"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME  DEPOSITNUMBER STATEMENTID NOTE L=P";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "SDSN");
        request = buildCommand(request, "DEPOSITNUMBER", depositNumber);
        request = buildCommand(request, "STATEMENTID", id);
        request = buildCommand(request, "NOTE", note);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Sends the caller's hash in the HASHVAL slot of CONTACTINFOFULL. No login check, sent plain.
     */
    public static Request getContactsRequest(String hash) {
        String request = "SequenceId CIF CONTACTINFOFULL HASHVAL L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "HASHVAL", hash);
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Returns a LogConfigRequestDto, not a Request. Version 1, the fixed app name and OS, the bank
     * name, and the app's versionName from PackageManager fill its fields.
     */
    public static LogConfigRequestDto createLogConfigRequest(Context context, String bankName) {
        LogConfigRequestDto logConfigRequestDto = new LogConfigRequestDto();

        logConfigRequestDto.setVersion(1);
        logConfigRequestDto.setAppName("tosandroid");
        logConfigRequestDto.setBankName(bankName);
        logConfigRequestDto.setMobileOS("Android");

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            logConfigRequestDto.setMobileVesion(version);
        } catch (Throwable e) {
            logConfigRequestDto.setMobileVesion("not defined");
            logger.warn("cannot set application version", e);
        }

        logger.info("LogConfigRequest created: '{}'", logConfigRequestDto);

        return logConfigRequestDto;

    }

    /**
     * Lists the cheque books of a deposit, gated by chequeBookListRequirePassword and sent plain.
     */
    public static Request getChequeBookListRequest(Deposit deposit) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().chequeBookListRequirePassword())
            throw new LoginRequiredException();

        String request = "SequenceId CIF CHEQUEBOOKLIST DEPOSIT L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "DEPOSIT", deposit.getNumber());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Orders a cheque book. The leaf count and the branch code are passed as strings, followed by
     * the deposit number.
     */
    public static Request getRegisterChequeBookRequest(Deposit deposit,String code, String number) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("REGISTERCHEQUEBOOK"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME NumberOfLeaves BranchCode DepositNumber L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "REGISTERCHEQUEBOOK");
        request = buildCommand(request, "NumberOfLeaves", number);
        request = buildCommand(request, "BranchCode", code);
        request = buildCommand(request, "DepositNumber", deposit.getNumber());
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Lists the cheques in one cheque book. String.valueOf turns the getter results into text, and
     * a null becomes "null".
     */
    public static Request getOutgoingChequesRequest(ChequeBook chequeBook) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().listOfChequesRequirePassword())
            throw new LoginRequiredException();

        String request = "SequenceId CIF LISTOFCHEQUESINCHEQUEBOOK ChequeBookNumber DepositNumber L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "DepositNumber", String.valueOf(chequeBook.getDepositNumber()));
        request = buildCommand(request, "ChequeBookNumber", String.valueOf(chequeBook.getNumber()));
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Registers a cheque. The amount value, the number, and the registered date in epoch
     * milliseconds (placed in DueDate) fill their slots. Owner is always the literal "null".
     */
    public static Request registerOutgoingChequeRequest(OutgoingCheque outgoingCheque) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("REGISTERCHEQUEAMOUNT"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME Balance ChequeNumber DueDate Owner Comment DepositNumber L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");

        request = buildCommand(request, "COMMAND_NAME", "REGISTERCHEQUEAMOUNT");
        request = buildCommand(request, "DepositNumber", String.valueOf(outgoingCheque.getDepositNumber()));
        request = buildCommand(request, "ChequeNumber", String.valueOf(outgoingCheque.getNumber()));
        request = buildCommand(request, "Balance", String.valueOf(outgoingCheque.getAmount().getValue()));
        request = buildCommand(request, "DueDate", String.valueOf(outgoingCheque.getRegisteredDate().getTime()));
        request = buildCommand(request, "Owner", "null");
        // getDescription() must not return null, since isEmpty() is called on it. An empty
        // description sends "null".
        if(!outgoingCheque.getDescription().isEmpty())
            request = buildCommand(request, "Comment", String.valueOf(outgoingCheque.getDescription()));
        else
            request = buildCommand(request, "Comment", "null");

        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Unregisters a cheque by its number and deposit, sent plain.
     */
    public static Request deleteInfoOutgoingChequeRequest(OutgoingCheque outgoingCheque) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("UNREGISTEREDCHEQUE"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME  ChequeNumber DepositNumber L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");

        request = buildCommand(request, "COMMAND_NAME", "UNREGISTEREDCHEQUE");

        request = buildCommand(request, "DepositNumber", String.valueOf(outgoingCheque.getDepositNumber()));
        request = buildCommand(request, "ChequeNumber", String.valueOf(outgoingCheque.getNumber()));

        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    public static Request blockOutgoingChequeRequest(OutgoingCheque outgoingCheque,String blockReason) throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("BLOCKCHEQUE"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME  ChequeNumber BlockReason DepositNumber L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");

        request = buildCommand(request, "COMMAND_NAME", "BLOCKCHEQUE");

        request = buildCommand(request, "DepositNumber", String.valueOf(outgoingCheque.getDepositNumber()));
        request = buildCommand(request, "ChequeNumber", String.valueOf(outgoingCheque.getNumber()));
        // blockReason must not be null, since isEmpty() is called on it. An empty reason sends
        // "null".
        if(!blockReason.isEmpty())
            request = buildCommand(request, "BlockReason", blockReason);
        else
            request = buildCommand(request, "BlockReason", "null");

        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds the inbox counter request. No login check, sent plain.
     */
    public static Request getKartablCounterRequest() {
        String request = "SequenceId CIF KARTABLECOUNT L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = request.replace("L=LANGUAGE", "L=" + requestLanguage);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Requests the inbox items with the given status, sent as the status's enum constant name
     * through buildJSONRequest.
     */
    public static Request getKartablsRequest(KartablStatus status) throws LoginRequiredException{
        KartablListRequestDto kartablListRequestDto = new KartablListRequestDto();
        kartablListRequestDto.setRequestedKartablStatus(status.name());

        return buildJSONRequest("KARTABLLIST", kartablListRequestDto);
    }

    /**
     * Marks one inbox item as read through buildJSONRequest.
     */
    public static Request kartablMarkAsReadRequest(String id) throws LoginRequiredException {
        KartablMarkerRequestDto kartablMarkerRequestDto = new KartablMarkerRequestDto();
        kartablMarkerRequestDto.setKartablId(id);

        return buildJSONRequest("KARTABLMARKASREADCOMMAND", kartablMarkerRequestDto);
    }

    /**
     * Sends the item id and the action's constant name as JSON. It is encrypted through
     * buildRequest, whereas buildJSONRequest would send the text plain.
     */
    public static Request kartablActionRequest(String id, KartablActionType kartablActionType) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("KARTABLACTION"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME parameter L=LANGUAGE";

        KartablActionRequestDto kartablActionRequestDto = new KartablActionRequestDto();
        kartablActionRequestDto.setKartablId(id);
        kartablActionRequestDto.setRequestedAction(kartablActionType.name());

        Gson gson = new Gson();
        String parameterJson = gson.toJson(kartablActionRequestDto);

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "KARTABLACTION");
        request = buildCommand(request, "parameter", parameterJson);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    public static Request approveKartablActionRequest(String kartabllId, String pin, String otp, String ticket,String dynamicPassSync,String dynamicPass,String challengeRes,String note) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("APPROVEKARTABLACTION"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME parameter L=LANGUAGE";

        String pinValue =  pin == null || pin.length() == 0 ? "null" : pin;
        String otpValue =  otp == null || otp.length() == 0 ? "null" : otp;
        String ticketValue =  ticket == null || ticket.length() == 0 ? "null" : ticket;
        String dynamicPassValue =  dynamicPass == null || dynamicPass.length() == 0 ? "null" : dynamicPass;
        String challengeResValue =  challengeRes == null || challengeRes.length() == 0 ? "null" : challengeRes;

        ApproveKartablActionRequestDto ApproveKartablActionRequestDto = new ApproveKartablActionRequestDto();
        // Long.parseLong throws NumberFormatException for an id that is not numeric, and the
        // exception reaches the caller.
        ApproveKartablActionRequestDto.setRequestId(Long.parseLong(kartabllId));
        ApproveKartablActionRequestDto.setNote(note);
        ApproveKartablActionRequestDto.setOtp(otpValue);
        ApproveKartablActionRequestDto.setTicket(ticketValue);
        ApproveKartablActionRequestDto.setSecondPassword(pinValue);
        ApproveKartablActionRequestDto.setOtpChallenge(dynamicPassValue);
        ApproveKartablActionRequestDto.setOtpChallengeIdentifier(challengeResValue);
        ApproveKartablActionRequestDto.setOtpSync("OtpSync<"+dynamicPassSync);

        Gson gson = new Gson();
        String parameterJson = gson.toJson(ApproveKartablActionRequestDto);

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "APPROVEKARTABLACTION");
        request = buildCommand(request, "parameter", parameterJson);

        // Masking from token 3 hides the whole parameter JSON, note included.
        logger.debug("request sending to Message Bank: '{}'", maskNToken(request, 3));
        return buildRequest(request);
    }

    /**
     * Builds the cardless cash report request, sent plain.
     */
    public static Request getCardlessCashReport() throws LoginRequiredException {
        if(UiAppConfig.getCurrent().isLoginRequired("CARDLESSCASHREPORT"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "CARDLESSCASHREPORT");

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequestWithoutEncryption(request);
    }

    /**
     * Registers a cardless cash request. Title, receiver mobile, deposit, amount value and owner
     * flag are sent as JSON, encrypted. getAmount() must not return null.
     */
    public static Request registerCardlessCashCommand(CardlessCash cardlessCash) throws LoginRequiredException{
        if(UiAppConfig.getCurrent().isLoginRequired("REGISTERCARDLESSCASH"))
            throw new LoginRequiredException();

        String request = "SequenceId CIF COMMAND_NAME parameter L=LANGUAGE";

        RegisterCardlessCashRequestDto RegisterCardlessCashRequestDto = new RegisterCardlessCashRequestDto();
        RegisterCardlessCashRequestDto.setTitle(cardlessCash.getTitle());
        RegisterCardlessCashRequestDto.setReceiverMobileNumber(cardlessCash.getReceiverMobileNumber());
        RegisterCardlessCashRequestDto.setDepositNumber(cardlessCash.getDepositNumber());
        RegisterCardlessCashRequestDto.setAmount(cardlessCash.getAmount().getValue());
        RegisterCardlessCashRequestDto.setRequestForOwner(cardlessCash.isRequestForOwner());

        Gson gson = new Gson();
        String parameterJson = gson.toJson(RegisterCardlessCashRequestDto);

        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "COMMAND_NAME", "REGISTERCARDLESSCASH");
        request = buildCommand(request, "parameter", parameterJson);

        logger.debug("request sending to Message Bank: '{}'", request);
        return buildRequest(request);
    }

    /**
     * Resends the cardless cash message for a reference through buildJSONRequest.
     */
    public static Request resendCardlessCashMessage(String referenceNumber) throws LoginRequiredException {
        ResendCardlessCashMessageRequestDto ResendCardlessCashMessageRequestDto = new ResendCardlessCashMessageRequestDto();
        ResendCardlessCashMessageRequestDto.setReferenceId(referenceNumber);

        return buildJSONRequest("RESENDCARDLESSCASHMMESSAGE", ResendCardlessCashMessageRequestDto);
    }

    /**
     * Cancels a cardless cash request by reference through buildJSONRequest.
     */
    public static Request cancelCardlessCash(String referenceNumber) throws LoginRequiredException {
        CancelCardlessCashRequestDto CancelCardlessCashRequestDto = new CancelCardlessCashRequestDto();
        CancelCardlessCashRequestDto.setReferenceId(referenceNumber);

        return buildJSONRequest("CANCELCARDLESSCASH", CancelCardlessCashRequestDto);
    }

    /**
     * Registers this device. The application and OS fields are always the enum names TOSANDROID
     * and ANDROID.
     */
    public static Request getRegisterDeviceRequest(String instanceId, String applicationVersionNumber, String deviceModel) throws LoginRequiredException {
        RegisterDeviceRequestDto registerDeviceRequestDto = new RegisterDeviceRequestDto();

        registerDeviceRequestDto.setInstanceId(instanceId);
        registerDeviceRequestDto.setApplicationName(ApplicationType.TOSANDROID.name());
        registerDeviceRequestDto.setApplicationVersionNumber(applicationVersionNumber);
        registerDeviceRequestDto.setDeviceModel(deviceModel);
        registerDeviceRequestDto.setOperatingSystem(OperatingSystemType.ANDROID.name());

        return buildJSONRequest("REGISTERDEVICE", registerDeviceRequestDto);
    }

    /**
     * Removes a registered device by its id.
     */
    public static Request getRemoveDeviceRequest(String deviceId) throws LoginRequiredException {
        RemoveDeviceRequestDto registerDeviceRequestDto = new RemoveDeviceRequestDto();
        registerDeviceRequestDto.setDeviceId(deviceId);

        return buildJSONRequest("REMOVEDEVICE", registerDeviceRequestDto);
    }

    /**
     * Passes a null DTO, which Gson serializes as the text "null" in the parameter slot.
     */
    public static Request getSearchDeviceRequest() throws LoginRequiredException {
        return buildJSONRequest("SEARCHDEVICE", null);
    }

    /**
     * Uses the same SAVECONTACT command as saving, but with only the id and name and an empty info
     * array. Concatenation with "" turns the contact id into text.
     */
    public static Request getRemoveContactRequest(Contact contact) throws LoginRequiredException {
        SaveContactDataRequestDto saveContactRequestDto = new SaveContactDataRequestDto();
        saveContactRequestDto.setSaveContactId(contact.getContactId() + "");
        saveContactRequestDto.setName(contact.getName());
        saveContactRequestDto.setSaveContactInfoRequestDto(new SaveContactInfoRequestDto[0]);

        return buildJSONRequest("SAVECONTACT", saveContactRequestDto);
    }

    public static Request getSaveContactRequest(Contact contact) throws LoginRequiredException {
        SaveContactDataRequestDto saveContactRequestDto = new SaveContactDataRequestDto();
        saveContactRequestDto.setSaveContactId(contact.getContactId() + "");
        saveContactRequestDto.setEmail(contact.getEmail());
        saveContactRequestDto.setForeignLastName(contact.getForeignLastName());
        saveContactRequestDto.setForeignName(contact.getForeignName());
        saveContactRequestDto.setLastName(contact.getLastName());
        saveContactRequestDto.setName(contact.getName());
        saveContactRequestDto.setMobile(contact.getMobile());

        // Copies the contact infos into an array of the same size, in iteration order. A null or
        // empty list gives an empty array, so the JSON holds [] instead of leaving the field out
        // as Gson does for nulls.
        if (contact.getContactInfos() != null && contact.getContactInfos().size() > 0) {
            SaveContactInfoRequestDto[] saveContactInfoRequestDtos = new SaveContactInfoRequestDto[contact.getContactInfos().size()];

            int idx = 0;
            for (ContactInfo contactInfo : contact.getContactInfos()) {
                SaveContactInfoRequestDto saveContactInfoRequestDto = new SaveContactInfoRequestDto();
                saveContactInfoRequestDto.setTitle(contactInfo.getTitle());
                saveContactInfoRequestDto.setValue(contactInfo.getValue());
                saveContactInfoRequestDto.setNote(contactInfo.getNote());
                // getType() must not return null, since its own getType() supplies the value that
                // is sent.
                saveContactInfoRequestDto.setContactInfoType(contactInfo.getType().getType());

                saveContactInfoRequestDtos[idx++] = saveContactInfoRequestDto;
            }

            saveContactRequestDto.setSaveContactInfoRequestDto(saveContactInfoRequestDtos);
        } else {
            saveContactRequestDto.setSaveContactInfoRequestDto(new SaveContactInfoRequestDto[0]);
        }

        return buildJSONRequest("SAVECONTACT", saveContactRequestDto);

    }

    public static Request filterRtgsList(RtgsReportRequestModel rtgsReportRequestModel) throws LoginRequiredException {
        RtgsReportRequestDto rtgsReportRequestDto = new RtgsReportRequestDto();

        // The bank is included only when one is set. Otherwise the DTO field stays unset, and Gson
        // leaves it out if it is null.
        if (rtgsReportRequestModel.getBank() != null) {
            BankDto bankDto = new BankDto();
            bankDto.setCode(rtgsReportRequestModel.getBank().getCode());
            bankDto.setName(rtgsReportRequestModel.getBank().getName());
            rtgsReportRequestDto.setBank(bankDto);
        }
        rtgsReportRequestDto.setDepositNumber(rtgsReportRequestModel.getDepositNumber());
        rtgsReportRequestDto.setFromDate(rtgsReportRequestModel.getFromDate());
        rtgsReportRequestDto.setToDate(rtgsReportRequestModel.getToDate());
        rtgsReportRequestDto.setSerial(rtgsReportRequestModel.getReferenceNumber());

        // The status code is copied only when a status is present.
        if (rtgsReportRequestModel.getStatus() != null) {
            rtgsReportRequestDto.setStatusCode(rtgsReportRequestModel.getStatus().getCode());
        }

        return buildJSONRequest("RTGSREPORT", rtgsReportRequestDto);
    }

    /**
     * Requests the RTGS bank list with a null parameter, which goes out as the text "null".
     */
    public static Request getRtgsBankList() throws LoginRequiredException {
        return buildJSONRequest("RTGSBANKLIST", null);
    }

    /**
     * Builds a request that carries the digit-normalized message as plain text. The session id is
     * read only for the log line, so a missing session does not stop the request being returned.
     * If normalizing the message throws, the error is logged and the result is null.
     */
    private static Request buildRequestWithoutEncryption(String message) {
        Request request = null;
        try {
            // Normalization runs over the whole command, quoted values and JSON included, before
            // the text is wrapped.
            message = DigitNormalizer.normalize(message);
            logger.debug("After converting non english digits");
            request = new Request(message);
            logger.debug("Building request for session id: '{}'", LogProvider.maskLastFive(Session.getCurrent().getSessionId()));
        }catch (Exception e){
            logger.warn("Error at building plain request:", e);
        }
        return request;
    }

    /**
     * Shared path for JSON commands. The login key is always the command name. The slots are
     * filled, Gson's text for the DTO goes in the parameter slot, and the result is sent plain.
     */
    private static Request buildJSONRequest(String commandName, Object requestDto) throws LoginRequiredException {
        if (UiAppConfig.getCurrent().isLoginRequired(commandName))
            throw new LoginRequiredException();

        String request = "SequenceId CIF commandName parameter L=LANGUAGE";
        request = buildCommand(request, "SequenceId", String.valueOf(nextSequenceID()));
        request = buildCommand(request, "CIF", "0");
        request = buildCommand(request, "commandName", commandName);

        Gson gson = new Gson();
        // A null DTO serializes to "null". Null fields in a DTO are left out under Gson's
        // defaults.
        String parameterJson = gson.toJson(requestDto);

        request = buildCommand(request, "parameter", parameterJson);

        logger.debug("request sending to Message Bank: '{}'", request);

        return buildRequestWithoutEncryption(request);
    }

    /**
     * Builds an encrypted request. The wire text is the current session id, one space, then the
     * symmetric ciphertext of the digit-normalized message. The plain message is also passed to
     * Request. Any exception, including a missing session or crypto failure, is logged and null
     * is returned, so callers must handle a null Request.
     */
    private static Request buildRequest(String message) {
        Request request = null;
        try {
            // Digits are normalized before encryption, so the ciphertext and the plain copy given
            // to Request carry the same text.
            message = DigitNormalizer.normalize(message);
            logger.debug("After converting non english digits");
            logger.debug("Building request for session id: '{}'", LogProvider.maskLastFive(Session.getCurrent().getSessionId()));
            request = new Request(
                            Session.getCurrent().getSessionId() +
                            _DefaultArgumentSeparator +
                            Cryptographer.getInstance(DataContext.getCurrent().getContext()).encryptSymmetric(message),
                    message);
        }catch (Exception e){
            logger.error("Error at building encrypted request:", e);
        }
        return request;
    }

    /**
     * Quotes the value with ParameterUtil.quote and replaces every occurrence of the placeholder,
     * including inside text that earlier calls inserted, so the order of calls matters. For
     * example, if a value holding "CIF" were inserted before the CIF step, that text would be
     * replaced too. The slot's position comes from the template.
     */
    private static String buildCommand(String request, String placeHolder, String value) {
        return request.replace(placeHolder, ParameterUtil.quote(value));
    }

    /**
     * Fills the PRM/VAL pairs from the profile's elements in iteration order and pads the indices
     * up to PAYMENT_PARAMETER_COUNT with empty string parameters. For example, two elements fill
     * PRM0/VAL0 and PRM1/VAL1, and padding starts at index 2. An element past the template's five
     * slots finds no placeholder and adds nothing.
     */
    private static String replace(String s, PaymentProfile paymentProfile) {
        String result = s;

        // An empty profile gets placeholders in every pair, so the token count still matches the
        // template.
        if (paymentProfile.getPaymentElements().isEmpty()) {
            for (int i = 0; i < ParameterUtil.PAYMENT_PARAMETER_COUNT; i++) {
                result = buildCommand(result, "PRM" + String.valueOf(i), ParameterUtil.getEmptyStringParameter());
                result = buildCommand(result, "VAL" + String.valueOf(i), ParameterUtil.getEmptyStringParameter());
            }
        } else {
            int i = 0;
            for (PaymentElement element : paymentProfile.getPaymentElements()) {
                result = buildCommand(result, "PRM" + String.valueOf(i), ParameterUtil.quote(element.getServerSideId()));
                result = buildCommand(result, "VAL" + String.valueOf(i), ParameterUtil.quote(element.getValue()));
                i++;
            }

            // Padding starts where the element loop stopped.
            for (int j = i; j < ParameterUtil.PAYMENT_PARAMETER_COUNT; j++) {
                result = buildCommand(result, "PRM" + String.valueOf(j), ParameterUtil.getEmptyStringParameter());
                result = buildCommand(result, "VAL" + String.valueOf(j), ParameterUtil.getEmptyStringParameter());
            }
        }

        return result;
    }

    /**
     * Replaces everything from the given token to the end of the message with asterisks, one per
     * character. For example, "7 0 CB 1234 5678" with index 3 finds "1234" at position 7 and gives
     * "7 0 CB " followed by nine asterisks. An index past the last token throws
     * ArrayIndexOutOfBoundsException. The call runs even when debug logging is off, because its
     * result is computed before logger.debug is called.
     */
    private static String maskNToken(String message, int ntokenIndex) {
        // Splits on single spaces, then looks for the token's first occurrence. If the same text
        // appears earlier in the message, masking starts at that earlier point.
        int tokenStatIndex = message.indexOf(message.split(" ")[ntokenIndex]);
        String masked = message.substring(0, tokenStatIndex);

        for (int i = tokenStatIndex; i < message.length(); i++) {
            masked += "*";
        }

        return masked;
    }

}
