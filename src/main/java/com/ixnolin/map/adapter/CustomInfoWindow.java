/*
 * Renders a map marker's info window from JSON stored in the marker's snippet. getInfoWindow
 * returns null, so the map keeps its default frame and asks getInfoContents for the inner view.
 * getInfoContents inflates the branch layout and fills name, code, address, phone and fax from the
 * snippet's keys.
 */
package com.ixnolin.map.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sarmaye.mb.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {

	private static final Logger logger = LoggerFactory
			.getLogger(CustomInfoWindow.class);

	private Context context;

	public CustomInfoWindow(Context ctx) {
		context = ctx;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A new view is inflated on every call, so nothing carries over from one marker to the
		// next.
		View v = View.inflate(context, R.layout.map_marker_information_window, null);
		try {

			// A snippet that is not a JSON object throws here, and the outer catches return null
			// so the map shows its default contents.
			JSONObject obj = new JSONObject(marker.getSnippet());

			// Each key has its own try, so a missing key affects only its own row; a missing name
			// or code leaves that text as the layout's default.
			try {
				((TextView) v.findViewById(R.id.branch_name)).setText(obj.getString("name"));
			} catch (JSONException jsonEx) {
				logger.error("JSONObject deserializing exception:",jsonEx);
			}

			try {
				((TextView) v.findViewById(R.id.branch_code)).setText(obj.getString("code"));
			} catch (JSONException jsonEx) {
				logger.error("JSONObject deserializing exception:",jsonEx);
			}

			try {
				String temp = obj.getString("address");
				((TextView) v.findViewById(R.id.branch_addr)).setText(temp);
				// The address text is set untrimmed but checked trimmed, so a value of three
				// spaces hides the address row.
				if ("".equals(temp.trim()))
					v.findViewById(R.id.branch_layout_addr).setVisibility(
							View.GONE);
			} catch (JSONException jsonEx) {
				v.findViewById(R.id.branch_layout_addr).setVisibility(
						View.GONE);
				logger.error("JSONObject deserializing exception:",jsonEx);
			} catch (Exception ex) {
				v.findViewById(R.id.branch_layout_addr).setVisibility(
						View.GONE);
				logger.error("exception:",ex);
			}

			try {
				// Phone and fax are trimmed before display, so " 021 " shows as "021"; an empty
				// value, a missing key or any other exception hides the row.
				String temp = obj.getString("telnumber").trim();
				((TextView) v.findViewById(R.id.branch_tel)).setText(temp);
				if ("".equals(temp))
					v.findViewById(R.id.branch_layout_tel).setVisibility(
							View.GONE);
			} catch (JSONException jsonEx) {
				v.findViewById(R.id.branch_layout_tel).setVisibility(View.GONE);
				logger.error("JSONObject deserializing exception:",jsonEx);
			} catch (Exception ex) {
				v.findViewById(R.id.branch_layout_tel).setVisibility(View.GONE);
				logger.error("exception:",ex);
			}

			try {
				String temp = obj.getString("faxnumber").trim();
				((TextView) v.findViewById(R.id.branch_fax)).setText(temp);
				if ("".equals(temp))
					v.findViewById(R.id.branch_layout_fax).setVisibility(
							View.GONE);
			} catch (JSONException jsonEx) {
				v.findViewById(R.id.branch_layout_fax).setVisibility(View.GONE);
				logger.error("JSONObject deserializing exception:",jsonEx);
			} catch (Exception ex) {
				v.findViewById(R.id.branch_layout_fax).setVisibility(View.GONE);
				logger.error("exception:",ex);
			}
		} catch (JSONException jsonEx) {
			logger.error("JSONObject deserializing exception:",jsonEx);
			return null;
		} catch (Exception ex) {
			// Any other exception also returns null, but without logging.
			return null;
		}
		return v;
	}
}
