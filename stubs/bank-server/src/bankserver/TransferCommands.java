// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnolin.ebank.mobilebanking.api.dto.CardTransactionDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardlessCashReportDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardlessCashReportsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardlessCashResponseDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositTransferDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.IbanInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.IbanTransferDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TransferConstraintDto;
import com.ixnolin.ebank.mobilebanking.api.dto.UserInfoDto;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transfers from the customer's deposits and cardless cash, each in two steps (see Confirmations):
 * NORMALTRANSFER (to any deposit of the bank), ADDAUTOTRANSFER (standing order), RT (RTGS) and
 * ACHTRANSFER (ACH) to an IBAN, REGISTERCARDLESSCASH; then TAR / ACHTAR. Also TRANSFERCONSTRAINT
 * (the limits, with what is left of them today and this month), CARDLESSCASHREPORT,
 * RESENDCARDLESSCASHMMESSAGE and CANCELCARDLESSCASH; card transfers TR (to a card or an IBAN) and
 * tr (to a deposit), confirmed by AR. The money moves at the confirmation: the
 * source deposit is debited and a destination deposit of this bank (by number or IBAN) credited;
 * an IBAN of another bank is only debited; RTGS and ACH transfers are kept for their reports
 * (PayReportsCommands: RTGSREPORT, AchReport). The limits and the other banks come from the seed's
 * "transfers" section.
 */
final class TransferCommands {

    /** A registered standing order (ADDAUTOTRANSFER then TAR). */
    static final class StandingOrder {
        BankData.Customer customer;
        String serial;
        String source;
        String target;
        BigDecimal amount;
        /** D, W or M. */
        String termType;
        int termSize;
        int count;
        String startsAt;
        String payId;
        long registeredAt;
        String status = "ACTIVE";
        /** Seed only: the start's age in days; load turns it into startsAt. */
        int startDaysAgo;
        /** Its runs so far, oldest first: the debit each made, or null where the balance fell short. */
        transient List<BankData.Movement> runs = new ArrayList<>();
    }

    /** A transfer carried out, counted against the daily and monthly limits. */
    private static final class Done {
        final BankData.Customer customer;
        final String limit;
        final BigDecimal amount;
        final long at = System.currentTimeMillis();

        Done(BankData.Customer customer, String limit, BigDecimal amount) {
            this.customer = customer;
            this.limit = limit;
            this.amount = amount;
        }
    }

    private static final class Cardless {
        BankData.Customer customer;
        String referenceId;
        String traceNumber;
        String depositNumber;
        String receiverMobileNumber;
        String title;
        /** REGISTERED, SUCCESSFUL, CANCELED, EXPIRED or REVERSED. */
        String status;
        BigDecimal amount;
        String currency;
        long registeredAt;
        long expiresAt;
        boolean requestForOwner;
        String password;
    }

    /** TRANSFERCONSTRAINT ids of the app's TransferType. */
    private static final Map<String, String> LIMIT_BY_ID = new HashMap<>();

    static {
        LIMIT_BY_ID.put("52", "SOO");
        LIMIT_BY_ID.put("48", "NTO");
        LIMIT_BY_ID.put("525252", "SOI");
        LIMIT_BY_ID.put("484848", "NTI");
        LIMIT_BY_ID.put("134", "ACH");
        LIMIT_BY_ID.put("112", "RTG");
    }

    private static final long DAY = 86_400_000L;

    private final BankData data;
    private final List<Done> done = new ArrayList<>();
    private final List<Cardless> cardless = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long lastReference = 4_200_000L;

    private TransferCommands(BankData data) {
        this.data = data;
    }

    static void register(BankServer server) {
        TransferCommands t = new TransferCommands(server.data);
        Confirmations.register(server);
        server.command("NORMALTRANSFER", t::normalTransfer);
        server.command("ADDAUTOTRANSFER", t::standingOrder);
        server.command("RT", call -> t.ibanTransfer(call, "RTG"));
        server.command("ACHTRANSFER", call -> t.ibanTransfer(call, "ACH"));
        server.command("TRANSFERCONSTRAINT", t::constraint);
        server.command("TR", call -> t.cardTransfer(call, false));
        server.command("tr", call -> t.cardTransfer(call, true));
        server.command("REGISTERCARDLESSCASH", t::registerCardless);
        server.command("CARDLESSCASHREPORT", t::cardlessReport);
        server.command("RESENDCARDLESSCASHMMESSAGE", t::resendCardless);
        server.command("CANCELCARDLESSCASH", t::cancelCardless);
    }

