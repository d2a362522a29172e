/*
 * Shows a list of Entity objects as contact rows, each with a display name, an extension line
 * prefixed with "Ext. " and a status icon. The adapter keeps the caller's list itself, not a copy,
 * so getCount, getItem and getView all read its current contents. getView inflates the
 * contact_item layout only when no recycled row is passed in, and it stores the three child views
 * in a ViewHolder tag so that later binds skip findViewById.
 */
package com.calvotra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotra.structures.Entity;
import com.calvotra.utilities.ALWrapper;
import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;

import java.util.ArrayList;

//=========================================================================
// This the Contact Adapter. This adapter is designed
// to display the items in the contact list.
//=========================================================================

public class ContactAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater mInflater;
    /**
     * The caller's list, read by position in every getter; because it is not copied, the caller's
     * edits show once the list view is refreshed, for example by notifyDataSetChanged.
     */
    private ArrayList<Entity> displayed_items;

    public ContactAdapter(Context context, ArrayList<Entity> items){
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
        // The row id is just the position, so an item's id changes when items before it are
        // inserted or removed.
        return i;
    }

    static class ViewHolder {
        TextView name;
        TextView description;
        ImageView status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.contact_item, parent, false);
            holder = new ViewHolder();
            holder.name = ((TextView) convertView.findViewById(R.id.contact_item_name));
            holder.description = ((TextView) convertView.findViewById(R.id.contact_item_id));
            holder.status = ((ImageView) convertView.findViewById(R.id.contact_item_icon));
            convertView.setTag(holder);
        }else{
            // A reused row carries the ViewHolder it was given when first inflated in the branch
            // above, which is what makes this cast hold.
            holder = (ViewHolder) convertView.getTag();
        }
        // Set the Text
        holder.name.setText(ALWrapper.getString(displayed_items.get(position).getDisplayName()));
        holder.name.setTypeface(CalvotraUIManager.defaultFont);
        holder.description.setText("Ext. " +
                ALWrapper.getString(displayed_items.get(position).getExtension()));
        holder.description.setTypeface(CalvotraUIManager.defaultFont);
        // Set the Icons
        if(displayed_items.get(position).getMemberStatus().contains("Offline"))
            holder.status.setImageResource(R.drawable.user_offline);
        else if(displayed_items.get(position).getMemberStatus().contains("Busy"))
            holder.status.setImageResource(R.drawable.user_busy);
        else holder.status.setImageResource(R.drawable.user_available);
        // Every path above sets an icon, so a recycled row never keeps the previous contact's
        // icon. The checks are substring tests in order, so a status containing both "Offline" and
        // "Busy" shows offline, and any other text, including an empty one, shows available.
        return convertView;
    }

    @Override
    public Filter getFilter() {
         return null;
    }

}
