/*
 * Builds card lists from the shared card repository for selection lists, as sources, as targets or
 * as sign entries, filtered by ownership.
 */
package net.gartavex.helpers;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.TitleValue;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.FinancialAccount;
import net.gartavex.objectmodel.Ownership;

public final class CardHelper {

	/**
	 * Keeps sorted cards whose ownership is anything but Client, each labelled with its card
	 * number.
	 */
	public static List<FinancialAccount.Wrapper> getAsSource() {
		List<FinancialAccount.Wrapper> result = new ArrayList<FinancialAccount.Wrapper>();
		List<Card> cards = CardRepository.getCurrent().getSortedArray();

		for (Card item : cards) {
			if (item.getOwnership() != Ownership.Client)
				result.add(new FinancialAccount.Wrapper(item.getNumber(), item));
		}

		return result;
	}

	/**
	 * Returns every sorted card, with no ownership filter.
	 */
	public static List<FinancialAccount.Wrapper> getAsTarget() {
		List<FinancialAccount.Wrapper> result = new ArrayList<FinancialAccount.Wrapper>();
		List<Card> cards = CardRepository.getCurrent().getSortedArray();

		for (Card item : cards) {
			result.add(new FinancialAccount.Wrapper(item.getNumber(), item));
		}

		return result;
	}

	public static ArrayList<TitleValue> getSignsAsSource()
	{
		ArrayList<TitleValue> signs = new ArrayList<TitleValue>();
		// Uses toArray rather than the sorted list, so entries keep repository order; only
		// Server-owned cards are kept, with the number as both title and value.
		List<Card> cards = CardRepository.getCurrent().toArray();

		for (Card card : cards)
		{
			if(card.getOwnership() == Ownership.Server)
			{
				TitleValue tv = new TitleValue();
				tv.setTitle(card.getNumber());
				tv.setValue(card.getNumber());
				signs.add(tv);
			}
		}
		return signs;
	}
}
