/*
 * Splits the loans held by LoanRepository into named groups by their status string, one group per
 * grouped status in a fixed display order. Each group holds a freshly built list, so rebuilding
 * after the repository changes needs another call to getAllLoanGroups.
 */
package net.gartavex.objectmodel;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.ui.EntityGroup;

public final class LoanGroup extends EntityGroup<Loan> {

    /**
     * These keys become group names through setName, and callers can match them to tell groups
     * apart.
     */
    public static String UNPAID_KEY = "UNPAID_KEY";
    public static String PAID_INCOMPLETE_KEY = "PAID_INCOMPLETE_KEY";
    public static String ACTIVE_KEY = "ACTIVE_KEY";
    public static String DOUBTFUL_RECEIPT_KEY = "DOUBTFUL_RECEIPT_KEY";
    public static String SETTLEMENT_READY_KEY = "SETTLEMENT_READY_KEY";
    public static String FREE_KEY = "FREE_KEY";
    public static String SUSPEND_KEY = "SUSPEND_KEY";
    public static String SARRESID_GOZASHTE_KEY = "SARRESID_GOZASHTE_KEY";
    public static String OTHER_KEY = "OTHER_KEY";


    private List<Loan> _list;

    /**
     * Stores the given list itself, without copying it.
     */
    public LoanGroup(String groupName, List<Loan> list) {
        setName(groupName);
        this._list = list;
    }


    @Override
    public List<Loan> getItems() {
        return _list;
    }

    /**
     * Scans the whole repository once per group, nine times per call. Groups with no loans are
     * still included, so callers should check isNullOrEmpty. The order of the adds sets the
     * display order.
     */
    public static List<LoanGroup> getAllLoanGroups() {
        List<LoanGroup> result = new ArrayList<>();

        result.add(new LoanGroup(DOUBTFUL_RECEIPT_KEY, getLoanGroupByType(LoanStatusType.DOUBTFUL_RECEIPT)));
        result.add(new LoanGroup(SUSPEND_KEY, getLoanGroupByType(LoanStatusType.SUSPEND)));
        result.add(new LoanGroup(SARRESID_GOZASHTE_KEY, getLoanGroupByType(LoanStatusType.SARRESID_GOZASHTE)));
        result.add(new LoanGroup(ACTIVE_KEY, getLoanGroupByType(LoanStatusType.ACTIVE)));
        result.add(new LoanGroup(UNPAID_KEY, getLoanGroupByType(LoanStatusType.UNPAID)));
        result.add(new LoanGroup(PAID_INCOMPLETE_KEY, getLoanGroupByType(LoanStatusType.PAID_INCOMPLETE)));
        result.add(new LoanGroup(SETTLEMENT_READY_KEY, getLoanGroupByType(LoanStatusType.SETTLEMENT_READY)));
        result.add(new LoanGroup(OTHER_KEY, getLoanGroupByType(LoanStatusType.OTHER)));
        result.add(new LoanGroup(FREE_KEY, getLoanGroupByType(LoanStatusType.FREE)));

        return result;
    }

    public boolean isNullOrEmpty() {
        return this._list == null || this._list.isEmpty();
    }


    /**
     * Iterates the repository's array, keeping loans whose mapped type equals the requested one.
     */
    private static List<Loan> getLoanGroupByType(LoanStatusType loanStatusType) {

        List<Loan> result = new ArrayList<>();

        for (Loan loan : LoanRepository.getCurrent().toArray()) {
            if (loanStatusToType(loan.getStatus()) == loanStatusType) {
                result.add(loan);
            }
        }

        return result;
    }

    /**
     * Matches status strings exactly, and status must not be null since equals is called on it.
     * Any other string, including "active", maps to null, and such a loan then falls into no
     * group. For example, "UNPAID" maps to UNPAID.
     */
    private static LoanStatusType loanStatusToType(String status) {

        LoanStatusType result = null;

        result = status.equals("ACTIVE")?LoanStatusType.ACTIVE:
                status.equals("DOUBTFUL_RECEIPT")?LoanStatusType.DOUBTFUL_RECEIPT:
                status.equals("FREE")?LoanStatusType.FREE:
                status.equals("OTHER")?LoanStatusType.OTHER:
                status.equals("PAID_INCOMPLETE")?LoanStatusType.PAID_INCOMPLETE:
                status.equals("SARRESID_GOZASHTE")?LoanStatusType.SARRESID_GOZASHTE:
                status.equals("UNPAID")?LoanStatusType.UNPAID:
                status.equals("SUSPEND")?LoanStatusType.SUSPEND:
                status.equals("SETTLEMENT_READY")?LoanStatusType.SETTLEMENT_READY:null;

        return result;
    }




}
