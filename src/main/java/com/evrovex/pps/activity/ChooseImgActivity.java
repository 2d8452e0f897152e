/*
 * Lets the user pick a still image or GIF from a device folder and passes the pick back to the
 * caller. Once storage permission is held, a background thread walks MediaStore rows for JPEG, PNG
 * and GIF files and groups them by parent folder into mImageFilelists. It then has the main-thread
 * handler load one starting folder. That load splits the folder's files into still and GIF lists,
 * which back one or two ImageFragment tabs. Tapping the title opens the folder list to switch
 * folders, and any MultiDiaryEvent on RxBus closes the screen.
 */
package com.evrovex.pps.activity;

import android.Manifest;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.db.CustomBgTable;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.fragment.ImageFragment;
import com.evrovex.pps.utils.rx.MultiDiaryEvent;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import swipeback.app.SwipeBaseActivity;

public class ChooseImgActivity extends SwipeBaseActivity implements View.OnClickListener {

    ImageView mBack;
    TextView mChooseFile;
    ImageView mArrow;
    ScrollIndicatorView mScrollIndicatorView;
    ViewPager mViewPager;
    ListView mFileListView;
    private Activity mActivity;
    private Context mContext;
    private ImageFileAdapter mImageFileAdapter;
    /**
     * Keys mark folders already seen during the MediaStore scan; each value collects that folder's
     * MediaStore paths in query order.
     */
    private HashMap<String, List<String>> mGroupMap = new HashMap<String, List<String>>();
    private static final int MSG_CHANGE_LIST = 0;
    private static final int MSG_CHANGE_TITLE = 1;
    /**
     * Scratch list of the current folder's image files, rebuilt on every getImages(String) call
     * before it is split into the two lists below.
     */
    private ArrayList<File> fileArrayList = new ArrayList<File>();
    /**
     * These two list objects are cleared and refilled in place on each folder load, and the same
     * objects are put into fragment arguments by getFragmentForPage.
     */
    private ArrayList<String> mAllPicList = new ArrayList<String>();
    private ArrayList<String> mAllGifList = new ArrayList<String>();
    /**
     * Tab titles; its length sets the page count, so it must be replaced before
     * notifyDataSetChanged runs.
     */
    private String[] mTabs = null;
    private int mType;
    /**
     * Static, so the last folder picked from the list is kept across instances of this screen for
     * as long as the process lives.
     */
    private static String lastPath;
    private IndicatorViewPager mIndicatorViewPager;
    private TabFragmentAdapter mTabFragmentAdapter;
    private String mRate;
    private Subscription mMultiSub;

