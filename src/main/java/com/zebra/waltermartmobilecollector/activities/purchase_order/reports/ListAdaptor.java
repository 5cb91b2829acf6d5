/*
 * Lists PO strings one per row and forwards a tapped row's string to the ClickPOListener given at
 * construction.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order.reports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.R;

import java.util.ArrayList;

public class ListAdaptor extends RecyclerView.Adapter<ListAdaptor.ViewHolder> {

    private ArrayList<String> list;
    private ClickPOListener listener;

    public ListAdaptor(ClickPOListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the reference; rows change on screen once the adapter is notified.
     */
    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_auto_matching_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.po.setText(list.get(position));
        // The click reads the list at the position captured during this bind, so it sends the
        // string shown in this row while the list is unchanged.
        holder.po.setOnClickListener(view -> listener.run(list.get(position)));
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows until setList runs.
        if (list == null)
            return 0;
        else
            return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView po;

        public ViewHolder(View itemView) {
            super(itemView);
            po = itemView.findViewById(R.id.txtPas3PO);
        }
    }
}
