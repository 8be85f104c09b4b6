/*
 * Feeds sticker thumbnails to a RecyclerView and reports taps through an optional listener that is
 * set after construction. Each bind sets the thumbnail from getThumb() and attaches a click
 * handler. At tap time, that handler reads the model at the bound index and passes both to the
 * listener. Taps made before setOnClickListener is called are ignored.
 */
package com.syviza.tools.funny.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.funny.camera.Classes.StickerModel;
import com.syviza.tools.funny.camera.R;

import java.util.ArrayList;

/**
 * Shows one row_stickers item per StickerModel, drawing its thumbnail. The list is held by
 * reference, so the caller's changes to it show up here.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    ArrayList<StickerModel> models;
    private LayoutInflater mInflater;
    Context context;

    public StickerAdapter(Context context, ArrayList<StickerModel> models) {
        this.mInflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
    }

    @Override
    public StickerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = this.mInflater.inflate(R.layout.row_stickers, viewGroup, false);
        return new StickerAdapter.ViewHolder(inflate);
    }

    public void onBindViewHolder(StickerAdapter.ViewHolder viewHolder, final int i) {
        // getThumb() must return a drawable resource id; recycled holders are rebound on scroll,
        // so the image and the click handler are replaced each time.
        viewHolder.img.setImageResource(this.models.get(i).getThumb());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (StickerAdapter.this.onClickListener != null) {
                    // The model is fetched from the current list at tap time, using the index
                    // captured at bind time.
                    StickerAdapter.this.onClickListener.onClick(i, StickerAdapter.this.models.get(i));
                }
            }
        });
    }

    public int getItemCount() {
        return this.models.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        RelativeLayout rl_main;

        ViewHolder(View view) {
            super(view);
            this.img = view.findViewById(R.id.img);
            this.rl_main = view.findViewById(R.id.rl_main);
        }
    }

    /**
     * Receives the tapped position and the StickerModel at that position.
     */
    public interface OnClickListener {
        void onClick(int i, StickerModel model);
    }

    /**
     * Null until setOnClickListener is called; only one listener is kept, and each call replaces
     * the previous one.
     */
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
