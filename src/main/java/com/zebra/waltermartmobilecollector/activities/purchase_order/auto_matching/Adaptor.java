/*
 * Binds each Model row to a recycler item showing barcode, SKU and three pas counts, each pas
 * value divided by the row's factor before display. Colors flag agreement: pas1 and pas2 share a
 * color set by whether they match, and pas3 gets its own color by whether it equals either of
 * them. Tapping a row hands its Model to the EditPass3Listener given at construction.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order.auto_matching;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.interfaces.EditPass3Listener;

import java.util.ArrayList;

public class Adaptor extends RecyclerView.Adapter<Adaptor.ViewHolder> {

    private ArrayList<Model> list;
    private EditPass3Listener listener;

    public Adaptor(EditPass3Listener listener) {
        this.listener = listener;
    }

    /**
     * Only replaces the reference; RecyclerView shows the new rows once the adapter is notified of
     * the change.
     */
    public void setList(ArrayList<Model> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_auto_matching_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Model val = list.get(position);
        holder.barcode.setText(val.getBarcode());
        holder.sku.setText(val.getSku());
        holder.pas1.setText(val.getPas1() / val.getFactor() + "");
        holder.pas2.setText(val.getPas2() / val.getFactor() + "");

        // pas3 falls back to 0 when the row has none or the factor is not positive, so this
        // division never runs with a zero factor.
        int totalPas3 = 0;
        if (val.hasPas3() && val.getFactor() > 0)
            totalPas3 = val.getPas3() / val.getFactor();

        holder.pas3.setText(totalPas3 + "");

        holder.layout.setOnClickListener(view -> listener.onEdit(val));

        // Colors compare the raw pas values, not the divided ones. pas3 stays black without a
        // value; with one, it takes one color when it differs from both pas1 and pas2 and another
        // when it matches either.
        int pas3Color = Color.BLACK;

        if (val.hasPas3()) {
            if (val.getPas1() != val.getPas3() && val.getPas2() != val.getPas3())
                pas3Color = Color.parseColor("#FFA500");
            else
                pas3Color = Color.parseColor("#fec00d");
        }
        holder.pas3.setTextColor(pas3Color);


        // pas1 and pas2 stay black when both are 0; otherwise both take one color when equal and
        // red when not, e.g. 24 and 12 show red.
        int pasColor = Color.BLACK;
        if (val.getPas1() != 0 || val.getPas2() != 0) {
            if (val.getPas1() == val.getPas2())
                pasColor = Color.parseColor("#006400");
            else
                pasColor = Color.RED;
        }

        holder.pas1.setTextColor(pasColor);
        holder.pas2.setTextColor(pasColor);


    }

    @Override
    public int getItemCount() {
        // A list that was never set yields zero rows instead of failing.
        if (list == null)
            return 0;
        else
            return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView barcode, sku, pas1, pas2, pas3;
        ConstraintLayout layout;

        public ViewHolder(View itemView) {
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
