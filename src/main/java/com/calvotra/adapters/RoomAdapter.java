/*
 * Shows a list of Entity objects as room rows, reusing the contact_item layout for a name, an
 * "Ext. " extension line and an icon. Like the contact list, it keeps the caller's list without
 * copying it and caches row children in a ViewHolder on first inflation. The icon comes from three
 * flags, each a substring test on the room's lock, PIN and status text, and they map to one of
 * seven images.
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
// This the Room Adapter. This adapter is designed
// to display the items in the contact-room list.
//=========================================================================

public class RoomAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater mInflater;
    /**
     * The caller's list, used as given; every getter indexes it by position.
     */
    private ArrayList<Entity> displayed_items;

    public RoomAdapter(Context context, ArrayList<Entity> items){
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
        // The position doubles as the id, so ids are not stable across changes to the list.
        return i;
    }

    static class ViewHolder {
        TextView name;
        TextView extension;
        ImageView status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.contact_item, parent, false);
            holder = new ViewHolder();
            holder.name = ((TextView) convertView.findViewById(R.id.contact_item_name));
            holder.extension = ((TextView) convertView.findViewById(R.id.contact_item_id));
            holder.status = ((ImageView) convertView.findViewById(R.id.contact_item_icon));
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Set the Text
        holder.name.setText(ALWrapper.getString(displayed_items.get(position).getDisplayName()));
        holder.name.setTypeface(CalvotraUIManager.defaultFont);
        holder.extension.setText("Ext. " +
                ALWrapper.getString(displayed_items.get(position).getExtension()));
        holder.extension.setTypeface(CalvotraUIManager.defaultFont);

        // Each flag is set when the text merely contains the word, not only when it equals it. For
        // example, a lock value of "true" and a status of "Occupied" give isLocked and isOccupied.
        boolean isLocked = displayed_items.get(position).getIsLocked().contains("true");
        boolean hasPassword = displayed_items.get(position).hasPIN().contains("true");
        boolean isOccupied = displayed_items.get(position).getRoomStatus().contains("Occupied");

        // Set the Icons
        if(isLocked){
            // For a locked room the PIN image wins over occupancy, so a locked room with a PIN
            // shows locked_pinned_room whether or not it is occupied. Occupancy only shows on
            // locked rooms without a PIN.
            if(hasPassword)
                holder.status.setImageResource(R.drawable.locked_pinned_room);
            else if(isOccupied){
                holder.status.setImageResource(R.drawable.occupied_locked_room);
            }
            else holder.status.setImageResource(R.drawable.locked_room);
         }

        else {
            // Unlocked rooms cover all four PIN and occupancy pairs: a PIN with occupied gives
            // occupied_pinned_room, and neither gives room_default_large.
            if(hasPassword){
                if(isOccupied){
                    holder.status.setImageResource(R.drawable.occupied_pinned_room);
                }
                else
                    holder.status.setImageResource(R.drawable.pinned_room);
            }
            else{
                if(isOccupied){
                    holder.status.setImageResource(R.drawable.occupied_room);
                }
                else
                    holder.status.setImageResource(R.drawable.room_default_large);
            }
         }
        // Every branch sets an image, so a recycled row never shows the previous room's icon.
        return convertView;
    }


    @Override
    public Filter getFilter() {
        return null;
    }

}
