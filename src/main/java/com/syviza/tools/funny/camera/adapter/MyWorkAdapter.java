/*
 * Lists saved images, with each row showing a Glide-loaded thumbnail from the stored file path and
 * the file name. Taps on the image, delete and share areas are forwarded to
 * MyworkDetailsAdapterListener with the bound position, leaving opening, deleting and sharing to
 * the caller. The caller's list is kept by reference, so after changing it the caller must notify
 * the adapter to keep rows and positions in step.
 */
package com.syviza.tools.funny.camera.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syviza.tools.funny.camera.Classes.ImageData;
import com.syviza.tools.funny.camera.R;

import java.util.ArrayList;

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.viewHolder> {

    public MyworkDetailsAdapterListener onClickListener;
    Activity activity;
    /**
     * The empty initial list is replaced by the constructor argument, so a null argument makes
     * getItemCount throw NullPointerException.
     */
    ArrayList<ImageData> arrayList = new ArrayList<>();

    public MyWorkAdapter(Activity activity, ArrayList<ImageData> arrayList, MyworkDetailsAdapterListener onClickListener) {
        this.activity = activity;
        this.arrayList = arrayList;
        this.onClickListener = onClickListener;
    }


    @Override
    public viewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_work, viewGroup, false);
        return new viewHolder(view);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(viewHolder viewHolder, final int i) {

        String image_path = arrayList.get(i).image_path;

        Glide.with(activity).load("file://" + image_path).into(viewHolder.img);
        viewHolder.tv_filename.setText(arrayList.get(i).image_name);
        // Each listener captures the bind-time position i, so a tap reports the index the row held
        // when it was last bound.
        viewHolder.rl_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.iconMainOnClick(view, i);
            }
        });
        viewHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.iconDeleteOnClick(view, i);
            }
        });
        viewHolder.rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.iconShareOnClick(view, i);
            }
        });

    }


    public class viewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        RelativeLayout rl_img, rl_delete, rl_share;
        TextView tv_filename;

        public viewHolder(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img);
            rl_img = itemView.findViewById(R.id.rl_img);
            rl_delete = itemView.findViewById(R.id.rl_delete);
            rl_share = itemView.findViewById(R.id.rl_share);
            tv_filename = itemView.findViewById(R.id.tv_filename);


        }

    }


    public interface MyworkDetailsAdapterListener {
        void iconMainOnClick(View v, int position);

        void iconDeleteOnClick(View v, int position);

        void iconShareOnClick(View v, int position);
    }
}
