// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.ixnolin.ebank.mobilebanking.api.dto.ChequeBookDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ChequeBooksDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ChequeDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ChequeInChequeBookDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ChequesDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ChequesInChequeBookDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cheques: incoming cheques of a deposit (LASTCHEQUESSTATUS), cheque books (CHEQUEBOOKLIST,
 * REGISTERCHEQUEBOOK) and the leaves of a book (LISTOFCHEQUESINCHEQUEBOOK, REGISTERCHEQUEAMOUNT,
 * BLOCKCHEQUE, UNREGISTEREDCHEQUE).
 */
final class ChequeCommands {

    private ChequeCommands() {
    }

    static void register(BankServer server) {
        server.command("LASTCHEQUESSTATUS", ChequeCommands::incoming);
        server.command("CHEQUEBOOKLIST", ChequeCommands::books);
        server.command("REGISTERCHEQUEBOOK", ChequeCommands::registerBook);
        server.command("LISTOFCHEQUESINCHEQUEBOOK", ChequeCommands::leaves);
        server.command("REGISTERCHEQUEAMOUNT", ChequeCommands::registerAmount);
        server.command("BLOCKCHEQUE", ChequeCommands::block);
        server.command("UNREGISTEREDCHEQUE", ChequeCommands::unregister);
    }

    /** LASTCHEQUESSTATUS T &lt;deposit&gt;: cheques paid into the deposit. */
    private static ChequesDto incoming(Call call) {
        BankData.Deposit d = BankData.deposit(call.customer(), call.arg(1));
        long now = System.currentTimeMillis();
        List<ChequeDto> list = new ArrayList<>();
        for (BankData.Cheque c : d.incomingCheques) {
            ChequeDto dto = new ChequeDto();
            dto.setNumber(c.number);
            dto.setAmount(c.amount.doubleValue());
            dto.setCurrency(d.currency);
            dto.setStatus(c.status);
            dto.setType("T");
            dto.setRegisterDate(new Date(now - c.daysAgo * 86_400_000L));
            dto.setChangeStatusDate(new Date(now - c.daysAgo * 86_400_000L));
            dto.setPayId(c.payId);
            list.add(dto);
        }
        ChequesDto dto = new ChequesDto();
        dto.setCheques(list.toArray(new ChequeDto[0]));
        return dto;
    }

    /** CHEQUEBOOKLIST &lt;deposit&gt;: the deposit's books with their leaves counted by status, and the leaf counts a new book may have. */
    private static ChequeBooksDto books(Call call) {
        BankData.Deposit d = BankData.deposit(call.customer(), call.arg(0));
        List<ChequeBookDto> list = new ArrayList<>();
        for (BankData.ChequeBook b : d.chequeBooks) {
            short pass = 0, unused = 0, reject = 0, blocked = 0, hold = 0, partial = 0, expired = 0;
            for (BankData.Leaf leaf : b.leaves) {
                switch (leaf.status) {
                    case "C": case "P": pass++; break;
                    case "U": case "A": unused++; break;
                    case "R": case "O": reject++; break;
                    case "I": blocked++; break;
                    case "H": hold++; break;
                    case "S": partial++; break;
                    default: expired++;
                }
            }
            ChequeBookDto dto = new ChequeBookDto();
            dto.setNumber(b.number);
            dto.setIssueDate(new Date(b.issueDate));
            dto.setPageCount(b.pageCount);
            dto.setNumberOfPassCheque(pass);
            dto.setNumberOfUnusedCheque(unused);
            dto.setNumberOfRejectCheque(reject);
            dto.setNumberOfPermanentBlockedCheque(blocked);
            dto.setNumberOfTemporaryBlockCheque(hold);
            dto.setNumberOfPartialCashCheque(partial);
            dto.setNumberOfExpiredCheque(expired);
            list.add(dto);
        }
        ChequeBooksDto dto = new ChequeBooksDto();
        dto.setChequeBookDtos(list.toArray(new ChequeBookDto[0]));
        dto.setSheet(call.data().chequeBookSheets.toArray(new Integer[0]));
        return dto;
    }

    /** REGISTERCHEQUEBOOK &lt;leaves&gt; &lt;branchCode&gt; &lt;deposit&gt;: issues a new book of unused leaves at once. */
    private static GeneralDto registerBook(Call call) {
        BankData.Deposit d = BankData.deposit(call.customer(), call.arg(2));
        if (!d.chequeAsWithdrawalMethod)
            throw new BankError("InvalidDeposit");
        int leaves;
        try {
            leaves = Integer.parseInt(call.arg(0));
        } catch (NumberFormatException e) {
            throw new BankError("IllegalChequeBookPageCount");
        }
        if (!call.data().chequeBookSheets.contains(leaves))
            throw new BankError("IllegalChequeBookPageCount");
        boolean branchFound = false;
        for (BankData.Branch branch : call.data().branches)
            branchFound |= branch.code.equals(call.arg(1));
        if (!branchFound)
            throw new BankError("general_invalidParam");
        long number = 100_000, first = 1_000_000;
        for (BankData.Customer c : call.data().customers)
            for (BankData.Deposit other : c.deposits)
                for (BankData.ChequeBook b : other.chequeBooks) {
                    number = Math.max(number, b.number);
                    first = Math.max(first, b.firstCheque + b.pageCount);
                }
        BankData.ChequeBook book = new BankData.ChequeBook();
        book.number = number + 1;
        book.issueDate = System.currentTimeMillis();
        book.pageCount = leaves;
        book.firstCheque = first;
        for (long n = first; n < first + leaves; n++) {
            BankData.Leaf leaf = new BankData.Leaf();
            leaf.number = String.valueOf(n);
            leaf.changeDate = book.issueDate;
            book.leaves.add(leaf);
        }
        d.chequeBooks.add(book);
        return new GeneralDto();
    }

