/*
 * Binds each Pass3Model to a row showing barcode, SKU and the three pass counts in whole boxes,
 * colored by how the passes compare, and hands a tapped row's model to an EditPass3Listener. The
 * list is empty until setList is called, and the caller must notify changes itself.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order.pas3;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.R;

import java.util.ArrayList;

public class Pass3Adaptor extends RecyclerView.Adapter<Pass3Adaptor.ViewHolder>{
    /**
     * Held by reference, so changes the activity makes to these models show up after a notify.
     */
    private ArrayList<Pass3Model> list;
    private EditPass3Listener listener;

    public Pass3Adaptor(EditPass3Listener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify; Pass3Activity calls notifyDataSetChanged on the UI thread afterwards.
     */
    public void setList(ArrayList<Pass3Model> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public Pass3Adaptor.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Pass3Adaptor.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_pass3_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Pass3Adaptor.ViewHolder holder, int position) {
        Pass3Model val = list.get(position);
        holder.barcode.setText(val.getBarcode());
        holder.sku.setText(val.getSku());
        // Counts are kept in pieces and shown in whole boxes, e.g. 30 pieces at factor 12 shows 2.
        holder.pas1.setText(""+(val.getPas1()/val.getFactor()));
        holder.pas2.setText(""+(val.getPas2()/val.getFactor()));
        holder.pas3.setText(""+(val.getPas3()/val.getFactor()));

        // The listener gets the bound model itself, so an edit through it changes this list's row.
        holder.layout.setOnClickListener((view)-> listener.onEdit(val));

        int pas3Color;
        // pas3 is black when there is no recount, #fec00d when it equals either earlier pass, and
        // #FFA500 when it matches neither.
        if(val.getPas3() == 0) pas3Color = Color.BLACK;
        else if(val.getPas1() == val.getPas3() || val.getPas2() == val.getPas3()) pas3Color = Color.parseColor("#fec00d");
        else pas3Color = Color.parseColor("#FFA500");

        holder.pas3.setTextColor(pas3Color);

        int color;
        // Both pass columns share one color: black when neither pass counted the item, #006400
        // when they agree, red when they differ.
        if(val.getPas1() == 0 && val.getPas2() == 0) color = Color.BLACK;
        else if(val.getPas1() == val.getPas2()) color = Color.parseColor("#006400");
        else color = Color.RED;
        holder.pas1.setTextColor(color);
        holder.pas2.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        // Before setList the adapter reports zero rows, so onBindViewHolder never reads the null
        // list.
        if(list == null) return 0;
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView barcode, sku, pas1, pas2, pas3;
        ConstraintLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            barcode = itemView.findViewById(R.id.txtBarcode);
            sku = itemView.findViewById(R.id.txtSKU);
            pas1 = itemView.findViewById(R.id.txtPas1);
            pas2 = itemView.findViewById(R.id.txtPas2);
            pas3 = itemView.findViewById(R.id.txtPas3);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