    /**
     * Read comes first, so grantResults[0] in onRequestPermissionsResult refers to
     * READ_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before a content view exists, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.pps_choose_image;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        mActivity = this;
        setStatusTextColorDark(true);
        // Views are bound before loading starts, because the load posts messages that write to
        // mChooseFile and the view pager.
        initView();
        getPermission();
        initRxBus();
    }

    private void initView() {
        // Both values are only forwarded into each ImageFragment's arguments; "type" defaults to 0
        // when absent.
        mType = getIntent().getIntExtra("type", 0);
        mRate = getIntent().getStringExtra("rate");
        mBack = (ImageView) findViewById(R.id.back);
        mChooseFile = (TextView) findViewById(R.id.choose_file);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.scrollIndicatorView);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mFileListView = (ListView) findViewById(R.id.listview);
        mBack.setOnClickListener(this);
        mChooseFile.setOnClickListener(this);
        mArrow.setOnClickListener(this);

        // Starts with both tabs; MSG_CHANGE_LIST may shrink this to one once a folder's contents
        // are known.
        mTabs = new String[]{getString(R.string.image), getString(R.string.gif)};

        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        mTabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        mIndicatorViewPager.setAdapter(mTabFragmentAdapter);
    }

    private void initRxBus() {
        // Any MultiDiaryEvent, whatever its content, finishes this screen on the main thread; the
        // subscription is released in onDestroy.
        mMultiSub = RxBus.getInstance().toObserverable(MultiDiaryEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(multiDiaryEvent -> finishMulti(multiDiaryEvent));
    }

    private void finishMulti(MultiDiaryEvent event) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 11 matches the request code in getPermission. If permission is denied, nothing loads and
        // tapping the title keeps showing the loading toast.
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImages();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of a child screen gives result code 0 with null data, so the null and empty
        // checks keep that case from being taken as a pick.
        if (resultCode == 0 && data != null && !TextUtils.isEmpty(data.getStringExtra("pic"))) {
            // For result 0 the path goes back under the key "img", while result 8 below returns it
            // under "pic".
            getIntent().putExtra("img", data.getStringExtra("pic"));
            setResult(0, getIntent());
            finish();
        }
        if (resultCode == 8 && data != null && !TextUtils.isEmpty(data.getStringExtra("pic"))) {
            String path = data.getStringExtra("pic");
            // Result 8 also stores the path as a custom background tagged with the incoming rate
            // and the current user id before returning.
            DatabaseBusiness.addCustomBg(new CustomBgTable(path, mRate, AccountUtils.getUserId()));
            Intent intent = getIntent();
            intent.putExtra("pic", path);
            setResult(8, intent);
            finish();
        }
    }

    private void getPermission() {
        // Only the write permission is checked, but both storage permissions are requested when it
        // is missing.
        int permission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    mActivity,
                    PERMISSIONS_STORAGE,
                    11
            );
        } else {
            getImages();
        }
    }

    private void getImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver cResolver = mContext.getContentResolver();
                // No sort direction is given, so rows come oldest-modified first. Each folder
                // therefore enters mImageFilelists at its oldest image, and index 0 is the folder
                // holding the oldest image overall.
                Cursor cursor = cResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png", "image/gif"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                // Without a cursor no folders are built and no message is posted.
                if (cursor == null) {
                    return;
                }

                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    String parentName = (new File(path)).getParentFile().getName();
                    String parentPath = (new File(path)).getParentFile().getPath();

                    // The first row seen from a folder creates its list entry; later rows from
                    // that folder only append to mGroupMap.
                    if (!mGroupMap.containsKey(parentPath)) {
                        List<String> childList = new ArrayList<String>();
                        childList.add(path);
                        mGroupMap.put(parentPath, childList);

                        //说明这是一个新的文件夹
                        File[] files = new File(parentPath).listFiles();
                        if (files != null && files.length > 0) {
                            int size = 0;
                            Boolean isFirstSet = false;
                            // Falls back to the first entry when no image extension matches
                            String firstImagePath = files[0].getPath();

                            // The scan runs from the end of the listing, so the cover is the last
                            // image-extension entry in listFiles order. For [a.txt, b.jpg, c.png]
                            // the cover is c.png and size is 2.
                            for (int i = files.length - 1; i >= 0; i--) {
                                String lowerPath = files[i].getPath().toLowerCase(Locale.ROOT);
                                if (lowerPath.endsWith(".jpg")
                                        || lowerPath.endsWith(".jpeg")
                                        || lowerPath.endsWith(".png")
                                        || lowerPath.endsWith(".gif")) {
                                    if (!isFirstSet) {
                                        firstImagePath = files[i].getPath();
                                        isFirstSet = true;
                                    }
                                    size++;
                                }
                            }
                            // totalSize counts image-extension files found on disk in the folder,
                            // not MediaStore rows, so the two can differ.
                            mImageFilelists.add(new ImageFile(firstImagePath, parentName, parentPath, size, false));
                        } else {
                            // An unreadable or empty folder still gets a row, with no cover and a
                            // count of 0.
                            mImageFilelists.add(new ImageFile("", parentName, parentPath, 0, false));
                        }
                    } else {
                        mGroupMap.get(parentPath).add(path);
                    }
                }

                // The list is non-empty from here on, which getDefaultImagePath relies on.
                if (mImageFilelists != null && mImageFilelists.size() > 0) {
                    ImageFile imageFile = getDefaultImagePath();
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_TITLE, imageFile.fileName));
                    // Loads the default folder's files on the main thread, where the pages read
                    // the lists. The finished lists reach the UI through MSG_CHANGE_LIST.
                    mHandler.post(() -> getImages(imageFile.filepath));
                }
                // Closed only after the loop and the posts; the early return above had no cursor
                // to close.
                cursor.close();
            }
        }).start();
    }

    /**
     * Returns the folder matching lastPath if it still exists on disk. Otherwise it falls back to
     * the first folder, so a folder deleted since the last visit is skipped.
     */
    private ImageFile getDefaultImagePath() {
        if (TextUtils.isEmpty(lastPath)) {
            return mImageFilelists.get(0);
        } else {
            for (ImageFile imageFile : mImageFilelists) {
                if (lastPath.equals(imageFile.filepath) && new File(imageFile.filepath).exists()) {
                    return imageFile;
                }
            }
            return mImageFilelists.get(0);
        }
    }

