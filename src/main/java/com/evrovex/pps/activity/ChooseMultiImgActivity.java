/*
 * Lets the user pick up to a computed number of JPEG, PNG or GIF files from the device and passes
 * them to PuzzleActivity. A background thread queries MediaStore, groups the results by parent
 * folder into ImageFile entries, and hands the first folder back to the main thread through
 * mHandler. getImages(String) then splits that folder's files into still-image and GIF lists, and
 * message 0 rebuilds the tabs so TabFragmentAdapter creates new ImageFragment pages for those
 * lists. Taps on pictures arrive as PicClickEvent over RxBus and fill mPicList, which the bottom
 * strip shows and the Next button forwards. init must run initView before anything else because
 * mMaxNum, mRate and mContent are read from the intent there.
 */
package com.evrovex.pps.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.BottomPicAdapter;
import com.evrovex.pps.fragment.ImageFragment;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.MultiDiaryEvent;
import com.evrovex.pps.utils.rx.PicClickEvent;
import com.evrovex.pps.widget.SpacesItemsDecoration;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import swipeback.app.SwipeBaseActivity;

public class ChooseMultiImgActivity extends SwipeBaseActivity implements View.OnClickListener{

    /**
     * Bound by findViewById in initView, so these are null until init has run.
     */
    ImageView              mBack;
    TextView               mChooseFile;
    ImageView              mArrow;
    ScrollIndicatorView    mScrollIndicatorView;
    ViewPager              mViewPager;
    TextView               mNumIndexText;
    TextView               mMaxNumText;
    TextView               mNext;
    RecyclerView           mPicRecyclerView;
    ListView               mFileListView;

