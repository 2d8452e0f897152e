/*
 * Opens SearchActivity under Robolectric against the test server. It checks the hot-word tags,
 * searching by tag or by the Enter key, the history that survives new activity instances, the
 * empty view, and the template dialog opened from a result. Every test goes through open(), which
 * waits until the hot-word flow layout has children, so the server's hot words have arrived before
 * anything is clicked. The controller of the latest opened activity is kept in a field, so a test
 * can pause, stop and destroy it before opening a new instance.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.widget.TemplateDialog;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.evrovex.library.usercenter.UserTesting.await;
import static com.evrovex.pps.AlbumsTesting.click;
import static com.evrovex.pps.AlbumsTesting.login;
import static com.evrovex.pps.AlbumsTesting.text;
import static com.evrovex.pps.AlbumsTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search: hot words from the server, the stored history, results and the template dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Overwritten by each open(), so only the latest instance can be torn down through it.
     */
    private ActivityController<SearchActivity> mController;

    private SearchActivity open() {
        mController = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity a = mController.get();
        TagFlowLayout tags = a.findViewById(R.id.search_flow_layout);
        // Later assertions on tag count and icons rely on the hot words having loaded here.
        await(() -> tags.getChildCount() > 0);
        return a;
    }

    private String history(SearchActivity a, int position) {
        ListView list = a.findViewById(R.id.search_history_list);
        // Returns null instead of throwing when the position is past the end, so tests can assert
        // an empty history.
        return list.getAdapter().getCount() > position ? (String) list.getAdapter().getItem(position) : null;
    }

    private static View hotIcon(TagFlowLayout tags, String word) {
        // Finds the text view showing the word, steps up to its tag layout and looks up the icon
        // there. This works only while the icon and the text share that parent.
        return ((View) text(tags, word).getParent()).findViewById(R.id.search_hot_icon);
    }

    /** Types the word and presses Enter, as a person searching does. */
    private void type(SearchActivity a, String word) {
        EditText edit = a.findViewById(R.id.search_edit);
        edit.setText(word);
        // Only ACTION_DOWN is dispatched; that single event is enough to start the search.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void hotWordFindsTheTemplateWhichOpensInThePicker() {
        login("搜索者");
        SearchActivity a = open();
        TagFlowLayout tags = a.findViewById(R.id.search_flow_layout);
        assertEquals(3, tags.getChildCount());
        // Of the three hot words, one shows the hot icon and another has it gone, so the icon
        // depends on each word's data.
        assertEquals(View.VISIBLE, hotIcon(tags, "可爱").getVisibility());
        assertEquals(View.GONE, hotIcon(tags, "简约").getVisibility());

        // Clicking a tag fills the edit field, puts the word at the top of the history and runs
        // the search.
        click(tags, "海边");
        assertEquals("海边", ((EditText) a.findViewById(R.id.search_edit)).getText().toString());
        assertEquals("海边", history(a, 0));
        RecyclerView results = a.findViewById(R.id.search_result_list);
        // Waits for both the list becoming visible and the matching result title appearing.
        await(() -> results.getVisibility() == View.VISIBLE && text(results, "单图文字 海边") != null);

        click(results, "单图文字 海边");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TemplateDialog);
        dialog.findViewById(R.id.use_template).performClick();
        await(() -> !dialog.isShowing());
        // Using the template closes the dialog and opens the image picker with the template's rate
        // and content.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseMultiImgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3:4", next.getStringExtra("rate"));
        // Fetches template "m2" directly so the content passed in the intent can be compared with
        // the server's copy.
        assertEquals(RetrofitHelper.getPPSServiceApi().getTemplateData("m2").toBlocking().first().content,
                next.getStringExtra("content"));
    }

    @Test
    public void resultDialogSavesToTheGalleryAndSharesTheImageAddress() {
        SearchActivity a = open();
        // Granted on the application beforehand, so the download writes straight away without a
        // permission request.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Registers a package with this name so the share list's first target counts as installed.
        shadowOf(a.getPackageManager()).installPackage(weixin);
        type(a, "海边");
        RecyclerView results = a.findViewById(R.id.search_result_list);
        await(() -> text(results, "单图文字 海边") != null);
        click(results, "单图文字 海边");
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.download).performClick();
        await(() -> "图片已保存相册玩图控目录下".equals(toast()));
        // The saved file is named after the template id, m2, with a .png suffix.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "WTK/玩图控/m2.png").isFile());

        dialog.findViewById(R.id.share).performClick();
        // Item 0 of the share list is the target whose package was installed above.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", send.getPackage());
        // The shared text is the image address, ending with the template's cover path.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("files/cover_b.png"));
        assertEquals("分享成功", toast());
    }

    @Test
    public void historyIsKeptAcrossVisitsUntilCleared() {
        SearchActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.history_title).getVisibility());
        // Two searches: the later one must come first in the history after reopening.
        type(a, "简约");
        type(a, "可爱");
        // Destroys the first instance so the history shown next can only come from storage.
        mController.pause().stop().destroy();

        a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_title).getVisibility());
        assertEquals("可爱", history(a, 0));
        assertEquals("简约", history(a, 1));
        ((ListView) a.findViewById(R.id.search_history_list)).performItemClick(null, 1, 1);
        assertEquals("简约", history(a, 0));

        a.findViewById(R.id.layout_clear_history).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.history_title).getVisibility());
        // Reopening after the clear proves that the empty history was stored too, not just hidden.
        mController.pause().stop().destroy();
        assertNull(history(open(), 0));
    }

    @Test
    public void noMatchShowsTheEmptyViewAndBackClosesItFirst() {
        SearchActivity a = open();
        type(a, "没有这个词");
        TextView empty = a.findViewById(R.id.empty_text);
        // isShown also requires every ancestor to be visible, so the empty layout itself must be
        // showing.
        await(() -> "没搜到哦，换个词试试".equals(empty.getText().toString()) && empty.isShown());
        assertEquals(View.GONE, a.findViewById(R.id.search_result_list).getVisibility());
        // The first back press only closes the empty view; the second finishes the activity.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.empty_layout).getVisibility());
        assertTrue(!a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyInputIsNotSearchedNorStored() {
        SearchActivity a = open();
        // Empty input gives a toast and is neither searched nor stored in history.
        type(a, "");
        assertEquals("你还没有输入文字", toast());
        assertNull(history(a, 0));
    }

    @Test
    public void guestUsingAResultIsSentToLogin() {
        // No login in this test, so using a result must go to login instead of the picker.
        SearchActivity a = open();
        type(a, "春日");
        RecyclerView results = a.findViewById(R.id.search_result_list);
        await(() -> text(results, "简约双图 春日") != null);
        click(results, "简约双图 春日");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.use_template).performClick();
        // The dialog stays open while the login screen is started.
        assertTrue(dialog.isShowing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
