/*
 * Declares the account contract entities expose, with name, ownership and the preferred flag
 * writable and the balances read-only, plus a pairing of a text key with an account.
 */
package net.gartavex.objectmodel;

import net.gartavex.data.IEntity;

public interface FinancialAccount extends IEntity
{
	public int getId();
	public String getName();
	public void setName(String name);
	public Ownership getOwnership();
	public void setOwnership(Ownership ownership);
	public String getNumber();
	public Amount getNetDeposited();
	public Amount getWithdrawable();
	public boolean isPreferred();
	public void setPreferred(boolean preferred);

	public static class Wrapper
	{
		private String _key;
		private FinancialAccount _account;
		public Wrapper(String key, FinancialAccount account)
		{
			_key = key;
			_account = account;
		}
		public String getKey()
		{
			return _key;
		}
		public FinancialAccount getAccount()
		{
			return _account;
		}
		/**
		 * Returns only the key, so anything that shows a Wrapper through toString displays its
		 * label while the account stays reachable through getAccount.
		 */
		@Override
		public String toString()
		{
			return _key;
		}
	}
}