    // region deposit transfers

    /** NORMALTRANSFER {sourceDeposit, destinationDeposit, amount, payId, additionalDocument}. */
    private GeneralDto normalTransfer(Call call) {
        JsonObject p = call.json(0);
        final BankData.Customer customer = call.customer();
        final BankData.Deposit source = BankData.deposit(customer, Call.text(p, "sourceDeposit"));
        final Owned target = depositByNumber(Call.text(p, "destinationDeposit"));
        if (target == null)
            throw BankError.withReason("InvalidDeposit", "destination");
        if (target.deposit == source)
            throw BankError.withReason("IllegalDestinationDepositState", "destination");
        final BigDecimal amount = amount(p.get("amount"));
        final String payId = Call.text(p, "payId");
        final String note = Call.text(p, "additionalDocument");
        final String limit = target.customer == customer ? "NTI" : "NTO";
        checkTransfer(customer, source, amount, limit);

        final DepositTransferDto reply = depositTransferDto(source, target, amount, call);
        reply.setRequestId(Confirmations.await(call, true, confirmation -> {
            checkTransfer(customer, source, amount, limit);
            String reference = nextReference();
            source.post(amount.negate(), describe("Transfer to ", target.deposit.number, note), payId)
                    .to("DEPOSIT", target.deposit.number, name(target.customer, confirmation), reference);
            target.deposit.post(amount, describe("Transfer from ", name(customer, confirmation), note), payId);
            done.add(new Done(customer, limit, amount));
            DepositTransferDto confirmed = depositTransferDto(source, target, amount, confirmation);
            confirmed.setReferralNumber(reference);
            return confirmed;
        }));
        return reply;
    }

    /** ADDAUTOTRANSFER &lt;termSize&gt; &lt;count&gt; &lt;startsAt&gt; &lt;amount&gt; &lt;termType&gt; &lt;source&gt; &lt;target&gt; &lt;payId&gt;. */
    private GeneralDto standingOrder(Call call) {
        final BankData.Customer customer = call.customer();
        final int termSize = positiveInt(call.arg(0));
        final int count = positiveInt(call.arg(1));
        final String startsAt = call.arg(2);
        final BigDecimal amount = amount(call.arg(3));
        final String termType = call.arg(4);
        if (startsAt == null || termType == null || !"DWM".contains(termType) || termType.length() != 1)
            throw new BankError("general_invalidParam");
        final BankData.Deposit source = BankData.deposit(customer, call.arg(5));
        final Owned target = depositByNumber(call.arg(6));
        if (target == null)
            throw BankError.withReason("InvalidDeposit", "destination");
        if (target.deposit == source)
            throw BankError.withReason("IllegalDestinationDepositState", "destination");
        final String payId = call.arg(7);
        final String limit = target.customer == customer ? "SOI" : "SOO";
        checkLimits(customer, amount, limit, false);

        DepositTransferDto reply = depositTransferDto(source, target, amount, call);
        reply.setRequestId(Confirmations.await(call, true, confirmation -> {
            StandingOrder order = new StandingOrder();
            order.customer = customer;
            order.serial = nextReference();
            order.source = source.number;
            order.target = target.deposit.number;
            order.amount = amount;
            order.termType = termType;
            order.termSize = termSize;
            order.count = count;
            order.startsAt = startsAt;
            order.payId = payId;
            order.registeredAt = System.currentTimeMillis();
            data.standingOrders.add(order);
            DepositTransferDto confirmed = depositTransferDto(source, target, amount, confirmation);
            confirmed.setReferralNumber(order.serial);
            return confirmed;
        }));
        return reply;
    }

