/*
 * Exercises the two-step picker used to join campaign a1 (type 1) or contribute a work (type 2).
 * ChooseSpecialActivity lists the user's albums and starts ChooseAllMouldActivity with the
 * campaign id, and that screen's confirm button sends the chosen work. Works are uploaded through
 * the API first. The tests check the toast, whether the screen finishes and, for joins, a1's work
 * list read back through the API.
 */
package com.evrovex.pps.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.pps.AlbumsTesting;
import com.evrovex.pps.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CampaignMouldEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.evrovex.pps.CommunityTesting.await;
import static com.evrovex.pps.CommunityTesting.findByText;
import static com.evrovex.pps.CommunityTesting.login;
import static com.evrovex.pps.CommunityTesting.map;
import static com.evrovex.pps.CommunityTesting.rowWithText;
import static com.evrovex.pps.CommunityTesting.uploadWork;
import static com.evrovex.pps.CommunityTesting.withId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Join a campaign or contribute a work, by choosing an album and then one of its works. */
@RunWith(RobolectricTestRunner.class)
public class JoinContributeTest {

    @Test
    public void theWorkChosenFromAnAlbumJoinsTheCampaign() {
        login();
        // Older is uploaded before newer; the album's works come newest first, so row 0 is newer
        // and row 1 older.
        String older = uploadWork("older");
        String newer = uploadWork("newer");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChooseSpecialActivity.class)
                .putExtra("type", 1).putExtra("campid", "a1");
        ChooseSpecialActivity albums = Robolectric.buildActivity(ChooseSpecialActivity.class, start).setup().visible().get();
        RecyclerView albumList = albums.findViewById(R.id.rv_choose_special);
        // 默认专辑 is the default album made with each user; it is awaited before the click because
        // the album list loads asynchronously.
        await(() -> rowWithText(albumList, "默认专辑") != null);
        rowWithText(albumList, "默认专辑").findViewById(R.id.root_layout).performClick();
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(ChooseAllMouldActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1", next.getStringExtra("campid"));

        ChooseAllMouldActivity works = Robolectric.buildActivity(ChooseAllMouldActivity.class, next).setup().visible().get();
        RecyclerView workList = works.findViewById(R.id.rv_choose_mould);
        // Exactly two rows means both uploads are bound; clicking row 1 picks the older work.
        await(() -> withId(workList, R.id.root_layout).size() == 2);
        withId(workList, R.id.root_layout).get(1).performClick();
        works.findViewById(R.id.tv_confirm).performClick();
        await(() -> "参加活动成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful join closes the screen, and joined() shows only the older work in a1.
        assertTrue(works.isFinishing());
        List<String> joined = joined();
        assertTrue(joined.contains(older));
        assertFalse(joined.contains(newer));
    }

    @Test
    public void joiningWithAWorkAlreadyInTheCampaignIsRefusedAndTheScreenStays() {
        login();
        String mid = uploadWork("twice");
        // The work is joined through the API first. Confirm is then pressed without picking a row,
        // so it sends the preselected work, the only one in the album, and camp_join refuses it as
        // already joined; the app shows its general failure toast and the screen stays.
        RetrofitHelper.getCampaignApi().joinCampaign(map("mid", mid, "campid", "a1")).toBlocking().first();
        ChooseAllMouldActivity works = works(1);
        works.findViewById(R.id.tv_confirm).performClick();
        await(() -> "参加活动失败,请检查网络后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(works.isFinishing());
    }

    @Test
    public void aWorkIsContributedOnceAndRefusedTheSecondTime() {
        login();
        uploadWork("contributed");
        ChooseAllMouldActivity works = works(2);
        works.findViewById(R.id.tv_confirm).performClick();
        await(() -> "模板投稿成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(works.isFinishing());

        // A second screen for the same work: mould_recom refuses a work already contributed, so
        // the failure toast shows and this screen stays open.
        ChooseAllMouldActivity again = works(2);
        again.findViewById(R.id.tv_confirm).performClick();
        await(() -> "模板投稿失败,请检查网络后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aWorkChosenOnALaterPageGivesWayToTheFirstWhenTheListIsRefreshed() {
        login();
        // Eleven works; the wait below expects loading more to add exactly one row beyond the
        // first page.
        for (int i = 0; i < 11; i++) {
            uploadWork("work " + i);
        }
        ChooseAllMouldActivity works = works(2);
        XRecyclerView list = works.findViewById(R.id.rv_choose_mould);
        int firstPage = loadMore(list);
        await(() -> list.getAdapter().getItemCount() == firstPage + 1);
        list.scrollToPosition(firstPage);
        await(() -> list.findViewHolderForAdapterPosition(firstPage - 1) != null);
        list.findViewHolderForAdapterPosition(firstPage - 1).itemView.findViewById(R.id.root_layout).performClick();

        // refresh() reloads from page one, so the list drops back to the first page's rows, and
        // confirm must still contribute a work afterwards.
        list.refresh();
        await(() -> list.getAdapter().getItemCount() == firstPage);
        works.findViewById(R.id.tv_confirm).performClick();
        await(() -> "模板投稿成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loadingMoreAlbumsAddsTheNextPageWithoutRepeatingTheFirst() {
        login();
        for (int i = 0; i < 20; i++) {
            // Twenty albums beside the user's default one, more than one page holds.
            AlbumsTesting.addSet("album " + i, false);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChooseSpecialActivity.class)
                .putExtra("type", 1).putExtra("campid", "a1");
        ChooseSpecialActivity albums = Robolectric.buildActivity(ChooseSpecialActivity.class, start).setup().visible().get();
        XRecyclerView list = albums.findViewById(R.id.rv_choose_special);
        await(() -> list.getAdapter().getItemCount() > 0);
        int firstPage = loadMore(list);
        await(() -> list.getAdapter().getItemCount() > firstPage);
        // Exactly one more row; a repeat of page one would add a whole page of rows instead.
        assertEquals(firstPage + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void anAlbumWithoutWorksSaysSoAndOffersNoConfirm() {
        login();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChooseAllMouldActivity.class)
                .putExtra("setid", defaultAlbum()).putExtra("type", 1).putExtra("campid", "a1");
        ChooseAllMouldActivity works = Robolectric.buildActivity(ChooseAllMouldActivity.class, start).setup().visible().get();
        // An album with no works shows the empty text and hides the confirm bar.
        await(() -> findByText(works.getWindow().getDecorView(), "还没有作品呢，赶快去创建吧！") != null);
        assertEquals(View.GONE, works.findViewById(R.id.confirm_layout).getVisibility());
    }

    /** Scrolls the list to its last row and lets it ask for the next page; returns the rows before. */
    private static int loadMore(XRecyclerView list) {
        int rows = list.getAdapter().getItemCount();
        list.scrollToPosition(rows - 1);
        await(() -> list.getChildCount() > 0);
        // XRecyclerView starts loading more from onScrollStateChanged when the state is idle and
        // its last row is visible; scrollToPosition jumps without a state change, so the callback
        // is called by hand once rows are laid out.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        return rows;
    }

    /** The works screen of the user's default album for type 1 (join a1) or 2 (contribute), loaded. */
    private static ChooseAllMouldActivity works(int type) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChooseAllMouldActivity.class)
                .putExtra("setid", defaultAlbum()).putExtra("type", type).putExtra("campid", "a1");
        ChooseAllMouldActivity works = Robolectric.buildActivity(ChooseAllMouldActivity.class, start).setup().visible().get();
        // Waits until the album's works are bound, so confirm has a work to act on.
        await(() -> !withId(works.findViewById(R.id.rv_choose_mould), R.id.root_layout).isEmpty());
        return works;
    }

    /**
     * set_list returns a user's albums in creation order, and the default album is made together
     * with the user, so entry 0 is the default album.
     */
    private static String defaultAlbum() {
        String setid = RetrofitHelper.getSpecialApi().getSpecialList(map("queryuser", com.evrovex.library.usercenter.utils.AccountUtils.getUserId()))
                .toBlocking().first().setList.get(0).setid;
        assertNotNull(setid);
        return setid;
    }

    /**
     * Mids of all works joined to a1, read from one 1000-row page in the "new" order.
     */
    private static List<String> joined() {
        List<String> mids = new ArrayList<>();
        for (CampaignMouldEntity.DataBean b : RetrofitHelper.getCampaignApi().getCampaignMouldList(
                map("page", "1", "count", "1000", "order", "new", "campid", "a1")).toBlocking().first().mouldList) {
            mids.add(b.mid);
        }
        return mids;
    }
}
