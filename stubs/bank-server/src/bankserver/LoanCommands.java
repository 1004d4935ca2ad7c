// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.ixnolin.ebank.mobilebanking.api.dto.BaseLoanDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoanDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoanRowDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoansDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PayLoanDto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loans: the list (li), one loan with its installments (T) and paying a loan from a deposit (LP,
 * confirmed by TAR through Confirmations). Installments due in the past and not fully paid are
 * overdue and carry a penalty of 0.1% of their unpaid amount per day late; a payment settles the
 * oldest installments first.
 */
final class LoanCommands {

    private static final long DAY = 86_400_000L;
    private static final BigDecimal PENALTY_PER_DAY = new BigDecimal("0.001");

    private LoanCommands() {
    }

    static void register(BankServer server) {
        server.command("li", LoanCommands::loans);
        server.command("T", LoanCommands::loan);
        server.command("LP", LoanCommands::pay);
    }

    /** li: every loan of the customer. */
    private static LoansDto loans(Call call) {
        List<BaseLoanDto> list = new ArrayList<>();
        for (BankData.Loan loan : call.customer().loans) {
            BaseLoanDto dto = new BaseLoanDto();
            dto.setLoanNumber(loan.number);
            dto.setAmount(loan.amount.doubleValue());
            dto.setStatus(loan.status);
            dto.setPayable(payable(loan));
            dto.setLoanListStatus(loan.status);
            dto.setDetailAvailable(true);
            dto.setCurrency(loan.currency);
            list.add(dto);
        }
        LoansDto dto = new LoansDto();
        dto.setUserId((long) (call.data().customers.indexOf(call.customer()) + 1));
        dto.setLoans(list.toArray(new BaseLoanDto[0]));
        return dto;
    }

    /** T &lt;loan&gt; &lt;getInstallments&gt;: the loan's totals, and its installments when asked. */
    private static LoanDto loan(Call call) {
        BankData.Loan loan = loan(call.customer(), call.arg(0));
        long now = System.currentTimeMillis();
        int paidCount = 0, overdueCount = 0, immatureCount = 0;
        int delayForFirstUnpaid = 0;
        boolean firstUnpaidSeen = false;
        BigDecimal total = BigDecimal.ZERO, paid = BigDecimal.ZERO, overdue = BigDecimal.ZERO, penalty = BigDecimal.ZERO;
        List<LoanRowDto> rows = new ArrayList<>();
        for (BankData.Installment installment : loan.installments) {
            BigDecimal unpaid = installment.amount.subtract(installment.paid);
            int delay = Math.max(0, -installment.daysFromNow);
            BigDecimal rowPenalty = penalty(installment);
            String payStatus;
            if (unpaid.signum() <= 0) {
                payStatus = "PAID";
                paidCount++;
                delay = 0;
            } else if (installment.daysFromNow < 0) {
                payStatus = "NOT_PAID_AFTER_MATURITY";
                overdueCount++;
                overdue = overdue.add(unpaid);
            } else {
                payStatus = "NOT_PAID_BEFORE_MATURITY";
                immatureCount++;
            }
            if (unpaid.signum() > 0 && !firstUnpaidSeen) {
                // The app shows the next installment at today minus this delay: positive for an
                // overdue one, negative for one still to come.
                delayForFirstUnpaid = -installment.daysFromNow;
                firstUnpaidSeen = true;
            }
            total = total.add(installment.amount);
            paid = paid.add(installment.paid);
            penalty = penalty.add(rowPenalty);
            LoanRowDto row = new LoanRowDto();
            row.setPayStatus(payStatus);
            row.setPenaltyAmount(rowPenalty.toPlainString());
            row.setUnpaidAmount(unpaid.max(BigDecimal.ZERO).toPlainString());
            row.setPayedAmount(installment.paid.toPlainString());
            row.setDelayDay(delay);
            row.setPayDate(new Date(now + installment.daysFromNow * DAY));
            rows.add(row);
        }
        LoanDto dto = new LoanDto();
        dto.setLoanNumber(loan.number);
        dto.setAmount(total.doubleValue());
        dto.setStatus(loan.status);
        dto.setCountOfPaid(paidCount);
        dto.setCountOfMaturedUnpaid(overdueCount);
        dto.setCountOfImmatureUnpaid(immatureCount);
        dto.setDelayForFirstUnpaid(delayForFirstUnpaid);
        dto.setPenalty(penalty.doubleValue());
        dto.setTotalMaturedUnpaidAmount(overdue.doubleValue());
        dto.setAutomaticPaymentAccountNumber(loan.deposit == null ? "" : loan.deposit);
        dto.setMine(true);
        dto.setPayable(payable(loan));
        dto.setLoanListStatus(loan.status);
        dto.setCurrency(loan.currency);
        dto.setTotalPaidAmount(paid.toPlainString());
        dto.setTotalUnpaidAmount(total.subtract(paid).toPlainString());
        if ("true".equals(call.arg(1)))
            dto.setLoanRows(rows.toArray(new LoanRowDto[0]));
        return dto;
    }

