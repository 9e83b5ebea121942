/*
 * Lists font families in a RecyclerView, each row showing its name drawn in its own typeface. A
 * tap on a row reports that row's position to the OnItemClick given at construction.
 */
package com.dradetro.socialista.textStickers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.helper.OnItemClick;

import java.util.ArrayList;

public class FontFamilyAdapter extends RecyclerView.Adapter<FontFamilyAdapter.MyViewHolder> {
   /**
    * The caller's list is held itself, not copied, so changes to it appear after the usual
    * RecyclerView notify calls.
    */
   private ArrayList<FontFamilyModel> fontFamilyLists;
    private Context context;
    private OnItemClick onItemClickListener;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvFontFamily;

        public MyViewHolder(View view) {
            super(view);
            tvFontFamily = view.findViewById(R.id.tvFontFamily);

        }
    }


    public FontFamilyAdapter(Context context, ArrayList<FontFamilyModel> fontFamilyLists, OnItemClick onItemClickListener) {
        this.fontFamilyLists = fontFamilyLists;
        this.context = context;
        this.onItemClickListener=onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_font_family, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final FontFamilyModel font = fontFamilyLists.get(position);
        // The typeface is loaded on every bind, without caching, using fontTypeFace as the full
        // path from the assets root; a missing file makes createFromAsset throw.
        Typeface face = Typeface.createFromAsset(context.getAssets(), font.fontTypeFace);
        holder.tvFontFamily.setTypeface(face);
        holder.tvFontFamily.setText(font.getFontFamily());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Reports the position this row was bound with.
              onItemClickListener.OnItemClickListener(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return fontFamilyLists.size();
    }
}
