/*
 * Binds in-call participants to list rows, showing the name, entity id and camera and microphone
 * buttons whose backgrounds reflect each participant's audio and video state. The owner's id is
 * read from ACache for every row, and the owner's own row hides both buttons. The constructor also
 * stores camera and microphone flags in static fields shared by every instance.
 */
package com.mibevo.vidyosample.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.app.ApplicationJni;
import com.mibevo.vidyosample.entities.SearchMemberList;
import com.mibevo.vidyosample.util.ACache;

import java.util.List;

public class ShowMemberListviewAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<SearchMemberList> getSearchMemberList;
	private SearchMemberList searchMemberEntity = new SearchMemberList();
	static ApplicationJni app;
	 
	  /**
	   * These fields are static, so the values from the most recent constructor call apply to all
	   * instances of this adapter. The Boolean constructor arguments are unboxed on assignment, so
	   * passing null throws.
	   */
	  public static boolean cameraEnabled=true; 
	  public static boolean microphoneEnabled=true; 
	  
	  private class viewHodler {
		private TextView displayName_txt;
		private TextView entityid_txt;
		private Button  member_image_camera;
		private Button member_image_mic;

	}

	
	public ShowMemberListviewAdapter(Context context,
			List<SearchMemberList> getSearchMemberList,Boolean cameraEnabled,Boolean microphoneEnabled) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.getSearchMemberList = getSearchMemberList;
		// Writing through this to a static field still changes the single shared class field.
		this.cameraEnabled=cameraEnabled;
		this.microphoneEnabled=microphoneEnabled;
		System.out.println("+======adapter ======"+getSearchMemberList.size());
		
		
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out
				.println("+============ getMemberStatus=============="
						+ getSearchMemberList.get(position).getMemberStatus()
								.toString());
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_show_members_listview, null);
		}

		viewHodler hodler = new viewHodler();
		hodler.displayName_txt = (TextView) convertView
				.findViewById(R.id.displayName_txt);
		hodler.member_image_camera = (Button)convertView
				.findViewById(R.id.member_image_camera);
		hodler.member_image_mic = (Button)convertView
				.findViewById(R.id.member_image_mic);

		hodler.entityid_txt = (TextView) convertView
				.findViewById(R.id.entityid_txt);

		hodler.displayName_txt.setText(getSearchMemberList.get(position)
				.getDisplayName().toString());

		hodler.entityid_txt.setText(getSearchMemberList.get(position)
				.getEntityID().toString());
		
		// A row whose entity id equals the owner's hides both controls. The else branch makes them
		// visible again, which a recycled view needs after it has shown the owner's row.
		String ownerID=ACache.get(mContext).getAsString("ownerID");
		String memberEntityIds=getSearchMemberList.get(position).getEntityID();
		if(memberEntityIds.equals(ownerID)){
			hodler.member_image_camera.setVisibility(View.GONE);
			hodler.member_image_mic.setVisibility(View.GONE);
		}else{
			hodler.member_image_camera.setVisibility(View.VISIBLE);
			hodler.member_image_mic.setVisibility(View.VISIBLE);
			
		}
		
		final String memberAudio=getSearchMemberList.get(position).getAudio();
		final String memberVideo=getSearchMemberList.get(position).getVideo();
		System.out.println("+===================memberAudio============"+memberAudio);
		System.out.println("+===================memberAudio============"+memberVideo);
		// Only the exact string "true" selects the on drawables; "false", any other text or a
		// different letter case shows the off ones.
		if(memberAudio.equals("true")){
			hodler.member_image_mic.setBackgroundResource(R.drawable.conf_mic_on);
		}else{
			hodler.member_image_mic.setBackgroundResource(R.drawable.conf_mic_off);
		}
		if(memberVideo.equals("true")){
			hodler.member_image_camera.setBackgroundResource(R.drawable.conf_camera_on);
		}else{
			hodler.member_image_camera.setBackgroundResource(R.drawable.conf_camera_off);
		}

		return convertView;
	}

}
