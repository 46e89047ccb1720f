/*
 * Shows one ImageView cell per GetImages entry and loads each entry's url into its cell with Glide
 * when the cell is bound. The adapter holds the caller's list object itself, so add and clear
 * change that list and then notify the view; FeedFragment hands in an empty list and adds
 * documents as they arrive.
 */
package com.solmefen.sneakers.shoes.styles.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmefen.sneakers.shoes.styles.R;
import com.solmefen.sneakers.shoes.styles.model.GetImages;

import java.util.List;

/**
 * Grid cells of images, each loaded from its address by Glide. The list handed in is the one shown.
 */
public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    public List<GetImages> images;

    public ImageListAdapter(Context context, List<GetImages> images) {
        this.context = context;
        this.images = images;
    }

    public void add(GetImages image) {
        images.add(image);
        // The new entry is always last, so its position is the new size minus one; the first image
        // added to an empty list is inserted at 0.
        notifyItemInserted(images.size() - 1);
    }

    public void clear() {
        images.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass; the root of item_image has
        // to be an ImageView, because binding casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Glide.with(context).load(images.get(position).url).into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
