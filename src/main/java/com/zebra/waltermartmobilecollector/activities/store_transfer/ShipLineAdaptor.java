/*
 * Displays shipment lines and compares each line's create and allocate quantities as whole
 * numbers. Both are colored with one color when equal and red otherwise. A final quantity is shown
 * only on a mismatch and is colored by how it compares with the allocate quantity. A tap anywhere
 * on a row goes to the edit listener, and a long press goes to the delete listener. Both listeners
 * receive the row's own array.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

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

/**
 * Rows are string arrays. Index 1 is the barcode, 2 the SKU, 4 the create, 5 the allocate and 6 the
 * final quantity. Indexes 0 and 3 are not read here.
 */
public class ShipLineAdaptor extends RecyclerView.Adapter<ShipLineAdaptor.ViewHolder> {

    public interface EditFinalListener {
        void onEditFinal(String[] line);
    }

    public interface DeleteLineListener {
        void onDeleteLine(String[] line);
    }

    private ArrayList<String[]> list = new ArrayList<>();

    /**
     * Neither listener is null-checked before use, so both must be supplied.
     */
    private EditFinalListener listener;
    private DeleteLineListener deleteListener;

    public ShipLineAdaptor(EditFinalListener listener, DeleteLineListener deleteListener) {
        this.listener = listener;
        this.deleteListener = deleteListener;
    }

    public void setList(ArrayList<String[]> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rv_auto_matching_layout, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String[] line = list.get(position);

        // Quantities are truncated to int before comparing, so "2.9" and "2" count as a full
        // match.
        int createQty = parseQty(line[4]);
        int allocateQty = parseQty(line[5]);

        boolean isFullMatch = createQty == allocateQty;

        // A final quantity is only shown for lines that do not match
        String finalQty = isFullMatch ? "" : displayQty(line[6]);

        holder.barcode.setText(line[1]);
        holder.sku.setText(line[2]);

        holder.createQty.setText(line[4]);
        holder.allocateQty.setText(line[5]);
        holder.finalQty.setText(finalQty);

        int validationColor = isFullMatch
                ? Color.parseColor("#006400")
                : Color.RED;

        holder.createQty.setTextColor(validationColor);
        holder.allocateQty.setTextColor(validationColor);

        // A blank, unparseable or zero final quantity gives black. A final equal to the allocate
        // quantity gives yellow, and any other gives orange.
        int adjustedQty = parseQty(finalQty);
        int finalColor;

        // The zero test comes first, so an allocate quantity of 0 with a final of "0" gives black.
        // With allocate 5, a final of "5" takes the second branch and "3" takes the third.
        if (adjustedQty == 0) {
            finalColor = Color.BLACK;
        }
        else if (adjustedQty == allocateQty) {
            finalColor = Color.parseColor("#fec00d");
        }
        else {
            finalColor = Color.parseColor("#FFA500");
        }

        holder.finalQty.setTextColor(finalColor);

        // Listeners are set again on every bind, so a recycled holder acts on the current row's
        // array rather than an earlier one.
        View.OnClickListener editClick = v -> listener.onEditFinal(line);
        holder.layout.setOnClickListener(editClick);
        holder.finalQty.setOnClickListener(editClick);
        holder.barcode.setOnClickListener(editClick);
        holder.sku.setOnClickListener(editClick);
        holder.createQty.setOnClickListener(editClick);
        holder.allocateQty.setOnClickListener(editClick);

        View.OnLongClickListener deleteClick = v -> {
            deleteListener.onDeleteLine(line);
            // Returning true consumes the long press, so the edit click does not also fire.
            return true;
        };

        holder.layout.setOnLongClickListener(deleteClick);
        holder.finalQty.setOnLongClickListener(deleteClick);
        holder.barcode.setOnLongClickListener(deleteClick);
        holder.sku.setOnLongClickListener(deleteClick);
        holder.createQty.setOnLongClickListener(deleteClick);
        holder.allocateQty.setOnLongClickListener(deleteClick);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Truncates toward zero; null, blank or non-numeric text gives 0.
     */
    private int parseQty(String value) {
        try {
            return (int) Double.parseDouble(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    private String displayQty(String finalQty) {
        // Null or whitespace-only values become "", and other values are returned untrimmed.
        return finalQty == null || finalQty.trim().isEmpty() ? "" : finalQty;
    }

    /**
     * txtPas1, txtPas2 and txtPas3 hold the create, allocate and final quantities.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView barcode, sku, createQty, allocateQty, finalQty;
        ConstraintLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            barcode = itemView.findViewById(R.id.txtBarcode);
            sku = itemView.findViewById(R.id.txtSKU);
            createQty = itemView.findViewById(R.id.txtPas1);
            allocateQty = itemView.findViewById(R.id.txtPas2);
            finalQty = itemView.findViewById(R.id.txtPas3);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