    private String                  mRate;
    private String                  mContent;
    private LinearLayoutManager     linearLayoutManager;
    /**
     * Maps each parent directory path to the MediaStore image paths found in it. It is filled only
     * by the background query and is not cleared, so a second query would add to the same lists.
     */
    private HashMap<String, List<String> > mGroupMap = new HashMap<>();
    private BottomPicAdapter        mBottomPicAdapter;
    private IndicatorViewPager      mIndicatorViewPager;
    private TabFragmentAdapter      mTabFragmentAdapter;
    private Context                 mContext;
    private Activity mActivity;
    /**
     * Holds the image files of the folder now shown. It is reused on every folder switch and only
     * kept until it is split into mAllPicList and mAllGifList.
     */
    private ArrayList<File>         fileArrayList = new ArrayList<>();
    private ArrayList<String>       mAllPicList = new ArrayList<>();
    private ArrayList<String>       mAllGifList = new ArrayList<>();
    /**
     * Tab titles for the pager. TabFragmentAdapter reads the length and the entries, so replacing
     * this array and then notifying the adapter is how tabs are added or removed.
     */
    private String[]                mTabs = null;
    private ImageFileAdapter        mImageFileAdapter;
    /**
     * One entry per folder, in the order the folder first appears in the MediaStore cursor. Index
     * 0 is the folder shown at start.
     */
    private ArrayList<ImageFile>    mImageFilelists = new ArrayList<>();
    /**
     * Tracks whether the folder list is open. It is toggled by the title or arrow and reset when a
     * folder is picked.
     */
    private boolean                 mIsShow = false;
    /**
     * The chosen picture paths, in tap order. It is shared with BottomPicAdapter, so changes here
     * must be followed by a notify call on that adapter.
     */
    private ArrayList<String>       mPicList = new ArrayList<>();
    private Subscription            mPicClickSub;
    private Subscription            mMultiSub;
    /**
     * Upper bound on chosen pictures. It is either MAX_IMAGE_COUNT or the number of photo slots
     * counted by getImageCount.
     */
    private int                     mMaxNum;
    private final int MAX_IMAGE_COUNT = 6;
    /**
     * Requested together under code 11. getPermission checks only the write permission before
     * asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate, since window features can only be requested before the
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.pps_choose_multi_image;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        mContext = this;
        mActivity = this;
        initView();

        // A template with no photo slots needs no picking, so the user goes straight to
        // PuzzleActivity with an empty picture list. This skips both the permission request and
        // the RxBus subscriptions.
        if(mMaxNum <= 0) {
            Intent intent = new Intent(mContext, PuzzleActivity.class);
            intent.putExtra("rate", mRate);
            intent.putExtra("content", mContent);
            intent.putStringArrayListExtra("pic", mPicList);
            startActivity(intent);
            finish();
            return;
        }

        getPermission();
        initRxBus();

    }

    private void initView() {

        mBack = (ImageView)findViewById(R.id.back);
        mChooseFile = (TextView)findViewById(R.id.choose_file);
        mArrow = (ImageView)findViewById(R.id.arrow);
        mScrollIndicatorView = (ScrollIndicatorView)findViewById(R.id.scrollIndicatorView);
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        mNumIndexText = (TextView)findViewById(R.id.num_index);
        mMaxNumText = (TextView)findViewById(R.id.maxnum);
        mNext = (TextView)findViewById(R.id.next);
        mPicRecyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        mFileListView = (ListView) findViewById(R.id.listview);

        // mContent is the template description. When it is absent, the default cap of 6 applies;
        // otherwise the cap is the number of "photo" entries in its data array.
        mRate = getIntent().getStringExtra("rate");
        mContent = getIntent().getStringExtra("content");
        if(TextUtils.isEmpty(mContent)) {
            mMaxNum = MAX_IMAGE_COUNT;
        } else {
            getImageCount();
        }

        // mMaxNum is final at this point, so the label is set once, for example showing 6 when no
        // content was passed.
        mMaxNumText.setText(String.format(mContext.getString(R.string.maxpic_num), mMaxNum));

        mBack.setOnClickListener(this);
        mChooseFile.setOnClickListener(this);
        mArrow.setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPicRecyclerView.setLayoutManager(linearLayoutManager);
        mPicRecyclerView.addItemDecoration(new SpacesItemsDecoration(DensityUtil.dip2px(3), DensityUtil.dip2px(15)));
        mBottomPicAdapter = new BottomPicAdapter(mContext, mPicList);
        // A tap on a thumbnail in the bottom strip removes that picture. An index past the end of
        // the list, for example after an earlier removal, only refreshes the strip.
        mBottomPicAdapter.setOnItemClickListener(new BottomPicAdapter.OnItemClickListener() {
            @Override
            public void onClick(int index) {
                if(index >= mPicList.size()) {
                    mBottomPicAdapter.notifyDataSetChanged();
                    return;
                }
                mPicList.remove(index);
                mNumIndexText.setText(String.valueOf(mPicList.size()));
                // Only the removed slot is animated; the counter text is kept equal to the list
                // size.
                mBottomPicAdapter.notifyItemRangeRemoved(index, 1);
            }
        });
        mPicRecyclerView.setAdapter(mBottomPicAdapter);

        mNext.setOnClickListener(this);

        // Starts with both tabs so the pager has pages before any folder is loaded. Message 0
        // later replaces this array to match the folder's contents.
        mTabs = new String[]{getString(R.string.image), getString(R.string.gif)};
        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        mTabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        mIndicatorViewPager.setAdapter(mTabFragmentAdapter);
    }

    private void initRxBus() {
        // Both subscriptions deliver on the main thread because their handlers touch views and
        // mPicList. They are released in onDestroy.
        mMultiSub = RxBus.getInstance().toObserverable(MultiDiaryEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        event -> finishMulti(event)
                );

        mPicClickSub = RxBus.getInstance().toObserverable(PicClickEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        event -> picClick(event)
                );
    }

    private void finishMulti(MultiDiaryEvent event) {
        // A MultiDiaryEvent from elsewhere in the app closes this picker regardless of its
        // content.
        finish();
    }

    /**
     * Adds a tapped picture unless the cap is reached. For example, with mMaxNum 3 and two
     * pictures chosen, size 2 is below 3, so the third is added and the counter shows 3; a fourth
     * tap shows the limit toast.
     */
    private void picClick(PicClickEvent event) {
        if (event != null && !TextUtils.isEmpty(event.pic)) {

            int size = mPicList.size();
            if(size < mMaxNum) {
                mPicList.add(event.pic);
                // size was read before the add, so size+1 is the new count.
                mNumIndexText.setText(String.valueOf(size+1));
                // The adapter is given the event itself as well as the updated list.
                mBottomPicAdapter.setEvent(event);
                mBottomPicAdapter.notifyDataSetChanged();
            } else {
                CustomToask.showToast(R.string.reach_max_pic);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 11 is the code used by getPermission. Only the first result is checked, which is
        // READ_EXTERNAL_STORAGE in PERMISSIONS_STORAGE order. A denial leaves the screen without
        // any images and shows nothing.
        if(requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImages();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 0 is handled. A returned "pic" is copied into this activity's own
        // intent as "img" and sent back to the caller with the same code.
        if(resultCode != 0) {
            return;
        }

        if(data != null) {
            if(!TextUtils.isEmpty(data.getStringExtra("pic"))) {
                getIntent().putExtra("img", data.getStringExtra("pic"));
                setResult(0, getIntent());
                finish();
            }
        }
    }

    private void getPermission() {
        if (ActivityCompat.checkSelfPermission(mActivity,
                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    mActivity, PERMISSIONS_STORAGE, 11);
        } else {
            getImages();
        }
    }

    /**
     * Runs the MediaStore query off the main thread. The cursor is sorted by DATE_MODIFIED
     * ascending, so folders are added in the order of their oldest matching image.
     */
    private void getImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                ContentResolver mContentResolver = mContext.getContentResolver();
                // The selection keeps only rows whose MIME type is one of the three listed; each ?
                // is bound in order from the argument array.
                Cursor cursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[] { "image/jpeg", "image/png", "image/gif" }, MediaStore.Images.Media.DATE_MODIFIED);

                // A null cursor ends the thread with no folder list and no tabs refresh, so the
                // screen stays empty.
                if (cursor == null) {
                    return;
                }

                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // getParentFile is not checked for null, so every DATA path is assumed to have
                    // a parent directory.
                    String parentName = new File(path).getParentFile().getName();

                    String parentPath = new File(path).getParentFile().getPath();
                    // The first row seen for a folder creates its ImageFile entry. Later rows from
                    // the same folder only add their path to mGroupMap.
                    if (!mGroupMap.containsKey(parentPath)) {
                        List<String> childList = new ArrayList<String>();
                        childList.add(path);
                        mGroupMap.put(parentPath, childList);

                        // The count and cover image come from the folder's real listing rather
                        // than from MediaStore, so files MediaStore has not indexed are counted
                        // too.
                        File firstFile = new File(parentPath);
                        File[] files = firstFile.listFiles();
                        if (files != null && files.length > 0) {
                            int count = 0;
                            int firstIndex = 0;
                            Boolean find = false;//用来定义第一张图片
                            // The scan runs from the end, so the cover is the last matching entry
                            // in listFiles order. For example, [a.txt, b.jpg, c.png] gives
                            // firstIndex 2 (c.png) and count 2. If nothing matches, firstIndex
                            // stays 0 and count is 0.
                            for (int i = files.length - 1; i >= 0; i--) {
                                String lowerPath = files[i].getPath().toLowerCase(Locale.ROOT);
                                if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".png") || lowerPath.endsWith(".gif")) {
                                    if (!find) {
                                        find = true;
                                        firstIndex = i;
                                    }
                                    count++;
                                }
                            }
                            mImageFilelists.add(new ImageFile(files[firstIndex].getPath(), parentName, parentPath, count, false));
                        } else {
                            // An unreadable or empty folder still gets an entry, with an empty
                            // cover path and a count of 0.
                            mImageFilelists.add(new ImageFile("", parentName, parentPath, 0, false));
                        }
                    } else {
                        mGroupMap.get(parentPath).add(path);
                    }
                }

                // The first folder found becomes the default. Message 1 sets its name as the title
                // on the main thread, and its files are then loaded on the main thread too.
                if(mImageFilelists != null && mImageFilelists.size() > 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, mImageFilelists.get(0).fileName));
                    final String firstPath = mImageFilelists.get(0).filepath;
                    mHandler.post(() -> getImages(firstPath));
                }
                // The cursor is closed only on this path, after the first folder has been posted
                // to the main thread.
                cursor.close();
            }
        }).start();
    }

    /**
     * All three lists are cleared before refilling, so they reflect only one folder at a time.
     * This runs on the main thread, both at startup and when a folder is picked.
     */
    private void getImages(final String filepath) {
        mAllPicList.clear();
        mAllGifList.clear();
        fileArrayList.clear();

        // A path that is not a directory, or cannot be read, gives a null listing. All three lists
        // then stay empty.
        File filePath = new File(filepath);

        File[] files = filePath.listFiles();
        if (files != null) {

            for (File file : files) {
                String lowerPath = file.getAbsolutePath().toLowerCase(Locale.ROOT);
                if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".png") || lowerPath.endsWith(".gif")) {
                    fileArrayList.add(file);
                }
            }
        }

        if(fileArrayList != null && fileArrayList.size() > 0) {
            try {
                // Any exception from sorting is caught and printed, so the lists may then keep the
                // unsorted listing order.
                Collections.sort(fileArrayList, new FileComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }

            for(File f : fileArrayList) {
                String lowerPath = f.getAbsolutePath().toLowerCase(Locale.ROOT);
                // Extensions are compared in lower case, so "X.JPG" counts as a still image. GIFs
                // go to their own list for the second tab.
                if(lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".png")) {
                    mAllPicList.add(f.getAbsolutePath());
                } else if(lowerPath.endsWith(".gif")) {
                    mAllGifList.add(f.getAbsolutePath());
                }
            }
            // Sent only when the folder had at least one image. An empty folder leaves the tabs
            // showing whatever pages already existed.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created during field initialisation on the main thread, so both messages and posted tasks
     * run on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Picks the tab set from the folder's contents and hides the indicator when
                    // there is a single tab. For example, 3 PNGs and no GIFs gives the single
                    // image tab.
                    if(mAllPicList.size() == 0) {
                        mTabs = new String[]{getString(R.string.gif)};
                        mScrollIndicatorView.setVisibility(View.GONE);
                    } else if(mAllGifList.size() == 0) {
                        mTabs = new String[]{getString(R.string.image)};
                        mScrollIndicatorView.setVisibility(View.GONE);
                    } else {
                        mTabs = new String[]{getString(R.string.image), getString(R.string.gif)};
                        mScrollIndicatorView.setVisibility(View.VISIBLE);
                    }
                    // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild
                    // every page from the new lists.
                    mViewPager.getAdapter().notifyDataSetChanged();
                    break;
                case 1:
                    // obj is the folder name sent from the background query.
                    mChooseFile.setText(msg.obj.toString());
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back) {
            finish();
        } else if(v.getId() == R.id.arrow || v.getId() == R.id.choose_file) {
            // The list is toggled before the loading check, so it can open while empty.
            mIsShow = !mIsShow;
            mFileListView.setVisibility(mIsShow ? View.VISIBLE : View.GONE);

            // Nothing is loaded yet, either because the query is still running or because no image
            // was found.
            if (mAllPicList.size() <= 0 && mAllGifList.size() <= 0) {
                CustomToask.showToast(getString(R.string.loading));
                return;
            }

            // A new adapter is built on each toggle over the shared mImageFilelists, so it always
            // shows the current folders and flags.
            mImageFileAdapter = new ImageFileAdapter(mContext, mImageFilelists);
            mFileListView.setAdapter(mImageFileAdapter);
            mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reloads the grid synchronously on the main thread. Exactly one entry is then
                    // marked selected, and the list is closed.
                    getImages(mImageFilelists.get(position).filepath);
                    for(int i = 0; i < mImageFilelists.size(); i++) {
                        if(i == position)
                            mImageFilelists.get(i).isSelected = true;
                        else
                            mImageFilelists.get(i).isSelected = false;
                    }
                    mImageFileAdapter.notifyDataSetChanged();
                    mChooseFile.setText(mImageFilelists.get(position).fileName);
                    mFileListView.setVisibility(View.GONE);
                    mIsShow = false;
                }
            });
        }else if(v.getId() == R.id.next) {

            // With no template content, at least one picture is required. With content, Next is
            // allowed even when nothing is chosen.
            if(TextUtils.isEmpty(mContent) && CollectionUtils.isEmpty(mPicList)) {
                CustomToask.showToast("您还没有选择图片");
                return;
            }

            // Network availability is required before leaving for PuzzleActivity.
            if(!Utils.isNetworkAvailable(mContext)) {
                CustomToask.showNoNetworkToast();
                return;
            }

            // Hands over the same three extras as the early exit in init, then closes this screen.
            Intent intent = new Intent(mContext, PuzzleActivity.class);
            intent.putExtra("rate", mRate);
            intent.putExtra("content", mContent);
            intent.putStringArrayListExtra("pic", mPicList);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Counts "photo" entries in mContent's data array into mMaxNum, which starts at 0. For
     * example, data [{"type":"photo"},{"type":"text"},{"type":"photo"}] gives 2. Any exception is
     * printed, and the count keeps whatever was reached before it.
     */
    public void getImageCount() {
        try {
            JSONObject json = new JSONObject(mContent);
            JSONArray dataArray = JsonUtils.getJSONArray(json, "data", null);
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObj = dataArray.getJSONObject(i);
                String type = JsonUtils.getString(dataObj, "type", "");
                if("photo".equals(type)) {
                    mMaxNum ++;
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each subscription is released only if it exists and is still active, since init may have
        // returned before initRxBus ran.
        if (null != mMultiSub && !mMultiSub.isUnsubscribed()) {
            mMultiSub.unsubscribe();
        }
        if (null != mPicClickSub && !mPicClickSub.isUnsubscribed()) {
            mPicClickSub.unsubscribe();
        }
    }

    /**
     * One folder in the list: cover image path, folder name, full path, number of image files, and
     * whether it is the chosen folder.
     */
    class ImageFile {
        String firstImage;
        String fileName;
        String filepath;
        int totalSize;
        Boolean isSelected;

        public ImageFile(String firstImage, String fileName, String filepath, int totalSize, Boolean isSelected) {
            this.firstImage = firstImage;
            this.fileName = fileName;
            this.filepath = filepath;
            this.totalSize = totalSize;
            this.isSelected = isSelected;
        }
    }

    /**
     * Shows one row per folder with its name, image count and cover image, using the list it was
     * given directly.
     */
    public class ImageFileAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<ImageFile> imageFiles;

        public ImageFileAdapter(Context context, ArrayList<ImageFile> imageFiles) {
            this.mContext = context;
            this.imageFiles = imageFiles;
        }

        @Override
        public int getCount() {
            return imageFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return imageFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_multi_image_file_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The holder's constructor sets nothing, so its views are looked up again on every
            // call, including for recycled rows.
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.num = (TextView) convertView.findViewById(R.id.num);
            viewHolder.name.setText(imageFiles.get(position).fileName);
            viewHolder.num.setText(imageFiles.get(position).totalSize + getString(R.string.zhang));
            // The cover path is turned into a file URI for ImageUtils. A folder with no images
            // passes just the prefix.
            ImageUtils.showSquare(mContext, "file://" + imageFiles.get(position).firstImage,viewHolder.imageView);

            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView num;
            ImageView imageView;

            public ViewHolder(View view) {

            }
        }
    }

    /**
     * Supplies the tab views and the pages. It reads mTabs and the two image lists from the
     * activity each time it is asked.
     */
    private class TabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabs.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_image_tab, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mTabs[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Page content depends on the tab count. With two tabs, page 0 shows stills and page 1
            // GIFs; with one tab, it shows whichever list is not empty, preferring stills.
            ImageFragment fragment = ImageFragment.newInstance();
            if(mTabs.length == 2) {
                if (position == 0) {
                    fragment.getArguments().putStringArrayList("imglist", mAllPicList);
                } else if(position == 1) {
                    fragment.getArguments().putStringArrayList("imglist", mAllGifList);
                }
            } else {
                if(mTabs.length == 1) {
                    if(mAllPicList.size() == 0) {
                        fragment.getArguments().putStringArrayList("imglist", mAllGifList);
                    } else {
                        fragment.getArguments().putStringArrayList("imglist", mAllPicList);
                    }
                }
            }
            // Every page gets type 1 in its arguments.
            fragment.getArguments().putInt("type", 1);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every existing page as stale, so notifyDataSetChanged replaces all fragments
            // instead of keeping old lists on screen.
            return PagerAdapter.POSITION_NONE;
        }

    }

    /**
     * Orders files newest first by last-modified time. For example, times 100 and 200 return 1 for
     * (100, 200), so 100 sorts after 200.
     */
    private class FileComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            // Equal times return -1 in both directions, so their relative order is not defined.
            if (lhs.lastModified() < rhs.lastModified()) {
                return 1;
            } else {
                return -1;
            }
        }

    }

}
