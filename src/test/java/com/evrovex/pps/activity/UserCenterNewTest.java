/*
 * Drives a visitor's path from a post to its author's album page and into one album, using the
 * AlbumsTesting helpers against the server. setUp logs in as the author, uploads one work into a
 * public album, adds a private album and publishes a post that it then reads back. It ends by
 * logging in as a second user, so every test runs as a visitor. fromPost replays the avatar tap
 * and waits for the page to load. The tests check which albums are listed, what the template
 * dialog offers a non-owner, and the refusal of a private album, and tearDown closes every
 * activity the helpers started.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.widget.UserCenterSelectTemplateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static com.evrovex.library.usercenter.UserTesting.await;
import static com.evrovex.pps.AlbumsTesting.addSet;
import static com.evrovex.pps.AlbumsTesting.all;
import static com.evrovex.pps.AlbumsTesting.click;
import static com.evrovex.pps.AlbumsTesting.closeAll;
import static com.evrovex.pps.AlbumsTesting.login;
import static com.evrovex.pps.AlbumsTesting.set;
import static com.evrovex.pps.AlbumsTesting.start;
import static com.evrovex.pps.AlbumsTesting.text;
import static com.evrovex.pps.AlbumsTesting.toast;
import static com.evrovex.pps.AlbumsTesting.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another user's albums: UserCenterNewActivity (reached from a post) and
 * UserCenterSpecialDetailActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterNewTest {

    private String mAuthor, mMid;
    /**
     * Read before the visitor logs in; the private-album test passes it straight to the detail
     * page, since the user page never lists it.
     */
    private SpecialEntity.SetListBean mSecret;
    private LobbyCareEntity.DynamicListBean mPost;

    @Before
    public void setUp() {
        mAuthor = login("作者");
        // upload returns the work id, which is later used to find the saved image; the tests
        // expect 旅行 listed and 秘密 hidden, matching the true and false passed to addSet.
        mMid = upload(addSet("旅行", true), "游记");
        addSet("秘密", false);
        mSecret = set(mAuthor, "秘密");
        Map<String, String> p = new HashMap<>();
        p.put("themeid", "t1");
        p.put("content", "今天去海边");
        // busCode "0" is the accepted answer; asserting it here makes a failed publish fail setUp
        // rather than surface later as a wrong post.
        assertEquals("0", RetrofitHelper.getCareApi().publishTrends(p).toBlocking().first().busCode);
        // The same map is reused for the list query, so it is cleared first; otherwise themeid and
        // content would be sent along with page.
        p.clear();
        p.put("page", "1");
        // The first entry of page 1 is taken to be the post just published.
        mPost = RetrofitHelper.getCareApi().trendsList(p).toBlocking().first().dynamicList.get(0);
        // From here on the session belongs to a second user, so the author's pages are seen as a
        // visitor.
        login("访客");
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** Taps the author's avatar on the post and opens the page it leads to. */
    private UserCenterNewActivity fromPost() {
        TrendsDetailActivity post = start(TrendsDetailActivity.class, new Intent().putExtra("trends_bean", mPost));
        all(post.getWindow().getDecorView(), R.id.iv_user_img).get(0).performClick();
        // Robolectric records started activities without launching them, so the intent is read
        // here and started by hand.
        Intent next = shadowOf(post).getNextStartedActivity();
        assertEquals(UserCenterNewActivity.class.getName(), next.getComponent().getClassName());
        UserCenterNewActivity page = start(UserCenterNewActivity.class, next);
        // Returns only once both the album list and the user name are filled, so callers may read
        // either without waiting.
        await(() -> text(page.getWindow().getDecorView(), "旅行") != null
                && "作者".contentEquals(((TextView) page.findViewById(R.id.mUserNameTV)).getText()));
        return page;
    }

    @Test
    public void postLeadsToTheAuthorsPageWithOnlyThePublicAlbums() {
        UserCenterNewActivity page = fromPost();
        View root = page.getWindow().getDecorView();
        // The count is 2: the default album plus 旅行, while the non-public 秘密 is not counted.
        assertEquals("2 专辑", ((TextView) page.findViewById(R.id.tv_special)).getText().toString());
        assertNotNull(text(root, "默认专辑"));
        assertNull(text(root, "秘密"));
    }

    @Test
    public void albumOnTheUserPageOffersItsTemplatesForSavingNotEditing() {
        UserCenterNewActivity page = fromPost();
        click(page.getWindow().getDecorView(), "旅行");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(UserCenterSpecialDetailActivity.class.getName(), next.getComponent().getClassName());
        UserCenterSpecialDetailActivity album = start(UserCenterSpecialDetailActivity.class, next);
        assertEquals("旅行", ((TextView) album.findViewById(R.id.tv_special_name)).getText().toString());
        // Exactly one cell, because the album holds only the work uploaded in setUp.
        await(() -> all(album.getWindow().getDecorView(), R.id.root_layout).size() == 1);

        all(album.getWindow().getDecorView(), R.id.root_layout).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserCenterSelectTemplateDialog);
        // A visitor gets no edit entry in the template dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_edit).getVisibility());
        dialog.findViewById(R.id.iv_praise).performClick();
        await(() -> "点赞成功".equals(toast()));
        // The dialog's praise count goes from 0 to 1 once the server confirms.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tv_praise)).getText().toString());
        // Granted before the tap so the download is not stopped at a permission request; the file
        // name is the work id from setUp.
        shadowOf(album.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.iv_download).performClick();
        await(() -> "图片已保存相册玩图控目录下".equals(toast()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "WTK/玩图控/" + mMid + ".png").isFile());
    }

    @Test
    public void privateAlbumOfAnotherUserIsRefused() {
        Intent intent = new Intent().putExtra("special_bean", mSecret);
        UserCenterSpecialDetailActivity album = start(UserCenterSpecialDetailActivity.class, intent);
        await(() -> "专辑不存在或未公开".equals(toast()));
        // After the refusal the page shows no cells at all.
        assertEquals(0, all(album.getWindow().getDecorView(), R.id.root_layout).size());
    }
}
