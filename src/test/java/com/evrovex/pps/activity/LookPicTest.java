/*
 * Runs LookPicActivity under Robolectric with intents carrying a "list" array of picture URLs and
 * a "position", or with a "type" of single and the pictures put in DataHolder beforehand. Pictures
 * come from the server named by the pps.server system property. Saving is checked by comparing the
 * gallery file with the bytes that server returns. closeAll runs after each test so that no screen
 * carries over into the next.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evrovex.pps.R;
import com.evrovex.pps.widget.DataHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static com.evrovex.library.usercenter.UserTesting.await;
import static com.evrovex.pps.AlbumsTesting.closeAll;
import static com.evrovex.pps.AlbumsTesting.start;
import static com.evrovex.pps.AlbumsTesting.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Looking at pictures: LookPicActivity's pager and saving the shown picture to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class LookPicTest {

    @After
    public void tearDown() {
        closeAll();
    }

    private static String url(String name) {
        // The name is appended directly, so pps.server must end with a slash.
        return System.getProperty("pps.server") + "files/" + name;
    }

    private LookPicActivity open(Intent intent) {
        return start(LookPicActivity.class, intent);
    }

    private Intent pictures(int position, String... urls) {
        return new Intent().putExtra("list", urls).putExtra("position", position);
    }

    private File gallery() {
        // This is the folder that the save action writes to under external storage; both save
        // tests look only here.
        return new File(Environment.getExternalStorageDirectory(), "WTK/玩图控");
    }

    @Test
    public void pagerOpensAtTheTappedPictureAndSavesTheShownOne() throws Exception {
        LookPicActivity a = open(pictures(1, url("cover_a.png"), url("cover_b.png"), url("cover_c.png")));
        TextView title = a.findViewById(R.id.tv_title);
        ViewPager pager = a.findViewById(R.id.viewPager);
        // The title is the 1-based position over the count, so position 1 of three shows 2/3.
        assertEquals("2/3", title.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());

        // Permission is granted before the click, since saving writes to external storage.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.tv_download).performClick();
        await(() -> "图片已保存相册玩图控目录下".equals(toast()));
        // Exactly one .png means only the page shown at that moment (index 2, cover_c) is saved,
        // not every page.
        File[] saved = gallery().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        try (InputStream in = new URL(url("cover_c.png")).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved[0].toPath()));
        }
    }

    @Test
    public void missingListClosesTheScreenWithANotice() {
        // An empty list counts as bad data: the screen finishes at once and shows a notice toast.
        LookPicActivity a = open(pictures(0));
        assertTrue(a.isFinishing());
        assertEquals("数据异常", toast());
    }

    @Test
    public void singleModeTakesThePicturesFromTheHolderWithoutTitle() {
        // Single mode reads its pictures from the DataHolder singleton, so it is filled before the
        // screen starts.
        DataHolder.getInstance().setData(new String[]{url("cover_a.png"), url("cover_b.png")});
        LookPicActivity a = open(new Intent().putExtra("type", "single"));
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.tv_title).getVisibility());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void pictureThatCannotBeFetchedReportsTheFailure() {
        LookPicActivity a = open(pictures(0, url("gone.png")));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.tv_download).performClick();
        await(() -> "图片下载失败".equals(toast()));
        // After a failed fetch nothing is written: the folder is either absent or empty.
        assertFalse(gallery().exists() && gallery().list().length > 0);
    }
}
