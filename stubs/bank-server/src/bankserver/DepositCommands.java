// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.kishware.date.DateTime;
import com.kishware.date.JalaliCalendar;
import com.google.gson.JsonObject;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositBalanceDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositBalancesDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositStatementDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositStatementsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.IbanDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PeriodicRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PeriodicRequestsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReferenceDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The deposit list, balance, IBAN, statement (paged and filtered), statement notes and the
 * periodic (SMS) services of a deposit: ACC, bo, gi, FILTERDEPOSITSTATEMENT, SDSN, PL, BP, SP, CR.
 */
final class DepositCommands {

    private DepositCommands() {
    }

    static void register(BankServer server) {
        server.command("ACC", DepositCommands::deposits);
        server.command("bo", DepositCommands::balance);
        server.command("gi", DepositCommands::iban);
        server.command("FILTERDEPOSITSTATEMENT", DepositCommands::statement);
        server.command("SDSN", DepositCommands::statementNote);
        server.command("PL", DepositCommands::periodics);
        server.command("BP", call -> addPeriodic(call, "BALANCE_SERVICE"));
        server.command("SP", call -> addPeriodic(call, "BILL_SERVICE"));
        server.command("CR", DepositCommands::cancelPeriodic);
    }

    /** ACC: every deposit of the customer with its current balances. */
    private static DepositsDto deposits(Call call) {
        List<DepositDto> list = new ArrayList<>();
        for (BankData.Deposit d : call.customer().deposits) {
            DepositDto dto = new DepositDto();
            dto.setNumber(d.number);
            dto.setGroup(d.group);
            dto.setCurrency(d.currency);
            dto.setIbanNumber(d.iban);
            dto.setChequeAsWithdrawalMethod(d.chequeAsWithdrawalMethod);
            dto.setBalance(d.balance.toPlainString());
            dto.setAvailableBalance(d.balance.subtract(d.blocked).toPlainString());
            dto.setBlockBalance(d.blocked.toPlainString());
            dto.setNikeName(d.nickName == null ? "" : d.nickName);
            dto.setUserAsset(true);
            dto.setCanBeSource(true);
            dto.setCanBeDestination(true);
            list.add(dto);
        }
        DepositsDto dto = new DepositsDto();
        dto.setDeposits(list.toArray(new DepositDto[0]));
        return dto;
    }

    /** bo &lt;deposit&gt;: the deposit's balance now. */
    private static DepositBalancesDto balance(Call call) {
        BankData.Deposit d = BankData.deposit(call.customer(), call.arg(0));
        DepositBalanceDto dto = new DepositBalanceDto();
        dto.setDepositNumber(d.number);
        dto.setBalance(d.balance.doubleValue());
        dto.setAvailableBalance(d.balance.subtract(d.blocked).doubleValue());
        dto.setBlockedAmount(d.blocked.doubleValue());
        dto.setTransactionDate(new Date());
        dto.setPermission(true);
        dto.setCurrency(d.currency);
        DepositBalancesDto list = new DepositBalancesDto();
        list.setDepositBalances(new DepositBalanceDto[]{dto});
        return list;
    }

    /** gi &lt;deposit&gt; false. */
    private static IbanDto iban(Call call) {
        IbanDto dto = new IbanDto();
        dto.setIbanNumber(BankData.deposit(call.customer(), call.arg(0)).iban);
        return dto;
    }

    /**
     * FILTERDEPOSITSTATEMENT {depositNumber, pageOffset, pageCount, fromDate, toDate, minimumAmount,
     * maximumAmount, actionType, payId, description}: the matching movements, newest first, with
     * the balance after each, cut to the page. A date span longer than the bank allows is refused
     * with DateRangeExceed.
     */
    private static DepositStatementsDto statement(Call call) {
        JsonObject q = call.json(0);
        BankData.Deposit d = BankData.deposit(call.customer(), Call.text(q, "depositNumber"));
        Long from = q.has("fromDate") ? instant(q.get("fromDate").getAsLong(), false) : null;
        Long to = q.has("toDate") ? instant(q.get("toDate").getAsLong(), true) : null;
        int maxDays = call.data().appConfig.has("maxBillStatementPeriodDays")
                ? call.data().appConfig.get("maxBillStatementPeriodDays").getAsInt() : 90;
        if (from != null && to != null && to - from > maxDays * 86_400_000L)
            throw new BankError("DateRangeExceed", "MaxBillStatementPeriodDays", String.valueOf(maxDays));
        BigDecimal min = q.has("minimumAmount") ? q.get("minimumAmount").getAsBigDecimal() : null;
        BigDecimal max = q.has("maximumAmount") ? q.get("maximumAmount").getAsBigDecimal() : null;
        String actionType = Call.text(q, "actionType");
        String payId = Call.text(q, "payId");
        String description = Call.text(q, "description");
        int offset = q.has("pageOffset") ? q.get("pageOffset").getAsInt() : 0;
        int count = q.has("pageCount") ? q.get("pageCount").getAsInt() : 10;

        List<DepositStatementDto> matching = new ArrayList<>();
        BigDecimal after = d.balance;
        for (int i = d.statement.size() - 1; i >= 0; i--) {
            BankData.Movement m = d.statement.get(i);
            BigDecimal balanceAfter = after;
            after = after.subtract(m.amount);
            if (from != null && m.date < from || to != null && m.date > to)
                continue;
            if (min != null && m.amount.abs().compareTo(min) < 0 || max != null && m.amount.abs().compareTo(max) > 0)
                continue;
            if ("CREDIT".equals(actionType) && m.amount.signum() < 0 || "DEBIT".equals(actionType) && m.amount.signum() > 0)
                continue;
            if (payId != null && !payId.equals(m.payId))
                continue;
            if (description != null && (m.description == null || !m.description.toLowerCase().contains(description.toLowerCase())))
                continue;
            DepositStatementDto dto = new DepositStatementDto();
            dto.setId(m.id);
            dto.setBalance(m.amount.doubleValue());
            dto.setAvailableBalance(balanceAfter.doubleValue());
            dto.setTransactionDate(new Date(m.date));
            dto.setDescription(m.description);
            dto.setNote(m.note);
            dto.setPayId(m.payId);
            matching.add(dto);
        }
        List<DepositStatementDto> page = matching.subList(Math.min(offset, matching.size()), Math.min(offset + count, matching.size()));
        DepositStatementsDto dto = new DepositStatementsDto();
        dto.setDepositNumber(d.number);
        dto.setPermission(true);
        dto.setCurrency(d.currency);
        dto.setStatements(page.toArray(new DepositStatementDto[0]));
        return dto;
    }

