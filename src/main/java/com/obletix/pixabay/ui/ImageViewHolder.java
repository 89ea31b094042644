/*
 * Holds the thumbnail ImageView, looked up once from each result item's view, so binding never
 * repeats the view lookup.
 */
package com.obletix.pixabay.ui;

import app.editor.IdResources;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;

    public ImageViewHolder(View itemView) {
        super(itemView);

        thumbnail = (ImageView) itemView.findViewById(IdResources.imageThumbnail);
    }
}