    /**
     * RT &lt;amount&gt; &lt;iban&gt; &lt;first&gt; &lt;last&gt; &lt;tel&gt; &lt;deposit&gt; &lt;payId&gt; and
     * ACHTRANSFER &lt;amount&gt; &lt;iban&gt; &lt;name&gt; &lt;deposit&gt; &lt;payId&gt;.
     */
    private GeneralDto ibanTransfer(Call call, final String limit) {
        final BankData.Customer customer = call.customer();
        final BigDecimal amount = amount(call.arg(0));
        final String iban = normalizeIban(call.arg(1));
        if (iban == null)
            throw new BankError("general_invalidParam");
        final boolean rtgs = "RTG".equals(limit);
        final BankData.Deposit source = BankData.deposit(customer, call.arg(rtgs ? 5 : 3));
        final String payId = call.arg(rtgs ? 6 : 4);
        final String receiver = rtgs ? join(call.arg(2), call.arg(3)) : call.arg(2);
        final Owned target = depositByIban(iban);
        if (target != null && target.deposit == source)
            throw BankError.withReason("IllegalDestinationDepositState", "destination");
        final IbanInfoDto ibanInfo = ibanInfo(iban, target, call);
        if (ibanInfo == null)
            throw new BankError("IllegalDestinationBank");
        checkTransfer(customer, source, amount, limit);

        IbanTransferDto reply = ibanTransferDto(source, iban, amount, ibanInfo, "REGISTERED");
        reply.setRequestId(Confirmations.await(call, true, confirmation -> {
            checkTransfer(customer, source, amount, limit);
            String reference = nextReference();
            String kind = rtgs ? "RTGS" : "ACH";
            source.post(amount.negate(), describe(kind + " transfer to ", iban, receiver), payId).to("IBAN", iban, receiver, reference);
            if (target != null)
                target.deposit.post(amount, describe(kind + " transfer from ", name(customer, confirmation), null), payId);
            done.add(new Done(customer, limit, amount));
            // The reports list it: RTGSREPORT registered (status 1), AchReport waiting for its settlement.
            if (rtgs) {
                BankData.RtgsTransfer t = new BankData.RtgsTransfer();
                t.username = customer.username;
                t.serial = reference;
                t.source = source.number;
                t.iban = iban;
                t.firstName = call.arg(2);
                t.lastName = call.arg(3);
                t.bankCode = iban.substring(4, 7);
                t.amount = amount;
                t.statusCode = "1";
                t.description = payId;
                t.at = System.currentTimeMillis();
                data.rtgsTransfers.add(t);
            } else {
                BankData.AchTransfer t = new BankData.AchTransfer();
                t.username = customer.username;
                t.serial = reference;
                t.source = source.number;
                t.iban = iban;
                t.ownerName = receiver == null ? "" : receiver;
                t.amount = amount;
                t.status = "READY";
                t.payId = payId;
                t.at = System.currentTimeMillis();
                data.achTransfers.add(t);
            }
            IbanTransferDto confirmed = ibanTransferDto(source, iban, amount, ibanInfo, rtgs ? "SUCCESSFUL" : "READY_FOR_PROCESS");
            confirmed.setReferenceId(reference);
            return confirmed;
        }));
        return reply;
    }

    /** TRANSFERCONSTRAINT &lt;type id&gt;: the limits of the type and what is left of them. */
    private GeneralDto constraint(Call call) {
        BankData.Customer customer = call.customer();
        String limit = LIMIT_BY_ID.get(call.arg(0));
        if (limit == null)
            throw new BankError("general_invalidParam");
        JsonObject l = limit(limit);
        TransferConstraintDto dto = new TransferConstraintDto();
        dto.setMinTransferAmount(l.get("min").getAsDouble());
        dto.setMaxTransferAmount(l.get("max").getAsDouble());
        dto.setRemainingToday(l.get("perDay").getAsBigDecimal().subtract(used(customer, limit, startOfDay())).max(BigDecimal.ZERO).doubleValue());
        dto.setRemainingThisMonth(l.get("perMonth").getAsBigDecimal().subtract(used(customer, limit, startOfMonth())).max(BigDecimal.ZERO).doubleValue());
        dto.setServiceId(Long.parseLong(call.arg(0)));
        return dto;
    }

    // endregion

    // region cardless cash

