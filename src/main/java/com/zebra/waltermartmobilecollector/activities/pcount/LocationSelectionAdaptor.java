/*
 * Lists the stored locations and reports a tapped row's location to the Listener the screen gives.
 * The list is read from the database once, when the adapter is built, so locations added later
 * show only in a new adapter.
 */
package com.zebra.waltermartmobilecollector.activities.pcount;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.R;

import java.util.ArrayList;

/**
 * One tappable row per location of the locations table.
 */
public class LocationSelectionAdaptor extends RecyclerView.Adapter<LocationSelectionAdaptor.ViewHolder> {
    public interface Listener {
        void run(String location);
    }

    /**
     * Sorted by location, because Service.getLocations orders its query that way.
     */
    private final ArrayList<String> list = Service.getLocations();
    private final Listener listener;

    public LocationSelectionAdaptor(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_pcount_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String location = list.get(position);
        holder.location.setText(location);
        // The listener is set on each bind and captures that row's location, so a recycled view
        // reports its current row.
        holder.location.setOnClickListener(view -> listener.run(location));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView location;

        public ViewHolder(View itemView) {
            super(itemView);
            location = itemView.findViewById(R.id.txtLocationRV);
        }
    }
}
