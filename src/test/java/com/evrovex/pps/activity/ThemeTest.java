/*
 * Tests the theme screens against server data reached through RetrofitHelper and the
 * CommunityTesting helpers. Each screen is opened the way the app does it: a bare host Activity
 * calls the screen's launch method, and the intent it starts is read from the host's shadow and
 * used to build the theme activity. Screens are made visible so their lists lay out rows, and
 * every check on rows first waits for them to load. The community test makes two posts, praises
 * the older one twice, and then compares the order in the page with "ordertype" 0 and the page
 * with 1.
 */
package com.evrovex.pps.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Themes. Template and sticker themes (ThemeListActivity, ThemeActivity,
 * ThemeActivityNew) and a community theme's page with its square and handpicked posts
 * (ThemeDetailActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void anAlbumListsItsThemesAndATemplateThemeShowsItsTemplates() {
        // A plain activity is enough as the caller of launch; it is never shown.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeListActivity.launch(host, "mould");
        Intent start = shadowOf(host).getNextStartedActivity();
        // visible() attaches the window so the RecyclerView lays out rows that rowWithText and
        // withId can find.
        ThemeListActivity albums = Robolectric.buildActivity(ThemeListActivity.class, start).setup().visible().get();
        RecyclerView albumList = albums.findViewById(R.id.theme_list);
        await(() -> rowWithText(albumList, "春日模板") != null);
        // The collapsing title comes from the loaded album of template themes.
        assertEquals("精选模板合辑", ((CollapsingToolbarLayout) albums.findViewById(R.id.collapsing_toolbar_layout)).getTitle());

        rowWithText(albumList, "春日模板").performClick();
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, next).setup().visible().get();
        // Two pictures mean two templates, matching the "2个模板" count.
        await(() -> withId(theme.findViewById(R.id.theme_list), R.id.pic).size() == 2);
        assertEquals("2个模板", ((TextView) theme.findViewById(R.id.theme_count)).getText().toString());
        assertTrue(((TextView) theme.findViewById(R.id.read_count)).getText().toString().startsWith("阅读:"));
        assertEquals(View.VISIBLE, theme.findViewById(R.id.fab_share).getVisibility());
    }

    @Test
    public void aTemplateOfAThemeOpensInThePhotoPickerWithItsContent() {
        login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeActivity.launch(host, "h1", "mould");
        Intent start = shadowOf(host).getNextStartedActivity();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, start).setup().visible().get();
        // Templates load over the network, so the test waits for the first row before tapping it.
        await(() -> !withId(theme.findViewById(R.id.theme_list), R.id.root_layout).isEmpty());
        withId(theme.findViewById(R.id.theme_list), R.id.root_layout).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Using the template starts ChooseMultiImgActivity and dismisses the dialog.
        dialog.findViewById(R.id.use_template).performClick();

        await(() -> shadowOf(theme).peekNextStartedActivity() != null);
        Intent next = shadowOf(theme).getNextStartedActivity();
        assertEquals(ChooseMultiImgActivity.class.getName(), next.getComponent().getClassName());
        // The first template of theme "h1" is "m1", so its server content must arrive unchanged as
        // the "content" extra.
        assertEquals(RetrofitHelper.getPPSServiceApi().getTemplateData("m1").toBlocking().first().content, next.getStringExtra("content"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aStickerThemeShowsItsStickersAndEndsWithALinkToAllStickerThemes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeActivityNew.launch(host, "h2", "paster");
        Intent start = shadowOf(host).getNextStartedActivity();
        ThemeActivityNew theme = Robolectric.buildActivity(ThemeActivityNew.class, start).setup().visible().get();
        // Three sticker pictures give the count "3个素材".
        await(() -> withId(theme.findViewById(R.id.theme_list), R.id.pic).size() == 3);
        assertEquals("3个素材", ((TextView) theme.findViewById(R.id.theme_count)).getText().toString());

        // The last row links to the list of all sticker themes, carrying the same "paster" type
        // the theme was launched with.
        withId(theme.findViewById(R.id.theme_list), R.id.find_before).get(0).performClick();
        Intent next = shadowOf(theme).getNextStartedActivity();
        assertEquals(ThemeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("paster", next.getStringExtra("atype"));
    }

    @Test
    public void anUnknownThemeLeavesThePageEmpty() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeActivity.launch(host, "no-such-theme", "mould");
        Intent start = shadowOf(host).getNextStartedActivity();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, start).setup().visible().get();
        String[] answer = new String[1];
        // A second request for the same unknown id is answered with busCode "3"; once it has come
        // back the screen's own request is checked through the page state.
        RetrofitHelper.getThemeApi().getThemeDetail("no-such-theme").subscribe(e -> answer[0] = e.busCode);
        await(() -> answer[0] != null);
        assertEquals("3", answer[0]);
        // An unknown theme leaves the count blank, the list empty and the share button hidden.
        assertEquals("", ((TextView) theme.findViewById(R.id.theme_count)).getText().toString());
        assertEquals(0, ((RecyclerView) theme.findViewById(R.id.theme_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, theme.findViewById(R.id.fab_share).getVisibility());
    }

    @Test
    public void aCommunityThemeShowsNewestPostsInTheSquareAndMostPraisedInHandpicked() {
        login();
        // nanoTime makes the texts unique, so rows left by earlier runs on the same server can't
        // match.
        String older = "older post " + System.nanoTime();
        String newer = "newer post " + System.nanoTime();
        String picture = System.getProperty("pps.server") + "files/cover_a.png";
        String olderId = publishPost("t1", older, picture);
        // Two picture URLs joined by ";" make the newer post a two-picture post.
        publishPost("t1", newer, picture + ";" + picture);
        for (int i = 0; i < 2; i++) {
            // Each pass praises as a newly logged-in user, with status "0", so the older post ends
            // with two praises.
            login();
            RetrofitHelper.getCareApi().trendsPraise(map("did", olderId, "themeid", "t1", "status", "0")).toBlocking().first();
        }

        Intent start = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class).putExtra("themeid", "t1");
        ThemeDetailActivity theme = Robolectric.buildActivity(ThemeDetailActivity.class, start).setup().visible().get();
        // The title "日常" shows the theme has loaded.
        await(() -> "日常".contentEquals(((TextView) theme.findViewById(R.id.tv_title)).getText()));
        // Every user follows the default theme.
        assertEquals("已关注", ((TextView) theme.findViewById(R.id.tv_attention)).getText().toString());

        // Page 0 is the square and page 1 the handpicked list; both must hold the older post
        // before the order is compared.
        await(() -> texts(inPage(theme, "ordertype", 0, R.id.recyclerview), R.id.tv_desc).contains(older)
                && texts(inPage(theme, "ordertype", 1, R.id.recyclerview), R.id.tv_desc).contains(older));
        List<String> square = texts(inPage(theme, "ordertype", 0, R.id.recyclerview), R.id.tv_desc);
        // The square lists newest first, so the newer post comes before the older one.
        assertTrue(square.indexOf(newer) < square.indexOf(older));
        List<String> handpicked = texts(inPage(theme, "ordertype", 1, R.id.recyclerview), R.id.tv_desc);
        // Handpicked ranks by praise, so the older post with 2 praises comes before the newer one
        // with none, or the newer one is left out.
        assertTrue(handpicked.indexOf(older) < handpicked.indexOf(newer) || !handpicked.contains(newer));
        View row = rowWithText(inPage(theme, "ordertype", 1, R.id.recyclerview), older);
        // The row's praise counter shows the two praises given above.
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_aixin)).getText().toString());
        assertNotNull(findByText(row, "0"));
    }
}
