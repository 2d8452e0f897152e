/*
 * Drives the profile screen under Robolectric against a live back end, checking that avatar, sex,
 * nickname and signature edits reach the server, the local account store and the screen. Each test
 * starts from a freshly logged-in user, subscribes to LoginEvent on RxBus to count the updates the
 * editors post, and builds a resumed UserInfoActivity. Robolectric records started activities
 * instead of running them, so tests take the started intent, build the editor or cropper from it
 * by hand and hand results back with receiveResult. Server state is read back through queryUser to
 * prove that a change was stored and not only displayed.
 */
package com.evrovex.library.usercenter;

import android.Manifest;
import android.app.Activity;
import android.provider.MediaStore;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.library.common.Global;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.activity.ChangeNickActivity;
import com.evrovex.library.usercenter.activity.ChangeSignActivity;
import com.evrovex.library.usercenter.activity.UserInfoActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.QueryUserEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.library.usercenter.widget.imageviewcrop.DisplayImageActivity;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import rx.Subscription;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen (avatar, sex, nickname, signature). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileTest {

    /**
     * Every LoginEvent posted since setUp; tests assert its size to count successful edits, and
     * expect it empty where an edit must be refused.
     */
    private final List<LoginEvent> events = new ArrayList<>();
    private Subscription sub;
    private String userId;
    private UserInfoActivity profile;

    @Before
    public void setUp() {
        // The nanoTime suffix makes the third-party code unique, so every test gets its own
        // account; logging in before the activity is built means the profile is created for this
        // user.
        userId = UserTesting.login("qq", "profile-" + System.nanoTime()).userId;
        // Subscribed before the activity starts, so no event posted during the test is missed.
        sub = RxBus.getInstance().toObserverable(LoginEvent.class).subscribe(events::add);
        profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // RxBus is reached through getInstance, so without this the handler would keep appending
        // to the list of a finished test.
        sub.unsubscribe();
    }

    private QueryUserEntity.DataBean serverUser() {
        // Blocks on the first emission of queryUser, keyed "qyu" with this test's user id, and
        // returns its mem part, so assertions see what the server holds rather than the local
        // copy.
        return RetrofitHelper.getUserApi().queryUser(Collections.singletonMap("qyu", userId)).toBlocking().first().mem;
    }

    /** Clicks an entry of the bottom popup the profile opened. */
    private static void choose(int id) {
        // getLatestPopupWindow returns the application's most recent popup, so this must run right
        // after the click that opens it; the isShowing check fails on a stale popup that was
        // already dismissed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // performClick returns false when the entry has no click listener, which fails the test
        // instead of doing nothing.
        assertTrue(popup.getContentView().findViewById(id).performClick());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes a solid-colour JPEG of the given size into the cache directory as album.jpg; each
     * call overwrites the same file.
     */
    private static File picture(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSavedOnTheServer() throws Exception {
        // The avatar row opens the source popup; choosing the album entry starts the picker for a
        // result.
        profile.findViewById(R.id.user_headimg_ll).performClick();
        choose(R.id.choose_album);
        // The recorded picker request is needed so that the faked result can be routed back to it.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        ArrayList<Photo> photos = new ArrayList<>();
        // A 1600 by 900 picture forces the cropper to scale and crop to a square; the Photo list
        // goes under the extra key the album library uses for its result.
        photos.add(new Photo("album.jpg", null, picture(1600, 900).getPath(), "image/jpeg"));
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));

        // Receiving the picked photo makes the profile start the cropper for a result; building
        // the cropper from that intent passes it the image.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        DisplayImageActivity cropper = Robolectric.buildActivity(DisplayImageActivity.class, crop.intent).setup().get();
        // Saving in the cropper sets its result intent, whose img_path names the written square
        // image.
        cropper.findViewById(R.id.tv_save).performClick();
        Intent cropped = shadowOf(cropper).getResultIntent();
        File square = new File(cropped.getStringExtra("img_path"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is read, so the check is of the output size:
        // 1600x900 in, 640x640 out.
        BitmapFactory.decodeFile(square.getPath(), size);
        assertEquals(640, size.outWidth);
        assertEquals(640, size.outHeight);

        // The cropper's own result code and intent go back to the profile, which starts the
        // upload; the first LoginEvent marks that the account was updated.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
        UserTesting.await(() -> !events.isEmpty());

        // The stored avatar must be a URL under Global.LEKU_REFERER, equal to the server's
        // userImg, and downloading it must give back the cropped file byte for byte.
        String url = AccountUtils.getUserAvatar();
        assertTrue(url.startsWith(Global.LEKU_REFERER + "/"));
        assertEquals(url, serverUser().userImg);
        try (okhttp3.Response got = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(square.toPath()), got.body().bytes());
        }
    }

    @Test
    public void takingAPictureHandsTheCameraAFileOfThisAppsProvider() {
        // Camera and storage permissions are granted first so the take-photo choice can go on to
        // start the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.user_headimg_ll).performClick();
        choose(R.id.take_photo);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The EXTRA_OUTPUT Uri must belong to the app's own FileProvider, whose authority is the
        // package name plus ".fileProvider".
        assertEquals(profile.getPackageName() + ".fileProvider", out.getAuthority());
    }

    @Test
    public void sexNicknameAndSignatureAreSavedOnTheServerAndShown() {
        // In the sex popup the first entry reuses the take_photo id and means male: the label
        // turns to the male string and "M" is stored under user_sex.
        profile.findViewById(R.id.user_sex).performClick();
        choose(R.id.take_photo);
        UserTesting.await(() -> profile.getString(R.string.male).equals(text(profile, R.id.user_sex)));
        assertEquals("M", SPUtils.getString("user_sex", ""));

        profile.findViewById(R.id.user_name_ll).performClick();
        Intent nickIntent = shadowOf(profile).getNextStartedActivity();
        ChangeNickActivity nick = Robolectric.buildActivity(ChangeNickActivity.class, nickIntent).setup().get();
        ((EditText) nick.findViewById(R.id.edittext)).setText("新昵称");
        // The new nickname has three characters against a limit of twelve, so the counter reads
        // "3/12".
        assertEquals("3/12", text(nick, R.id.text_count));
        nick.findViewById(R.id.save).performClick();
        // The editor finishes itself once the save succeeds, so waiting for that covers the server
        // round trip.
        UserTesting.await(nick::isFinishing);

        profile.findViewById(R.id.user_sign_ll).performClick();
        Intent signIntent = shadowOf(profile).getNextStartedActivity();
        ChangeSignActivity sign = Robolectric.buildActivity(ChangeSignActivity.class, signIntent).setup().get();
        ((EditText) sign.findViewById(R.id.et_content)).setText("  新的签名  ");
        sign.findViewById(R.id.tv_save).performClick();
        UserTesting.await(sign::isFinishing);

        // The profile refreshes from the LoginEvent each edit posts.
        assertEquals("新昵称", text(profile, R.id.user_name));
        assertEquals("新的签名", text(profile, R.id.user_sign));
        QueryUserEntity.DataBean server = serverUser();
        assertEquals("新昵称", server.userName);
        assertEquals("新的签名", server.userSign);
        // One LoginEvent per edit: sex, nickname and signature give three.
        assertEquals(3, events.size());

        // A reopened profile shows the stored sex.
        UserInfoActivity reopened = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(reopened.getString(R.string.male), text(reopened, R.id.user_sex));
    }

    @Test
    public void editorsRefuseEmptyTextAndCutLongText() {
        // Fourteen characters are stored, two more than the nickname limit.
        SPUtils.put("user_name", "一二三四五六七八九十甲乙丙丁");
        ChangeNickActivity nick = Robolectric.buildActivity(ChangeNickActivity.class).setup().get();
        // The nickname editor loads the stored name cut to its first twelve characters.
        assertEquals("一二三四五六七八九十甲乙", text(nick, R.id.edittext));
        ((EditText) nick.findViewById(R.id.edittext)).setText("   ");
        // Blank text counts as empty: a toast is shown and the editor stays open without calling
        // the server.
        nick.findViewById(R.id.save).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());

        ChangeSignActivity sign = Robolectric.buildActivity(ChangeSignActivity.class).setup().get();
        EditText content = sign.findViewById(R.id.et_content);
        // Twenty-four digits are typed; only the first twenty are kept and the counter says none
        // are left.
        content.setText("123456789012345678901234");
        assertEquals("12345678901234567890", content.getText().toString());
        assertEquals("你还可以输入0个字", text(sign, R.id.tv_sign_count));
        content.setText(" ");
        sign.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入签名", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());
        // Refused edits post no LoginEvent.
        assertTrue(events.isEmpty());
    }

    @Test
    public void anUnreadablePictureClosesTheCropperWithAMessage() {
        // A path to a missing file makes the cropper fail to load during setup, show a toast and
        // finish itself.
        Intent intent = new Intent(profile, DisplayImageActivity.class).putExtra("img_path", "/no/such/file.jpg");
        Activity cropper = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(cropper.isFinishing());
    }

    @Test
    public void aRefusedEditShowsTheServersMessageAndKeepsTheOldName() {
        // The account was closed elsewhere: the server no longer knows this session.
        com.evrovex.pps.network.RetrofitHelper.getPPSServiceApi().logoff().toBlocking().first();
        String before = AccountUtils.getUserName();
        ChangeNickActivity nick = Robolectric.buildActivity(ChangeNickActivity.class).setup().get();
        ((EditText) nick.findViewById(R.id.edittext)).setText("不会保存");
        nick.findViewById(R.id.save).performClick();
        // The toast text comes from the server's refusal, so waiting for it covers the round trip.
        UserTesting.await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        // A refused save leaves the stored name unchanged, keeps the editor open and posts no
        // event.
        assertEquals(before, AccountUtils.getUserName());
        assertFalse(nick.isFinishing());
        assertTrue(events.isEmpty());
    }
}
