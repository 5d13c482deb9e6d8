/*
 * Shows a list of speakers, each row with an icon, a name and a language. mPosition holds the
 * index of the selected speaker: only that row shows its selection mark, and setPosition changes
 * it without redrawing, so the caller must refresh the list afterwards. Every row except the last
 * shows a bottom divider.
 */
package com.branoro.ac.meisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.model.SpeakerGridItem;

import java.util.List;

public class SpeakerListAdapter extends ArrayAdapter<SpeakerGridItem> {
	
	private LayoutInflater mInflater;
	
	private int mPosition;
	
	public int getPosition() {
		return mPosition;
	}
	
	public void setPosition(int mPosition) {
		this.mPosition = mPosition;
	}
	
	public SpeakerListAdapter(Context context, int textViewResourceId,
			List<SpeakerGridItem> objects, int position) {
		// getView is fully overridden, so rows always come from item_list_speaker and not from
		// textViewResourceId.
		super(context, textViewResourceId, objects);
		mPosition = position;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SpeakerGridItem item = getItem(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_speaker, parent, false);
			holder = new ViewHolder();
			holder.mIcon = convertView.findViewById(R.id.speaker_icon);
			holder.mSelected = convertView.findViewById(R.id.mIsSelected);
			holder.mName = convertView.findViewById(R.id.speaker_name);
			holder.mLanguage = convertView.findViewById(R.id.speaker_language);
			holder.mBottomLine = convertView.findViewById(R.id.bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both visibilities are reset on every bind because rows are recycled; INVISIBLE keeps the
		// mark's space so unselected rows line up. With 5 items, only index 4 hides its divider.
		holder.mSelected.setVisibility((mPosition == position) ? View.VISIBLE : View.INVISIBLE);
		holder.mBottomLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		
		// A null item leaves the icon and texts from whatever the recycled row showed before.
		if (item != null) {
			holder.mIcon.setImageResource(item.getSpeakerIcon());
			holder.mName.setText(item.getSpeakerName());
			holder.mLanguage.setText(item.getLanguage());
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView mIcon;
		public TextView mName;
		public TextView mLanguage;
		public ImageView mSelected;
		public View mBottomLine;
	}
}
