/*
 * Binds searched members to list rows, showing each member's display name, entity id and a status
 * icon. getCount and getView read the list given to the constructor directly, so changes to that
 * list appear on the next refresh. getItem returns null, so callers cannot fetch a member through
 * the adapter.
 */
package com.mibevo.vidyosample.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.entities.SearchMemberList;

import java.util.List;

public class GetSearchMemberListviewAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<SearchMemberList> getSearchMemberList;
	private SearchMemberList searchMemberEntity = new SearchMemberList();
	  private class viewHodler {

		private TextView displayName_txt;
		private ImageView memberStatus_image;
		private TextView entityid_txt;

	}

	public GetSearchMemberListviewAdapter(Context context, List<SearchMemberList> getSearchMemberList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.getSearchMemberList = getSearchMemberList;
		
		

	}
	
	
	private Context mContext;

	@Override
	public int getCount() {
		return getSearchMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("+============ getMemberStatus==============" + getSearchMemberList.get(position).getMemberStatus().toString());
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_search_members_adapter, null);
		}

		viewHodler hodler = new viewHodler();
		hodler.displayName_txt = (TextView) convertView.findViewById(R.id.displayName_txt);
		hodler.memberStatus_image = (ImageView) convertView.findViewById(R.id.memberstatus_image);
		hodler.entityid_txt = (TextView) convertView.findViewById(R.id.entityid_txt);
		
		// Name and entity id are rewritten on every bind, so a recycled view never keeps the
		// previous member's text.
		hodler.displayName_txt.setText(getSearchMemberList.get(position).getDisplayName().toString());
		hodler.entityid_txt.setText(getSearchMemberList.get(position).getEntityID().toString());
		
		// Status is matched against three exact strings. Each match sets both the icon and the
		// image view's tag to the status, so code that reads the tag sees the same value as the
		// icon. Any other status leaves the icon and tag as the recycled view last had them, or as
		// inflated for a new view.
		if (getSearchMemberList.get(position).getMemberStatus().toString().equals("BusyInOwnRoom")) {
			// 忙
			hodler.memberStatus_image.setImageResource(R.drawable.invite_busy);
			hodler.memberStatus_image.setTag("BusyInOwnRoom");
		}
		
		if (getSearchMemberList.get(position).getMemberStatus().toString().equals("Online")) {
			// 在线
			hodler.memberStatus_image.setImageResource(R.drawable.invite_online);
			hodler.memberStatus_image.setTag("Online");
		}
		if (getSearchMemberList.get(position).getMemberStatus().toString().equals("Offline")) {
			//离线
			hodler.memberStatus_image.setImageResource(R.drawable.invite_offline);
			hodler.memberStatus_image.setTag("Offline");
		}
		

		return convertView;
	}

}
