/*
 * Keeps one shared in-memory list of installments. The list is loaded from the "Installment" table
 * the first time it is requested. Callers can replace or query the installments that belong to one
 * loan, matched by loan number. update drops the loan's existing entries before adding entries
 * built from the given rows, so calling it twice with the same rows does not duplicate them.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.LoanRowDto;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public class InstallmentRepository extends Repository<Installment> {
	
	private static InstallmentRepository current;
	
	private InstallmentRepository() {
		_List = new ArrayList<Installment>();
		Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new Installment().getColumnNames());
		if(reader != null) {
			while (reader.moveToNext()){
				_List.add(new Installment(reader));
			}
			reader.close();
		}
	}

	public static InstallmentRepository getCurrent() {
		if(current == null)
			current = new InstallmentRepository();
		return current;
	}

	@Override
	public String getTableName() {
		return "Installment";
	}

	public void update(Loan loan, LoanRowDto[] loanRows) {
		String loanNumber = loan.getNumber();
		Currency currency = loan.getAmount().getCurrency();
		int i = _List.size();
		// Walking the list from the end keeps the remaining indices valid while remove shrinks it.
		while(--i >= 0){
			Installment installment = _List.get(i);
			if(installment.getLoanNumber().equals(loanNumber))
				remove(installment, true, false);
		}
		// A null row array leaves the loan with no installments after the removal above.
		if(loanRows != null) 
			for (LoanRowDto loanRowDto : loanRows)
				add(new Installment(loanRowDto, loanNumber, currency), true, false);
	}

	public int count(Loan loan) {
		return getLoanInstallments(loan).size();
	}

	public List<Installment> getLoanInstallments(Loan loan) {
		List<Installment> result = new LinkedList<Installment>();
		String loanNumber = loan.getNumber();
		for (Installment installment : _List) {
			if(installment.getLoanNumber().equals(loanNumber))
				result.add(installment);
		}
		return result;
	}
}