    /** REGISTERCARDLESSCASH {title, receiverMobileNumber, depositNumber, amount, requestForOwner}. */
    private GeneralDto registerCardless(Call call) {
        JsonObject p = call.json(0);
        final BankData.Customer customer = call.customer();
        final BankData.Deposit source = BankData.deposit(customer, Call.text(p, "depositNumber"));
        final BigDecimal amount = amount(p.get("amount"));
        final boolean forOwner = p.has("requestForOwner") && p.get("requestForOwner").getAsBoolean();
        final String mobile = Call.text(p, "receiverMobileNumber");
        if (!forOwner && (mobile == null || !mobile.matches("09[0-9]{9}")))
            throw new BankError("InvalidMobileNumber");
        final String title = Call.text(p, "title");
        checkTransfer(customer, source, amount, "CARDLESS");

        final Cardless request = new Cardless();
        request.customer = customer;
        request.depositNumber = source.number;
        request.receiverMobileNumber = forOwner ? "" : mobile;
        request.title = title == null ? "" : title;
        request.amount = amount;
        request.currency = source.currency;
        request.requestForOwner = forOwner;
        request.status = "REGISTERED";
        CardlessCashResponseDto reply = cardlessResponse(request);
        reply.setSecondPasswordConstraint(true);
        reply.setRequestId(Confirmations.await(call, true, confirmation -> {
            checkTransfer(customer, source, amount, "CARDLESS");
            request.referenceId = nextReference();
            request.traceNumber = String.valueOf(100000 + random.nextInt(900000));
            request.password = String.valueOf(10000000 + random.nextInt(90000000));
            request.registeredAt = System.currentTimeMillis();
            request.expiresAt = request.registeredAt + DAY;
            // The cash is held on the deposit until it is withdrawn; a cancel gives it back.
            source.post(amount.negate(), describe("Cardless cash ", request.traceNumber, request.title), null)
                    .to("MOBILE", request.receiverMobileNumber, "", request.referenceId);
            done.add(new Done(customer, "CARDLESS", amount));
            cardless.add(request);
            return cardlessResponse(request);
        }));
        return reply;
    }

    /** CARDLESSCASHREPORT: the customer's requests, newest first; overdue ones have expired. */
    private GeneralDto cardlessReport(Call call) {
        BankData.Customer customer = call.customer();
        List<CardlessCashReportDto> list = new ArrayList<>();
        for (int i = cardless.size() - 1; i >= 0; i--) {
            Cardless c = cardless.get(i);
            if (c.customer != customer)
                continue;
            expire(c);
            CardlessCashReportDto dto = new CardlessCashReportDto();
            dto.setReferenceId(c.referenceId);
            dto.setTraceNumber(c.traceNumber);
            dto.setDepositNumber(c.depositNumber);
            dto.setReceiverMobileNumber(c.receiverMobileNumber);
            dto.setTitle(c.title);
            dto.setStatus(c.status);
            dto.setAmount(c.amount.toPlainString());
            dto.setWithdrawalAmount("SUCCESSFUL".equals(c.status) ? c.amount.toPlainString() : "");
            dto.setCurrency(c.currency);
            dto.setRegistrationDate(new Date(c.registeredAt));
            dto.setExpirationDate(new Date(c.expiresAt));
            dto.setRequestForOwner(c.requestForOwner);
            list.add(dto);
        }
        CardlessCashReportsDto dto = new CardlessCashReportsDto();
        dto.setCardlessCashReportDtos(list.toArray(new CardlessCashReportDto[0]));
        return dto;
    }

    /** RESENDCARDLESSCASHMMESSAGE {referenceId}: only while the request waits for its withdrawal. */
    private GeneralDto resendCardless(Call call) {
        Cardless c = registeredCardless(call);
        if (c.requestForOwner)
            throw new BankError("InvalidStatus");
        return new GeneralDto();
    }

    /** CANCELCARDLESSCASH {referenceId}: the held cash goes back to the deposit. */
    private GeneralDto cancelCardless(Call call) {
        Cardless c = registeredCardless(call);
        BankData.Deposit deposit = BankData.deposit(c.customer, c.depositNumber);
        deposit.post(c.amount, describe("Cardless cash cancelled ", c.traceNumber, c.title), null);
        c.status = "CANCELED";
        return new GeneralDto();
    }

