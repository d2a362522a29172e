/*
 * Shows a list of Entity objects as rows that hold only the display name, using the
 * participant_item layout and the app's default font. The adapter keeps the caller's list as
 * given, so getCount, getItem and getView read it directly, and getItemId returns the position.
 */
package com.calvotra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calvotra.structures.Entity;
import com.calvotra.utilities.ALWrapper;
import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;

import java.util.ArrayList;

public class SimpleParticipantAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater mInflater;
    /**
     * Not copied, so the caller's later changes are what the list shows after a refresh.
     */
    private ArrayList<Entity> displayed_items;

    public SimpleParticipantAdapter(Context context, ArrayList<Entity> items){
        super();
        mInflater = LayoutInflater.from(context);
        displayed_items = items;
    }

    @Override
    public int getCount() {
        return displayed_items.size();
    }

    @Override
    public Object getItem(int i) {
        return displayed_items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    static class VHolder {
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VHolder holder ;

        // A row is inflated only when none is recycled. Its name TextView is stored in a VHolder
        // tag so reused rows skip the lookup.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.participant_item, parent, false);
            holder = new VHolder();
            holder.name = ((TextView) convertView.findViewById(R.id.participant_item_name));
            convertView.setTag(holder);
        }
        else {
            holder = (VHolder) convertView.getTag();
        }
        // Set the Text
        holder.name.setText(ALWrapper.getString(displayed_items.get(position).getDisplayName()));
        // The name text and font are set on every bind, so a recycled row always shows the entity
        // at this position.
        holder.name.setTypeface(CalvotraUIManager.defaultFont);
        return convertView;
    }


    @Override
    public Filter getFilter() {
        return null;
    }
}
