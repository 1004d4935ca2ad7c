/*
 * Binds Iban rows to rows of the adp_iban layout, caching child views in a ViewHolder stored in
 * each inflated view's tag so that findViewById runs once per view.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.R;

import java.util.ArrayList;

import net.gartavex.objectmodel.Iban;
import net.gartavex.ui.EntityAdapter;

/**
 * 	Adapter
 */
public class IbanListAdapter extends EntityAdapter<Iban>
{
	/**
	 * 	Constructor
	 * 	@param context the context
	 * 	@param rows the Iban
	 */
	public IbanListAdapter(Context context, ArrayList<Iban> rows)
	{
		_Inflater = LayoutInflater.from(context);
		_ArrayList = rows;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		// A null convertView means no recycled view is available; otherwise its tag already holds
		// the ViewHolder built in this branch.
		if (convertView == null)
		{
			convertView = _Inflater.inflate(R.layout.adp_iban, null);
				
			holder = new ViewHolder();
			holder.txtDeposit = (TextView)convertView.findViewById(R.id.txtDeposit);
            holder.txtIban = (TextView)convertView.findViewById(R.id.txtIban);
            holder.txtIbanName=(TextView)convertView.findViewById(R.id.ibanName);
            convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// getName must not return null here. An empty name hides the name view with GONE so it
		// takes no space, and VISIBLE is set again because a recycled view may have been hidden by
		// an earlier row.
		if(!_ArrayList.get(position).getName().isEmpty()) {
            holder.txtIbanName.setVisibility(View.VISIBLE);
            holder.txtIbanName.setString(_ArrayList.get(position).getName());
        }else {
            holder.txtIbanName.setVisibility(View.GONE);
        }
		holder.txtDeposit.setString(_ArrayList.get(position).getNumber());

		holder.txtIban.setString(_ArrayList.get(position).getIBAN());

		return convertView;
	}
	
	static class ViewHolder
    {
		TextView txtDeposit;
		TextView txtIban;
        TextView txtIbanName;
	}
}
