// Stand-in for EasyPhotos' PhotosAdapter (com.huantansheng.easyphotos), which no registry serves.
package com.huantansheng.easyphotos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.models.album.entity.SelectPhoto;

import java.util.List;

/**
 * The album grid: each cell shows a photo and, once picked, its place in the pick (1, 2, ...).
 */
public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder> {
    private final Context mContext;
    private final List<Photo> mPhotos;
    private final List<Photo> mSelected;
    private final OnPhotoClickListener mListener;

    /**
     * @param selected the picked photos in the order picked; read, not changed, here
     */
    public PhotosAdapter(Context context, List<Photo> photos, List<Photo> selected, OnPhotoClickListener listener) {
        mContext = context;
        mPhotos = photos;
        mSelected = selected;
        mListener = listener;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_easy_photos_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PhotoViewHolder holder, int position) {
        final Photo photo = mPhotos.get(position);
        ImageEngine engine = EasyPhotos.getImageEngine();
        if (engine != null) {
            if ("image/gif".equals(photo.type)) {
                engine.loadGifAsBitmap(mContext, photo.uri.toString(), holder.ivPhoto);
            } else {
                engine.loadPhoto(mContext, photo.uri.toString(), holder.ivPhoto);
            }
        }
        int index = mSelected.indexOf(photo);
        if (index >= 0) {
            holder.tvSelector.setVisibility(View.VISIBLE);
            holder.tvSelector.setText(String.valueOf(index + 1));
        } else {
            holder.tvSelector.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onPhotoClick(new SelectPhoto(pos, mPhotos.get(pos), holder));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(SelectPhoto selectPhoto);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivPhoto;
        public final TextView tvSelector;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_easy_photos_photo);
            tvSelector = itemView.findViewById(R.id.tv_easy_photos_selector);
        }
    }
}
