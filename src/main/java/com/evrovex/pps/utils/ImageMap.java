/*
 * Pairs eight normal and eight selected mipmap resources by index into a static list of CutBean
 * entries, built once when the class loads.
 */
package com.evrovex.pps.utils;

import com.evrovex.pps.R;
import com.evrovex.pps.bean.CutBean;

import java.util.ArrayList;
import java.util.List;

public class ImageMap {

	public static int[] mImages = new int[]{
			R.mipmap.cut1,
			R.mipmap.cut2,
			R.mipmap.cut3,
			R.mipmap.cut10_gray,
			R.mipmap.cut9,
			R.mipmap.cut_9,
			R.mipmap.cut_10_1,
			R.mipmap.cut4
	};

	public static int[] mSelectedImages = new int[]{
			R.mipmap.cut11,
			R.mipmap.cut22,
			R.mipmap.cut33,
			R.mipmap.cut10_selected,
			R.mipmap.cut99,
			R.mipmap.cut_99,
			R.mipmap.cut10,
			R.mipmap.cut44
	};

	public static List<CutBean> mCutList;
	static {
		mCutList = new ArrayList<CutBean>();

		// Index i reads both arrays, so they must keep the same length and order; for these eight
		// entries every id takes the shape0 prefix, giving shape00 to shape07.
		for(int i = 0; i < mImages.length; i++) {
			if (i < 10) {
				mCutList.add(new CutBean("shape0"+i, mImages[i], mSelectedImages[i]));
			} else {
				mCutList.add(new CutBean("shape"+i, mImages[i], mSelectedImages[i]));
			}
		}

	}
}
