/*
 * Shows one image, loaded from the string passed to newInstance, in a zoomable PhotoView, and
 * closes the host activity when the photo is tapped. Create it through newInstance, because init
 * reads that string from the arguments.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;
import android.view.View;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LookPicFragment extends BaseFragment {
    private static final String KEY = "key";
    private String mUrl;

    public static LookPicFragment newInstance(String key) {
        LookPicFragment f = new LookPicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY, key);
        f.setArguments(bundle);

        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_look_pic;
    }

    @Override
    protected void init() {
        // getArguments() holds the KEY value only when the fragment came from newInstance.
        mUrl = getArguments().getString(KEY);
        PhotoView photoView = (PhotoView)findViewById(R.id.photoView);
        ImageUtils.showSquare(getContext(),mUrl,photoView);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                // A tap anywhere on the photo finishes the whole host activity, not just this
                // fragment.
                getActivity().finish();
            }
        });
    }
}
