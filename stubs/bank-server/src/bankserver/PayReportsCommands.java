// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.ixnolin.ebank.mobilebanking.api.dto.BillReportageDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardBillPaymentDto;
import com.ixnolin.ebank.mobilebanking.api.dto.HotBillingDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TopupDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositBillPaymentDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DestinationAutoTransferDetailDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DestinationAutoTransferDetailsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.HotBillingByDepositDto;
import com.ixnolin.ebank.mobilebanking.api.dto.HotBillingPreviewsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.HotBillingPreviewsResponseDto;
import com.ixnolin.ebank.mobilebanking.api.dto.InputParametersDto;
import com.ixnolin.ebank.mobilebanking.api.dto.OutputParametersDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentDetailDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentParameterDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentParametersDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentPreviewDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentServiceDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentServicesDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDestinationDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDestinationParameterDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptOperationalParameterDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptOrderedParameterDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptsDto;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnolin.ebank.mobilebanking.api.dto.AchTransferDto;
import com.ixnolin.ebank.mobilebanking.api.dto.AchTransfersDto;
import com.ixnolin.ebank.mobilebanking.api.dto.AutoTransferDetailDto;
import com.ixnolin.ebank.mobilebanking.api.dto.AutoTransferDetailsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.AutoTransferDto;
import com.ixnolin.ebank.mobilebanking.api.dto.AutoTransfersDto;
import com.ixnolin.ebank.mobilebanking.api.dto.BankDto;
import com.ixnolin.ebank.mobilebanking.api.dto.IbanTransferStatusDto;
import com.ixnolin.ebank.mobilebanking.api.dto.BanksDto;
import com.ixnolin.ebank.mobilebanking.api.dto.RtgsReportsResponseDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TopUpByDepositDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TopupChargesDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TopupInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TopupListDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TransferDetailDto;
import com.kishware.date.JalaliCalendar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Bill payment from a deposit and the reports of the payment area: DBP (confirmed by TAR, see
 * Confirmations) and CBP (from the deposit behind a card, confirmed by AR), BRP (is a bill paid),
 * RECEIPT (the receipts of the customer's payments and transfers, read from the debits of their
 * deposits), and the RTGS report: RTGSBANKLIST (the other
 * banks) and RTGSREPORT (the customer's RTGS transfers, filtered); mobile top-up: GETTOPUP (the
 * operators, their prefixes and charges) and DEPOSITTOPUP (a charge bought from a deposit,
 * confirmed by TAR) and TOPUP (bought by card, confirmed by AR); the other payment services:
 * PAYMENTSERVICES (services and their payment profiles), PAYMENTPREVIEW (what a filled profile
 * costs), PSD (paid from a deposit) and PAYMENT (paid by card); the ACH report: AchReport (the
 * customer's ACH transfers, filtered) and CANCELACHTRANSFER (a transfer not
 * yet settled is cancelled and its money returned); DESTINATIONAUTOTRANSFERLIST (the runs of other
 * customers' standing orders into this customer's deposits, filtered); mobile bills (hot billing):
 * PREVIEWHB (the mid-term and end-of-term bills of a number), DEPOSITHB (one of them, to be paid
 * from a deposit) and APBYDEPOSIT (paid, with the second password), HB (one of them, to be paid by
 * card) and AP (paid with the card's data); the customer's own standing orders, as registered
 * through ADDAUTOTRANSFER (TransferCommands): AUTOTRANSFERLIST and
 * StandOrderList (listed, filtered), AUTOTRANSFERDETAIL (their runs, carried out by
 * runStandingOrders before each command once their days have come) and CANCELAUTOTRANSFER.
 */
final class PayReportsCommands {

    private PayReportsCommands() {
    }

    static void register(BankServer server) {
        server.command("DBP", PayReportsCommands::depositBillPayment);
        server.command("CBP", PayReportsCommands::cardBillPayment);
        server.command("TOPUP", PayReportsCommands::cardTopup);
        server.command("PAYMENT", PayReportsCommands::paymentByCard);
        server.command("HB", PayReportsCommands::mobileBillByCard);
        server.command("AP", PayReportsCommands::payMobileBillByCard);
        server.command("BRP", PayReportsCommands::billReportage);
        server.command("RECEIPT", PayReportsCommands::receipts);
        server.command("RTGSBANKLIST", PayReportsCommands::rtgsBanks);
        server.command("RTGSREPORT", PayReportsCommands::rtgsReport);
        server.command("GETTOPUP", PayReportsCommands::topupOperators);
        server.command("DEPOSITTOPUP", PayReportsCommands::depositTopup);
        server.command("PAYMENTSERVICES", PayReportsCommands::paymentServices);
        server.command("PAYMENTPREVIEW", PayReportsCommands::paymentPreview);
        server.command("PSD", PayReportsCommands::paymentByDeposit);
        server.command("AchReport", PayReportsCommands::achReport);
        server.command("CANCELACHTRANSFER", PayReportsCommands::cancelAch);
        server.command("DESTINATIONAUTOTRANSFERLIST", PayReportsCommands::incomingStandingOrders);
        server.command("PREVIEWHB", PayReportsCommands::mobileBills);
        server.command("DEPOSITHB", PayReportsCommands::mobileBillByDeposit);
        server.command("APBYDEPOSIT", PayReportsCommands::payMobileBillByDeposit);
        server.command("AUTOTRANSFERLIST", call -> standingOrders(call, 0, 1, -1, -1, 3, -1));
        server.command("StandOrderList", call -> standingOrders(call, 0, 1, 2, 4, 6, 7));
        server.command("AUTOTRANSFERDETAIL", PayReportsCommands::standingOrderRuns);
        server.command("CANCELAUTOTRANSFER", PayReportsCommands::cancelStandingOrder);
    }

    /** The bill with these ids; leading zeros of either id do not count. */
    static BankData.Bill bill(BankData data, String billId, String payId) {
        String b = trim(billId), p = trim(payId);
        for (BankData.Bill bill : data.bills)
            if (trim(bill.billId).equals(b) && trim(bill.payId).equals(p))
                return bill;
        throw new BankError("InvalidBill");
    }

    private static String trim(String id) {
        if (id == null)
            return "";
        String s = id.trim();
        while (s.startsWith("0"))
            s = s.substring(1);
        return s;
    }

    /**
     * DBP &lt;billId&gt; &lt;payId&gt; &lt;deposit&gt; &lt;email&gt; &lt;phone&gt;: checks the bill and the
     * deposit's balance and parks the payment; TAR with the second password pays it.
     */
    private static DepositBillPaymentDto depositBillPayment(Call call) {
        final BankData.Bill bill = unpaidBill(call.data(), call.arg(0), call.arg(1));
        final BankData.Deposit deposit = BankData.deposit(call.customer(), call.arg(2));
        covers(deposit, bill.amount);

        DepositBillPaymentDto reply = reply(bill);
        reply.setSecondPasswordConstraint(true);
        reply.setRequestId(Confirmations.await(call, true, confirmation -> {
            DepositBillPaymentDto done = reply(bill);
            done.setPayTime(new Date(payBill(confirmation.data(), bill, deposit)));
            done.setReferenceNumber(bill.referenceNumber);
            return done;
        }));
        return reply;
    }

    /**
     * CBP &lt;pin&gt; &lt;pan&gt; &lt;cvv2&gt; &lt;expiry&gt; &lt;billId&gt; &lt;payId&gt; &lt;email&gt; &lt;phone&gt;: checks the
     * card, the bill and the balance of the card's deposit and parks the payment; AR pays it.
     */
    private static CardBillPaymentDto cardBillPayment(Call call) {
        BankData.Card card = CardCommands.checked(call);
        final BankData.Bill bill = unpaidBill(call.data(), call.arg(4), call.arg(5));
        final BankData.Deposit deposit = CardCommands.deposit(call.data(), card);
        covers(deposit, bill.amount);

        CardBillPaymentDto reply = cardReply(bill);
        reply.setRequestId(Confirmations.await(call, call.session.customer, false, confirmation -> {
            CardBillPaymentDto done = cardReply(bill);
            done.setPayTime(new Date(payBill(confirmation.data(), bill, deposit)));
            done.setReferenceNumber(bill.referenceNumber);
            return done;
        }));
        return reply;
    }

    /** The unpaid bill with these ids; ids whose check digits fail are refused before the look-up. */
    private static BankData.Bill unpaidBill(BankData data, String billId, String payId) {
        String b = trim(billId), p = trim(payId);
        if (!checkDigit(b))
            throw new BankError("illegalBillId");
        if (p.isEmpty() || !checkDigit(p.substring(0, p.length() - 1)) || !checkDigit(b + p))
            throw new BankError("illegalPayId");
        BankData.Bill bill = bill(data, billId, payId);
        if (bill.paidAt != null)
            throw new BankError("BillAlreadyPaid");
        return bill;
    }

    /** Whether the last digit is the mod-11 check digit of the digits before it (weights 2 to 7 from the right). */
    private static boolean checkDigit(String id) {
        int sum = 0;
        for (int i = id.length() - 2; i >= 0; i--)
            sum += Character.digit(id.charAt(i), 10) * (2 + (id.length() - 2 - i) % 6);
        return id.matches("[0-9]{2,}") && id.charAt(id.length() - 1) - '0' == (sum % 11 < 2 ? 0 : 11 - sum % 11);
    }

    /** The deposit's balance beyond what is blocked on it must cover the amount. */
    private static void covers(BankData.Deposit deposit, BigDecimal amount) {
        if (deposit.balance.subtract(deposit.blocked).compareTo(amount) < 0)
            throw new BankError("NotEnoughBalance");
    }

    /** At the confirmation: takes the bill from the deposit and marks it paid; returns when. */
    private static long payBill(BankData data, BankData.Bill bill, BankData.Deposit deposit) {
        if (bill.paidAt != null)
            throw new BankError("BillAlreadyPaid");
        covers(deposit, bill.amount);
        BankData.Movement m = deposit.post(bill.amount.negate(), ("Bill payment " + bill.type + " " + bill.title).trim(), bill.payId);
        bill.paidAt = m.date;
        bill.referenceNumber = String.valueOf(100000 + ++data.lastRequestId);
        m.to("BILL", bill.billId, bill.type, bill.referenceNumber);
        return m.date;
    }

    private static CardBillPaymentDto cardReply(BankData.Bill bill) {
        CardBillPaymentDto dto = new CardBillPaymentDto();
        dto.setType(bill.type);
        dto.setTitle(bill.title);
        dto.setAmount(bill.amount.doubleValue());
        dto.setCurrency("IRR");
        dto.setPayTime(new Date());
        return dto;
    }

    private static DepositBillPaymentDto reply(BankData.Bill bill) {
        DepositBillPaymentDto dto = new DepositBillPaymentDto();
        dto.setType(bill.type);
        dto.setTitle(bill.title);
        dto.setAmount(bill.amount.doubleValue());
        dto.setCurrency("IRR");
        dto.setPayTime(new Date());
        return dto;
    }

    /** BRP &lt;billId&gt; &lt;payId&gt;: the bill and whether (and when) it was paid. */
    private static BillReportageDto billReportage(Call call) {
        BankData.Bill bill = bill(call.data(), call.arg(0), call.arg(1));
        BillReportageDto dto = new BillReportageDto();
        dto.setTitle(bill.title);
        dto.setType(bill.type);
        dto.setSubCompanyCode(bill.subCompanyCode == null ? "" : bill.subCompanyCode);
        dto.setAmount(bill.amount.toPlainString());
        dto.setCurrency("IRR");
        dto.setPaid(bill.paidAt != null);
        dto.setPayDate(bill.paidAt != null ? new Date(bill.paidAt) : null);
        dto.setReferenceNumber(bill.referenceNumber == null ? "" : bill.referenceNumber);
        return dto;
    }

    /**
     * RECEIPT &lt;date ms or empty&gt;: one receipt per debit of the customer's deposits, newest
     * first; with a date, only the debits made since then.
     */
    private static ReceiptsDto receipts(Call call) {
        Long since = null;
        try {
            if (call.arg(0) != null)
                since = Long.parseLong(call.arg(0));
        } catch (NumberFormatException ignored) {
        }
        List<ReceiptDto> list = new ArrayList<>();
        for (BankData.Deposit d : call.customer().deposits) {
            BigDecimal balance = d.balance;
            for (int i = d.statement.size() - 1; i >= 0; i--) {
                BankData.Movement m = d.statement.get(i);
                BigDecimal balanceAfter = balance;
                balance = balance.subtract(m.amount);
                if (m.amount.signum() >= 0 || (since != null && m.date < since))
                    continue;
                String amount = m.amount.negate().toPlainString();
                ReceiptDto r = new ReceiptDto();
                r.setOperationDate(new Date(m.date));
                r.setServiceTitle(m.description == null ? "" : m.description);
                r.setReferId(m.reference != null ? m.reference : m.id);
                r.setOperationDescription(m.description == null ? "" : m.description);
                r.setChannelName("MOBILE");
                r.setSource(d.number);
                r.setSourceType("DEPOSIT");
                r.setCurrency(d.currency);
                r.setTotalAmount(amount);
                r.setTotalFailedAmount("0");
                r.setTotalSuccessfulAmount(amount);
                r.setBalance(balanceAfter.toPlainString());
                r.setReceiptType("FINAL");
                r.setSourceOwnerName(call.customer().foreignName == null ? "" : call.customer().foreignName);
                ReceiptDestinationDto dest = new ReceiptDestinationDto();
                dest.setType(m.toType);
                dest.setDestination(m.to);
                dest.setIssuer("");
                dest.setOwnerName(m.toOwner == null ? "" : m.toOwner);
                dest.setOperationStatus("SUCCESSFUL");
                dest.setAmount(amount);
                dest.setOperationDate(new Date(m.date));
                dest.setPayId(m.payId == null ? "" : m.payId);
                dest.setParameters(new ReceiptDestinationParameterDto[0]);
                // A debit without another party (a card purchase of the seed ...) has no destination.
                r.setDestinations(m.toType == null ? new ReceiptDestinationDto[0] : new ReceiptDestinationDto[]{dest});
                r.setOrdered(new ReceiptOrderedParameterDto[0]);
                r.setParams(new ReceiptOperationalParameterDto[0]);
                list.add(r);
            }
        }
        list.sort((a, b) -> b.getOperationDate().compareTo(a.getOperationDate()));
        ReceiptsDto dto = new ReceiptsDto();
        dto.setReceiptDtos(list.toArray(new ReceiptDto[0]));
        return dto;
    }

    /** RTGSBANKLIST null: the other banks of the transfers section, by IBAN bank code. */
    private static BanksDto rtgsBanks(Call call) {
        call.customer();
        List<BankDto> banks = new ArrayList<>();
        JsonObject known = call.data().transfers.has("banks") ? call.data().transfers.getAsJsonObject("banks") : new JsonObject();
        for (String code : known.keySet()) {
            BankDto bank = new BankDto();
            bank.setCode(code);
            bank.setName(known.get(code).getAsString());
            banks.add(bank);
        }
        BanksDto dto = new BanksDto();
        dto.setBankDtos(banks.toArray(new BankDto[0]));
        dto.setTotalRecord(banks.size());
        return dto;
    }

    /**
     * RTGSREPORT {depositNumber, bank{code}, statusCode, serial, fromDate, toDate} (dates Persian
     * yyyyMMdd): the customer's RTGS transfers matching every filter given, newest first.
     */
    private static RtgsReportsResponseDto rtgsReport(Call call) {
        // The JSON may hold spaces (a bank's name), which split it into several arguments.
        JsonObject q = new JsonParser().parse(String.join(" ", call.args)).getAsJsonObject();
        String deposit = Call.text(q, "depositNumber");
        if (deposit != null)
            BankData.deposit(call.customer(), deposit);
        String bank = q.has("bank") && q.get("bank").isJsonObject() ? Call.text(q.getAsJsonObject("bank"), "code") : null;
        String status = Call.text(q, "statusCode");
        String serial = Call.text(q, "serial");
        Long from = q.has("fromDate") && !q.get("fromDate").isJsonNull() ? DepositCommands.instant(q.get("fromDate").getAsLong(), false) : null;
        Long to = q.has("toDate") && !q.get("toDate").isJsonNull() ? DepositCommands.instant(q.get("toDate").getAsLong(), true) : null;
        JsonObject banks = call.data().transfers.has("banks") ? call.data().transfers.getAsJsonObject("banks") : new JsonObject();

        List<TransferDetailDto> found = new ArrayList<>();
        for (BankData.RtgsTransfer t : call.data().rtgsTransfers) {
            if (!t.username.equals(call.customer().username))
                continue;
            long at = t.at;
            if (!matches(deposit, t.source) || !matches(bank, t.bankCode) || !matches(status, t.statusCode) || !matches(serial, t.serial)
                    || !between(at, from, to))
                continue;
            TransferDetailDto d = new TransferDetailDto();
            d.setSerial(t.serial);
            d.setSourceDepositNumber(t.source);
            d.setDestinationDepositNumber(t.iban);
            d.setDestinationFirstName(t.firstName);
            d.setDestinationLastName(t.lastName);
            BankDto b = new BankDto();
            b.setCode(t.bankCode);
            b.setName(banks.has(t.bankCode) ? banks.get(t.bankCode).getAsString() : t.bankCode);
            d.setDestinationBank(b);
            d.setDestinationTelNumber("");
            d.setRegisterDate(new Date(at));
            d.setBalance(t.amount);
            d.setCurrency("IRR");
            d.setFactorNumber(t.confirmNumber == null ? "" : t.confirmNumber);
            d.setStatusCode(t.statusCode);
            d.setSystemCode("SATNA");
            d.setDescription(t.description == null ? "" : t.description);
            found.add(d);
        }
        RtgsReportsResponseDto dto = new RtgsReportsResponseDto();
        dto.setDetailDtos(newestFirst(found, TransferDetailDto::getRegisterDate, new TransferDetailDto[0]));
        dto.setTotalRecord(found.size());
        return dto;
    }

    /** GETTOPUP: the operators with the number prefixes they serve and the charges they sell. */
    private static TopupListDto topupOperators(Call call) {
        List<TopupInfoDto> list = new ArrayList<>();
        for (BankData.TopupOperator op : call.data().topupOperators) {
            TopupInfoDto dto = new TopupInfoDto();
            dto.setTitle(op.title);
            dto.setForeignTitle(op.foreignTitle);
            dto.setOperatorsPrefix(op.prefixes.toArray(new String[0]));
            List<TopupChargesDto> charges = new ArrayList<>();
            for (BigDecimal amount : op.charges) {
                TopupChargesDto c = new TopupChargesDto();
                c.setAmount(amount.toPlainString());
                charges.add(c);
            }
            dto.setCharges(charges.toArray(new TopupChargesDto[0]));
            list.add(dto);
        }
        TopupListDto dto = new TopupListDto();
        dto.setTopupInfoDtos(list.toArray(new TopupInfoDto[0]));
        return dto;
    }

    /**
     * DEPOSITTOPUP {sourceDeposit, phoneNumber, amount}: the operator serving the number must
     * sell that charge and the deposit must cover it (with 9% tax); TAR with the second password
     * buys it.
     */
    private static TopUpByDepositDto depositTopup(Call call) {
        JsonObject q = new JsonParser().parse(String.join(" ", call.args)).getAsJsonObject();
        final BankData.Deposit deposit = BankData.deposit(call.customer(), Call.text(q, "sourceDeposit"));
        final String phone = Call.text(q, "phoneNumber");
        final BigDecimal amount = q.get("amount").getAsBigDecimal();
        final BankData.TopupOperator op = topupOperator(call.data(), phone, amount);
        final BigDecimal tax = topupTax(amount);
        final BigDecimal total = amount.add(tax);
        covers(deposit, total);

        TopUpByDepositDto reply = topupReply(op, amount, tax, total);
        reply.setSecondPasswordConstraint(true);
        reply.setRequestId(Confirmations.await(call, true, confirmation -> {
            TopUpByDepositDto done = topupReply(op, amount, tax, total);
            done.setReferenceNumber(chargeTopup(confirmation.data(), deposit, phone, total));
            return done;
        }));
        return reply;
    }

    /**
     * TOPUP &lt;pin&gt; &lt;pan&gt; &lt;cvv2&gt; &lt;expiry&gt; &lt;phone&gt; &lt;amount&gt;: the checks of DEPOSITTOPUP, on
     * the deposit behind the card; AR buys the charge.
     */
    private static TopupDto cardTopup(Call call) {
        BankData.Card card = CardCommands.checked(call);
        final BankData.Deposit deposit = CardCommands.deposit(call.data(), card);
        final String phone = call.arg(4);
        final BigDecimal amount = new BigDecimal(call.arg(5));
        final BankData.TopupOperator op = topupOperator(call.data(), phone, amount);
        final BigDecimal tax = topupTax(amount);
        final BigDecimal total = amount.add(tax);
        covers(deposit, total);

        TopupDto reply = cardTopupReply(op, amount, tax, total);
        reply.setRequestId(Confirmations.await(call, call.session.customer, false, confirmation -> {
            TopupDto done = cardTopupReply(op, amount, tax, total);
            done.setReferenceNumber(chargeTopup(confirmation.data(), deposit, phone, total));
            return done;
        }));
        return reply;
    }

    /** The operator serving the number; it must sell a charge of this amount. */
    private static BankData.TopupOperator topupOperator(BankData data, String phone, BigDecimal amount) {
        BankData.TopupOperator operator = null;
        for (BankData.TopupOperator op : data.topupOperators)
            for (String prefix : op.prefixes)
                if (phone != null && phone.startsWith(prefix))
                    operator = op;
        if (operator == null)
            throw new BankError("InvalidPhoneNumber");
        boolean sold = false;
        for (BigDecimal charge : operator.charges)
            sold |= charge.compareTo(amount) == 0;
        if (!sold)
            throw new BankError("InvalidAmount");
        return operator;
    }

    /** The 9% tax on a charge. */
    private static BigDecimal topupTax(BigDecimal amount) {
        return amount.multiply(new BigDecimal("0.09")).setScale(0, java.math.RoundingMode.HALF_UP);
    }

    /** At the confirmation: takes the charge with its tax from the deposit; returns its reference. */
    private static String chargeTopup(BankData data, BankData.Deposit deposit, String phone, BigDecimal total) {
        covers(deposit, total);
        String reference = String.valueOf(200000 + ++data.lastRequestId);
        deposit.post(total.negate(), "Mobile top-up " + phone, null).to("MOBILE", phone, "", reference);
        return reference;
    }

    private static TopupDto cardTopupReply(BankData.TopupOperator op, BigDecimal amount, BigDecimal tax, BigDecimal total) {
        TopupDto dto = new TopupDto();
        dto.setTitle(op.title);
        dto.setForeignTitle(op.foreignTitle);
        dto.setCurrency("IRR");
        dto.setAmount(amount.toPlainString());
        dto.setTaxAmount(tax.toPlainString());
        dto.setAppliedAmount(total.toPlainString());
        return dto;
    }

    private static TopUpByDepositDto topupReply(BankData.TopupOperator op, BigDecimal amount, BigDecimal tax, BigDecimal total) {
        TopUpByDepositDto dto = new TopUpByDepositDto();
        dto.setTitle(op.title);
        dto.setForeignTitle(op.foreignTitle);
        dto.setCurrency("IRR");
        dto.setAmount(amount.toPlainString());
        dto.setTaxAmount(tax.toPlainString());
        dto.setAppliedAmount(total.toPlainString());
        return dto;
    }

    /** PAYMENTSERVICES: every service with its payment profiles and their input parameters. */
    private static PaymentServicesDto paymentServices(Call call) {
        List<PaymentServiceDto> services = new ArrayList<>();
        for (BankData.PaymentService service : call.data().paymentServices) {
            PaymentServiceDto dto = new PaymentServiceDto();
            dto.setId(service.id);
            dto.setTitle(service.title);
            dto.setForeignTitle(service.foreignTitle);
            List<PaymentDetailDto> payments = new ArrayList<>();
            for (BankData.PaymentProfile profile : service.payments) {
                PaymentDetailDto p = new PaymentDetailDto();
                p.setId(profile.id);
                p.setTitle(profile.title);
                p.setForeignTitle(profile.foreignTitle);
                p.setDescription(profile.description == null ? "" : profile.description);
                p.setForeignDescription(profile.description == null ? "" : profile.description);
                p.setFixAmount(profile.fixAmount == null ? null : profile.fixAmount.doubleValue());
                p.setCurrency("IRR");
                List<InputParametersDto> inputs = new ArrayList<>();
                for (BankData.PaymentInput input : profile.inputs) {
                    InputParametersDto in = new InputParametersDto();
                    in.setId(input.id);
                    in.setTitle(input.title);
                    in.setForeignTitle(input.title);
                    in.setProtected(false);
                    in.setInputStyle(new String[0]);
                    in.setMaxValueLength((short) input.maxLength);
                    in.setMinValueLength((short) input.minLength);
                    inputs.add(in);
                }
                p.setInputParameters(inputs.toArray(new InputParametersDto[0]));
                p.setOutputParameters(new OutputParametersDto[0]);
                payments.add(p);
            }
            dto.setPayments(payments.toArray(new PaymentDetailDto[0]));
            dto.setChildGroups(new PaymentServiceDto[0]);
            services.add(dto);
        }
        PaymentServicesDto dto = new PaymentServicesDto();
        dto.setPaymentServices(services.toArray(new PaymentServiceDto[0]));
        return dto;
    }

    private static BankData.PaymentProfile paymentProfile(BankData data, String id) {
        for (BankData.PaymentService service : data.paymentServices)
            for (BankData.PaymentProfile profile : service.payments)
                if (profile.id.equals(id))
                    return profile;
        throw new BankError("InvalidPayment");
    }

    /** The values of PRM0 VAL0 ... PRM4 VAL4 starting at argument first, checked against the profile. */
    private static List<PaymentParameterDto> paymentValues(Call call, BankData.PaymentProfile profile, int first) {
        List<PaymentParameterDto> values = new ArrayList<>();
        for (BankData.PaymentInput input : profile.inputs) {
            String value = null;
            for (int i = first; i + 1 < call.args.size() && i < first + 10; i += 2)
                if (input.id.equals(call.arg(i)))
                    value = call.arg(i + 1);
            if (value == null || value.length() < input.minLength || value.length() > input.maxLength)
                throw new BankError("InvalidParameter", input.id, value == null ? "" : value);
            PaymentParameterDto p = new PaymentParameterDto();
            p.setTitle(input.title);
            p.setForeignTitle(input.title);
            p.setValue(value);
            values.add(p);
        }
        return values;
    }

    /** The profile's fixed amount, or else the value of its "amount" input. */
    private static BigDecimal paymentAmount(BankData.PaymentProfile profile, List<PaymentParameterDto> values) {
        if (profile.fixAmount != null)
            return profile.fixAmount;
        for (int i = 0; i < profile.inputs.size(); i++)
            if ("amount".equals(profile.inputs.get(i).id))
                return new BigDecimal(values.get(i).getValue());
        throw new BankError("InvalidAmount");
    }

    /** PAYMENTPREVIEW &lt;paymentId&gt; PRM0 VAL0 ...: the amount to pay and the proof it needs. */
    private static PaymentPreviewDto paymentPreview(Call call) {
        BankData.PaymentProfile profile = paymentProfile(call.data(), call.arg(0));
        List<PaymentParameterDto> values = paymentValues(call, profile, 1);
        PaymentPreviewDto dto = new PaymentPreviewDto();
        dto.setTitle(profile.title);
        dto.setForeignTitle(profile.foreignTitle);
        dto.setInputParameters(values.toArray(new PaymentParameterDto[0]));
        dto.setAmount(paymentAmount(profile, values).doubleValue());
        dto.setCurrency("IRR");
        dto.setSecondPasswordConstraint(true);
        return dto;
    }

    /**
     * PSD &lt;deposit&gt; &lt;paymentId&gt; &lt;pin2&gt; &lt;otp&gt; &lt;otpSync&gt; &lt;ticket&gt; &lt;ocv&gt;
     * &lt;oci&gt; PRM0 VAL0 ... &lt;email&gt; &lt;phone&gt;: pays the profile from the deposit once the
     * second password is right.
     */
    private static PaymentParametersDto paymentByDeposit(Call call) {
        BankData.Deposit deposit = BankData.deposit(call.customer(), call.arg(0));
        BankData.PaymentProfile profile = paymentProfile(call.data(), call.arg(1));
        if (call.arg(2) == null || !call.arg(2).equals(call.customer().secondPassword))
            throw new BankError("general_secondPassword");
        return payService(call, profile, 8, deposit);
    }

    /**
     * PAYMENT &lt;pin&gt; &lt;pan&gt; &lt;cvv2&gt; &lt;expiry&gt; &lt;paymentId&gt; PRM0 VAL0 ... &lt;email&gt; &lt;phone&gt;:
     * pays the profile from the deposit behind the card once the card's data is right.
     */
    private static PaymentParametersDto paymentByCard(Call call) {
        BankData.Card card = CardCommands.checked(call);
        return payService(call, paymentProfile(call.data(), call.arg(4)), 5, CardCommands.deposit(call.data(), card));
    }

    /** Takes the profile's amount, with the values from argument first on, from the deposit. */
    private static PaymentParametersDto payService(Call call, BankData.PaymentProfile profile, int first, BankData.Deposit deposit) {
        List<PaymentParameterDto> values = paymentValues(call, profile, first);
        BigDecimal amount = paymentAmount(profile, values);
        covers(deposit, amount);
        String reference = String.valueOf(300000 + ++call.data().lastRequestId);
        deposit.post(amount.negate(), profile.title, null).to("PAYMENT", profile.id, profile.title, reference);
        PaymentParametersDto dto = new PaymentParametersDto();
        dto.setPaymentParameters(values.toArray(new PaymentParameterDto[0]));
        dto.setReferenceNum(reference);
        dto.setPaymentTitle(profile.title);
        dto.setPaymentForeignTitle(profile.foreignTitle);
        dto.setAmount(amount.toPlainString());
        dto.setCurrency("IRR");
        return dto;
    }

    /**
     * AchReport &lt;fromDate&gt; &lt;toDate&gt; &lt;serial&gt; &lt;iban&gt; &lt;deposit&gt; (each "null", or
     * 0-0-0-0 for the deposit, when not filtered; dates Persian yyyyMMdd): the customer's ACH
     * transfers, newest first.
     */
    private static AchTransfersDto achReport(Call call) {
        List<String> f = given(call, 5);
        Long from = date(f, 0, false), to = date(f, 1, true);
        String serial = f.get(2), iban = f.get(3), deposit = f.get(4);
        List<AchTransferDto> found = new ArrayList<>();
        for (BankData.AchTransfer t : call.data().achTransfers) {
            if (!t.username.equals(call.customer().username))
                continue;
            long at = t.at;
            if (!matches(deposit, t.source) || !matches(serial, t.serial) || !matches(iban, t.iban) || !between(at, from, to))
                continue;
            AchTransferDto d = new AchTransferDto();
            d.setSerial(t.serial);
            d.setStatus(t.status);
            d.setTransferCancelable(t.cancelable());
            d.setAmount(t.amount.doubleValue());
            d.setCurrency("IRR");
            d.setSourceDeposit(t.source);
            d.setDestinationIban(t.iban);
            d.setDestinationOwnerName(t.ownerName);
            d.setRegisterDate(new Date(at));
            d.setNote(t.note == null ? "" : t.note);
            d.setPayId(t.payId == null ? "" : t.payId);
            found.add(d);
        }
        AchTransfersDto dto = new AchTransfersDto();
        dto.setTransfers(newestFirst(found, AchTransferDto::getRegisterDate, new AchTransferDto[0]));
        dto.setTotalRecord(found.size());
        return dto;
    }

    /** CANCELACHTRANSFER &lt;serial&gt;: a transfer still waiting for settlement is cancelled and refunded. */
    private static IbanTransferStatusDto cancelAch(Call call) {
        for (BankData.AchTransfer t : call.data().achTransfers) {
            if (!t.username.equals(call.customer().username) || !t.serial.equals(call.arg(0)))
                continue;
            if (!t.cancelable())
                throw new BankError("TransferNotCancelable");
            t.status = "CANCELED";
            BankData.deposit(call.customer(), t.source).post(t.amount, "ACH transfer " + t.serial + " cancelled", t.payId);
            IbanTransferStatusDto dto = new IbanTransferStatusDto();
            dto.setSerial(t.serial);
            dto.setStatus(t.status);
            dto.setStatusDate(new Date());
            dto.setTransferCancelable(false);
            return dto;
        }
        throw new BankError("InvalidSerial");
    }

    /**
     * DESTINATIONAUTOTRANSFERLIST &lt;fromDate&gt; &lt;toDate&gt; &lt;minAmount&gt; &lt;maxAmount&gt; &lt;serial&gt;
     * &lt;status&gt; &lt;source&gt; &lt;target&gt; [payId] ("null", or 0-0-0-0 for a deposit, when not
     * filtered; dates Persian yyyyMMdd or ms): the runs of standing orders paying into the
     * customer's deposits (the seed's and those that moved money of the orders here), newest first.
     */
    private static DestinationAutoTransferDetailsDto incomingStandingOrders(Call call) {
        List<String> f = given(call, 9);
        Long from = date(f, 0, false), to = date(f, 1, true);
        BigDecimal min = amount(f, 2), max = amount(f, 3);
        String serial = f.get(4), status = f.get(5), source = f.get(6), target = f.get(7), payId = f.get(8);
        List<String> mine = new ArrayList<>();
        for (BankData.Deposit d : call.customer().deposits)
            mine.add(d.number);

        List<BankData.IncomingRun> runs = new ArrayList<>(call.data().incomingStandingOrderRuns);
        for (TransferCommands.StandingOrder o : call.data().standingOrders)
            for (int i = 0; i < o.runs.size(); i++)
                if (o.runs.get(i) != null)
                    runs.add(incomingRun(o, i));
        List<DestinationAutoTransferDetailDto> found = new ArrayList<>();
        for (BankData.IncomingRun r : runs) {
            long at = System.currentTimeMillis() - r.daysAgo * 86_400_000L;
            if (!mine.contains(r.target) || !matches(target, r.target) || !matches(source, r.source) || !matches(serial, r.serial)
                    || !matches(status, r.status) || !matches(payId, r.payId) || !between(at, from, to) || !between(r.amount, min, max))
                continue;
            DestinationAutoTransferDetailDto d = new DestinationAutoTransferDetailDto();
            d.setSourceDeposit(r.source);
            d.setDestinationDeposit(r.target);
            d.setSerial(r.serial);
            d.setTransactionSerial(r.runSerial);
            d.setSuccessful(r.successful);
            d.setRequestedAmount(r.amount.doubleValue());
            d.setDocNumber(r.docNumber);
            d.setTransactionDate(new Date(at));
            d.setTransferredDate(new Date(at));
            d.setTransferredAmount(r.successful ? r.amount.doubleValue() : 0d);
            d.setAutoWithdrawalType(r.status);
            d.setCurrency("IRR");
            d.setPayId(r.payId == null ? "" : r.payId);
            found.add(d);
        }
        DestinationAutoTransferDetailsDto dto = new DestinationAutoTransferDetailsDto();
        dto.setAutoTransferDetails(newestFirst(found, DestinationAutoTransferDetailDto::getTransactionDate, new DestinationAutoTransferDetailDto[0]));
        dto.setTotalRecord(found.size());
        return dto;
    }

    /** Run i of a standing order here, one that moved money, as the seed keeps the runs into a deposit. */
    private static BankData.IncomingRun incomingRun(TransferCommands.StandingOrder o, int i) {
        BankData.IncomingRun r = new BankData.IncomingRun();
        r.serial = o.serial;
        r.runSerial = o.serial + "-" + (i + 1);
        r.source = o.source;
        r.target = o.target;
        r.amount = o.amount;
        r.successful = true;
        r.status = "NORMAL";
        r.docNumber = o.runs.get(i).id;
        r.payId = o.payId;
        r.daysAgo = (int) ((System.currentTimeMillis() - runAt(o, i)) / 86_400_000L);
        return r;
    }

    /** The number as the bank keeps it: 0 and ten digits. */
    private static String mobile(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("98") && digits.length() == 12)
            digits = digits.substring(2);
        return digits.startsWith("0") ? digits : "0" + digits;
    }

    private static BankData.MobileBill mobileBill(BankData data, String phone, boolean hotBill) {
        for (BankData.MobileBill bill : data.mobileBills)
            if (bill.phoneNumber.equals(mobile(phone)) && bill.hotBill == hotBill)
                return bill;
        throw new BankError("InvalidPhoneNumber");
    }

    /** PREVIEWHB {phoneNumber}: the number's mid-term (hot) and end-of-term bills. */
    private static HotBillingPreviewsResponseDto mobileBills(Call call) {
        call.customer();
        JsonObject q = new JsonParser().parse(String.join(" ", call.args)).getAsJsonObject();
        List<HotBillingPreviewsDto> bills = new ArrayList<>();
        for (boolean hot : new boolean[]{true, false}) {
            BankData.MobileBill bill = mobileBill(call.data(), Call.text(q, "phoneNumber"), hot);
            HotBillingPreviewsDto dto = new HotBillingPreviewsDto();
            dto.setTitle(bill.title);
            dto.setForeignTitle(bill.foreignTitle);
            dto.setAmount(bill.amount.toPlainString());
            dto.setCurrency("IRR");
            dto.setPayId(bill.payId);
            dto.setBillId(bill.billId);
            dto.setReferenceNumber("");
            dto.setHotBill(bill.hotBill);
            bills.add(dto);
        }
        HotBillingPreviewsResponseDto dto = new HotBillingPreviewsResponseDto();
        dto.setHotBillingDtos(bills.toArray(new HotBillingPreviewsDto[0]));
        return dto;
    }

    /** DEPOSITHB {phoneNumber, isHotNumber}: the bill to pay and the proof its payment needs. */
    private static HotBillingByDepositDto mobileBillByDeposit(Call call) {
        call.customer();
        JsonObject q = new JsonParser().parse(String.join(" ", call.args)).getAsJsonObject();
        BankData.MobileBill bill = mobileBill(call.data(), Call.text(q, "phoneNumber"),
                q.has("isHotNumber") && q.get("isHotNumber").getAsBoolean());
        HotBillingByDepositDto dto = mobileBillReply(bill);
        dto.setRequestId(park(call, bill));
        dto.setSecondPasswordConstraint(true);
        return dto;
    }

    /** HB phoneNumber&lt;number isHotBilling&lt;true|false: the bill to pay by card. */
    private static HotBillingDto mobileBillByCard(Call call) {
        BankData.MobileBill bill = mobileBill(call.data(), tagged(call.arg(0)), Boolean.parseBoolean(tagged(call.arg(1))));
        HotBillingDto dto = cardMobileBillReply(bill);
        dto.setRequestId(park(call, bill));
        return dto;
    }

    /** AP &lt;requestId&gt; PIN&lt;pin PAN&lt;pan CVV&lt;cvv2 exp&lt;expiry: pays the parked bill from the card's deposit. */
    private static HotBillingDto payMobileBillByCard(Call call) {
        BankData.MobileBill bill = parked(call);
        BankData.Card card = CardCommands.checked(call, tagged(call.arg(1)), tagged(call.arg(2)), tagged(call.arg(3)), tagged(call.arg(4)));
        HotBillingDto dto = cardMobileBillReply(bill);
        dto.setReferenceNumber(payMobileBill(call, bill, CardCommands.deposit(call.data(), card)));
        return dto;
    }

    /** The value after the tag of a "tag&lt;value" argument. */
    private static String tagged(String arg) {
        return arg == null ? null : arg.substring(arg.indexOf('<') + 1);
    }

    /** Parks an unpaid bill until its payment; returns its request id. */
    private static long park(Call call, BankData.MobileBill bill) {
        if (bill.amount.signum() <= 0)
            throw new BankError("BillAlreadyPaid");
        long id = ++call.data().lastRequestId;
        call.data().parkedMobileBills.put(id, bill);
        return id;
    }

    /** The bill parked under the request id of argument 0. */
    private static BankData.MobileBill parked(Call call) {
        BankData.MobileBill bill = null;
        try {
            bill = call.data().parkedMobileBills.get(Long.parseLong(call.arg(0)));
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        if (bill == null)
            throw new BankError("InvalidId");
        return bill;
    }

    /** Takes the parked bill from the deposit; returns the payment's reference number. */
    private static String payMobileBill(Call call, BankData.MobileBill bill, BankData.Deposit deposit) {
        covers(deposit, bill.amount);
        call.data().parkedMobileBills.remove(Long.parseLong(call.arg(0)));
        String reference = String.valueOf(400000 + ++call.data().lastRequestId);
        deposit.post(bill.amount.negate(), "Mobile bill " + bill.phoneNumber, bill.payId).to("BILL", bill.billId, bill.title, reference);
        bill.amount = BigDecimal.ZERO;
        return reference;
    }

    /** APBYDEPOSIT &lt;requestId&gt; {depositNumber, secondPassword, ...}: pays the parked bill. */
    private static HotBillingByDepositDto payMobileBillByDeposit(Call call) {
        BankData.MobileBill bill = parked(call);
        JsonObject q = new JsonParser().parse(String.join(" ", call.args.subList(1, call.args.size()))).getAsJsonObject();
        if (!call.customer().secondPassword.equals(Call.text(q, "secondPassword")))
            throw new BankError("general_secondPassword");
        HotBillingByDepositDto dto = mobileBillReply(bill);
        dto.setReferenceNumber(payMobileBill(call, bill, BankData.deposit(call.customer(), Call.text(q, "depositNumber"))));
        return dto;
    }

    private static HotBillingDto cardMobileBillReply(BankData.MobileBill bill) {
        HotBillingDto dto = new HotBillingDto();
        dto.setTitle(bill.title);
        dto.setForeignTitle(bill.foreignTitle);
        dto.setAmount(bill.amount.toPlainString());
        dto.setCurrency("IRR");
        dto.setPayId(bill.payId);
        dto.setBillId(bill.billId);
        dto.setHotBill(bill.hotBill);
        return dto;
    }

    private static HotBillingByDepositDto mobileBillReply(BankData.MobileBill bill) {
        HotBillingByDepositDto dto = new HotBillingByDepositDto();
        dto.setTitle(bill.title);
        dto.setForeignTitle(bill.foreignTitle);
        dto.setAmount(bill.amount.toPlainString());
        dto.setCurrency("IRR");
        dto.setPayId(bill.payId);
        dto.setBillId(bill.billId);
        dto.setHotBill(bill.hotBill);
        return dto;
    }

    /** The arguments with empty ones (double spaces) dropped and "null" / 0-0-0-0 read as not given. */
    private static List<String> given(Call call, int count) {
        List<String> f = new ArrayList<>();
        for (String arg : call.args)
            if (!arg.isEmpty())
                f.add(arg.equals("null") || arg.equals("0-0-0-0") ? null : arg);
        while (f.size() < count)
            f.add(null);
        return f;
    }

    /** The date (Persian yyyyMMdd, or ms) at position at, from its day's start or to its end; null when not given. */
    private static Long date(List<String> f, int at, boolean endOfDay) {
        return at < 0 || f.get(at) == null ? null : DepositCommands.instant(Long.parseLong(f.get(at)), endOfDay);
    }

    private static BigDecimal amount(List<String> f, int at) {
        return at < 0 || f.get(at) == null ? null : new BigDecimal(f.get(at));
    }

    /** Whether a filter's value, when one is given, is the value. */
    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    /** Whether the value lies in the range; an end not given does not bound it. */
    private static <T extends Comparable<T>> boolean between(T value, T from, T to) {
        return (from == null || value.compareTo(from) >= 0) && (to == null || value.compareTo(to) <= 0);
    }

    /** A report's rows, newest first by the given date. */
    private static <T> T[] newestFirst(List<T> found, java.util.function.Function<T, Date> date, T[] type) {
        found.sort((x, y) -> date.apply(y).compareTo(date.apply(x)));
        return found.toArray(type);
    }

    /** The day of the order's run i (0 is its start date): its start plus i of its terms (D, W or M). */
    private static long runAt(TransferCommands.StandingOrder o, int i) {
        JalaliCalendar day = new JalaliCalendar(new Date(DepositCommands.instant(Long.parseLong(o.startsAt), false)));
        day.add("M".equals(o.termType) ? java.util.Calendar.MONTH : java.util.Calendar.DAY_OF_MONTH, o.termSize * i * ("W".equals(o.termType) ? 7 : 1));
        return day.getTimeInMillis();
    }

    /**
     * Carries out, in order, the runs of the active standing orders whose days have come: each
     * moves the amount from the source to the target deposit, or fails when the source's balance
     * falls short or one of the two deposits is closed. An order whose runs are all done is
     * FINISHED.
     */
    static void runStandingOrders(BankData data) {
        for (TransferCommands.StandingOrder o : data.standingOrders)
            while ("ACTIVE".equals(o.status) && runAt(o, o.runs.size()) <= System.currentTimeMillis()) {
                BankData.Deposit source = null, target = null;
                String owner = "";
                for (BankData.Customer c : data.customers)
                    for (BankData.Deposit d : c.deposits) {
                        source = d.number.equals(o.source) ? d : source;
                        if (d.number.equals(o.target)) {
                            target = d;
                            owner = c.foreignName;
                        }
                    }
                BankData.Movement debit = null;
                if (source != null && target != null && source.balance.subtract(source.blocked).compareTo(o.amount) >= 0) {
                    debit = source.post(o.amount.negate(), "Standing order " + o.serial + " to " + o.target, o.payId)
                            .to("DEPOSIT", o.target, owner, o.serial + "-" + (o.runs.size() + 1));
                    target.post(o.amount, "Standing order " + o.serial + " from " + o.source, o.payId);
                }
                o.runs.add(debit);
                if (o.runs.size() == o.count)
                    o.status = "FINISHED";
            }
    }

    /**
     * AUTOTRANSFERLIST &lt;minAmount&gt; &lt;maxAmount&gt; &lt;startAt&gt; &lt;deposit&gt; and StandOrderList
     * &lt;minAmount&gt; &lt;maxAmount&gt; &lt;minTransferDate&gt; &lt;maxTransferDate&gt; &lt;minRegisterDate&gt;
     * &lt;maxRegisterDate&gt; &lt;deposit&gt; &lt;status&gt; (ALL for any): the customer's standing
     * orders matching the filters whose argument positions are given (-1 = not in this command;
     * transferAt and registerAt are the first of a from/to pair; an order's transfer dates are the
     * days of its runs), newest first.
     */
    private static AutoTransfersDto standingOrders(Call call, int minAt, int maxAt, int transferAt, int registerAt, int depositAt, int statusAt) {
        List<String> f = given(call, 8);
        BigDecimal min = amount(f, minAt), max = amount(f, maxAt);
        Long transferFrom = date(f, transferAt, false), transferTo = date(f, transferAt < 0 ? -1 : transferAt + 1, true);
        Long from = date(f, registerAt, false), to = date(f, registerAt < 0 ? -1 : registerAt + 1, true);
        String deposit = depositAt < 0 ? null : f.get(depositAt);
        String status = statusAt < 0 || "ALL".equals(f.get(statusAt)) ? null : f.get(statusAt);
        List<AutoTransferDto> found = new ArrayList<>();
        for (TransferCommands.StandingOrder o : call.data().standingOrders) {
            boolean transfers = transferFrom == null && transferTo == null;
            for (int i = 0; i < o.count && !transfers; i++)
                transfers = between(runAt(o, i), transferFrom, transferTo);
            if (o.customer != call.customer() || !matches(deposit, o.source) || !matches(status, o.status) || !between(o.amount, min, max)
                    || !between(o.registeredAt, from, to) || !transfers)
                continue;
            int succeeded = 0;
            for (BankData.Movement debit : o.runs)
                succeeded += debit == null ? 0 : 1;
            AutoTransferDto d = new AutoTransferDto();
            d.setSerial(o.serial);
            d.setSourceDepositNumber(o.source);
            d.setNote("To " + o.target + ", " + o.amount.toPlainString() + " every " + o.termSize + o.termType);
            d.setRegisterDate(new Date(o.registeredAt));
            d.setStartDate(new Date(runAt(o, 0)));
            d.setStatus(o.status);
            d.setDisable(!"ACTIVE".equals(o.status));
            d.setTransactionCount(o.count);
            d.setUnProcessedCount("ACTIVE".equals(o.status) ? o.count - o.runs.size() : 0);
            d.setFailedCount(o.runs.size() - succeeded);
            d.setSuspendedCount(0);
            d.setSuccessTransactionCount(succeeded);
            found.add(d);
        }
        AutoTransfersDto dto = new AutoTransfersDto();
        dto.setAutoTransferDetails(newestFirst(found, AutoTransferDto::getRegisterDate, new AutoTransferDto[0]));
        dto.setTotalRecord(found.size());
        return dto;
    }

    private static TransferCommands.StandingOrder standingOrder(Call call, String serial) {
        for (TransferCommands.StandingOrder o : call.data().standingOrders)
            if (o.customer == call.customer() && o.serial.equals(serial))
                return o;
        throw new BankError("InvalidSerial");
    }

    /**
     * AUTOTRANSFERDETAIL &lt;deposit&gt; &lt;serial&gt; &lt;status&gt;: the runs the order has made,
     * newest first; the document number of one that moved money is its debit's.
     */
    private static AutoTransferDetailsDto standingOrderRuns(Call call) {
        TransferCommands.StandingOrder o = standingOrder(call, given(call, 3).get(1));
        List<AutoTransferDetailDto> runs = new ArrayList<>();
        for (int i = 0; i < o.runs.size(); i++) {
            BankData.Movement debit = o.runs.get(i);
            AutoTransferDetailDto d = new AutoTransferDetailDto();
            d.setSerial(o.serial);
            d.setDocumentNumber(debit == null ? "" : debit.id);
            d.setSourceDepositNumber(o.source);
            d.setDestinationDepositNumber(o.target);
            d.setRequestedAmount(o.amount.doubleValue());
            d.setTransferredAmount(debit == null ? 0d : o.amount.doubleValue());
            d.setTransactionCount("1");
            d.setTransactionDate(new Date(runAt(o, i)));
            d.setTransferredDate(new Date(debit == null ? runAt(o, i) : debit.date));
            d.setStatus(debit == null ? "FAILED" : "SUCCESSFUL");
            d.setSuccessful(debit != null);
            d.setAutoWithdrawalType("NORMAL");
            d.setCurrency("IRR");
            d.setPayId(o.payId == null ? "" : o.payId);
            runs.add(d);
        }
        AutoTransferDetailsDto dto = new AutoTransferDetailsDto();
        dto.setDetails(newestFirst(runs, AutoTransferDetailDto::getTransactionDate, new AutoTransferDetailDto[0]));
        dto.setTotalRecord(runs.size());
        return dto;
    }

    /** CANCELAUTOTRANSFER &lt;serial&gt;: an active standing order stops. */
    private static com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto cancelStandingOrder(Call call) {
        TransferCommands.StandingOrder o = standingOrder(call, call.arg(0));
        if (!"ACTIVE".equals(o.status))
            throw new BankError("StandingOrderNotActive");
        o.status = "CANCELED";
        return new com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto();
    }
}
