/*
 * Exercises posts end to end against the backend. ThemeDetailActivity lists a theme's posts in
 * pages chosen by an ordertype argument, with page 1 being the handpicked tab.
 * TrendsDetailActivity shows one post with its comments and praise, and PublishThemeActivity
 * uploads a picture and creates a post. Tests create posts through the API first and open screens
 * from intents built by hand or recorded by a click. Results are confirmed both on screen and by
 * reading the server back through RetrofitHelper. Post texts carry System.nanoTime, so each run
 * finds its own posts among those left in theme t1 by earlier runs.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.Global;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.network.entity.ThemeDynamicEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static com.evrovex.pps.CommunityTesting.await;
import static com.evrovex.pps.CommunityTesting.findByText;
import static com.evrovex.pps.CommunityTesting.inPage;
import static com.evrovex.pps.CommunityTesting.login;
import static com.evrovex.pps.CommunityTesting.map;
import static com.evrovex.pps.CommunityTesting.publishPost;
import static com.evrovex.pps.CommunityTesting.rowWithText;
import static com.evrovex.pps.CommunityTesting.texts;
import static com.evrovex.pps.CommunityTesting.withId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posts. A post's page (comments, add a comment, praise) and publishing a post. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    @Test
    public void aPostOpenedFromItsThemeTakesACommentAndAPraise() {
        login();
        String content = "post " + System.nanoTime();
        String did = publishPost("t1", content, "");
        // The comment is added through the API before any screen opens, so the post page must show
        // it when it loads.
        RetrofitHelper.getCommentApi().addComment(map("code", did, "type", "theme", "content", "first!")).toBlocking().first();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class).putExtra("themeid", "t1");
        ThemeDetailActivity theme = Robolectric.buildActivity(ThemeDetailActivity.class, start).setup().visible().get();
        // inPage finds the recycler of the page whose ordertype is 0. Its rows load
        // asynchronously, so the test waits for the post's row.
        await(() -> rowWithText(inPage(theme, "ordertype", 0, R.id.recyclerview), content) != null);
        rowWithText(inPage(theme, "ordertype", 0, R.id.recyclerview), content).findViewById(R.id.comment_layout).performClick();
        Intent next = shadowOf(theme).getNextStartedActivity();
        // Clicking the comment area asks the post screen to open in comment mode.
        assertTrue(next.getBooleanExtra("is_comment", false));

        TrendsDetailActivity post = Robolectric.buildActivity(TrendsDetailActivity.class, next).setup().visible().get();
        RecyclerView comments = post.findViewById(R.id.mRecyclerView);
        await(() -> findByText(comments, "first!") != null);
        ((EditText) post.findViewById(R.id.et_content)).setText("  nice one ");
        post.findViewById(R.id.rl_complete).performClick();
        await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The post's own text is the first tv_content and the new comment is second, so the newest
        // comment is listed above the older "first!".
        await(() -> texts(comments, R.id.tv_content).size() > 1
                && List.of(content, "nice one").equals(texts(comments, R.id.tv_content).subList(0, 2)));
        // The count is 2: the comment added through the API plus this one.
        assertEquals("2", ((TextView) post.findViewById(R.id.tv_comment_count)).getText().toString());
        // Scrolling to the end finds the older comment further down; scrolling back makes
        // iv_praise findable again before it is clicked.
        comments.scrollToPosition(comments.getAdapter().getItemCount() - 1);
        await(() -> findByText(comments, "first!") != null);
        comments.scrollToPosition(0);
        await(() -> post.findViewById(R.id.iv_praise) != null);
        // The server's first comment is the newest, which matches the order on screen.
        assertEquals("nice one", RetrofitHelper.getCommentApi().commentList(map("code", did, "page", "1", "count", "10"))
                .toBlocking().first().commList.get(0).content);
        // The theme screen, still open, updates the row's comment count to 2 without a manual
        // reload.
        await(() -> "2".contentEquals(((TextView) rowWithText(inPage(theme, "ordertype", 0, R.id.recyclerview), content)
                .findViewById(R.id.tv_comment)).getText()));

        post.findViewById(R.id.iv_praise).performClick();
        await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", ((TextView) post.findViewById(R.id.tv_praise_count)).getText().toString());
        // praisenum shows the praise was stored on the server, not only counted on screen.
        assertEquals(1, serverPost("t1", did).praisenum);
    }

    @Test
    public void commentingAPostFromTheSquareLeavesTheHandpickedTabAsItWas() {
        login();
        String praisedId = publishPost("t1", "praised " + System.nanoTime(), "");
        // The praise is made through the API before the screen opens; the wait below needs the
        // handpicked page to be non-empty.
        RetrofitHelper.getCareApi().trendsPraise(map("did", praisedId, "themeid", "t1", "status", "0")).toBlocking().first();
        String fresh = "fresh " + System.nanoTime();
        publishPost("t1", fresh, "");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class).putExtra("themeid", "t1");
        ThemeDetailActivity theme = Robolectric.buildActivity(ThemeDetailActivity.class, start).setup().visible().get();
        await(() -> rowWithText(inPage(theme, "ordertype", 0, R.id.recyclerview), fresh) != null
                && !texts(inPage(theme, "ordertype", 1, R.id.recyclerview), R.id.tv_desc).isEmpty());
        // A snapshot of the handpicked page's descriptions, taken before commenting.
        List<String> handpicked = texts(inPage(theme, "ordertype", 1, R.id.recyclerview), R.id.tv_desc);

        rowWithText(inPage(theme, "ordertype", 0, R.id.recyclerview), fresh).findViewById(R.id.comment_layout).performClick();
        TrendsDetailActivity post = Robolectric.buildActivity(TrendsDetailActivity.class, shadowOf(theme).getNextStartedActivity()).setup().visible().get();
        ((EditText) post.findViewById(R.id.et_content)).setText("hi");
        post.findViewById(R.id.rl_complete).performClick();
        // One comment on the fresh post's row shows that the theme screen received the new
        // comment.
        await(() -> "1".contentEquals(((TextView) rowWithText(inPage(theme, "ordertype", 0, R.id.recyclerview), fresh)
                .findViewById(R.id.tv_comment)).getText()));
        // The handpicked page must be unchanged, so the comment update touches only the row it
        // concerns.
        assertEquals(handpicked, texts(inPage(theme, "ordertype", 1, R.id.recyclerview), R.id.tv_desc));
    }

    @Test
    public void aPostIsPraisedAndUnpraisedFromItsThemesList() {
        login();
        String content = "praise me " + System.nanoTime();
        String did = publishPost("t1", content, "");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class).putExtra("themeid", "t1");
        ThemeDetailActivity theme = Robolectric.buildActivity(ThemeDetailActivity.class, start).setup().visible().get();
        await(() -> rowWithText(inPage(theme, "ordertype", 0, R.id.recyclerview), content) != null);
        View row = rowWithText(inPage(theme, "ordertype", 0, R.id.recyclerview), content);

        // The first click on the heart praises the post; the count on the row and on the server
        // both become 1.
        row.findViewById(R.id.iv_aixin).performClick();
        await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_aixin)).getText().toString());
        assertEquals(1, serverPost("t1", did).praisenum);

        // A second click on the same heart undoes the praise, so both counts go back to 0.
        row.findViewById(R.id.iv_aixin).performClick();
        await(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_aixin)).getText().toString());
        assertEquals(0, serverPost("t1", did).praisenum);
    }

    @Test
    public void aCommentIsCutAt150CharactersAndAPostsTextAt50() {
        login();
        TrendsDetailActivity post = open(publishPost("t1", "long " + System.nanoTime(), ""));
        EditText comment = post.findViewById(R.id.et_content);
        // 151 characters are cut to 150, and a limit toast is shown.
        comment.setText("a".repeat(151));
        assertEquals(150, comment.getText().length());
        assertEquals("超出最大输入范围", ShadowToast.getTextOfLatestToast());

        PublishThemeActivity publish = Robolectric.buildActivity(PublishThemeActivity.class).setup().visible().get();
        EditText desc = publish.findViewById(R.id.et_desc);
        // The post text limit is 50, and the counter shows used over limit.
        desc.setText("b".repeat(60));
        assertEquals(50, desc.getText().length());
        assertEquals("50/50", ((TextView) publish.findViewById(R.id.tv_desc_count)).getText().toString());
    }

    @Test
    public void aBlankCommentIsNotSent() {
        login();
        String did = publishPost("t1", "blank " + System.nanoTime(), "");
        TrendsDetailActivity post = open(did);
        ((EditText) post.findViewById(R.id.et_content)).setText("   ");
        post.findViewById(R.id.rl_complete).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(RetrofitHelper.getCommentApi().commentList(map("code", did, "page", "1", "count", "10"))
                .toBlocking().first().commList.isEmpty());
    }

    @Test
    public void aPostGoneSinceRefusesCommentAndPraiseWithTheServersMessage() {
        login();
        String did = publishPost("t1", "gone " + System.nanoTime(), "");
        TrendsDetailActivity post = open(did);
        // The user logs off and back in while the post screen stays open; the comment and praise
        // that follow are answered by the server's refusal message.
        RetrofitHelper.getPPSServiceApi().logoff().toBlocking().first();
        login();

        ((EditText) post.findViewById(R.id.et_content)).setText("hello?");
        post.findViewById(R.id.rl_complete).performClick();
        await(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refused comment is not added locally, and the count stays 0.
        assertNull(findByText(post.findViewById(R.id.mRecyclerView), "hello?"));
        assertEquals("0", ((TextView) post.findViewById(R.id.tv_comment_count)).getText().toString());

        // The toast is reset so the identical toast from the comment cannot satisfy the praise
        // wait below.
        ShadowToast.reset();
        post.findViewById(R.id.iv_praise).performClick();
        await(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", ((TextView) post.findViewById(R.id.tv_praise_count)).getText().toString());
    }

    @Test
    public void publishUploadsThePickedPictureIntoTheDefaultThemeAndAPublicAlbum() throws Exception {
        login();
        // Two albums are added, with setattr 0 and 1. Only trip appears in the album drop-down
        // below, so albums with setattr 0 are not offered.
        RetrofitHelper.getSpecialApi().addSpecial(map("setname", "secret", "setattr", "0")).toBlocking().first();
        RetrofitHelper.getSpecialApi().addSpecial(map("setname", "trip", "setattr", "1")).toBlocking().first();
        // Storage permission is granted before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublishThemeActivity publish = Robolectric.buildActivity(PublishThemeActivity.class).setup().visible().get();
        // A new user follows only the default theme, which is picked at once.
        await(() -> "默认专辑".contentEquals(((TextView) publish.findViewById(R.id.tv_special)).getText())
                && "日常  ".contentEquals(((TextView) publish.findViewById(R.id.tv_theme)).getText()));
        publish.findViewById(R.id.rl_theme).performClick();
        // The theme drop-down lists only the default theme, which is the only one this user
        // follows.
        assertEquals(List.of("日常"), choose(publish, "日常"));
        publish.findViewById(R.id.ll_special_select).performClick();
        assertEquals(List.of("默认专辑", "trip"), choose(publish, "trip"));
        assertEquals("trip", ((TextView) publish.findViewById(R.id.tv_special)).getText().toString());

        // The first grid cell is the add-picture slot, and its click starts a content picker for a
        // result.
        withId(publish.findViewById(R.id.gridView), R.id.rl_root_view).get(0).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("pick", ".png");
        // The path is relative to the working directory, so the test must run from the module
        // root.
        Files.copy(new File("stubs/backend-data/files/cover_a.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // RESULT_OK with a file URI is taken as the picked picture, which is uploaded when the
        // post is published.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String content = "my cat " + System.nanoTime();
        ((EditText) publish.findViewById(R.id.et_desc)).setText(content);
        publish.findViewById(R.id.iv_complete).performClick();

        await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(publish.isFinishing());
        ThemeDynamicEntity.DataBean posted = serverPostWithContent("t1", content);
        assertTrue(posted.img.startsWith(Global.LEKU_REFERER + "/"));
        // Strips the referer and its slash to get the storage key; for example, the referer
        // followed by "/abc.png" gives "abc.png".
        String key = posted.img.substring(Global.LEKU_REFERER.length() + 1);
        // The uploaded bytes must equal the picked file exactly.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), download(key)));
    }

    @Test
    public void publishingWithoutAPictureIsRefusedBeforeAnythingIsSent() {
        login();
        // theme_id and theme_name preset the theme. Without a picture, publishing is refused
        // before sending, and the screen stays open.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishThemeActivity.class)
                .putExtra("theme_id", "t1").putExtra("theme_name", "日常");
        PublishThemeActivity publish = Robolectric.buildActivity(PublishThemeActivity.class, start).setup().visible().get();
        await(() -> "默认专辑".contentEquals(((TextView) publish.findViewById(R.id.tv_special)).getText()));
        publish.findViewById(R.id.iv_complete).performClick();
        assertEquals("还没有选择图片呢", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void aWorkPublishedFromAThemePageGoesIntoThatThemeAsItIs() {
        login();
        Intent fromTheme = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class).putExtra("themeid", "t1");
        ThemeDetailActivity theme = Robolectric.buildActivity(ThemeDetailActivity.class, fromTheme).setup().visible().get();
        await(() -> "日常".contentEquals(((TextView) theme.findViewById(R.id.tv_title)).getText()));
        theme.findViewById(R.id.tv_publish).performClick();
        String work = System.getProperty("pps.server") + "files/cover_b.png";
        // The recorded intent gets an img URL, as a finished work would pass it, before the
        // publish screen is built from it.
        Intent start = shadowOf(theme).getNextStartedActivity().putExtra("img", work);

        PublishThemeActivity publish = Robolectric.buildActivity(PublishThemeActivity.class, start).setup().visible().get();
        // When publishing from a theme page, the theme choice is hidden and the theme name becomes
        // the title.
        assertEquals(View.GONE, publish.findViewById(R.id.ll_theme).getVisibility());
        assertEquals("日常", ((TextView) publish.findViewById(R.id.tv_title)).getText().toString());
        await(() -> "默认专辑".contentEquals(((TextView) publish.findViewById(R.id.tv_special)).getText()));
        String content = "my work " + System.nanoTime();
        ((EditText) publish.findViewById(R.id.et_desc)).setText(content);
        publish.findViewById(R.id.iv_complete).performClick();
        await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The img URL passed in is stored as the post's picture unchanged.
        assertEquals(work, serverPostWithContent("t1", content).img);
    }

    /** Picks the entry from the latest drop-down and returns all its entries. */
    private static List<String> choose(Activity activity, String entry) {
        // Takes the app's latest popup, so the caller must have just opened a drop-down.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.listview);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        // An item click by index selects the entry, and selecting must also close the popup.
        list.performItemClick(null, entries.indexOf(entry), 0);
        assertFalse(popup.isShowing());
        return entries;
    }

    private static TrendsDetailActivity open(String did) {
        // A bean built by hand with only dynamicid, themeid and content set, which is enough for
        // the screen to open.
        LobbyCareEntity.DynamicListBean bean = new LobbyCareEntity.DynamicListBean();
        bean.dynamicid = did;
        bean.themeid = "t1";
        bean.content = "a post";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TrendsDetailActivity.class).putExtra("trends_bean", bean);
        TrendsDetailActivity post = Robolectric.buildActivity(TrendsDetailActivity.class, start).setup().visible().get();
        // Runs pending main-thread work so the screen has settled before the caller acts on it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return post;
    }

    private static ThemeDynamicEntity.DataBean serverPost(String themeid, String did) {
        // Ordertype 0 with a count of 1000 reads the theme's list in one page. A missing post
        // fails with an AssertionError rather than returning null.
        for (ThemeDynamicEntity.DataBean d : RetrofitHelper.getCampaignApi().getThemeDynamicList(
                map("page", "1", "count", "1000", "ordertype", "0", "themeid", themeid)).toBlocking().first().dynamicList) {
            if (did.equals(d.did)) {
                return d;
            }
        }
        throw new AssertionError("no post " + did);
    }

    private static ThemeDynamicEntity.DataBean serverPostWithContent(String themeid, String content) {
        for (ThemeDynamicEntity.DataBean d : RetrofitHelper.getCampaignApi().getThemeDynamicList(
                map("page", "1", "count", "1000", "ordertype", "0", "themeid", themeid)).toBlocking().first().dynamicList) {
            // The match is by content, which is unique per run because of nanoTime.
            if (content.equals(d.content)) {
                return d;
            }
        }
        throw new AssertionError("no post " + content);
    }

    private static byte[] download(String key) throws Exception {
        // The key is appended directly, so pps.server must end with a slash.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("pps.server") + key).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
