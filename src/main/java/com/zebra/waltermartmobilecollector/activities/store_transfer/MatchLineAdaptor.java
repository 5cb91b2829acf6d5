/*
 * Shows the lines of one transfer as a scrolling list of rows. Each row is a String array: index 1
 * is the barcode, 2 the SKU, 4 the received qty, 5 the shipped qty and 6 the final qty. The
 * quantity cells are coloured by comparing their parsed values. A tap anywhere on a row calls the
 * edit listener with that row's array, and a long press calls the delete listener. setList swaps
 * in a new array list and redraws every row.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.annotation.SuppressLint;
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

public class MatchLineAdaptor extends RecyclerView.Adapter<MatchLineAdaptor.ViewHolder> {
    /**
     * Starts empty, so the list shows no rows until setList is called; setList keeps the caller's
     * list object itself rather than a copy.
     */
    private ArrayList<String[]> list = new ArrayList<>();
    private EditReceivedListener listener;
    private DeleteLineListener deleteListener;

    public interface EditReceivedListener { void onEditReceived(String[] line); }

    public interface DeleteLineListener { void onDeleteLine(String[] line); }

    public MatchLineAdaptor(EditReceivedListener listener, DeleteLineListener deleteListener) {

        this.listener = listener;
        this.deleteListener = deleteListener;
    }

    /**
     * A null list is allowed here, because getItemCount then reports 0.
     */
    public void setList(ArrayList<String[]> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_auto_matching_layout, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The array needs at least seven entries, because indexes up to 6 are read below.
        String[] line = list.get(position);
        holder.barcode.setText(line[1]);
        holder.sku.setText(line[2]);

        holder.receivedQty.setText(line[4]);
        holder.shippedQty.setText(line[5]);
        holder.finalQty.setText(line[6]);

        // The cells show the raw text, but the comparisons use truncated integers, so "10" and
        // "10.0" both count as 10.
        int received = parseQty(line[4]);
        int shipped = parseQty(line[5]);
        int finalQty = parseQty(line[6]);

        // Received and shipped share one colour: the first custom colour when they are equal, red
        // otherwise; for example 10 against 8 turns both cells red.
        int receivedColor = received == shipped ? Color.parseColor("#006400") : Color.RED;
        holder.receivedQty.setTextColor(receivedColor);
        holder.shippedQty.setTextColor(receivedColor);

        // A final of 0 (which includes blank or unparseable text) is black; a final equal to
        // shipped gets one custom colour, and any other value gets a different one.
        int finalColor;
        if (finalQty == 0) finalColor = Color.BLACK;
        else if (finalQty == shipped) finalColor = Color.parseColor("#fec00d");
        else finalColor = Color.parseColor("#FFA500");
        holder.finalQty.setTextColor(finalColor);

        // The same listener goes on every child view so that a tap on any cell acts like a tap on
        // the row.
        View.OnClickListener editClick = v -> listener.onEditReceived(line);
        holder.layout.setOnClickListener(editClick);
        holder.barcode.setOnClickListener(editClick);
        holder.sku.setOnClickListener(editClick);
        holder.receivedQty.setOnClickListener(editClick);
        holder.shippedQty.setOnClickListener(editClick);
        holder.finalQty.setOnClickListener(editClick);

        // Returning true consumes the long press, so no click fires after it.
        View.OnLongClickListener deleteClick = v -> { deleteListener.onDeleteLine(line); return true; };
        holder.layout.setOnLongClickListener(deleteClick);
        holder.barcode.setOnLongClickListener(deleteClick);
        holder.sku.setOnLongClickListener(deleteClick);
        holder.receivedQty.setOnLongClickListener(deleteClick);
        holder.shippedQty.setOnLongClickListener(deleteClick);
        holder.finalQty.setOnLongClickListener(deleteClick);
    }

    @Override
    public int getItemCount() { return list == null ? 0 : list.size(); }

    /**
     * Casts the double to int, which truncates ("7.9" gives 7); null or non-numeric text is caught
     * and gives 0.
     */
    private int parseQty(String value) { try { return (int) Double.parseDouble(value); } catch (Exception e) { return 0; } }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView barcode, sku, receivedQty, shippedQty, finalQty;
        ConstraintLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            barcode = itemView.findViewById(R.id.txtBarcode);
            sku = itemView.findViewById(R.id.txtSKU);
            // The generic ids txtPas1, txtPas2 and txtPas3 hold the received, shipped and final
            // quantities, in that order.
            receivedQty = itemView.findViewById(R.id.txtPas1);
            shippedQty = itemView.findViewById(R.id.txtPas2);
            finalQty = itemView.findViewById(R.id.txtPas3);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
