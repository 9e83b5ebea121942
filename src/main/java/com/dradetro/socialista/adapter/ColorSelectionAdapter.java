/*
 * Shows a list of color swatches in a RecyclerView and reports the position of a tapped row to the
 * OnItemClick callback given at construction. The adapter holds the caller's list directly, so
 * getItemCount and each bind read that list as it is at that moment. Each row is inflated from
 * raw_text_color and bound by painting its card with the item's color value.
 */
package com.dradetro.socialista.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.helper.OnItemClick;
import com.dradetro.socialista.model.ColorSelectionList;

import java.util.ArrayList;

public class ColorSelectionAdapter extends RecyclerView.Adapter<ColorSelectionAdapter.MyViewHolder> {
    /**
     * Backing list, kept as passed in rather than copied, so later changes by the caller show up
     * once the RecyclerView rebinds.
     */
    private ArrayList<ColorSelectionList> colorSelectionLists;
    private Context context;
    private OnItemClick onItemClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cvColorSelectoin;
        LinearLayout llColorSelection;

        public MyViewHolder(View view) {
            super(view);
            this.cvColorSelectoin = (CardView) view.findViewById(R.id.cvColorSelectoin);
            this.llColorSelection = (LinearLayout) view.findViewById(R.id.llColorSelection);
        }
    }

    public ColorSelectionAdapter(Context context, ArrayList<ColorSelectionList> arrayList, OnItemClick onItemClick) {
        this.colorSelectionLists = arrayList;
        this.context = context;
        this.onItemClickListener = onItemClick;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_text_color, viewGroup, false));
    }

    /**
     * The card background is set from the item's color int on every bind, so a recycled row never
     * keeps another item's color. The click handler captures this bind's position, so the callback
     * receives the index the row had when it was last bound.
     */
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        ColorSelectionList colorSelectionList = this.colorSelectionLists.get(position);
        myViewHolder.cvColorSelectoin.setBackgroundColor(colorSelectionList.getColorSelect());
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorSelectionAdapter.this.onItemClickListener.OnItemClickListener(position);
            }
        });
    }

    public int getItemCount() {
        return this.colorSelectionLists.size();
    }
}
