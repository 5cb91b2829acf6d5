/*
 * Pages through scanned store-transfer rows LIMIT at a time; Next and Prev move an offset and
 * reload. The adapter holds the same list object the activity refills, so clearing it, refilling
 * it through Service.get and notifying is how each page appears; assigning a new list would leave
 * the adapter showing the old one. The no-data label is shown only while the current page is
 * empty.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.R;

import java.util.ArrayList;

/**
 * Pages through the signed-in user's scanned transfer rows. Back returns to StoreTransferActivity.
 */
public class ViewActivity extends BaseActivity {
    /**
     * Page size, and also the test for whether another page may follow.
     */
    private static final int LIMIT = 20;

    private final ArrayList<Model> list = new ArrayList<>();
    /**
     * Row offset of the current page; it starts at zero and moves only by LIMIT, so it stays a
     * non-negative multiple of it.
     */
    private int start = 0;
    private Adaptor adaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_view);
        BaseActivity.backInto = StoreTransferActivity.class;

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created before load, which calls notifyDataSetChanged on it.
        recyclerView.setAdapter(adaptor = new Adaptor(list));
        load();
    }

    private void load() {
        // Service.get appends, so the page is emptied first.
        list.clear();
        Service.get(start, LIMIT, list);
        adaptor.notifyDataSetChanged();
        findViewById(R.id.txtNoData).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onNext(View view) {
        // A short page is the last one.
        if (list.size() < LIMIT) return;
        // A full last page still lets Next run: with 40 rows, the pages at 0 and 20 are full, so
        // Next from 20 loads offset 40, finds nothing and shows the no-data label; Prev then goes
        // back.
        start += LIMIT;
        load();
    }

    public void onPrev(View view) {
        if (start == 0) return;
        // For example, from offset 20 this returns to 0.
        start = Math.max(0, start - LIMIT);
        load();
    }

    static class Adaptor extends RecyclerView.Adapter<Adaptor.ViewHolder> {
        private final ArrayList<Model> list;

        Adaptor(ArrayList<Model> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_store_transfer_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Model m = list.get(position);
            // OUT rows show their control number; every other mode, null included, shows the TRF
            // number.
            boolean out = Service.MODE_OUT.equals(m.getMode());
            holder.type.setText(m.getMode() + " " + m.getStage() + (m.isPerPiece() ? " - Per Piece" : " - Per Case"));
            holder.number.setText(out ? m.getControlNo() : m.getTrfNo());
            // The row shows the route as from, then to, for example S001 > S002.
            holder.location.setText(m.getFrom() + " > " + m.getTo());
            holder.sku.setText(m.getSku());
            holder.desc.setText(m.getDescription());
            holder.qty.setText(m.getQty());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView type, number, location, sku, desc, qty;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                type = itemView.findViewById(R.id.txtType);
                number = itemView.findViewById(R.id.txtNumber);
                location = itemView.findViewById(R.id.txtLocation);
                sku = itemView.findViewById(R.id.txtSKU);
                desc = itemView.findViewById(R.id.txtDesc);
                qty = itemView.findViewById(R.id.txtQty);
            }
        }
    }
}
