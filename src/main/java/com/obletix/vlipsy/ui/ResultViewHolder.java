/*
 * Holds the thumbnail ImageView of one result item, found once when the holder is created so each
 * bind can reuse it.
 */
package com.obletix.vlipsy.ui;

import app.editor.IdResources;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ResultViewHolder extends RecyclerView.ViewHolder {

    ImageView thumbnail;

    public ResultViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(IdResources.thumbnail);
    }
}
