/*
 * Shows one row_categories item per StickerModel, loading the model's image resource into the
 * row's ImageView. The list is held by reference, so the item count and the bound images follow
 * the caller's list. Each row view is registered as a click target with an empty handler.
 */
package com.syviza.tools.funny.camera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.funny.camera.Classes.StickerModel;
import com.syviza.tools.funny.camera.R;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {
    ArrayList<StickerModel> stickers;
    private LayoutInflater mInflater;
    Context context;

    public FrameAdapter(Context context, ArrayList<StickerModel> stickers) {
        this.mInflater = LayoutInflater.from(context);
        this.stickers = stickers;
        this.context = context;
    }

    @Override
    public FrameAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = this.mInflater.inflate(R.layout.row_categories, viewGroup, false);
        return new FrameAdapter.ViewHolder(inflate);
    }

    public void onBindViewHolder(FrameAdapter.ViewHolder viewHolder, final int i) {
        // Resolves the id from getImage() on every bind without caching; an id that is not a
        // drawable makes getDrawable throw Resources.NotFoundException.
        Drawable drawable = context.getResources().getDrawable(stickers.get(i).getImage());
        viewHolder.img.setImageDrawable(drawable);
    }

    public int getItemCount() {
        return this.stickers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        RelativeLayout rl_main;

        /**
         * Looks up the views once per holder, so binding does not repeat findViewById.
         */
        ViewHolder(View view) {
            super(view);

            this.img = view.findViewById(R.id.img);
            this.rl_main = view.findViewById(R.id.rl_main);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
