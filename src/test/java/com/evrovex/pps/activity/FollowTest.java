/*
 * Checks following and unfollowing themes, both from AllThemeActivity and from a theme page, for a
 * logged-in user. Each test reads the care button's label, the latest toast and the follow list
 * the server returns. Following changes the label at once; unfollowing needs a confirm dialog;
 * theme t1 refuses to be unfollowed; a follow the server refuses is undone. Helpers wait until
 * both rows 日常 and 萌宠 are listed, find a row's care button, follow a theme straight through the
 * API and fetch the current user's followed theme ids.
 */
package com.evrovex.pps.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CareListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.evrovex.pps.CommunityTesting.await;
import static com.evrovex.pps.CommunityTesting.login;
import static com.evrovex.pps.CommunityTesting.map;
import static com.evrovex.pps.CommunityTesting.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follow and unfollow themes from the list of all themes (AllThemeActivity). */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Test
    public void aThemeIsFollowedAtOnceAndUnfollowedAfterConfirming() {
        login();
        TextView care = careButton(allThemes(), "萌宠");
        assertEquals("+关注", care.getText().toString());

        care.performClick();
        // The label changes on the click itself, before the server answers; the toast marks the
        // answer, after which the server's list holds t2, the id of 萌宠.
        assertEquals("已关注", care.getText().toString());
        await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(followed().contains("t2"));

        care.performClick();
        // A click on a followed theme only opens the confirm dialog; the label stays until
        // tv_confirm is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("+关注", care.getText().toString());
        await(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(followed().contains("t2"));
    }

    @Test
    public void decliningTheUnfollowQuestionKeepsTheFollow() {
        login();
        // Follows t2 through the API before the list loads, so the row starts out followed.
        follow("t2");
        TextView care = careButton(allThemes(), "萌宠");
        assertEquals("已关注", care.getText().toString());
        care.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // Runs any work still posted on the main looper, so a late label change would show up
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("已关注", care.getText().toString());
        assertTrue(followed().contains("t2"));
    }

    @Test
    public void theDefaultThemeOnceFollowedCannotBeUnfollowed() {
        login();
        follow("t1");
        TextView care = careButton(allThemes(), "日常");
        care.performClick();
        assertEquals("此主题不可取消关注", ShadowToast.getTextOfLatestToast());
        // Clicking the care button of t1 (日常) shows the toast and opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("已关注", care.getText().toString());
        assertTrue(followed().contains("t1"));
    }

    @Test
    public void aFollowTheServerRefusesIsUndoneWithItsMessage() {
        login();
        TextView care = careButton(allThemes(), "萌宠");
        // Logs off on the server while the screen still acts as logged in, so the follow the click
        // sends is refused and the label goes back.
        RetrofitHelper.getPPSServiceApi().logoff().toBlocking().first();
        care.performClick();
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("+关注", care.getText().toString());
    }

    @Test
    public void aThemeFromTheListOpensItsPageShowingTheFollow() {
        login();
        follow("t2");
        AllThemeActivity themes = allThemes();
        rowWithText(themes.findViewById(R.id.mRecyclerView), "萌宠").findViewById(R.id.ll_root_view).performClick();
        // Clicking the row starts ThemeDetailActivity with the theme id in the themeid extra.
        Intent next = shadowOf(themes).getNextStartedActivity();
        assertEquals("t2", next.getStringExtra("themeid"));
        // The page is built from that very intent, so it loads theme t2.
        ThemeDetailActivity page = Robolectric.buildActivity(ThemeDetailActivity.class, next).setup().visible().get();
        TextView attention = page.findViewById(R.id.tv_attention);
        // The page fills its follow label later, so the test waits for it.
        await(() -> "已关注".contentEquals(attention.getText()));

        attention.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        await(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
        // The page's unfollowed label is 关注, without the plus sign the list uses.
        assertEquals("关注", attention.getText().toString());
        assertFalse(followed().contains("t2"));
    }

    private static AllThemeActivity allThemes() {
        AllThemeActivity themes = Robolectric.buildActivity(AllThemeActivity.class).setup().visible().get();
        RecyclerView list = themes.findViewById(R.id.mRecyclerView);
        // rowWithText returns null for a row that is not shown yet, so both titles must be listed
        // before tests look them up.
        await(() -> rowWithText(list, "日常") != null && rowWithText(list, "萌宠") != null);
        return themes;
    }

    private static TextView careButton(AllThemeActivity themes, String title) {
        View row = rowWithText(themes.findViewById(R.id.mRecyclerView), title);
        return row.findViewById(R.id.tv_care);
    }

    private static void follow(String themeid) {
        // status 0 is the value this follow call sends; toBlocking().first() waits on the test
        // thread for the server's answer.
        RetrofitHelper.getCareApi().care(map("relacode", themeid, "type", "theme", "status", "0")).toBlocking().first();
    }

    private static List<String> followed() {
        List<String> ids = new ArrayList<>();
        // Asks the server for the follows of the user logged in now, keyed by quser, and keeps
        // only the theme ids.
        for (CareListEntity.ThemeListBean t : RetrofitHelper.getCareApi().getCareList(map("quser", AccountUtils.getUserId()))
                .toBlocking().first().themelist) {
            ids.add(t.themeid);
        }
        return ids;
    }
}