    private Cardless registeredCardless(Call call) {
        String referenceId = Call.text(call.json(0), "referenceId");
        BankData.Customer customer = call.customer();
        for (Cardless c : cardless) {
            if (c.customer == customer && c.referenceId.equals(referenceId)) {
                expire(c);
                if (!"REGISTERED".equals(c.status))
                    throw new BankError("InvalidStatus");
                return c;
            }
        }
        throw new BankError("InvalidId");
    }

    /** An overdue request expires, and its held cash goes back to the deposit. */
    private void expire(Cardless c) {
        if ("REGISTERED".equals(c.status) && System.currentTimeMillis() > c.expiresAt) {
            BankData.deposit(c.customer, c.depositNumber).post(c.amount, describe("Cardless cash expired ", c.traceNumber, c.title), null);
            c.status = "EXPIRED";
        }
    }

    private static CardlessCashResponseDto cardlessResponse(Cardless c) {
        CardlessCashResponseDto dto = new CardlessCashResponseDto();
        dto.setReferenceId(c.referenceId);
        dto.setTitle(c.title);
        dto.setTraceNumber(c.traceNumber);
        dto.setReceiverMobileNumber(c.receiverMobileNumber);
        dto.setPassword(c.password);
        dto.setDepositNumber(c.depositNumber);
        dto.setAmount(c.amount.toPlainString());
        dto.setCurrency(c.currency);
        dto.setStatus(c.status);
        dto.setRegistrationDate(c.registeredAt > 0 ? new Date(c.registeredAt) : new Date());
        dto.setExpirationDate(c.expiresAt > 0 ? new Date(c.expiresAt) : new Date(System.currentTimeMillis() + DAY));
        dto.setRequestForOwner(c.requestForOwner);
        return dto;
    }

    // endregion

    // region card transfers

    /**
     * TR / tr &lt;pin&gt; &lt;payId&gt; &lt;amount&gt; &lt;sourcePan&gt; &lt;cvv2&gt; &lt;expires&gt; &lt;target&gt;: the target is a card
     * or an IBAN for TR, a deposit of this bank for tr. The card's own data is the proof, so AR
     * needs no second password.
     */
    private GeneralDto cardTransfer(Call call, boolean toDeposit) {
        final BankData.Card card = checkedCard(call);
        final BankData.Deposit source = depositOfCard(card);
        final BankData.Customer customer = ownerOf(source);
        final String payId = call.arg(1);
        final BigDecimal amount = amount(call.arg(2));
        String targetNumber = call.arg(6);
        if (targetNumber == null)
            throw new BankError("general_invalidParam");
        final Owned target;
        final String owner;
        final String destination;
        final String type = toDeposit ? "DEPOSIT" : targetNumber.matches("[0-9]{16}") ? "CARD" : "IBAN";
        if (toDeposit) {
            target = depositByNumber(targetNumber);
            if (target == null)
                throw BankError.withReason("InvalidDeposit", "destination");
            owner = name(target.customer, call);
            destination = target.deposit.number;
        } else if (type.equals("CARD")) {
            BankData.Card targetCard = CardCommands.find(data, targetNumber);
            if (targetCard == null)
                throw new BankError("invalid_destination_card");
            target = depositByNumber(targetCard.deposit);
            owner = name(target.customer, call);
            destination = targetCard.number;
        } else {
            String iban = normalizeIban(targetNumber);
            if (iban == null)
                throw new BankError("general_invalidParam");
            target = depositByIban(iban);
            IbanInfoDto info = ibanInfo(iban, target, call);
            if (info == null)
                throw new BankError("IllegalDestinationBank");
            owner = info.getUsersInfo().length > 0
                    ? join(info.getUsersInfo()[0].getFirstName(), info.getUsersInfo()[0].getLastName()) : info.getBankName();
            destination = iban;
        }
        if (target != null && target.deposit == source)
            throw BankError.withReason("IllegalDestinationDepositState", "destination");
        checkTransfer(customer, source, amount, "CARD");

        final CardTransactionDto reply = cardTransactionDto(destination, amount, owner, source.currency);
        reply.setRequestId(Confirmations.await(call, customer, false, confirmation -> {
            checkTransfer(customer, source, amount, "CARD");
            long reference = Long.parseLong(nextReference());
            source.post(amount.negate(), describe("Card transfer to ", destination, null), payId).to(type, destination, owner, String.valueOf(reference));
            if (target != null)
                target.deposit.post(amount, describe("Card transfer from ", name(customer, confirmation), null), payId);
            done.add(new Done(customer, "CARD", amount));
            CardTransactionDto confirmed = cardTransactionDto(destination, amount, owner, source.currency);
            confirmed.setReferenceNumber(reference);
            return confirmed;
        }));
        return reply;
    }

