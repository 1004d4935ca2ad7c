/*
 * Builds deposit lists from the shared deposit repository for selection lists, filtering by
 * ownership and by whether the number starts with "IR" or an IBAN is present.
 */
package net.gartavex.helpers;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.TitleValue;
import net.gartavex.Validator;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.FinancialAccount;
import net.gartavex.objectmodel.Ownership;

public final class DepositHelper {
	/**
	 * Only Server-owned deposits, in sorted order, labelled with their number.
	 */
	public static List<FinancialAccount.Wrapper> getAsSource() {
		List<FinancialAccount.Wrapper> result = new ArrayList<FinancialAccount.Wrapper>();
		List<Deposit> all = DepositRepository.getCurrent().getSortedArray();

		for (Deposit item : all) {
			if (item.getOwnership() == Ownership.Server)
				result.add(new FinancialAccount.Wrapper(item.getNumber(), item));
		}

		return result;
	}

	public static List<FinancialAccount.Wrapper> getAsTarget() {
		List<FinancialAccount.Wrapper> result = new ArrayList<FinancialAccount.Wrapper>();
		List<Deposit> all = DepositRepository.getCurrent().getSortedArray();

		for (Deposit item : all) {
			// Leaves out any deposit whose number starts with "IR" in any letter case, whatever
			// its ownership.
			if (!item.getNumber().toUpperCase().startsWith("IR")) {
				result.add(new FinancialAccount.Wrapper(item.getNumber(), item));
			}
		}
		return result;
	}

	public static List<FinancialAccount.Wrapper> getAsTargetForIban() {
		List<FinancialAccount.Wrapper> result = new ArrayList<FinancialAccount.Wrapper>();
		List<Deposit> all = DepositRepository.getCurrent().getSortedArray();

		for (Deposit item : all) {
			// Keeps Client-owned deposits whose number starts with "IR" or that carry an IBAN.
			if (item.getOwnership() == Ownership.Client &&
							(item.getNumber().toUpperCase().startsWith("IR") || !Validator.isNullOrEmpty(item.getIBAN()))) {
				String iban = Validator.isNullOrEmpty(item.getIBAN()) ? item.getNumber() : item.getIBAN();
				// The label drops the first two characters; example: no IBAN and number "IR1234"
				// gives label "1234", while a set IBAN is used in preference to the number.
				result.add(new FinancialAccount.Wrapper(iban.substring(2), item));
			}
		}

		return result;
	}

	public static ArrayList<TitleValue> getSignsAsSource() {
		ArrayList<TitleValue> signs = new ArrayList<TitleValue>();

		// Iterates the repository directly, so entries keep repository order rather than sorted
		// order.
		for (Deposit deposit : DepositRepository.getCurrent()) {
			if (deposit.getOwnership() == Ownership.Server) {
				TitleValue tv = new TitleValue();

				tv.setTitle(deposit.getNumber());
				tv.setValue(deposit.getNumber());
				signs.add(tv);
			}
		}
		return signs;
	}
}
