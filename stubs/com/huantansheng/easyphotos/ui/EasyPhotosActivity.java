// Stand-in for EasyPhotos' album screen (com.huantansheng.easyphotos), which no registry serves.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.models.album.entity.SelectPhoto;
import com.huantansheng.easyphotos.ui.adapter.PhotosAdapter;

import java.util.ArrayList;

/**
 * Lists the device's images (MediaStore, newest first) and lets the user pick up to the count
 * given; done returns the picks under "keyOfEasyPhotosResult" with RESULT_OK. With a count of 1 a
 * tap on another photo replaces the pick.
 */
public class EasyPhotosActivity extends Activity implements PhotosAdapter.OnPhotoClickListener {
    public static final String EXTRA_COUNT = "keyOfEasyPhotosCount";
    public static final String EXTRA_SHOW_GIF = "keyOfEasyPhotosShowGif";
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    private final ArrayList<Photo> mPhotos = new ArrayList<>();
    private final ArrayList<Photo> mSelected = new ArrayList<>();
    private int mCount;
    private PhotosAdapter mAdapter;
    private TextView mDoneTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_photos);
        mCount = Math.max(1, getIntent().getIntExtra(EXTRA_COUNT, 1));
        // The library's album screen asks for storage permission before it lists photos, while
        // this stub never asks and only queries.
        loadPhotos(getIntent().getBooleanExtra(EXTRA_SHOW_GIF, false));

        RecyclerView recyclerView = findViewById(R.id.rv_easy_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new PhotosAdapter(this, mPhotos, mSelected, this);
        recyclerView.setAdapter(mAdapter);

        mDoneTV = findViewById(R.id.tv_easy_photos_done);
        mDoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        updateDone();
    }

    /**
     * Without read permission MediaStore refuses the query, and the album stays empty.
     */
    private void loadPhotos(boolean showGif) {
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        String selection = showGif ? null : MediaStore.Images.Media.MIME_TYPE + " != ?";
        String[] selectionArgs = showGif ? null : new String[]{"image/gif"};
        Cursor cursor;
        try {
            cursor = getContentResolver().query(contentUri, projection, selection, selectionArgs,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.easy_photos_no_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                mPhotos.add(new Photo(cursor.getString(1), ContentUris.withAppendedId(contentUri, id),
                        cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onPhotoClick(SelectPhoto selectPhoto) {
        Photo photo = selectPhoto.photo;
        if (mSelected.contains(photo)) {
            mSelected.remove(photo);
        } else if (mCount == 1) {
            mSelected.clear();
            mSelected.add(photo);
        } else if (mSelected.size() < mCount) {
            mSelected.add(photo);
        } else {
            Toast.makeText(this, getString(R.string.easy_photos_max_count, mCount), Toast.LENGTH_SHORT).show();
            return;
        }
        // The numbers of the later picks shift when one is removed, so every cell is redrawn.
        mAdapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        mDoneTV.setText(getString(R.string.easy_photos_done, mSelected.size(), mCount));
        mDoneTV.setEnabled(!mSelected.isEmpty());
    }

    private void done() {
        Intent data = new Intent();
        // Only the photo list is returned here, while the library's result also carries a list of
        // paths and a selected-original flag.
        data.putParcelableArrayListExtra(RESULT_PHOTOS, new ArrayList<>(mSelected));
        setResult(RESULT_OK, data);
        finish();
    }
}