    /** The source card, once CardCommands has checked it. */
    private BankData.Card checkedCard(Call call) {
        return CardCommands.checked(call, call.arg(0), call.arg(3), call.arg(4), call.arg(5));
    }

    private BankData.Deposit depositOfCard(BankData.Card card) {
        Owned owned = depositByNumber(card.deposit);
        if (owned == null)
            throw BankError.withReason("InvalidCardDeposit", "card");
        return owned.deposit;
    }

    private BankData.Customer ownerOf(BankData.Deposit deposit) {
        return depositByNumber(deposit.number).customer;
    }

    private static CardTransactionDto cardTransactionDto(String destination, BigDecimal amount, String owner, String currency) {
        CardTransactionDto dto = new CardTransactionDto();
        dto.setUserId(0L);
        dto.setDestinationDeposit(destination);
        dto.setAmount(amount.doubleValue());
        dto.setOwner(owner == null ? "" : owner);
        dto.setReferenceNumber(0L);
        dto.setPaymentIdRequired(false);
        dto.setCurrency(currency);
        return dto;
    }

    // endregion

    // region checks

    /** The amount must be available on the source and within the limits of the transfer type. */
    private void checkTransfer(BankData.Customer customer, BankData.Deposit source, BigDecimal amount, String limit) {
        if (source.balance.subtract(source.blocked).compareTo(amount) < 0)
            throw BankError.withReason("insufficientFunds", "source");
        checkLimits(customer, amount, limit, true);
    }

    private void checkLimits(BankData.Customer customer, BigDecimal amount, String limit, boolean counted) {
        JsonObject l = limit(limit);
        if (amount.compareTo(l.get("min").getAsBigDecimal()) < 0 || amount.compareTo(l.get("max").getAsBigDecimal()) > 0)
            throw new BankError("invalidAmount");
        if (counted && (used(customer, limit, startOfDay()).add(amount).compareTo(l.get("perDay").getAsBigDecimal()) > 0
                || used(customer, limit, startOfMonth()).add(amount).compareTo(l.get("perMonth").getAsBigDecimal()) > 0))
            throw new BankError("ExceedWithdrawal");
    }

