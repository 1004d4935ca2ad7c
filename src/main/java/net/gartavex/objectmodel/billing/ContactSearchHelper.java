/*
 * Resolves a number to a SearchResult, asking ContactRepository first. Only if that finds nothing
 * does it scan the current cards, deposits or loans, chosen by the ContactType. A card or deposit
 * hit attaches a ContactInfo holding the item's name and picks the PREF variant when the item was
 * added by the user but not owned. SearchResult constants are shared enum singletons, so info
 * attached by one search stays on that constant for later callers.
 */
package net.gartavex.objectmodel.billing;

import java.util.ArrayList;

import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.Contact;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.Loan;
import net.gartavex.objectmodel.LoanRepository;
import net.gartavex.objectmodel.Ownership;

public class ContactSearchHelper {
	
	private static ContactSearchHelper _Current;
	
	/**
	 * Filled when the singleton is built, but each search reloads its list from the repository
	 * before scanning.
	 */
	private ArrayList<Card> allCardInfos = CardRepository.getCurrent().toArray();
	/**
	 * Stays null until the first loan search.
	 */
	private ArrayList<Loan> allLoanInfos;
	private ArrayList<Deposit> allDepositInfos = DepositRepository.getCurrent().toArray();
	
	private ContactSearchHelper() {}
	
	public static ContactSearchHelper getCurrent() {
		if(_Current == null)
			_Current = new ContactSearchHelper();
		return _Current;
	}
	
	public SearchResult searchForContact(String contactInfoItem, ContactType contactType) {
		// A non-null repository result is returned as is, and contactType is then never consulted.
		SearchResult result = ContactRepository.getCurrent().findContact(contactInfoItem);
		
		if(result == null) {
			// A null contactType throws here when the repository finds nothing.
			if(contactType.equals(ContactType.CARD)) 
				result = findContactElementInCards(contactInfoItem);
			else if(contactType.equals(ContactType.DEPOSIT))
				result = findContactElementInDeposits(contactInfoItem);
			else if(contactType.equals(ContactType.LOAN))
				result = findContactElementInLoans(contactInfoItem);
			else
				result = SearchResult.UN_DEFINED;
		}
		
		return result;
	}
	
	private SearchResult findContactElementInCards(String contactInfoItem) {
		SearchResult result;
		
		allCardInfos = CardRepository.getCurrent().toArray();
		
		
		for (Card item : allCardInfos) {
			if(item.getNumber().equals(contactInfoItem)) {
				ContactInfo innerResult = new ContactInfo();
				
				innerResult.setValue(item.getName());
				
				if(item.getOwnership().equals(Ownership.AddedByUserNotOwned)) {
					result = SearchResult.LOCAL_PREF_CARD;
				}else {
					result = SearchResult.LOCAL_CARD;
				}
				
				// Overwrites whatever info an earlier search left on this shared constant.
				result.setResultContactInfo(innerResult);
				return result;
			}
		}
		
		result = SearchResult.UN_DEFINED;
		return result;
	}
	
	private SearchResult findContactElementInDeposits(String contactInfoItem) {
		SearchResult result;
		
		allDepositInfos = DepositRepository.getCurrent().toArray();
		
		
		for (Deposit item : allDepositInfos) {
			if(item.getNumber().equals(contactInfoItem)) {
				ContactInfo innerResult = new ContactInfo();
				
				innerResult.setValue(item.getName());
				
				if(item.getOwnership().equals(Ownership.AddedByUserNotOwned)) {
					result = SearchResult.LOCAL_PREF_DEPOSIT;
				}else {
					result = SearchResult.LOCAL_DEPOSIT;
				}
				
				// Overwrites whatever info an earlier search left on this shared constant.
				result.setResultContactInfo(innerResult);
				return result;
			}
		}
		
		result = SearchResult.UN_DEFINED;
		return result;
	}
	
	private SearchResult findContactElementInLoans(String contactInfoItem) {
		SearchResult result;
		
		allLoanInfos = LoanRepository.getCurrent().toArray();
		
		
		for (Loan item : allLoanInfos) {
			if(item.getNumber().equals(contactInfoItem)) {
				// Returned without setting any info, so the constant keeps whatever an earlier
				// caller stored on it.
				result = SearchResult.LOCAL_LOAN;
				return result;
			}
		}
		
		result = SearchResult.UN_DEFINED;
		return result;
	}
	
	/**
	 * Each constant has mutable fields, and they are shared by every search that returns that
	 * constant.
	 */
	public static enum SearchResult {
		LOCAL_CARD,
		LOCAL_PREF_CARD,
		LOCAL_DEPOSIT,
		LOCAL_PREF_DEPOSIT,
		LOCAL_CONTACT,
		LOCAL_LOAN,
		UN_DEFINED;
		
		Contact resultContactValue;
		ContactInfo resultContactInfo;
		
		public void setResultContactValue(Contact innerResultContactValue) {
			this.resultContactValue = innerResultContactValue;
		}
		
		public void setResultContactInfo(ContactInfo innerResultContactInfo) {
			this.resultContactInfo = innerResultContactInfo;
		}
		
		public Contact getResultContactValue() {
			return this.resultContactValue;
		}
		
		public ContactInfo getResultContactInfo() {
			return this.resultContactInfo;
		}
	}
}
