package com.dradetro.socialista.videoFilter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.epf.FilterType;
import com.dradetro.socialista.helper.OnItemClick;
import com.dradetro.socialista.videoFilter.model.VideoFilterModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Horizontal list of filter thumbnails with the filter's name under each. A tap marks the item as
 * chosen and reports its position, which indexes both lists.
 */
public class VideoFilterAdapter extends RecyclerView.Adapter<VideoFilterAdapter.ViewHolder> {
    private Context mContext;
    private List<FilterType> filterTypes;
    private ArrayList<VideoFilterModel> videoFilterList;
    private OnItemClick onItemClick;
    private int selectedPosition = 0;

    public VideoFilterAdapter(Context context, List<FilterType> filterTypes, ArrayList<VideoFilterModel> videoFilterList, OnItemClick onItemClick) {
        this.mContext = context;
        this.filterTypes = filterTypes;
        this.videoFilterList = videoFilterList;
        this.onItemClick = onItemClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFilter;
        TextView tvFilterName;

        ViewHolder(View view) {
            super(view);
            ivFilter = view.findViewById(R.id.ivFilter);
            tvFilterName = view.findViewById(R.id.tvFilterName);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.ivFilter.setImageResource(videoFilterList.get(position).getFilterImage());
        if (position < filterTypes.size()) {
            // BILATERAL_BLUR is shown as "Bilateral blur".
            String name = filterTypes.get(position).name().replace('_', ' ').toLowerCase(Locale.ENGLISH);
            holder.tvFilterName.setText(name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1));
        }
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, position == selectedPosition ? R.color.theme_color : R.color.black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = clicked;
                notifyDataSetChanged();
                onItemClick.OnItemClickListener(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoFilterList.size();
    }
}
