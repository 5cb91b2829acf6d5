/*
 * Lists report lines as rows of barcode, SKU and quantity, read from indexes 0, 1 and 2 of each
 * array. ReportActivity builds the arrays in that order and passes them in through setList, which
 * redraws every row.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.R;

import java.util.ArrayList;

public class ReportLineAdaptor extends RecyclerView.Adapter<ReportLineAdaptor.ViewHolder> {

    private ArrayList<String[]> list = new ArrayList<>();

    public void setList(ArrayList<String[]> list) {
        // The caller's list object is kept, not copied, so later changes to it only appear after
        // another notify.
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_transfer_report_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String[] line = list.get(position);

        holder.barcode.setText(line[0]);
        holder.sku.setText(line[1]);
        holder.qty.setText(line[2]);
    }

    @Override
    public int getItemCount() {
        // A list set to null yields zero rows rather than a crash.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView barcode, sku, qty;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            barcode = itemView.findViewById(R.id.txtBarcode);
            sku = itemView.findViewById(R.id.txtSKU);
            qty = itemView.findViewById(R.id.txtQty);
        }
    }
}