    /** SDSN ␣&lt;deposit&gt; &lt;statementId&gt; &lt;note&gt;: keeps the customer's note on the movement. */
    private static GeneralDto statementNote(Call call) {
        BankData.Deposit d = BankData.deposit(call.customer(), call.arg(1));
        for (BankData.Movement m : d.statement) {
            if (m.id.equals(call.arg(2))) {
                m.note = call.arg(3) == null ? "" : call.arg(3);
                return new GeneralDto();
            }
        }
        throw new BankError("general_invalidParam");
    }

    /** PL &lt;deposit&gt; all all: the deposit's periodic services. */
    private static PeriodicRequestsDto periodics(Call call) {
        BankData.Deposit d = BankData.deposit(call.customer(), call.arg(0));
        List<PeriodicRequestDto> list = new ArrayList<>();
        for (BankData.Periodic p : d.periodics) {
            PeriodicRequestDto dto = new PeriodicRequestDto();
            dto.setId(p.id);
            dto.setDepositNumber(d.number);
            dto.setRequestType(p.requestType);
            dto.setDurationType(p.durationType);
            dto.setDurationLength((short) 1);
            list.add(dto);
        }
        PeriodicRequestsDto dto = new PeriodicRequestsDto();
        dto.setPeriodicRequestsDto(list.toArray(new PeriodicRequestDto[0]));
        return dto;
    }

    /** BP / SP &lt;1|7|30&gt; &lt;deposit&gt;: a new periodic balance / statement service; its id is the reference. */
    private static ReferenceDto addPeriodic(Call call, String requestType) {
        BankData.Deposit d = BankData.deposit(call.customer(), call.arg(1));
        String period = call.arg(0);
        BankData.Periodic p = new BankData.Periodic();
        p.requestType = requestType;
        p.durationType = "1".equals(period) ? "DAILY" : "7".equals(period) ? "WEEKLY" : "MONTHLY";
        for (BankData.Periodic other : d.periodics)
            if (other.requestType.equals(p.requestType) && other.durationType.equals(p.durationType))
                throw new BankError("general_invalidParam");
        p.id = nextPeriodicId(call);
        d.periodics.add(p);
        ReferenceDto dto = new ReferenceDto();
        dto.setReferenceId(String.valueOf(p.id));
        return dto;
    }

    /** CR &lt;periodId&gt;: cancels one of the customer's periodic services. */
    private static GeneralDto cancelPeriodic(Call call) {
        for (BankData.Deposit d : call.customer().deposits)
            if (d.periodics.removeIf(p -> String.valueOf(p.id).equals(call.arg(0))))
                return new GeneralDto();
        throw new BankError("general_invalidParam");
    }

    private static long nextPeriodicId(Call call) {
        long max = 5000;
        for (BankData.Customer c : call.data().customers)
            for (BankData.Deposit d : c.deposits)
                for (BankData.Periodic p : d.periodics)
                    max = Math.max(max, p.id);
        return max + 1;
    }

    /**
     * A date of the filter as epoch milliseconds. The app's date pickers send the Persian date as
     * the number yyyyMMdd (14030925); that day starts at its midnight and, as an upper bound, ends
     * at the next one. Larger numbers are epoch milliseconds already.
     */
    static long instant(long value, boolean endOfDay) {
        if (value >= 100_000_000L)
            return value;
        JalaliCalendar day = new JalaliCalendar(new DateTime((int) (value / 10000), (int) (value / 100 % 100), (int) (value % 100)));
        return day.getTimeInMillis() + (endOfDay ? 86_400_000L - 1 : 0);
    }
}