    private BigDecimal used(BankData.Customer customer, String limit, long since) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Done d : done)
            if (d.customer == customer && d.limit.equals(limit) && d.at >= since)
                sum = sum.add(d.amount);
        return sum;
    }

    private JsonObject limit(String limit) {
        JsonObject limits = data.transfers.has("limits") ? data.transfers.getAsJsonObject("limits") : new JsonObject();
        if (!limits.has(limit))
            throw new BankError("general_invalidCommand");
        return limits.getAsJsonObject(limit);
    }

    private static long startOfDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long startOfMonth() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay());
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    // endregion

    // region lookups and replies

    /** A deposit of the bank with its owner. */
    private static final class Owned {
        final BankData.Customer customer;
        final BankData.Deposit deposit;

        Owned(BankData.Customer customer, BankData.Deposit deposit) {
            this.customer = customer;
            this.deposit = deposit;
        }
    }

    private Owned depositByNumber(String number) {
        if (number != null)
            for (BankData.Customer c : data.customers)
                for (BankData.Deposit d : c.deposits)
                    if (d.number.equals(number))
                        return new Owned(c, d);
        return null;
    }

    private Owned depositByIban(String iban) {
        for (BankData.Customer c : data.customers)
            for (BankData.Deposit d : c.deposits)
                if (iban.equals(d.iban))
                    return new Owned(c, d);
        return null;
    }

    /**
     * The owner and bank of an IBAN: a deposit of this bank, or an IBAN the seed knows, or any
     * IBAN of a bank the seed lists (no owner then). Null for a bank that is not listed.
     */
    private IbanInfoDto ibanInfo(String iban, Owned target, Call call) {
        IbanInfoDto dto = new IbanInfoDto();
        dto.setIbanType((byte) 0);
        List<UserInfoDto> users = new ArrayList<>();
        if (target != null) {
            dto.setBankName(Call.text(data.transfers, "bankName"));
            String[] name = name(target.customer, call).split(" ", 2);
            users.add(user(name[0], name.length > 1 ? name[1] : ""));
        } else {
            JsonObject banks = data.transfers.has("banks") ? data.transfers.getAsJsonObject("banks") : new JsonObject();
            String code = iban.length() >= 7 ? iban.substring(4, 7) : "";
            if (!banks.has(code))
                return null;
            dto.setBankName(banks.get(code).getAsString());
            if (data.transfers.has("ibans"))
                for (JsonElement e : data.transfers.getAsJsonArray("ibans")) {
                    JsonObject known = e.getAsJsonObject();
                    if (iban.equals(Call.text(known, "iban"))) {
                        users.add(user(Call.text(known, "firstName"), Call.text(known, "lastName")));
                        if (known.has("loan") && known.get("loan").getAsBoolean())
                            dto.setIbanType((byte) 1);
                    }
                }
        }
        dto.setUsersInfo(users.toArray(new UserInfoDto[0]));
        dto.setSuccess(true);
        return dto;
    }

    private static UserInfoDto user(String first, String last) {
        UserInfoDto u = new UserInfoDto();
        u.setFirstName(first == null ? "" : first);
        u.setLastName(last == null ? "" : last);
        return u;
    }

    private static DepositTransferDto depositTransferDto(BankData.Deposit source, Owned target, BigDecimal amount, Call call) {
        DepositTransferDto dto = new DepositTransferDto();
        dto.setSecondPasswordConstraint(true);
        dto.setUserId(0L);
        dto.setSourceDeposit(source.number);
        dto.setDestinationDeposit(target.deposit.number);
        dto.setAmount(amount.doubleValue());
        dto.setDestinationDepositOwner(name(target.customer, call));
        dto.setReferralNumber("");
        dto.setCurrency(source.currency);
        return dto;
    }

    private static IbanTransferDto ibanTransferDto(BankData.Deposit source, String iban, BigDecimal amount, IbanInfoDto info, String status) {
        IbanTransferDto dto = new IbanTransferDto();
        dto.setSecondPasswordConstraint(true);
        dto.setDestinationIbanNumber(iban);
        dto.setSourceDeposit(source.number);
        dto.setAmount(amount.longValue());
        dto.setStatus(status);
        dto.setCurrency(source.currency);
        dto.setIbanInfoDto(info);
        return dto;
    }

    /** The customer's name in the request's language (P = Persian). */
    private static String name(BankData.Customer customer, Call call) {
        String name = "P".equals(call.language) ? customer.persianName : customer.foreignName;
        return name != null ? name : customer.username;
    }

    private String nextReference() {
        return String.valueOf(++lastReference);
    }

    private static String normalizeIban(String iban) {
        if (iban == null)
            return null;
        String s = iban.trim().toUpperCase();
        if (!s.startsWith("IR"))
            s = "IR" + s;
        return s.matches("IR[0-9]{24,27}") ? s : null;
    }

    private static BigDecimal amount(Object value) {
        BigDecimal amount;
        try {
            amount = value instanceof JsonElement ? ((JsonElement) value).getAsBigDecimal() : new BigDecimal((String) value);
        } catch (RuntimeException e) {
            throw new BankError("invalidAmount");
        }
        if (amount.signum() <= 0)
            throw new BankError("invalidAmount");
        return amount;
    }

    private static int positiveInt(String value) {
        try {
            int n = Integer.parseInt(value);
            if (n > 0)
                return n;
        } catch (RuntimeException ignored) {
        }
        throw new BankError("general_invalidParam");
    }

    private static String join(String a, String b) {
        return ((a == null ? "" : a) + " " + (b == null ? "" : b)).trim();
    }

    private static String describe(String what, String who, String note) {
        return what + who + (note != null && !note.trim().isEmpty() ? " (" + note.trim() + ")" : "");
    }

    // endregion
}
