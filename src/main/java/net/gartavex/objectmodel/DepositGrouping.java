/*
 * Splits the user's deposits into named groups by deposit type for sectioned display.
 * getAllDepositGroups always returns nine groups in a fixed order, empty ones included. Each group
 * is named by one of the key strings and filled by a separate scan of DepositRepository's
 * non-removed deposits. A group keeps the list it is given as its items, without copying it, so
 * later changes to that list show through getItems.
 */
package net.gartavex.objectmodel;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.ui.EntityGroup;

public final class DepositGrouping extends EntityGroup<Deposit> {

	private List<Deposit> _list;

	public DepositGrouping(String groupName, List<Deposit> items) {
		setName(groupName);
		_list = items;
	}

	@Override
	public List<Deposit> getItems() {
		return _list;
	}

	public static String JARI_KEY = "JARI_KEY";
	public static String PASANDAZ_KEY = "PASANDAZ_KEY";
	public static String OTHERS_KEY = "OTHERS_KEY";
	public static String SPECIAL_LONG_ACCOUNT_KEY = "SPECIAL_LONG_ACCOUNT";
	public static String SPECIAL_SHORT_ACCOUNT_KEY = "SPECIAL_SHORT_ACCOUNT_KEY";
	public static String EDARE_SHODE_KEY = "EDARE_SHODE_KEY";
	public static String ANDOKHTE_ACCOUNT_KEY = "ANDOKHTE_ACCOUNT_KEY";
	public static String SHORT_ACCOUNT_KEY = "SHORT_ACCOUNT_KEY";
	public static String LONG_TERM_ACCOUNT_KEY = "LONG_TERM_ACCOUNT_KEY";

	public static List<DepositGrouping> getAllDepositGroups() {
		List<DepositGrouping> deposits = new ArrayList<DepositGrouping>();
		// The order of these calls is the order of the sections, with short accounts first and
		// others last. A deposit whose type is none of these nine appears in no group, and
		// building the groups scans the repository nine times.
		deposits.add(new DepositGrouping(SHORT_ACCOUNT_KEY, getDepositGroupByType(DepositType.SHORT_ACCOUNT)));
		deposits.add(new DepositGrouping(JARI_KEY, getDepositGroupByType(DepositType.JARI)));
		deposits.add(new DepositGrouping(PASANDAZ_KEY, getDepositGroupByType(DepositType.PASANDAZ)));
		deposits.add(new DepositGrouping(ANDOKHTE_ACCOUNT_KEY, getDepositGroupByType(DepositType.ANDOKHTE_ACCOUNT)));
		deposits.add(new DepositGrouping(SPECIAL_SHORT_ACCOUNT_KEY, getDepositGroupByType(DepositType.SPECIAL_SHORT_ACCOUNT)));
		deposits.add(new DepositGrouping(SPECIAL_LONG_ACCOUNT_KEY, getDepositGroupByType(DepositType.SPECIAL_LONG_ACCOUNT)));
		deposits.add(new DepositGrouping(LONG_TERM_ACCOUNT_KEY, getDepositGroupByType(DepositType.LONG_ACCOUNT)));
		deposits.add(new DepositGrouping(EDARE_SHODE_KEY, getDepositGroupByType(DepositType.EDARE_SHODE)));
		deposits.add(new DepositGrouping(OTHERS_KEY, getDepositGroupByType(DepositType.OTHERS)));
		return deposits;
	}

	private static List<Deposit> getDepositGroupByType(DepositType type) {
		List<Deposit> accounts = new ArrayList<>();
		for (Deposit deposit : DepositRepository.getCurrent().toArray()) {
			// Types are compared by identity, and every ownership other than Client is kept,
			// including a null one.
			if(deposit.getDepositType()== type && deposit.getOwnership()!= Ownership.Client){
				accounts.add(deposit);
			}
		}
		return accounts;
	}
}
