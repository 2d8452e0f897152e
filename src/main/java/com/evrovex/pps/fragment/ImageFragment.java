/*
 * Shows a grid of image paths and, when one is tapped, handles it in one of four ways chosen by
 * the "type" argument. Type 0 hands the image back to the host activity, compressing it first
 * unless it is a GIF. Type 1 broadcasts the tap on the RxBus, type 2 opens BgCutActivity, and type
 * 3 returns the path under "pic". All inputs come from the argument Bundle read in onCreateView,
 * and the adapter's click callback drives every outcome.
 */
package com.evrovex.pps.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.BgCutActivity;
import com.evrovex.pps.adapter.ChoosePictureAdapter;
import com.evrovex.pps.utils.ImageCompressUtils;
import com.evrovex.pps.utils.rx.PicClickEvent;

import java.io.File;
import java.util.ArrayList;

/**
 * desc: 图片选择
 */
public class ImageFragment extends Fragment {

    private Context mContext;
    private ArrayList<String> mImgList;
    private ChoosePictureAdapter mChoosePictureAdapter;
    private GridView mGridView;
    /**
     * 0, 1, 2 or 3 selects a branch in the click listener; any other value makes a tap do nothing.
     */
    private int mType;//选中图片后的处理方式
    /**
     * Passed unchanged to BgCutActivity under "rate" in type 2; the other branches ignore it.
     */
    private String mRate;
    /**
     * The Bundle starts empty, so the caller must put "imglist", "type" and "rate" into
     * getArguments() before the view is created.
     */
    public static ImageFragment newInstance() {
        Bundle args = new Bundle();
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Type 0 casts this context to Activity, so in that mode the fragment must be hosted
        // directly by an Activity.
        mContext = getContext();
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.pps_fragment_image, container, false);
        mGridView = (GridView) rootView.findViewById(R.id.gridview);
        mImgList = getArguments().getStringArrayList("imglist");
        // A missing "type" defaults to 0, which returns the image to the host activity.
        mType = getArguments().getInt("type", 0);
        mRate = getArguments().getString("rate");
        mChoosePictureAdapter = new ChoosePictureAdapter(mContext, mImgList);
        mGridView.setAdapter(mChoosePictureAdapter);
        mChoosePictureAdapter.setOnItemClickListener(new ChoosePictureAdapter.OnItemClickListener() {
            @Override
            public void onClick(final PicClickEvent event) {

                if (mType == 0) {
                    final String pic = event.pic;

                    // A GIF path is returned as is, skipping compression; the check is
                    // case-sensitive, so a name ending in ".GIF" goes through the compressor.
                    if (pic.endsWith(".gif")) {
                        // The activity's own launching intent is reused as the result data, so its
                        // existing extras travel back with "img".
                        Intent intent = ((Activity) mContext).getIntent();
                        intent.putExtra("img", pic);
                        ((Activity) mContext).setResult(0, intent);
                        ((Activity) mContext).finish();
                    } else {
                        // Compression reports through a callback, and the activity stays open
                        // until onSuccess or onError finishes it.
                        ImageCompressUtils.from(mContext).load(pic).execute(new ImageCompressUtils.OnCompressListener() {
                            @Override
                            public void onSuccess(File file) {
                                Intent intent = ((Activity) mContext).getIntent();
                                intent.putExtra("img", file.getAbsolutePath());
                                // On success "img" is the compressed file and "src" the original
                                // path; the GIF and error branches set only "img".
                                intent.putExtra("src", pic);
                                ((Activity) mContext).setResult(0, intent);
                                ((Activity) mContext).finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // If compression fails the original path is returned, so the
                                // caller still receives an image.
                                Intent intent = ((Activity) mContext).getIntent();
                                intent.putExtra("img", pic);
                                ((Activity) mContext).setResult(0, intent);
                                ((Activity) mContext).finish();
                            }
                        });
                    }
                } else if (mType == 1) {
                    // Hands the tapped event to any RxBus subscriber and leaves this screen open.
                    RxBus.getInstance().post(event);
                } else if (mType == 2) {
                    Intent intent = new Intent(mContext, BgCutActivity.class);
                    intent.putExtra("pic", event.pic);
                    intent.putExtra("rate", mRate);
                    Log.d("result", "ImageFragment:imgUrl:" + event.pic);
                    // Request code 8; the result comes back to onActivityResult below, which only
                    // forwards it to super.
                    ImageFragment.this.startActivityForResult(intent, 8);
                } else if (mType == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("pic", event.pic);
                    // Returns the path under "pic" rather than "img", with RESULT_CANCELED as the
                    // result code.
                    ImageFragment.this.getActivity().setResult(Activity.RESULT_CANCELED, intent);
                    ImageFragment.this.getActivity().finish();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
