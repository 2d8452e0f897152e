/*
 * Drives PuzzleActivity under Robolectric with native graphics through its save button from end to
 * end. Each test sets the login and storage state, opens the editor on one generated picture and
 * clicks finish. It then checks the toasts, the next started screen, the files on external
 * storage, the server's template list and the local template table. The editor helper always
 * builds the activity with a 1:1 rate and the picture path as its single image, so the rate and
 * canvas-size assertions follow from that intent. Most tests first wait until the album label is
 * filled, because a save needs a chosen album.
 */
package com.evrovex.pps.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.pps.R;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.db.TemplateTable;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static com.evrovex.pps.activity.EditorTesting.await;
import static com.evrovex.pps.activity.EditorTesting.nextScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Saving a puzzle from PuzzleActivity, with its checks, the render, the move into the
 * album folder, the uploads to the Qiniu stand-in, uploadTemplate, the templatetable row, the events
 * and the share screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

    /**
     * Application context used to build the editor intent and to find the cache directory for the
     * GIF file.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        EditorTesting.newPublisher();
    }

    /**
     * setup() runs create, start and resume, so the returned activity is laid out and root_view
     * has a real size for the render check.
     */
    private PuzzleActivity editor(String picture) {
        // The "rate" extra is what the uploaded template must echo back as its rate.
        Intent intent = new Intent(app, PuzzleActivity.class).putExtra("rate", "1:1").putExtra("singleimg", picture);
        return Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
    }

    private static String text(PuzzleActivity editor, int id) {
        // Casts without a check, so the id must belong to a TextView or the call throws
        // ClassCastException.
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static byte[] download(String url) throws Exception {
        // Reads the whole response into memory; try-with-resources closes the stream even when the
        // read fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static List<TemplateListEntity.DataBean> myTemplates() {
        // Fetches the first page of up to 20 of the logged-in user's templates and blocks until
        // the observable emits. The callers treat entry 0 as the template just saved.
        return RetrofitHelper.getPPSServiceApi().getUserList(1, 20).toBlocking().first().mouldList;
    }

    @Test
    public void saveRendersUploadsStoresAndOpensTheShareScreen() throws Exception {
        UserTesting.login("qq", "editor-save");
        EditorTesting.grantStorage();
        File photo = EditorTesting.picture("photo.jpg", 120, 90, Color.BLUE);
        List<SaveTemplateEvent> saved = new ArrayList<>();
        // Subscribed before the editor opens so the event from the save is caught; it is
        // unsubscribed as soon as the share screen appears, so later events never reach this list.
        Subscription sub = RxBus.getInstance().toObserverable(SaveTemplateEvent.class).subscribe(saved::add);
        PuzzleActivity editor = editor(photo.getPath());
        await(() -> "默认专辑".equals(text(editor, R.id.tv_special)));

        editor.findViewById(R.id.finish).performClick();
        // One-element array so the lambda can store the captured Intent while the local stays
        // effectively final.
        Intent[] share = new Intent[1];
        await(() -> (share[0] = nextScreen(editor)) != null);
        sub.unsubscribe();

        assertEquals(SharePuzzle2Activity.class.getName(), share[0].getComponent().getClassName());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The render of the canvas, moved into the album folder.
        File local = new File(share[0].getStringExtra("localUrl"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "WTK/玩图控"), local.getParentFile());
        // inJustDecodeBounds reads only the size without allocating pixels; if the file cannot be
        // decoded, outWidth and outHeight stay at -1 and the size assertions fail.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(local.getPath(), bounds);
        View canvas = editor.findViewById(R.id.root_view);
        // The saved image has exactly the laid-out pixel size of root_view, so the render is taken
        // at view resolution.
        assertEquals(canvas.getWidth(), bounds.outWidth);
        assertEquals(canvas.getHeight(), bounds.outHeight);
        // Uploaded to the Qiniu stand-in and sent with uploadTemplate into the chosen album.
        String url = share[0].getStringExtra("url");
        // The url is passed as the failure message so a mismatch shows where the upload went.
        assertTrue(url, url.startsWith(System.getProperty("pps.server")));
        // The bytes served at the returned url must equal the local render byte for byte.
        assertArrayEquals(Files.readAllBytes(local.toPath()), download(url));
        TemplateListEntity.DataBean mine = myTemplates().get(0);
        assertEquals(url, mine.img);
        assertEquals("1:1", mine.rate);
        // The template content is JSON whose "data" array describes each slot; slot 0 is the
        // photo, and its "image" url must serve the original photo's bytes, not the render.
        JSONObject item = new JSONObject(mine.content).getJSONArray("data").getJSONObject(0);
        assertEquals("photo", item.getString("type"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(item.getString("image")));
        // Stored in templatetable and announced.
        TemplateTable row = DatabaseBusiness.getMyTemplate().get(0);
        assertEquals(url, row.img);
        assertEquals(local.getPath(), row.local_img);
        // Exactly one SaveTemplateEvent per save, carrying the same uploaded url as the stored
        // row.
        assertEquals(1, saved.size());
        assertEquals(url, saved.get(0).templateTable.img);

        // Saving the same canvas again is refused.
        editor.findViewById(R.id.finish).performClick();
        // A second click on the unchanged canvas shows content_same and adds no row, so the count
        // stays at 1.
        assertEquals(editor.getString(R.string.content_same), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseBusiness.getMyTemplate().size());
    }

    @Test
    public void saveAsksAGuestToLogInThenForAnAlbum() throws Exception {
        // No login here: the first click must stop at the login check before anything is rendered.
        EditorTesting.grantStorage();
        PuzzleActivity editor = editor(EditorTesting.picture("photo.jpg", 60, 60, Color.RED).getPath());
        editor.findViewById(R.id.finish).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextScreen(editor).getComponent().getClassName());

        // Logged in from the login screen, the editor still has no album list: it asks for one.
        UserTesting.login("qq", "editor-guest");
        editor.findViewById(R.id.finish).performClick();
        assertEquals(editor.getString(R.string.please_select_special), ShadowToast.getTextOfLatestToast());
        // Tapping the album row loads the albums, and the label then shows the default album name.
        editor.findViewById(R.id.ll_special).performClick();
        await(() -> "默认专辑".equals(text(editor, R.id.tv_special)));
    }

    @Test
    public void saveWaitsForStoragePermissionAndNeedsTheNetwork() throws Exception {
        // Storage is not granted here, so the first click must wait on the permission request.
        UserTesting.login("qq", "editor-checks");
        PuzzleActivity editor = editor(EditorTesting.picture("photo.jpg", 60, 60, Color.RED).getPath());
        await(() -> "默认专辑".equals(text(editor, R.id.tv_special)));
        EditorTesting.offline();

        editor.findViewById(R.id.finish).performClick();
        // No toast at all proves the click went no further than requesting the permission.
        assertNull("nothing saved before the permission", ShadowToast.getTextOfLatestToast());
        // Granting resumes the save, which then stops at the network check because the test went
        // offline beforehand.
        EditorTesting.allowRequestedPermission(editor);
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(editor));
    }

    @Test
    public void aPhotoWhoseFileIsGoneFailsTheSave() throws Exception {
        UserTesting.login("qq", "editor-gone");
        EditorTesting.grantStorage();
        File photo = EditorTesting.picture("photo.jpg", 60, 60, Color.RED);
        PuzzleActivity editor = editor(photo.getPath());
        await(() -> "默认专辑".equals(text(editor, R.id.tv_special)));
        // The file is deleted only after the editor has loaded it, so the failure comes from the
        // save path, not from opening.
        assertTrue(photo.delete());

        editor.findViewById(R.id.finish).performClick();
        // The failure is reported asynchronously, so wait for any toast before comparing its text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(editor.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        // The progress dialog shown during the save must be dismissed on failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextScreen(editor));
        // Nothing reached the server's template list.
        assertTrue(myTemplates().isEmpty());
    }

    @Test
    public void aGifAsksForGifOrVideoAndFailsWithoutFfmpeg() throws Exception {
        UserTesting.login("qq", "editor-gif");
        EditorTesting.grantStorage();
        File gif = new File(app.getCacheDir(), "moving.gif");
        // Writes real GIF bytes to a .gif path so the editor treats the picture as animated.
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(EditorTesting.GIF);
        }
        PuzzleActivity editor = editor(gif.getPath());
        await(() -> "默认专辑".equals(text(editor, R.id.tv_special)));

        editor.findViewById(R.id.finish).performClick();
        // For a GIF, finish first shows a dialog to choose between GIF and video output.
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.gif_layout).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(editor.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        // Both the choice dialog and any progress dialog must be closed after the failure.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        assertNull(nextScreen(editor));
    }
}
