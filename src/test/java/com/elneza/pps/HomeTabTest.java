/*
 * Drives HomeTabActivity under Robolectric. startHome builds a fresh screen for each test, and
 * leaveHome destroys it afterwards. Each test taps views, shows the create popup or calls the
 * Flutter channels, then drains the main looper before checking the ViewPager2 page, the tab
 * colours and icons, the dialogs and the intents the shadow activity recorded. The helpers share
 * the controller, activity and pager fields. pick answers the oldest unread album launch with a
 * result, so each call to it must follow exactly one album launch that has not been consumed yet.
 */
package com.elneza.pps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.evrovex.library.common.utils.ClickManager;
import com.evrovex.library.common.utils.UmOnlineParamManager;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.pps.activity.FilterActivity;
import com.evrovex.pps.activity.ImageFreeCutActivity;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.activity.StartCreationActivity;
import com.evrovex.pps.fragment.HomeActivityFragment;
import com.evrovex.pps.fragment.MyFamilyFragment;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tabs, creating, and the entry points the Flutter pages call, on HomeTabActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private ActivityController<HomeTabActivity> controller;
    private HomeTabActivity home;
    private ViewPager2 pager;

    @Before
    public void startHome() {
        // ClickManager's last tap outlives a test; a tap elsewhere makes the screen's first taps count
        ClickManager.isClicked(Integer.MIN_VALUE);
        // setup() runs create, start, postCreate, resume and visible, so the views exist before
        // the test touches them.
        controller = Robolectric.buildActivity(HomeTabActivity.class).setup();
        home = controller.get();
        pager = home.findViewById(R.id.viewPager);
        // Drains posted work, such as the ViewPager2 adapter adding its fragments, so page(0) can
        // find the fragment tagged "f0".
        idle();
    }

    @After
    public void leaveHome() {
        // onDestroy stops the heartbeat the screen started
        controller.pause().stop().destroy();
    }

    @Test
    public void tabBarSwitchesPagesAndItsColoursAndIconsFollow() {
        // no remote config reaches the app here, so it is in review mode and opens on the first tab
        assertTrue(UmOnlineParamManager.isChecking());
        assertTab(0, R.id.tv_tab_home, R.id.iv_tab_home, R.mipmap.ic_home_tab_home_select);
        // The first page is bound to a cached Flutter engine by id, read from the fragment's
        // arguments.
        assertEquals("engine_home_page", page(0).getArguments().getString("cached_engine_id"));

        // The click only posts the page change; idle lets the pager move and add the fragment
        // tagged "f3" before the asserts.
        home.findViewById(R.id.ll_my).performClick();
        idle();
        assertTab(3, R.id.tv_tab_my, R.id.iv_tab_my, R.mipmap.ic_home_tab_my_select);
        assertTrue(page(3) instanceof MyFamilyFragment);
        // The tab that was selected returns to item_des_color and its plain icon, so only one tab
        // looks selected at a time.
        assertEquals(ContextCompat.getColor(home, R.color.item_des_color),
                ((TextView) home.findViewById(R.id.tv_tab_home)).getCurrentTextColor());
        assertEquals(R.mipmap.ic_home_tab_home, iconOf(R.id.iv_tab_home));

        home.findViewById(R.id.ll_activity).performClick();
        idle();
        assertTab(2, R.id.tv_tab_activity, R.id.iv_tab_activity, R.mipmap.ic_home_tab_activity_select);
        assertTrue(page(2) instanceof HomeActivityFragment);

        home.findViewById(R.id.ll_ai).performClick();
        idle();
        assertTab(1, R.id.tv_tab_ai, R.id.iv_tab_ai, R.mipmap.ic_home_tab_ai_select);
        // The second page is a separate FlutterFragment with its own cached engine,
        // "engine_ai_page".
        assertTrue(page(1) instanceof FlutterFragment);
        assertEquals("engine_ai_page", page(1).getArguments().getString("cached_engine_id"));
    }

    @Test
    public void backAsksThroughExitDialogAndOnlyConfirmLeaves() {
        // Back does not finish the screen; it shows an AlertDialog, which ShadowDialog hands back
        // as the latest dialog.
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(home.isFinishing());

        // Cancelling dismisses the dialog, and idle lets the dismissal finish, but the activity
        // keeps running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        // The test uses the buttons of the dialog it captured earlier after asking a second time.
        home.onBackPressed();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void createInReviewModeAsksLoginFirstThenOpensStartCreation() {
        // With no user logged in, create goes straight to LoginActivity, and the asserts show no
        // popup appears.
        home.findViewById(R.id.ll_create).performClick();
        assertStarted(LoginActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        UserTesting.login("qq", "shell-create");
        // ClickManager drops a second tap on the same view within half a second, so the clock
        // moves 600 ms past the first tap to let this tap count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        home.findViewById(R.id.ll_create).performClick();
        assertStarted(StartCreationActivity.class);
    }

    @Test
    public void createPopupSendsAiChoiceToFlutterAndPuzzleToStartCreationAfterLogin() {
        // Collects every call the native side sends on "com.elneza.pps/flutter" to the AI page's
        // engine, which shows where the popup's AI choice goes.
        List<MethodCall> toAiPage = new ArrayList<>();
        new MethodChannel(FlutterEngineCache.getInstance().get("engine_ai_page").getDartExecutor(), "com.elneza.pps/flutter")
                .setMethodCallHandler((call, result) -> toAiPage.add(call));
        HomeCreatePopupWindow create = new HomeCreatePopupWindow();

        create.show(home, home.findViewById(R.id.rl_root));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_ai).performClick();
        // Moves the clock one second so the hide animation ends before isShowing is checked.
        settle();
        // The AI choice switches the pager to tab 1 and tells that page's Flutter side to jump to
        // its create page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("onJumpToCreatePage", toAiPage.get(0).method);
        assertFalse(popup.isShowing());

        create.show(home, home.findViewById(R.id.rl_root));
        // Without a login, the puzzle choice still closes the popup but opens LoginActivity rather
        // than StartCreationActivity.
        popup.getContentView().findViewById(R.id.ll_puzzle).performClick();
        settle();
        assertStarted(LoginActivity.class);
        assertFalse(popup.isShowing());

        UserTesting.login("qq", "shell-popup");
        create.show(home, home.findViewById(R.id.rl_root));
        popup.getContentView().findViewById(R.id.ll_puzzle).performClick();
        settle();
        assertStarted(StartCreationActivity.class);
    }

    @Test
    public void flutterEntriesPickPhotosAndOpenFilterPuzzleAndCutOut() {
        // The channel the home page's Dart code uses to call native code; invokeMethod here
        // reaches the activity's handler for that engine.
        MethodChannel fromHomePage = new MethodChannel(
                FlutterEngineCache.getInstance().get("engine_home_page").getDartExecutor(), "com.elneza.pps/native");

        fromHomePage.invokeMethod("intentFilter", null);
        // intentFilter opens the album with request code 1, and the first picked path goes to
        // FilterActivity as intent_key_string.
        Intent filter = pick(1, "/sdcard/a.jpg").getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("/sdcard/a.jpg", filter.getStringExtra("intent_key_string"));

        fromHomePage.invokeMethod("intentFreePuzzle", null);
        // peek leaves the album entry in place so that pick can still consume it and check request
        // code 3.
        ShadowActivity.IntentForResult album = shadowOf(home).peekNextStartedActivityForResult();
        // The free puzzle album allows up to six photos.
        assertEquals(6, album.intent.getIntExtra(EasyPhotosActivity.EXTRA_COUNT, 0));
        Intent puzzle = pick(3, "/sdcard/a.jpg", "/sdcard/b.gif").getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        // Every picked path reaches PuzzleActivity in order, in the "pic" list.
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.gif"), puzzle.getStringArrayListExtra("pic"));

        fromHomePage.invokeMethod("intentOneButtonMatting", null);
        // The cut-out entry uses request code 2 and passes one path as "pic".
        Intent cut = pick(2, "/sdcard/c.png").getNextStartedActivity();
        assertEquals(ImageFreeCutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("/sdcard/c.png", cut.getStringExtra("pic"));

        // onFlutterClickAi only switches the pager; idle lets the page change land.
        fromHomePage.invokeMethod("onFlutterClickAi", null);
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void leavingThePickerOrAnEmptyPathOpensNothing() {
        // Each request code 1 to 3 opens the album; a cancelled result with null data must start
        // nothing.
        for (int request = 1; request <= 3; request++) {
            home.selectPic(request);
            ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
            shadowOf(home).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        }
        // An OK result whose only photo has an empty path must not open FilterActivity either.
        home.intentFilter();
        pick(1, "");
        // only the album screens were opened
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertEquals(EasyPhotosActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /** Answers the album opened last with the given photo paths, as the picker does. */
    private ShadowActivity pick(int requestCode, String... paths) {
        // Consumes the oldest unread album launch and checks that it was EasyPhotosActivity with
        // the expected request code.
        ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EasyPhotosActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(requestCode, album.requestCode);
        ArrayList<Photo> photos = new ArrayList<>();
        for (String path : paths) {
            // Each path becomes a Photo with a fixed name and mime type; the asserts only follow
            // the paths.
            photos.add(new Photo("p", null, path, "image/jpeg"));
        }
        // receiveResult passes the result to the activity's onActivityResult. The shadow is
        // returned so the caller can read what that result started.
        shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(EasyPhotosActivity.RESULT_PHOTOS, photos));
        return shadowOf(home);
    }

    private void assertTab(int position, int textId, int iconId, int selectedIcon) {
        // A tab counts as selected when the pager shows its position, its label uses
        // item_title_color and its icon is the given selected resource.
        assertEquals(position, pager.getCurrentItem());
        assertEquals(ContextCompat.getColor(home, R.color.item_title_color),
                ((TextView) home.findViewById(textId)).getCurrentTextColor());
        assertEquals(selectedIcon, iconOf(iconId));
    }

    private int iconOf(int imageViewId) {
        // The shadow drawable records the resource id it was inflated from, so icons are compared
        // by id rather than by pixels.
        return shadowOf(((ImageView) home.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    private Fragment page(int position) {
        // ViewPager2's FragmentStateAdapter tags each fragment "f" plus its item id, which equals
        // the position with the default ids.
        return home.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private void assertStarted(Class<? extends Activity> screen) {
        // Consumes the next started intent; if nothing was started it is null, and the
        // getComponent call fails the test.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** Lets the popup's hide animation run to its end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void idle() {
        // Runs only tasks due now without moving the clock, unlike settle.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
