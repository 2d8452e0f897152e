/*
 * Drives FilterActivity with native graphics. It checks that the tag list narrows the filter reel,
 * that every filter has a square lookup table in assets and belongs to a known tag, that a picture
 * too wide is worked on as a smaller JPEG copy deleted on destroy, and how save behaves with no
 * filter, for a guest and for a VIP user. Every screen is built by filter(), which puts the
 * picture path in the intent. Results are read from views, the next started screen and toasts,
 * waiting with EditorTesting.await where the screen finishes its work later.
 */
package com.evrovex.pps.activity;

import backend.BackendListener;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.ClickManager;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.FilterBean;
import com.evrovex.pps.utils.FilterManager;
import com.evrovex.pps.utils.HeartManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.evrovex.pps.activity.EditorTesting.await;
import static com.evrovex.pps.activity.EditorTesting.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * FilterActivity with the lookup-table filters from assets/clut, the compression of big
 * pictures and the save that is for VIP users only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // ClickManager keeps the last tap across tests while the clock starts again: a tap on
        // another view clears it, as on the device.
        ClickManager.isClicked(0);
    }

    private ActivityController<FilterActivity> filter(String picture) {
        // The picture path goes in under intent_key_string; a null path is allowed and makes the
        // screen finish at once, as the last check of the compression test shows.
        Intent intent = new Intent(app, FilterActivity.class).putExtra("intent_key_string", picture);
        // setup() runs create, start, postCreate, resume and visible, so the views and the
        // recycler rows exist when this returns.
        return Robolectric.buildActivity(FilterActivity.class, intent).setup();
    }

    /**
     * Counts the filters whose tags include the tag; this is how many items the reel should hold
     * while that tag is selected.
     */
    private static int tagged(String tag) {
        int n = 0;
        for (FilterBean bean : FilterManager.getFilterList()) {
            n += bean.tags.contains(tag) ? 1 : 0;
        }
        return n;
    }

    private static void tapFilter(FilterActivity screen, int position) {
        RecyclerView reel = screen.findViewById(R.id.reelRecyclerView);
        // getChildAt sees only laid-out rows, so position must be a row on screen; the click goes
        // to ll_item inside the row, not to the row itself.
        reel.getChildAt(position).findViewById(R.id.ll_item).performClick();
    }

    @Test
    public void filtersByTagAndSaveSendsAGuestToVip() throws Exception {
        FilterActivity screen = filter(EditorTesting.picture("photo.jpg", 200, 150, Color.BLUE).getPath()).get();
        RecyclerView reel = screen.findViewById(R.id.reelRecyclerView);
        // Before any tap the reel holds the filters of the first tag, so it starts on that tag.
        assertEquals(tagged(FilterManager.getTagList().get(0)), reel.getAdapter().getItemCount());
        RecyclerView tags = screen.findViewById(R.id.tagRecyclerView);
        // Picks the fourth tag, index 3, which must be a laid-out row for getChildAt to return it.
        tags.getChildAt(3).findViewById(R.id.rl_item).performClick();
        assertEquals(tagged(FilterManager.getTagList().get(3)), reel.getAdapter().getItemCount());

        tapFilter(screen, 0);
        screen.findViewById(R.id.rl_save).performClick();
        // No one is logged in here, so save opens VipActivity instead of saving the filtered
        // picture.
        assertEquals(VipActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void everyFilterHasALookupTableInAssets() {
        // A lookup table is a square of 8x8 tiles (512 px in the usual tables).
        List<FilterBean> filters = FilterManager.getFilterList();
        // Adding or removing a filter in FilterManager must change this count.
        assertEquals(32, filters.size());
        Set<String> used = new HashSet<>();
        for (FilterBean bean : filters) {
            Bitmap lut = BitmapUtils.getAssetsBitmap(bean.filterUri);
            assertNotNull(bean.filterUri, lut);
            assertEquals(bean.filterUri, lut.getWidth(), lut.getHeight());
            // A 100x100 table passes the square check but fails here, since 100 % 8 is 4.
            assertEquals(bean.filterUri, 0, lut.getWidth() % 8);
            // The reelModel name is only the failure message, naming the filter that broke the
            // rule.
            assertFalse(bean.reelModel, bean.tags.isEmpty());
            assertTrue(bean.reelModel, FilterManager.getTagList().containsAll(bean.tags));
            used.addAll(bean.tags);
        }
        // The loop already rejects tags missing from the tag list, so equal sets here also mean no
        // listed tag is left without a filter.
        assertEquals("every tag lists some filter", new HashSet<>(FilterManager.getTagList()), used);
    }

    @Test
    public void aBigPictureIsWorkedOnAsACompressedCopyRemovedOnClose() throws Exception {
        // The copy is expected at 4000 wide, a scale of 4000/4400, so the 40 px height becomes
        // 36.36 and is stored as 36.
        File big = EditorTesting.picture("wide.png", 4400, 40, Color.RED);
        ActivityController<FilterActivity> controller = filter(big.getPath());
        File cache = new File(FileUtils.getExternalCachePath());
        // A lambda cannot assign a local, so the one-slot array carries the found file out of the
        // wait.
        File[] copy = new File[1];
        // The wait ends only when a .jpg exists in the external cache and the latest dialog is
        // hidden again.
        await(() -> (copy[0] = jpegIn(cache)) != null && !ShadowDialog.getLatestDialog().isShowing());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the width and height, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy[0].getPath(), bounds);
        assertEquals(4000, bounds.outWidth);
        assertEquals(36, bounds.outHeight);

        // Destroying the screen deletes the copy but leaves the original picture in place.
        controller.pause().stop().destroy();
        assertFalse(copy[0].exists());
        assertTrue(big.exists());

        // Without a picture there is nothing to filter: the screen closes.
        assertTrue(filter(null).get().isFinishing());
    }

    private static File jpegIn(File dir) {
        // listFiles gives null when the folder is missing or unreadable; the first .jpg in listing
        // order is taken, which is the copy as long as no other JPEG sits in the cache.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void saveNeedsAFilterAndLetsAVipUserThrough() throws Exception {
        BackendListener.makeVip("10001"); // the stand-in's seed user qq/vip-openid
        UserTesting.login("qq", "vip-openid");
        // The VIP flag comes from this query, which finishes later, so the wait below holds until
        // AccountUtils reports VIP true.
        HeartManager.queryUserData();
        await(AccountUtils::getUserVip);
        FilterActivity screen = filter(EditorTesting.picture("photo.jpg", 200, 150, Color.BLUE).getPath()).get();
        screen.findViewById(R.id.rl_save).performClick();
        // Saving before any filter is chosen only shows this toast: no permission request and no
        // other screen.
        assertEquals("还未使用滤镜哦~", ShadowToast.getTextOfLatestToast());

        tapFilter(screen, 1);
        // SystemClock.sleep moves Robolectric's clock 600 ms forward between the filter tap and
        // the save tap.
        SystemClock.sleep(600);
        screen.findViewById(R.id.rl_save).performClick();
        // Save asks for a permission first; allowing it lets the save go on.
        EditorTesting.allowRequestedPermission(screen);
        await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // No VIP page for a VIP user. Under Robolectric GPUImage has no OpenGL ES 2.0, so no filtered
        // picture exists and the save reports failure.
        assertNull(nextScreen(screen));
        // A failed save leaves the screen open.
        assertFalse(screen.isFinishing());
    }
}
