/*
 * Drives the campaign screens in Robolectric through the app's network layer. Each test builds the
 * screen under test and waits with await until asynchronously loaded rows or texts appear. It then
 * clicks views and checks the started Intent, the latest toast or popup, and records read back
 * through RetrofitHelper's blocking calls. Setup such as logging in, uploading a work, joining it
 * to campaign a1, voting or contributing goes through the API before the screen opens, so the
 * screen's first load already shows it. The private helpers at the end open screens, find the
 * logged-in user's rows by name and look up server records by mid.
 */
package com.evrovex.pps.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elneza.pps.HomeTabActivity;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CampaignMouldEntity;
import com.evrovex.pps.network.entity.PastIncludeEntity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evrovex.pps.CommunityTesting.await;
import static com.evrovex.pps.CommunityTesting.findByText;
import static com.evrovex.pps.CommunityTesting.inPage;
import static com.evrovex.pps.CommunityTesting.login;
import static com.evrovex.pps.CommunityTesting.map;
import static com.evrovex.pps.CommunityTesting.rowWithText;
import static com.evrovex.pps.CommunityTesting.uploadWork;
import static com.evrovex.pps.CommunityTesting.withId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Campaigns. The activity tab's list and banner, a campaign's page with its works (vote,
 * join), the previous campaigns, and the past included works (praise, contribute).
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    @Test
    public void activityTabListsCampaignsWithThePinnedOneAsBannerThatOpensItsPage() {
        HomeTabActivity home = activityTab();
        // The pinned campaign a1 shows no title text anywhere on the tab; it is reachable only
        // through the banner image iv_top clicked next.
        assertNull(findByText(home.getWindow().getDecorView(), "春日拼图大赛"));

        home.findViewById(R.id.iv_top).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1", next.getStringExtra("campid"));
        // getBooleanExtra defaults to true here, so reading false proves the tab put time=false
        // for the running campaign rather than leaving the extra out.
        assertFalse(next.getBooleanExtra("time", true));

        // The started Intent itself is fed to buildActivity, so the detail page sees exactly the
        // campid and time extras the tab sent.
        CampaignDetailActivity detail = Robolectric.buildActivity(CampaignDetailActivity.class, next).setup().visible().get();
        TextView title = detail.findViewById(R.id.tv_title);
        // The title arrives from an asynchronous load, so it is awaited before the rest of the
        // page is read; the join count is matched only as digits followed by 人参与 because this test
        // does not fix how many people joined.
        await(() -> "春日拼图大赛".contentEquals(title.getText()));
        assertTrue(((TextView) detail.findViewById(R.id.join_count)).getText().toString().matches("\\d+人参与"));
        // A running campaign (time=false) keeps both the join bar and the share button visible;
        // the finished campaign in the next test has tv_join GONE.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_join).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_share).getVisibility());
    }

    @Test
    public void aFinishedCampaignFromTheListOpensWithoutTheJoinBar() {
        HomeTabActivity home = activityTab();
        RecyclerView list = home.findViewById(R.id.rv_campaign_list);
        rowWithText(list, "冬日旧活动").findViewById(R.id.ll_item).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("a2", next.getStringExtra("campid"));
        // Here the default is false, so true proves the extra was set for the finished campaign
        // a2.
        assertTrue(next.getBooleanExtra("time", false));

        CampaignDetailActivity detail = Robolectric.buildActivity(CampaignDetailActivity.class, next).setup().visible().get();
        await(() -> "冬日旧活动".contentEquals(((TextView) detail.findViewById(R.id.tv_title)).getText()));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_join).getVisibility());
    }

    @Test
    public void doubleTapVotesForAWorkOnceAndTheVoteStaysWhenTheRowIsBoundAgain() {
        // Setup goes through the API before the page opens (log in, upload, join a1), so the work
        // is already in the "new" list on the first load.
        login();
        String mid = uploadWork("vote");
        join(mid);
        CampaignDetailActivity detail = open("a1");
        View row = myWork(detail);

        // The two down/up pairs from doubleTap reach the picture as a double tap, which the row
        // answers with a vote request.
        doubleTap(row.findViewById(R.id.iv_pic));
        // The vote needs a network reply, so the toast is awaited; only then are the success
        // overlay and the count 已获1票 checked.
        await(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.vote_success_layout).getVisibility());
        assertEquals("已获1票", ((TextView) row.findViewById(R.id.tv_vote)).getText().toString());

        // A second double tap must not send another vote: the toast is read at once, without
        // await, so the refusal has to come from the row's own vote state.
        doubleTap(row.findViewById(R.id.iv_pic));
        assertEquals("你已经投过票了", ShadowToast.getTextOfLatestToast());
        // notifyDataSetChanged makes the adapter rebind every row from its data, and idling the
        // main looper for 100 ms lets that pass run.
        RecyclerView list = inPage(detail, "order", "new", R.id.recyclerview);
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The row is looked up again because the rebind may put the work in another view; the
        // overlay and count must come back from the bound data.
        row = myWork(detail);
        assertEquals(View.VISIBLE, row.findViewById(R.id.vote_success_layout).getVisibility());
        assertEquals("已获1票", ((TextView) row.findViewById(R.id.tv_vote)).getText().toString());
        // Read back through the API, the work holds exactly one vote after two double taps.
        assertEquals(1, work(mid).voteNum);
    }

    @Test
    public void aWorkAlreadyVotedForShowsItsVotesAndAnotherDoubleTapIsAnsweredOnTheSpot() {
        login();
        String mid = uploadWork("voted");
        join(mid);
        // The vote is cast before the page opens, so the list's first load already marks it;
        // status "0" casts it, while camp_vote takes a vote back only for "1".
        RetrofitHelper.getCampaignApi().campaignVote(map("mid", mid, "campid", "a1", "status", "0")).toBlocking().first();
        View row = myWork(open("a1"));
        assertEquals("已获1票", ((TextView) row.findViewById(R.id.tv_vote)).getText().toString());

        // Since the loaded row already knows the vote, the refusal comes at once and the toast is
        // read without await.
        doubleTap(row.findViewById(R.id.iv_pic));
        assertEquals("你已经投过票了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHotTabPutsTheMostVotedWorkFirstWithTheTopBadge() {
        login();
        // The author's name is read before the loop's further login() calls, so the later row
        // lookups still find the uploaded work.
        String name = AccountUtils.getUserName();
        String mid = uploadWork("hot");
        join(mid);
        // Each pass logs in again before voting, since camp_vote refuses a second vote from the
        // same user on the same work; the work ends with three votes.
        for (int i = 0; i < 3; i++) {
            login();
            RetrofitHelper.getCampaignApi().campaignVote(map("mid", mid, "campid", "a1", "status", "0")).toBlocking().first();
        }
        CampaignDetailActivity detail = open("a1");
        // inPage gives null until the "hot" page exists, so the wait checks that first and then
        // waits for its rows to carry titles.
        await(() -> inPage(detail, "order", "hot", R.id.recyclerview) != null
                && !withId(inPage(detail, "order", "hot", R.id.recyclerview), R.id.tv_title).isEmpty());
        RecyclerView hot = inPage(detail, "order", "hot", R.id.recyclerview);
        // camp_mould_list sorts the "hot" order by descending voteNum, so the three-vote work
        // comes first with its author's name and the iv_rank badge.
        assertEquals(name, ((TextView) withId(hot, R.id.tv_title).get(0)).getText().toString());
        assertEquals(View.VISIBLE, withId(hot, R.id.iv_rank).get(0).getVisibility());
        await(() -> rowWithText(inPage(detail, "order", "new", R.id.recyclerview), name) != null);
        // The same work in the "new" order has iv_rank GONE, so the badge belongs to the hot
        // ranking only.
        assertEquals(View.GONE, rowWithText(inPage(detail, "order", "new", R.id.recyclerview), name).findViewById(R.id.iv_rank).getVisibility());
    }

    @Test
    public void sharingACampaignSendsItsTitleIntroAndLinkToThePickedAppOnceItIsInstalled() {
        CampaignDetailActivity detail = open("a1");
        await(() -> detail.findViewById(R.id.detail_share).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.detail_share).performClick();
        // clickOnItem(0) picks the first target in the share dialog; with no package for it
        // installed the app answers 分享失败.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // Registering com.tencent.mm with the shadow package manager makes the app see it
        // installed; item 0 is that package's target, as the send intent below shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        detail.findViewById(R.id.detail_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The share is an ACTION_SEND aimed at that package, with the title as subject and the
        // intro, a newline and the share link ending in ?a1 as text.
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("春日拼图大赛", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("上传你的春日拼图作品，点赞最多的作品获胜。\nhttp://share.example?a1", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinAsksAVisitorWhoIsNotLoggedInToLogInFirst() {
        CampaignDetailActivity detail = open("a1");
        // The page is loaded before tv_join is clicked, so the click acts on a loaded campaign.
        await(() -> "春日拼图大赛".contentEquals(((TextView) detail.findViewById(R.id.tv_title)).getText()));
        detail.findViewById(R.id.tv_join).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // No popup is opened for a visitor; the join choices appear only after login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void joinOffersTheUsersAlbumsOrANewCreationForThisCampaign() {
        login();
        CampaignDetailActivity detail = open("a1");
        detail.findViewById(R.id.tv_join).performClick();
        // Logged in, tv_join opens a popup, which the application shadow keeps as the latest for
        // the test to click into.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_pop_choose_special).performClick();
        // Picking a choice dismisses the popup, so the second round clicks tv_join again to get a
        // fresh one.
        assertFalse(popup.isShowing());
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChooseSpecialActivity.class.getName(), next.getComponent().getClassName());
        // type 1 marks joining a campaign and travels with campid a1 to the album chooser; the
        // contribute flow at the end sends type 2.
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals("a1", next.getStringExtra("campid"));

        detail.findViewById(R.id.tv_join).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_start_creation).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(StartCreationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals("a1", next.getStringExtra("campid"));
    }

    @Test
    public void theWorksEndWithALinkToThePreviousCampaignsWithTheirDates() {
        login();
        // A joined work gives the list more than one row, so its end, with the link to previous
        // campaigns, can be scrolled to.
        join(uploadWork("footer"));
        CampaignDetailActivity detail = open("a1");
        RecyclerView works = inPage(detail, "order", "new", R.id.recyclerview);
        await(() -> works.getAdapter().getItemCount() > 1);
        // Scrolling to the last position binds the last row, which holds the find_before link.
        works.scrollToPosition(works.getAdapter().getItemCount() - 1);
        await(() -> !withId(works, R.id.find_before).isEmpty());
        withId(works, R.id.find_before).get(0).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PreviousCampaignListActivity.class.getName(), next.getComponent().getClassName());

        PreviousCampaignListActivity previous = Robolectric.buildActivity(PreviousCampaignListActivity.class, next).setup().visible().get();
        RecyclerView list = previous.findViewById(R.id.rv_campaign_list);
        await(() -> rowWithText(list, "冬日旧活动") != null && rowWithText(list, "春日拼图大赛") != null);
        // The finished campaign shows its end date as 截止于 month and day; the running one shows
        // time left, checked only by its 还剩 prefix because that number changes from day to day.
        assertEquals("截止于12月31日", ((TextView) rowWithText(list, "冬日旧活动").findViewById(R.id.tv_time)).getText().toString());
        assertTrue(((TextView) rowWithText(list, "春日拼图大赛").findViewById(R.id.tv_time)).getText().toString().startsWith("还剩"));

        rowWithText(list, "冬日旧活动").findViewById(R.id.ll_item).performClick();
        Intent campaign = shadowOf(previous).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals("a2", campaign.getStringExtra("campid"));
        assertTrue(campaign.getBooleanExtra("time", false));
    }

    @Test
    public void praiseOnAPastIncludedWorkIsCountedAndCanBeTakenBack() {
        login();
        String mid = uploadWork("included");
        // postMould contributes the work, putting it in the past included list that myIncludedWork
        // opens.
        RetrofitHelper.getCampaignApi().postMould(mid).toBlocking().first();
        View row = myIncludedWork();
        TextView count = row.findViewById(R.id.tv_like_num);

        row.findViewById(R.id.iv_like).performClick();
        await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // After each click the row's counter and the server's praisenum, read back with
        // included(), must agree.
        assertEquals("1", count.getText().toString());
        assertEquals(1, included(mid).praisenum);

        row.findViewById(R.id.iv_like).performClick();
        await(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", count.getText().toString());
        assertEquals(0, included(mid).praisenum);
    }

    @Test
    public void praiseOnAWorkDeletedSinceShowsTheRefusalAndIsUndone() {
        login();
        String mid = uploadWork("deleted");
        RetrofitHelper.getCampaignApi().postMould(mid).toBlocking().first();
        View row = myIncludedWork();
        // The work is deleted only after its row is on screen, so the page still offers it;
        // praising then meets the refusal 模板不存在 and the counter stays at 0.
        RetrofitHelper.getPPSServiceApi().deleteWork(mid).toBlocking().first();

        row.findViewById(R.id.iv_like).performClick();
        await(() -> "模板不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_like_num)).getText().toString());
    }

    @Test
    public void contributingAsksForLoginThenOffersTheAlbumsToContributeFrom() {
        PastIncludeActivity past = Robolectric.buildActivity(PastIncludeActivity.class).setup().visible().get();
        // Without a login, tv_post goes to LoginActivity and opens no popup.
        past.findViewById(R.id.tv_post).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(past).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        login();
        // After login the same button opens the popup, and choosing an album sends type 2 for
        // contributing.
        past.findViewById(R.id.tv_post).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_choose_special).performClick();
        Intent next = shadowOf(past).getNextStartedActivity();
        assertEquals(ChooseSpecialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
    }

    /**
     * Opens the home screen, switches to the activity tab and waits for the finished campaign's
     * title, which is listed as text while the pinned one is not.
     */
    private static HomeTabActivity activityTab() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().visible().get();
        home.findViewById(com.elneza.pps.R.id.ll_activity).performClick();
        await(() -> findByText(home.getWindow().getDecorView(), "冬日旧活动") != null);
        return home;
    }

    /**
     * No time extra is put, so the detail page uses its own default for it.
     */
    private static CampaignDetailActivity open(String campid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignDetailActivity.class).putExtra("campid", campid);
        return Robolectric.buildActivity(CampaignDetailActivity.class, intent).setup().visible().get();
    }

    /** The logged-in user's work in the campaign page's "new" list, once shown. */
    private static View myWork(CampaignDetailActivity detail) {
        String name = AccountUtils.getUserName();
        await(() -> rowWithText(inPage(detail, "order", "new", R.id.recyclerview), name) != null);
        return rowWithText(inPage(detail, "order", "new", R.id.recyclerview), name);
    }

    private static View myIncludedWork() {
        PastIncludeActivity past = Robolectric.buildActivity(PastIncludeActivity.class).setup().visible().get();
        String name = AccountUtils.getUserName();
        await(() -> rowWithText(past.findViewById(R.id.rv_template), name) != null);
        return rowWithText(past.findViewById(R.id.rv_template), name);
    }

    private static void join(String mid) {
        assertEquals("0", RetrofitHelper.getCampaignApi().joinCampaign(map("mid", mid, "campid", "a1")).toBlocking().first().busCode);
    }

    /**
     * Reads one page of up to 1000 works of a1 in the "new" order and returns the entry for mid; a
     * missing mid fails with an AssertionError that names it.
     */
    private static CampaignMouldEntity.DataBean work(String mid) {
        for (CampaignMouldEntity.DataBean b : RetrofitHelper.getCampaignApi().getCampaignMouldList(
                map("page", "1", "count", "1000", "order", "new", "campid", "a1")).toBlocking().first().mouldList) {
            if (mid.equals(b.mid)) {
                return b;
            }
        }
        throw new AssertionError("not in campaign: " + mid);
    }

    private static PastIncludeEntity.DataBean included(String mid) {
        for (PastIncludeEntity.DataBean b : RetrofitHelper.getCampaignApi().getPastIncludeList(
                map("page", "1", "count", "1000")).toBlocking().first().recomList) {
            if (mid.equals(b.mid)) {
                return b;
            }
        }
        throw new AssertionError("not included: " + mid);
    }

    /**
     * All four events are obtained with downTime and eventTime 0 at point (1, 1), so the two taps
     * fall within any double-tap timeout and distance.
     */
    private static void doubleTap(View v) {
        for (int i = 0; i < 2; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }
}
