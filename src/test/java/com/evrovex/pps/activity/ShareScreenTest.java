/*
 * Tests SharePuzzle2Activity, which is started with a local file, a server URL and a "rate", plus
 * extras that choose what happens on open. Type 1 with "campid" and "mid" joins a campaign, type 2
 * with "mid" contributes the template, and a "special" album decides whether the post-to-theme
 * entry shows. Server effects are read back through RetrofitHelper APIs on the server named by the
 * "pps.server" system property, and the user is set with UserTesting.login. Outcomes are read from
 * the latest toast, the next started intent and the result code.
 */
package com.evrovex.pps.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CampaignMouldEntity;
import com.evrovex.pps.network.entity.SpecialEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static com.evrovex.pps.activity.EditorTesting.await;
import static com.evrovex.pps.activity.EditorTesting.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen after a save: joining a campaign or contributing the work, sharing
 * through the Umeng stand-in, playing a video result, going on to publish.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    /**
     * Application context used to build the start intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A saved work of the logged-in user, as PuzzleActivity's save leaves it on the server. */
    private static String savedWork() {
        // Template content with a single photo item.
        String content = "{\"data\":[{\"type\":\"photo\",\"image\":\"a.jpg\"}]}";
        // Uploads through the same API the editor uses, blocks on the first emission and keeps the
        // new template's "mid" for the join and contribution extras.
        return RetrofitHelper.getPPSServiceApi().uploadTemplate("", System.getProperty("pps.server") + "files/cover_a.png",
                "1:1", content, "", "", "").toBlocking().first().mid;
    }

    private SharePuzzle2Activity share(Intent extras) throws Exception {
        // A 60x60 picture stands for the saved work; rate "1:1" goes with it.
        File saved = EditorTesting.picture("saved.jpg", 60, 60, Color.BLUE);
        // The caller's extras are added last, so they add to, and on a shared key replace, the
        // defaults set here.
        Intent intent = new Intent(app, SharePuzzle2Activity.class).putExtra("localUrl", saved.getPath())
                .putExtra("url", System.getProperty("pps.server") + "saved.jpg").putExtra("rate", "1:1").putExtras(extras);
        return Robolectric.buildActivity(SharePuzzle2Activity.class, intent).setup().get();
    }

    private static void install(String packageName) {
        // Only packageName is filled in; registering it with the shadow package manager makes the
        // share code find that app installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void joinsTheCampaignAndReportsAMissingShareApp() throws Exception {
        UserTesting.login("qq", "share-join");
        String mid = savedWork();
        SharePuzzle2Activity screen = share(new Intent().putExtra("type", 1).putExtra("campid", "a1").putExtra("mid", mid));
        // Joining is a network call, so the test waits for the first toast before reading it.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("参加活动成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> query = new HashMap<>();
        query.put("campid", "a1");
        // The campaign's work list is read straight from the server, and the joined "mid" must be
        // its first entry.
        CampaignMouldEntity works = RetrofitHelper.getCampaignApi().getCampaignMouldList(query).toBlocking().first();
        assertEquals(mid, works.mouldList.get(0).mid);
        View image = screen.findViewById(R.id.image);
        // Rate "1:1" makes the image view square.
        assertEquals(image.getLayoutParams().width, image.getLayoutParams().height);

        // No app is installed in this test, so sharing shows share_fail and starts no activity.
        screen.findViewById(R.id.share_wei_xin).performClick();
        assertEquals(screen.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextScreen(screen));
    }

    @Test
    public void refusalsOfTheServerAreReported() throws Exception {
        // With this login the join of campaign "a2" ends with the failure toast instead of
        // success.
        UserTesting.login("qq", "share-refused");
        String mid = savedWork();
        share(new Intent().putExtra("type", 1).putExtra("campid", "a2").putExtra("mid", mid));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("参加活动失败,请检查网络后重试！", ShadowToast.getTextOfLatestToast());

        // Clearing the toast makes the next wait stop only on a new toast and not on the previous
        // one.
        ShadowToast.reset();
        share(new Intent().putExtra("type", 2).putExtra("mid", mid));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("模板投稿成功", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Contributing the same "mid" a second time fails, so one template can be contributed only
        // once.
        share(new Intent().putExtra("type", 2).putExtra("mid", mid));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("模板投稿失败,请检查网络后重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoResultPlaysAndSharesItsLinkToAnInstalledApp() throws Exception {
        // An empty file is enough: the screen goes by the ".mp4" path, shows save_tip3 and offers
        // to play.
        File video = new File(app.getCacheDir(), "result.mp4");
        assertTrue(video.createNewFile());
        Intent intent = new Intent(app, SharePuzzle2Activity.class).putExtra("localUrl", video.getPath())
                .putExtra("url", System.getProperty("pps.server") + "k1.mp4").putExtra("rate", "9:16");
        SharePuzzle2Activity screen = Robolectric.buildActivity(SharePuzzle2Activity.class, intent).setup().get();
        assertEquals(screen.getString(R.string.save_tip3), ((TextView) screen.findViewById(R.id.tip)).getText().toString());
        // Playing swaps the still image for the video surface.
        screen.findViewById(R.id.play).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.surfaceView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.image).getVisibility());

        // Registers the package so the share below finds its target app installed.
        install("com.tencent.mm");
        screen.findViewById(R.id.share_wei_xin_circle).performClick();
        // Sharing sends an ACTION_SEND intent aimed at that package instead of showing share_fail.
        Intent sent = nextScreen(screen);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        // The shared text is a link whose id is the last segment of "url", here "k1.mp4".
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("share.html?id=k1.mp4"));
        assertEquals(screen.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backMeansModifyAndPostingGoesOnToPublish() throws Exception {
        SharePuzzle2Activity screen = share(new Intent());
        // Back is read as a wish to change the work, so the result is RESULT_MODIFY.
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(SharePuzzle2Activity.RESULT_MODIFY, shadowOf(screen).getResultCode());

        SpecialEntity.SetListBean album = new SpecialEntity.SetListBean();
        // A public album, "1", keeps the post-to-theme entry shown.
        album.ispublic = "1";
        screen = share(new Intent().putExtra("special", album));
        screen.findViewById(R.id.tv_post_theme).performClick();
        // Posting opens PublishThemeActivity with the server URL, not the local file, and finishes
        // this screen with RESULT_FINISH.
        Intent publish = nextScreen(screen);
        assertEquals(PublishThemeActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(System.getProperty("pps.server") + "saved.jpg", publish.getStringExtra("img"));
        assertEquals(SharePuzzle2Activity.RESULT_FINISH, shadowOf(screen).getResultCode());

        // A private album can't be posted to a theme: the entry is gone.
        album.ispublic = "0";
        screen = share(new Intent().putExtra("special", album));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_post_theme).getVisibility());
    }
}
