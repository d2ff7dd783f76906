/*
 * Narrows a UserListAdapter's list with a case-insensitive substring match on name or username.
 * performFiltering runs on a worker thread and builds its result from the full list given to the
 * constructor. publishResults then runs on the main thread, swaps that result into the adapter's
 * userList and redraws. The full list is kept apart from the list the adapter shows, so each new
 * query starts again from all users.
 */
package com.fennoria.hogwartsbooksv2.Adapters;

import android.widget.Filter;

import com.fennoria.hogwartsbooksv2.Models.UsersModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Users search: keeps the users whose name or username contains the typed text.
 */
public class UserFilter extends Filter {

    private UserListAdapter adapter;
    private ArrayList<UsersModel> filterList;

    public UserFilter(UserListAdapter adapter, ArrayList<UsersModel> filterList) {
        this.adapter = adapter;
        this.filterList = filterList;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A null or empty query returns the whole list unfiltered, so clearing the search box
        // shows every user again.
        if (constraint != null && constraint.length() > 0) {
            String query = constraint.toString().toLowerCase();
            ArrayList<UsersModel> filtered = new ArrayList<>();
            for (UsersModel user : filterList) {
                if (user.getName().toLowerCase().contains(query)
                        || user.getUsername().toLowerCase().contains(query)) {
                    filtered.add(user);
                }
            }
            results.count = filtered.size();
            results.values = filtered;
        } else {
            results.count = filterList.size();
            results.values = filterList;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.userList = (List<UsersModel>) results.values;
        adapter.notifyDataSetChanged();
    }
}
