/*
 * Splits an installment list into runs of consecutive items with the same PayStatus, and names
 * each run after that status.
 */
package net.gartavex.objectmodel;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.ui.EntityGroup;

public final class InstallmentGrouping
        extends EntityGroup<Installment> {

    private List<Installment> _list;

    private InstallmentGrouping(String name,
                                List<Installment> list) {
        setName(name);
        _list = list;
    }

    /**
     * Input order is kept and nothing is sorted, so statuses A, A, B, A give the groups A (2
     * items), B (1) and A (1), and an empty input gives an empty list. Leading items whose status
     * is null are never added to any group.
     */
    public static List<InstallmentGrouping>
    getInstallmentGroups(List<Installment> loanInstallmentList) {

        List<InstallmentGrouping> groupList =
                new ArrayList<InstallmentGrouping>();
        List<Installment> list =
                new ArrayList<Installment>();
        PayStatus lastGroup = null;

        for (Installment item : loanInstallmentList) {
            if (item.getPayStatus() != lastGroup) {
                if (lastGroup != null)
                    groupList.add(new InstallmentGrouping(lastGroup.name(), list));

                list =
                        new ArrayList<Installment>();
                lastGroup = item.getPayStatus();
            }

            list.add(item);
        }


        if (lastGroup != null) {
            groupList.add(new InstallmentGrouping(lastGroup.name(), list));
        }

        return groupList;
    }
    /**
     * Picks the installments of the given loan whose status is exactly payStatus.
     */
    private static List<Installment> getInstallmentGroupByType(Loan loan, PayStatus payStatus){
        List<Installment> list = new ArrayList<>();
        for (Installment item : InstallmentRepository.getCurrent().getLoanInstallments(loan)) {
            if (item.getPayStatus() == payStatus){
                list.add(item);
            }

        }
        return list;
    }

    @Override
    public List<Installment> getItems() {
        return _list;
    }
}
