/*
 * Adapts one list of search hits to a ListView by handing each row to one of two row adapters
 * built over that same list. Members and legacy devices go to a ContactAdapter and every other hit
 * goes to a RoomAdapter. getItemViewType makes the split and getView routes to the matching
 * adapter, so position i names the same entity in all three adapters.
 */
package com.calvotra.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvotra.structures.Entity;

import java.util.ArrayList;

//=========================================================================
// Search results: members and legacy devices are shown as in the
// contact list, every other hit as in the room list.
//=========================================================================

public class SearchAdapter extends BaseAdapter {

    private ArrayList<Entity> displayed_items;
    private ContactAdapter contactAdapter;
    private RoomAdapter roomAdapter;

    /**
     * Keeps the caller's list, not a copy; both row adapters read the same list.
     */
    public SearchAdapter(Context context, ArrayList<Entity> items){
        super();
        displayed_items = items;
        contactAdapter = new ContactAdapter(context, items);
        roomAdapter = new RoomAdapter(context, items);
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
        // The position doubles as the id, so an id follows the position and not the entity when
        // the list changes.
        return i;
    }

    // Two row types, so a recycled row goes back to the adapter that made it.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        String type = displayed_items.get(position).getEntityType();
        // The match is case-sensitive, so "member" would count as a room row (type 1).
        return type.equals("Member") || type.equals("Legacy") ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both row adapters take the same position, which indexes the list they share with this
        // adapter.
        if(getItemViewType(position) == 0)
            return contactAdapter.getView(position, convertView, parent);
        return roomAdapter.getView(position, convertView, parent);
    }

}