    /**
     * Runs on the main thread, both from the post above and from folder-list clicks. It clears and
     * refills the shared lists that the pages read.
     */
    private void getImages(String path) {
        mAllPicList.clear();
        mAllGifList.clear();
        fileArrayList.clear();

        // listFiles returns null when the path is not a readable directory, which leaves
        // fileArrayList empty.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                String lowerPath = file.getAbsolutePath().toLowerCase(Locale.ROOT);
                if (lowerPath.endsWith(".jpg")
                        || lowerPath.endsWith(".jpeg")
                        || lowerPath.endsWith(".png")
                        || lowerPath.endsWith(".gif")) {
                    fileArrayList.add(file);
                }
            }
        }

        // With no matching files, no message is sent; the lists stay cleared and the tabs are not
        // rebuilt.
        if (fileArrayList != null && fileArrayList.size() > 0) {
            try {
                // A sort exception is printed and the split below still runs on the list as it
                // stands.
                Collections.sort(fileArrayList, new FileComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each file here already passed the extension filter, so it lands in exactly one of
            // the two lists.
            for (File file : fileArrayList) {
                String lowerPath = file.getAbsolutePath().toLowerCase(Locale.ROOT);
                if (lowerPath.endsWith(".jpg")
                        || lowerPath.endsWith(".jpeg")
                        || lowerPath.endsWith(".png")) {
                    mAllPicList.add(file.getAbsolutePath());
                } else if (lowerPath.endsWith(".gif")) {
                    mAllGifList.add(file.getAbsolutePath());
                }
            }
            mHandler.sendEmptyMessage(MSG_CHANGE_LIST);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.arrow || view.getId() == R.id.choose_file) {
            // Visibility toggles on every tap, even while data is still loading and only the toast
            // is shown.
            mIsShow = !mIsShow;
            mFileListView.setVisibility(mIsShow ? View.VISIBLE : View.GONE);
            // Loaded lists mean the folder scan has finished, so the adapter and click listener
            // are rebuilt over the full folder list on each tap.
            if (mAllPicList.size() > 0 || mAllGifList.size() > 0) {
                mImageFileAdapter = new ImageFileAdapter(mContext, mImageFilelists);
                mFileListView.setAdapter(mImageFileAdapter);
                mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        getImages(mImageFilelists.get(position).filepath);

                        // Exactly one entry is left marked selected: the clicked position.
                        for (int i = 0; i < mImageFilelists.size(); i++) {
                            if (i == position) {
                                mImageFilelists.get(i).isSelected = true;
                            } else {
                                mImageFilelists.get(i).isSelected = false;
                            }
                        }
                        mImageFileAdapter.notifyDataSetChanged();
                        mChooseFile.setText(mImageFilelists.get(position).fileName);
                        // Only a choice made here updates lastPath; the automatic first load does
                        // not.
                        lastPath = mImageFilelists.get(position).filepath;
                        mFileListView.setVisibility(View.GONE);
                        mIsShow = false;
                    }
                });
            } else {
                CustomToask.showToast(getString(R.string.loading));
            }
        }
    }

    /**
     * Built during construction on the main thread, so its messages are handled there, where the
     * lists and views are touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHANGE_LIST:
                    // The sender guarantees at least one list is non-empty. With no stills only
                    // the GIF tab remains; with no GIFs only the image tab remains. The indicator
                    // is hidden whenever a single tab is left.
                    if (mAllPicList.size() == 0) {
                        mTabs = new String[]{getString(R.string.gif)};
                        mScrollIndicatorView.setVisibility(View.GONE);
                    } else if (mAllGifList.size() == 0) {
                        mTabs = new String[]{getString(R.string.image)};
                        mScrollIndicatorView.setVisibility(View.GONE);
                    } else {
                        mTabs = new String[]{getString(R.string.image), getString(R.string.gif)};
                        mScrollIndicatorView.setVisibility(View.VISIBLE);
                    }
                    try {
                        // Together with POSITION_NONE in getItemPosition, this makes the pager
                        // recreate every page from the new lists. Failures are reported to
                        // analytics rather than crashing.
                        mViewPager.getAdapter().notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(mContext, e);
                    }
                    break;
                case MSG_CHANGE_TITLE:
                    mChooseFile.setText(msg.obj.toString());
                    break;
            }
        }
    };

    private boolean mIsShow = false;

    /**
     * Orders files newest first: it returns 1 when f1 is older, and -1 otherwise, including when
     * times are equal, so no pair compares as equal.
     */
    private class FileComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            if (f1.lastModified() < f2.lastModified()) {
                return 1;
            }
            return -1;
        }
    }

    private class TabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Page count follows mTabs, so it changes whenever MSG_CHANGE_LIST swaps the array.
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

        /**
         * Chooses the list by tab layout. With two tabs, page 0 gets stills and page 1 gets GIFs.
         * With one tab, it gets GIFs when there are no stills, otherwise stills.
         */
        @Override
        public Fragment getFragmentForPage(int position) {
            final ImageFragment fragment = ImageFragment.newInstance();
            if (mTabs.length == 2) {
                if (position == 0) {
                    fragment.getArguments().putStringArrayList("imglist", mAllPicList);
                } else if (position == 1) {
                    fragment.getArguments().putStringArrayList("imglist", mAllGifList);
                }
            } else if (mTabs.length == 1) {
                if (mAllPicList.size() == 0) {
                    fragment.getArguments().putStringArrayList("imglist", mAllGifList);
                } else {
                    fragment.getArguments().putStringArrayList("imglist", mAllPicList);
                }
            }
            fragment.getArguments().putInt("type", mType);
            fragment.getArguments().putString("rate", mRate);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so notifyDataSetChanged drops the old fragments and
            // builds new ones.
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Rows for the folder list, one per ImageFile.
     */
    public class ImageFileAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<ImageFile> imageFiles;

        public ImageFileAdapter(Context context, ArrayList<ImageFile> files) {
            this.mContext = context;
            this.imageFiles = files;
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_multi_image_file_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The holder's constructor binds nothing, so views are looked up again on every call,
            // including reused rows.
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.num = (TextView) convertView.findViewById(R.id.num);

            holder.name.setText(imageFiles.get(position).fileName);
            // The count is followed by the R.string.zhang suffix.
            holder.num.setText(imageFiles.get(position).totalSize + getString(R.string.zhang));
            ImageUtils.showSquare(mContext, "file://" + imageFiles.get(position).firstImage, holder.imageView);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView name, num;

            public ViewHolder(View v) {
            }
        }
    }

    /**
     * One folder entry: cover image path, folder name, folder path, image count and a selection
     * flag.
     */
    class ImageFile {
        String firstImage;
        String fileName;
        String filepath;
        int totalSize;
        /**
         * Set only by folder-list clicks; getView does not read it.
         */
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
     * Filled by the background scan and read by the folder list and getDefaultImagePath; entries
     * keep the order their folders first appear in the query.
     */
    private ArrayList<ImageFile> mImageFilelists = new ArrayList<ImageFile>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops RxBus events from reaching this screen after it is destroyed.
        if (mMultiSub != null && !mMultiSub.isUnsubscribed()) {
            mMultiSub.unsubscribe();
        }
    }
}
