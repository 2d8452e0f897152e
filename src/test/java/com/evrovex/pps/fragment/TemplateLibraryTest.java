/*
 * Covers the template library fragment and the UseTemplateDialog its cells open: praise,
 * withdrawal and rollback, use in the image picker, refresh and paging, the guest redirect, and
 * download and share to the gallery. setUp saves one template as an author and then logs in as a
 * viewer, so each test acts on someone else's work. openLibrary hosts the fragment in a plain
 * AppCompatActivity kept in mHost and returns the first cell. onServer reads the template back
 * from the server to check state the cell only displays, and tearDown closes every activity the
 * helpers started.
 */
package com.evrovex.pps.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.adapter.TemplateLibraryAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateLibraryEntity;
import com.evrovex.pps.widget.UseTemplateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static com.evrovex.library.usercenter.UserTesting.await;
import static com.evrovex.pps.AlbumsTesting.closeAll;
import static com.evrovex.pps.AlbumsTesting.login;
import static com.evrovex.pps.AlbumsTesting.relogin;
import static com.evrovex.pps.AlbumsTesting.start;
import static com.evrovex.pps.AlbumsTesting.toast;
import static com.evrovex.pps.AlbumsTesting.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Templates: the template library (TemplateLibraryFragment) with praise, and the
 * UseTemplateDialog a library item opens (use, download to the gallery, share).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateLibraryTest {

    /**
     * Set by openLibrary; tests read started intents from it.
     */
    private AppCompatActivity mHost;
    private String mMid, mAuthor;

    @Before
    public void setUp() {
        mAuthor = login("作者");
        // Uploaded with no album, yet the work still appears in the library.
        mMid = upload(null, "模板库作品");
        login("看客");
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** Opens the library and returns the newest template's cell: the one setUp saved. */
    private View openLibrary() {
        mHost = start(AppCompatActivity.class, null);
        mHost.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TemplateLibraryFragment()).commitNow();
        RecyclerView list = mHost.findViewById(R.id.mRecyclerView);
        // A holder at position 0 exists only after the first page has been bound.
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private TemplateLibraryEntity.MouldListBean onServer() {
        Map<String, String> p = new HashMap<>();
        p.put("page", "1");
        // One page of 50 covers every template these tests create; onServer returns null when mMid
        // is missing, for example after a delete.
        p.put("count", "50");
        for (TemplateLibraryEntity.MouldListBean b : RetrofitHelper.getTemplateApi().templateLibList(p)
                .toBlocking().first().mouldList) {
            if (mMid.equals(b.mid)) {
                return b;
            }
        }
        return null;
    }

    private UseTemplateDialog openDialog(View cell) {
        cell.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a UseTemplateDialog and must be showing.
        assertTrue(dialog instanceof UseTemplateDialog && dialog.isShowing());
        return (UseTemplateDialog) dialog;
    }

    @Test
    public void libraryItemIsPraisedAndUsedInThePicker() {
        View cell = openLibrary();
        assertEquals("作者", ((TextView) cell.findViewById(R.id.tv_user_name)).getText().toString());

        cell.findViewById(R.id.iv_praise).performClick();
        await(() -> "点赞成功".equals(toast()));
        // The cell's count goes from 0 to 1 once the server confirms.
        assertEquals("1", ((TextView) cell.findViewById(R.id.tv_praise_count)).getText().toString());
        // Read as the viewer, who is still logged in.
        assertTrue(onServer().ispraise);

        UseTemplateDialog dialog = openDialog(cell);
        assertEquals("模板库作品", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.findViewById(R.id.tv_use_template).performClick();
        await(() -> !dialog.isShowing());
        Intent next = shadowOf(mHost).getNextStartedActivity();
        assertEquals(ChooseMultiImgActivity.class.getName(), next.getComponent().getClassName());
        // The picker receives the template's content exactly as getTemplateData returns it.
        assertEquals(RetrofitHelper.getPPSServiceApi().getTemplateData(mMid).toBlocking().first().content,
                next.getStringExtra("content"));
        ChooseMultiImgActivity picker = start(ChooseMultiImgActivity.class, next);
        // The picker started from that intent shows a limit of 2 images for this template.
        assertEquals("最多2张", ((TextView) picker.findViewById(R.id.maxnum)).getText().toString());
    }

    @Test
    public void secondTapWithdrawsThePraiseAndARefusedPraiseIsRolledBack() {
        View cell = openLibrary();
        View praise = cell.findViewById(R.id.iv_praise);
        TextView count = cell.findViewById(R.id.tv_praise_count);
        praise.performClick();
        await(() -> "点赞成功".equals(toast()));
        praise.performClick();
        await(() -> "取消点赞".equals(toast()));
        // Withdrawing brings the count back to 0 on the cell and on the server.
        assertEquals("0", count.getText().toString());
        assertFalse(onServer().ispraise);

        // the author deletes the template meanwhile: the server refuses, the cell shows 0 again
        relogin(mAuthor);
        assertEquals("0", RetrofitHelper.getPPSServiceApi().deleteWork(mMid).toBlocking().first().busCode);
        // The cell shows 1 at once, before the server answers, and goes back to 0 when the praise
        // is refused.
        praise.performClick();
        assertEquals("1", count.getText().toString());
        await(() -> "模板不存在".equals(toast()));
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void pullToRefreshReplacesTheShownPageWithTheNewOne() throws Exception {
        openLibrary();
        RecyclerView list = mHost.findViewById(R.id.mRecyclerView);
        TemplateLibraryAdapter adapter = (TemplateLibraryAdapter) list.getAdapter();
        relogin(mAuthor);
        // The author publishes a newer template while the list still shows the old page.
        String newer = upload(null, "刚发布");
        refresh(mHost.findViewById(R.id.swipeRefreshLayout));
        // After the refresh the newer template heads the list and setUp's moves to index 1.
        await(() -> newer.equals(adapter.getDataList().get(0).mid));
        // Requests a layout and idles the main looper so view holders exist for the replaced data.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mMid, adapter.getDataList().get(1).mid);
        // A refresh replaces the list rather than appending to it, so it holds at most one page of
        // 10.
        assertTrue(adapter.getItemCount() <= 10);
        assertNotNull(list.findViewHolderForAdapterPosition(0));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        relogin(mAuthor);
        // Ten more templates plus setUp's make 11, one more than the first page of 10.
        for (int i = 0; i < 10; i++) {
            upload(null, "作品" + i);
        }
        // Switches back to a viewer before the library opens.
        login("看客");
        openLibrary();
        RecyclerView list = mHost.findViewById(R.id.mRecyclerView);
        TemplateLibraryAdapter adapter = (TemplateLibraryAdapter) list.getAdapter();
        // The first page holds the ten newest, so setUp's older template is not on it.
        assertEquals(10, adapter.getItemCount());
        // Reaching the last row triggers the next page.
        list.scrollToPosition(9);
        await(() -> adapter.getItemCount() > 10);
        // Index 10, the eleventh item, is setUp's template, the oldest.
        assertEquals(mMid, adapter.getDataList().get(10).mid);
    }

    /**
     * Runs the refresh listener the fragment set on its SwipeRefreshLayout, as the end of a pull
     * gesture does (the gesture's spinner animation never ends under Robolectric).
     */
    private static void refresh(SwipeRefreshLayout layout) throws Exception {
        // Reads the library's private listener field by name; a rename there makes this throw
        // NoSuchFieldException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    @Test
    public void guestIsSentToLoginInsteadOfTheDialog() {
        View cell = openLibrary();
        // Clearing the stored user after the library has loaded turns the viewer into a guest
        // without a reload.
        AccountUtils.clearUser();
        // Reset so a null latest dialog proves the tap created none.
        ShadowDialog.reset();
        cell.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mHost).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usingADeletedTemplateShowsTheRefusalAndStays() {
        UseTemplateDialog dialog = openDialog(openLibrary());
        relogin(mAuthor);
        assertEquals("0", RetrofitHelper.getPPSServiceApi().deleteWork(mMid).toBlocking().first().busCode);
        dialog.findViewById(R.id.tv_use_template).performClick();
        await(() -> "模板不存在".equals(toast()));
        // After the refusal the dialog stays open and no activity is started.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(mHost).getNextStartedActivity());
    }

    @Test
    public void downloadPutsTheTemplateImageInTheGallery() throws Exception {
        View cell = openLibrary();
        shadowOf(mHost.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UseTemplateDialog dialog = openDialog(cell);
        dialog.findViewById(R.id.iv_download).performClick();
        await(() -> "图片已保存相册玩图控目录下".equals(toast()));
        // The file goes under external storage in WTK/玩图控, named by the work id.
        File saved = new File(Environment.getExternalStorageDirectory(), "WTK/玩图控/" + mMid + ".png");
        byte[] served;
        // Compared byte for byte with the file the server serves at files/cover_a.png, so the
        // image is saved unchanged.
        try (InputStream in = new URL(System.getProperty("pps.server") + "files/cover_a.png").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void shareDownloadsFirstThenOffersTheFivePlatforms() {
        View cell = openLibrary();
        shadowOf(mHost.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UseTemplateDialog dialog = openDialog(cell);
        dialog.findViewById(R.id.iv_share).performClick();
        // Share closes the template dialog at once; the share board appears later.
        assertFalse(dialog.isShowing());
        // Waits until a newer dialog has been created.
        await(() -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView platforms = board.getListView();
        assertNotNull(platforms);
        // The board lists five platforms.
        assertEquals(5, platforms.getAdapter().getCount());
        // Sharing downloaded the image first, so the file is in the gallery folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "WTK/玩图控/" + mMid + ".png").isFile());
    }
}
