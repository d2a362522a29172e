/*
 * Binds a list of chat messages to a ListView with two row layouts chosen by each message's
 * msgType: the left layout for true and the right layout for false. The view type reported for a
 * position matches the layout inflated for it, so the list only hands getView recycled rows from
 * the same side.
 */
package com.mibevo.vidyosample.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.entities.ChatMsgEntity;

import java.util.List;

/** 聊天记录：收到的消息在左边，自己发的在右边 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private List<ChatMsgEntity> data;
	private LayoutInflater mInflater;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// true maps to 0 and false maps to 1, the same split getView uses to pick the layout.
		return data.get(position).getMsgType() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = data.get(position);
		// Inflates only for a new row; a recycled row already has the right layout because it
		// comes from the same view type.
		if (convertView == null) {
			convertView = mInflater.inflate(entity.getMsgType() ? R.layout.chatting_item_msg_text_left
					: R.layout.chatting_item_msg_text_right, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(entity.getDate());
		((TextView) convertView.findViewById(R.id.tv_username)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(entity.getText());
		return convertView;
	}
}