    /** LISTOFCHEQUESINCHEQUEBOOK &lt;book&gt; &lt;deposit&gt;: every leaf of the book. */
    private static ChequesInChequeBookDto leaves(Call call) {
        BankData.Deposit d = BankData.deposit(call.customer(), call.arg(1));
        BankData.ChequeBook book = null;
        for (BankData.ChequeBook b : d.chequeBooks)
            if (String.valueOf(b.number).equals(call.arg(0)))
                book = b;
        if (book == null)
            throw new BankError("general_invalidParam");
        List<ChequeInChequeBookDto> list = new ArrayList<>();
        for (BankData.Leaf leaf : book.leaves) {
            ChequeInChequeBookDto dto = new ChequeInChequeBookDto();
            dto.setNumber(leaf.number);
            dto.setStatus(leaf.status);
            dto.setPassDocumentNumber(leaf.passDocumentNumber);
            dto.setDescription(leaf.comment);
            dto.setBalance(leaf.amount == null ? "" : leaf.amount.toPlainString());
            dto.setCurrency(leaf.amount == null ? "" : d.currency);
            dto.setChangeStatusDate(new Date(leaf.changeDate));
            if (leaf.dueDate != null)
                dto.setRegisteredCheckDate(new Date(leaf.dueDate));
            dto.setBlockReason(leaf.blockReason);
            dto.setBlockable("U".equals(leaf.status) || "A".equals(leaf.status));
            list.add(dto);
        }
        ChequesInChequeBookDto dto = new ChequesInChequeBookDto();
        dto.setChequeInChequeBookDtos(list.toArray(new ChequeInChequeBookDto[0]));
        return dto;
    }

    /** REGISTERCHEQUEAMOUNT &lt;amount&gt; &lt;cheque&gt; &lt;dueDateMs&gt; null &lt;comment&gt; &lt;deposit&gt;: records an issued cheque. */
    private static GeneralDto registerAmount(Call call) {
        BankData.Leaf leaf = leaf(call, call.arg(1), call.arg(5));
        if (!"U".equals(leaf.status) && !"A".equals(leaf.status))
            throw new BankError("InvalidChequeStatus");
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.arg(0));
            leaf.dueDate = Long.parseLong(call.arg(2));
        } catch (NumberFormatException | NullPointerException e) {
            throw new BankError("general_invalidParam");
        }
        if (amount.signum() <= 0)
            throw new BankError("general_invalidParam");
        leaf.amount = amount;
        leaf.comment = call.arg(4);
        leaf.status = "A";
        leaf.changeDate = System.currentTimeMillis();
        return new GeneralDto();
    }

    /** BLOCKCHEQUE ␣&lt;cheque&gt; &lt;reason code&gt; &lt;deposit&gt;: stops the leaf for that reason (a ChequeBlockReason code). */
    private static GeneralDto block(Call call) {
        BankData.Leaf leaf = leaf(call, call.arg(1), call.arg(3));
        if (!"U".equals(leaf.status) && !"A".equals(leaf.status))
            throw new BankError("InvalidChequeStatus");
        leaf.status = "I";
        leaf.blockReason = call.arg(2);
        leaf.changeDate = System.currentTimeMillis();
        return new GeneralDto();
    }

    /** UNREGISTEREDCHEQUE ␣&lt;cheque&gt; &lt;deposit&gt;: forgets what was registered for the leaf. */
    private static GeneralDto unregister(Call call) {
        BankData.Leaf leaf = leaf(call, call.arg(1), call.arg(2));
        if (!"A".equals(leaf.status))
            throw new BankError("InvalidChequeStatus");
        leaf.status = "U";
        leaf.amount = null;
        leaf.dueDate = null;
        leaf.comment = null;
        leaf.changeDate = System.currentTimeMillis();
        return new GeneralDto();
    }

    private static BankData.Leaf leaf(Call call, String number, String deposit) {
        BankData.Deposit d = BankData.deposit(call.customer(), deposit);
        for (BankData.ChequeBook b : d.chequeBooks)
            for (BankData.Leaf leaf : b.leaves)
                if (leaf.number.equals(number))
                    return leaf;
        throw new BankError("InvalidChequeNumber");
    }
}