    /**
     * LP &lt;amount&gt; &lt;loan&gt; &lt;deposit&gt;: checks the payment and parks it until TAR brings the
     * second password. An empty deposit (0-0-0-0) means the loan's own linked deposit.
     */
    private static PayLoanDto pay(Call call) {
        final BankData.Customer customer = call.customer();
        final BankData.Loan loan = loan(customer, call.arg(1));
        final BigDecimal amount;
        try {
            amount = new BigDecimal(call.arg(0));
        } catch (NumberFormatException | NullPointerException e) {
            throw new BankError("general_invalidParam");
        }
        String depositNumber = call.arg(2);
        if (depositNumber == null || depositNumber.equals("0-0-0-0"))
            depositNumber = loan.deposit;
        final BankData.Deposit deposit = BankData.deposit(customer, depositNumber);
        if (amount.signum() <= 0 || amount.compareTo(unpaid(loan)) > 0)
            throw new BankError("general_invalidParam");
        if (deposit.balance.subtract(deposit.blocked).compareTo(amount) < 0)
            throw BankError.withReason("insufficientFunds", "source");
        long requestId = Confirmations.await(call, true, confirmation -> {
            if (deposit.balance.subtract(deposit.blocked).compareTo(amount) < 0)
                throw BankError.withReason("insufficientFunds", "source");
            BankData.Movement movement = deposit.post(amount.negate(), "Loan payment " + loan.number, "")
                    .to("LOAN", loan.number, customer.foreignName, null);
            settle(loan, amount);
            PayLoanDto done = reply(customer, loan, amount, deposit);
            done.setDocumentNumber(movement.id);
            return done;
        });
        PayLoanDto dto = reply(customer, loan, amount, deposit);
        dto.setRequestId(requestId);
        dto.setSecondPasswordConstraint(true);
        return dto;
    }

    private static PayLoanDto reply(BankData.Customer customer, BankData.Loan loan, BigDecimal amount, BankData.Deposit deposit) {
        PayLoanDto dto = new PayLoanDto();
        dto.setLoanNumber(loan.number);
        dto.setPrice(amount.doubleValue());
        dto.setLoanOwner(customer.foreignName);
        dto.setDocumentTitle("Loan payment from " + deposit.number);
        dto.setDocumentNumber("");
        dto.setPan("");
        dto.setPayIdRequired(false);
        dto.setCurrency(loan.currency);
        dto.setRequestId(0L);
        return dto;
    }

    /** Pays the oldest unpaid installments first; the loan becomes FREE once nothing is left. */
    private static void settle(BankData.Loan loan, BigDecimal amount) {
        BigDecimal left = amount;
        for (BankData.Installment installment : loan.installments) {
            if (left.signum() <= 0)
                break;
            BigDecimal unpaid = installment.amount.subtract(installment.paid);
            if (unpaid.signum() <= 0)
                continue;
            BigDecimal part = unpaid.min(left);
            installment.paid = installment.paid.add(part);
            left = left.subtract(part);
        }
        if (unpaid(loan).signum() <= 0)
            loan.status = "FREE";
    }

    private static BigDecimal unpaid(BankData.Loan loan) {
        BigDecimal unpaid = BigDecimal.ZERO;
        for (BankData.Installment installment : loan.installments)
            unpaid = unpaid.add(installment.amount.subtract(installment.paid).max(BigDecimal.ZERO));
        return unpaid;
    }

    private static BigDecimal penalty(BankData.Installment installment) {
        BigDecimal unpaid = installment.amount.subtract(installment.paid);
        if (unpaid.signum() <= 0 || installment.daysFromNow >= 0)
            return BigDecimal.ZERO;
        return unpaid.multiply(PENALTY_PER_DAY).multiply(BigDecimal.valueOf(-installment.daysFromNow))
                .setScale(0, RoundingMode.DOWN);
    }

    private static boolean payable(BankData.Loan loan) {
        return unpaid(loan).signum() > 0 && !"SUSPEND".equals(loan.status);
    }

    private static BankData.Loan loan(BankData.Customer customer, String number) {
        for (BankData.Loan loan : customer.loans)
            if (loan.number.equals(number))
                return loan;
        throw new BankError("LoanHasNoDetail");
    }
}
