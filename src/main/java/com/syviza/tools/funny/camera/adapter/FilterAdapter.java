/*
 * Binds filter entries to thumbnail rows and drives the camera activity's active filter from taps.
 * Each bind draws the entry's drawable and shows a dark translucent overlay when the entry is
 * flagged selected. The first bind also applies the filter at index 0. A tap applies that row's
 * filter, then moves the selected flag from lastSelected to the tapped index and refreshes the
 * rows. Selection state therefore lives in the shared list entries, while lastSelected records
 * which index holds it.
 */
package com.syviza.tools.funny.camera.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.funny.camera.Classes.FilterListTools;
import com.syviza.tools.funny.camera.FunnyCameraActivity;
import com.syviza.tools.funny.camera.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    private FunnyCameraActivity context;
    private ArrayList<FilterListTools.FilterList> filters;

    /**
     * Index whose entry carries the selected flag; it starts at 0, matching the filter applied on
     * the first bind.
     */
    private int lastSelected = 0;
    /**
     * Cleared after the first bind, so the index-0 filter is applied once per adapter rather than
     * on every rebind while scrolling.
     */
    boolean onetime = true;

    public FilterAdapter(FunnyCameraActivity context, ArrayList<FilterListTools.FilterList> filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, final int position) {
        holder.thumbImage.setBackgroundResource(filters.get(position).getDrawable());

        if (filters.get(position).isSelected()) {
            holder.thumbSelected.setVisibility(View.VISIBLE);
            holder.thumbSelected_bg.setBackgroundColor(Color.BLACK);
            holder.thumbSelected_bg.setAlpha(0.7f);
        } else {
            holder.thumbSelected.setVisibility(View.GONE);
        }

        if (onetime) {
            context.switchFilterTo(FilterListTools.createFilterForType(context, filters.get(0).getFilterType()));

            onetime = false;
        }

        holder.filterRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is switched before the early return below, so tapping the already
                // selected row still re-applies its filter.
                context.switchFilterTo(FilterListTools.createFilterForType(context, filters.get(position).getFilterType()));

                if (position == lastSelected || filters.get(position).isSelected()) {
                    return;
                }

                filters.get(lastSelected).setSelected(false);
                filters.get(position).setSelected(true);

                notifyItemChanged(lastSelected);
                notifyItemChanged(position);
                lastSelected = position;

                notifyDataSetChanged();

            }
        });
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(R.layout.filter_item_layout, parent, false));
    }

    public static class FilterHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        FrameLayout filterRoot, thumbSelected;
        View thumbSelected_bg;

        public FilterHolder(View itemView) {
            super(itemView);

            thumbImage = itemView.findViewById(R.id.filter_thumb_image);
            filterRoot = itemView.findViewById(R.id.filter_root);
            thumbSelected = itemView.findViewById(R.id.filter_thumb_selected);
            thumbSelected_bg = itemView.findViewById(R.id.filter_thumb_selected_bg);
        }
    }
}
