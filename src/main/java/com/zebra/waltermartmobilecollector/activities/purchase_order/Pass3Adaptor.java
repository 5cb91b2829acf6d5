/*
 * Shows one row per order line with its SKU and three pass quantities in boxes, and passes Edit
 * presses to the listener with that line's model. Colours compare raw piece counts: pass 3 is
 * black when unset and otherwise shaded by whether it equals pass 1 or pass 2. Pass 1 and pass 2
 * share a colour that marks whether they agree. The list is empty until setList is called.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.activities.purchase_order.pas3.Pass3Model;

import java.util.ArrayList;

public class Pass3Adaptor extends RecyclerView.Adapter<Pass3Adaptor.ViewHolder> {


    private ArrayList<Pass3Model> list;
    private EditPass3Listener listener;

    public Pass3Adaptor(EditPass3Listener listener){
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, so changes to its models appear on the next notify.
     */
    public void setList(ArrayList<Pass3Model> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_pass3_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Pass3Model val = list.get(position);
        holder.sku.setText(val.getSku());
        // Integer division, e.g. 30 pieces at factor 12 show as 2.
        holder.pas1.setText("" + (val.getPas1() / val.getFactor()));
        holder.pas2.setText("" + (val.getPas2() / val.getFactor()));
        holder.pas3.setText("" + (val.getPas3() / val.getFactor()));
        // The listener gets the model itself, so edits to it change the row this adapter shows.
        holder.edit.setOnClickListener(v -> listener.onEdit(val));
        
        int pas3Color;
        // Pass 3 is black when unset, one shade when it matches pass 1 or pass 2, and a different
        // shade otherwise.
        if(val.getPas3() == 0){
            pas3Color = Color.BLACK;
        }else if(val.getPas1() == val.getPas3() || val.getPas2() == val.getPas3()){
            pas3Color = Color.parseColor("#fec00d");
        }else{
            pas3Color = Color.parseColor("#FFA500");
        }
        holder.pas3.setTextColor(pas3Color);

        // For example, pas1 24 and pas2 24 take the matching colour, 24 and 0 show red, and both
        // zero stay black.
        int color;
        if(val.getPas1() == 0 && val.getPas2() == 0)
            color = Color.BLACK;
        else if(val.getPas1() == val.getPas2())
            color = Color.parseColor("#006400");
        else
            color = Color.RED;
        holder.pas1.setTextColor(color);
        holder.pas2.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list is set, so nothing is shown before loading ends.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView sku, pas1, pas2, pas3;
        Button edit;

        /**
         * Looks up the row views once per holder, so binding only sets text and colours.
         */
        public ViewHolder(View itemView){
            super(itemView);
            sku = itemView.findViewById(R.id.txtSKU);
            pas1 = itemView.findViewById(R.id.txtPas1);
            pas2 = itemView.findViewById(R.id.txtPas2);
            pas3 = itemView.findViewById(R.id.txtPas3);
            edit = itemView.findViewById(R.id.btnEdit);
        }
    }
}
