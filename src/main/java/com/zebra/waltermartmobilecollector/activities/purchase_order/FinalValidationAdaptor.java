/*
 * Shows every local PO line in a RecyclerView, one row each, from the snapshot Service.getAll
 * takes when the adapter is built. Later database changes appear only in a newly built adapter,
 * since nothing reloads the list. Each row's array is read by position, so indexes 0 to 4 must
 * stay PO number, SKU, description, expected pieces and scanned pieces.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.R;

import java.util.ArrayList;

/**
 * One row per local PO line: PO number, SKU, description, expected and scanned pieces.
 */
public class FinalValidationAdaptor extends RecyclerView.Adapter<FinalValidationAdaptor.ViewHolder> {

    /**
     * The query runs once, during construction, on whichever thread builds the adapter;
     * getItemCount and binding both read this same list, so their counts agree.
     */
    private final ArrayList<String[]> list = Service.getAll();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_po_final_validation_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Expected and scanned pieces arrive already as text, so no formatting happens here.
        String[] line = list.get(position);
        holder.po.setText(line[0]);
        holder.sku.setText(line[1]);
        holder.desc.setText(line[2]);
        holder.pcs.setText(line[3]);
        holder.scanned.setText(line[4]);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView po, sku, desc, pcs, scanned;

        public ViewHolder(View itemView) {
            super(itemView);
            po = itemView.findViewById(R.id.txtPONo);
            sku = itemView.findViewById(R.id.txtSKU);
            desc = itemView.findViewById(R.id.txtDesc);
            pcs = itemView.findViewById(R.id.txtQty);
            scanned = itemView.findViewById(R.id.txtPas2);
        }
    }
}
