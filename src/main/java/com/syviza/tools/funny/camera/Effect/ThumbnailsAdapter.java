/*
 * Supplies a RecyclerView with filter preview images and tracks which one is selected. Each bind
 * shows the item's bitmap and attaches a tap handler. The handler hands the item's GPUImage filter
 * to the listener, stores that position as selected and refreshes every row, so only the matching
 * row gets the hover background. A type of "mirror_activity" also makes taps set
 * MirrorActivity.type_effect.
 */
package com.syviza.tools.funny.camera.Effect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.funny.camera.Classes.GpuThumbnailItem;
import com.syviza.tools.funny.camera.MirrorActivity;
import com.syviza.tools.funny.camera.R;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ThumbnailsAdapter
        extends RecyclerView.Adapter<ThumbnailsAdapter.MyViewHolder> {

    private ThumbnailsAdapterListener listener;

    Context mContext;
    private List<GpuThumbnailItem> thumbnailItemList;
    /**
     * Starts at 0, so the first thumbnail is highlighted before any tap.
     */
    private int selectedIndex = 0;

    String mType;
    Animation slide_up;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RelativeLayout rl_filter;

        public MyViewHolder(View view) {
            super(view);
            rl_filter = view.findViewById(R.id.rl_filter);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    public ThumbnailsAdapter(Context mContext, List<GpuThumbnailItem> thumbnailItemList, ThumbnailsAdapterListener listener,String mType) {
        this.mContext = mContext;

        this.thumbnailItemList = thumbnailItemList;
        this.listener = listener;
        this.mType = mType;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thumbnail_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final GpuThumbnailItem thumbnailItem = thumbnailItemList.get(position);
        slide_up = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        holder.thumbnail.setImageBitmap(thumbnailItem.image);
        holder.thumbnail.setOnClickListener(view -> {
            // The listener is called on every tap, including a repeat tap on the already selected
            // row.
            listener.onFilterSelected(thumbnailItem.filter);
            selectedIndex = position;
            // Rebinding all rows clears the old highlight and applies the new one in a single
            // pass.
            notifyDataSetChanged();
            if ("mirror_activity".equals(mType))
                MirrorActivity.type_effect = true;
        });

        // Both branches set a background because recycled holders keep whatever the previous item
        // used.
        if (selectedIndex == position) {
            holder.rl_filter.setBackgroundResource(R.drawable.sticker_bg_hover);
        }
        else
            holder.rl_filter.setBackgroundResource(R.drawable.sticker_bg);
    }

    @Override
    public int getItemCount() {
        return thumbnailItemList.size();
    }

    /**
     * Receives the filter of each tapped thumbnail.
     */
    public interface ThumbnailsAdapterListener {
        void onFilterSelected(GPUImageFilter filter);
    }
}
