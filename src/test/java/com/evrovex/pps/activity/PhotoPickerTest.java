/*
 * Tests the template photo picker and the free cut-out intro screen under Robolectric with native
 * graphics. The pictures are real files written by EditorTesting.picture. The picker finds them by
 * querying MediaStore, which MediaStoreStandIn answers from its static path list once it is
 * registered under MediaStore.AUTHORITY. The photo entries in a template's JSON content set how
 * many pictures may be picked, and the picker hands rate, content and the chosen paths to
 * PuzzleActivity, read back through nextScreen. NewFeatureActivity needs a logged-in user and a
 * granted permission before it offers the system content picker, and it passes the picked file on
 * to ImageFreeCutActivity.
 */
package com.evrovex.pps.activity;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.pps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evrovex.pps.activity.EditorTesting.await;
import static com.evrovex.pps.activity.EditorTesting.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo pickers: ChooseMultiImgActivity fills the photo slots of a template and opens
 * the editor; NewFeatureActivity introduces free cut-out, picks a picture and opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {

    /**
     * Three entries, two of them photos, so the picker allows two picks; the text entry does not
     * count.
     */
    private static final String TWO_SLOTS = "{\"data\":[{\"type\":\"photo\"},{\"type\":\"text\"},{\"type\":\"photo\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store, as far as the picker reads it: a path per picture. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The list is static so tests can fill it before the provider exists; it is shared across
         * tests, so each test clears it first.
         */
        static final List<String> sPaths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the _ID and DATA columns are offered. Selection, arguments and order are
            // ignored, so every path comes back in list order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (String path : sPaths) {
                // Ids are 1-based row numbers, taken before the row is added; for example, the
                // third path gets id 3.
                cursor.addRow(new Object[]{cursor.getCount() + 1, path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Three pictures in the camera folder, newest last. */
    private List<String> cameraPictures() throws Exception {
        // The folder's last name, Camera, is what the picker shows as its folder title, as the
        // first test checks.
        File camera = new File(app.getExternalFilesDir(null), "DCIM/Camera");
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.png", "c.png"}) {
            File file = EditorTesting.picture(camera, name, 40, 40, Color.BLUE);
            // Modification times are 1000 ms apart in list order, so a.jpg is the oldest and c.png
            // the newest.
            file.setLastModified(1_600_000_000_000L + paths.size() * 1000L);
            paths.add(file.getPath());
        }
        MediaStoreStandIn.sPaths.clear();
        MediaStoreStandIn.sPaths.addAll(paths);
        // The provider is registered only after the list is filled, and before the picker starts
        // and queries it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        return paths;
    }

    private ChooseMultiImgActivity picker(String content) {
        // rate is passed through to the editor unchanged, while content decides the slot count.
        Intent intent = new Intent(app, ChooseMultiImgActivity.class).putExtra("rate", "3:4").putExtra("content", content);
        return Robolectric.buildActivity(ChooseMultiImgActivity.class, intent).setup().get();
    }

    private static String text(ChooseMultiImgActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aTemplatesSlotsLimitThePicksAndNextOpensTheEditor() throws Exception {
        EditorTesting.grantStorage();
        List<String> pictures = cameraPictures();
        ChooseMultiImgActivity screen = picker(TWO_SLOTS);
        // The grid fills asynchronously, and three children means all three pictures are listed.
        await(() -> screen.findViewById(R.id.gridview) != null
                && ((GridView) screen.findViewById(R.id.gridview)).getChildCount() == 3);
        assertEquals("Camera", text(screen, R.id.choose_file));
        // The hint is the maxpic_num format filled with the slot count, which is 2 for TWO_SLOTS.
        assertEquals(String.format(screen.getString(R.string.maxpic_num), 2), text(screen, R.id.maxnum));

        GridView grid = screen.findViewById(R.id.gridview);
        // Three clicks with two slots: the third is refused with reach_max_pic and the count stays
        // 2. Idling the looper after each click processes each pick before the next one.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(R.string.reach_max_pic), ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(screen, R.id.num_index));
        // The strip's delete takes the first pick back out.
        RecyclerView strip = screen.findViewById(R.id.recyclerview);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        assertEquals("1", text(screen, R.id.num_index));

        screen.findViewById(R.id.next).performClick();
        Intent editor = nextScreen(screen);
        assertEquals(PuzzleActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("3:4", editor.getStringExtra("rate"));
        assertEquals(TWO_SLOTS, editor.getStringExtra("content"));
        // Newest first: c, then b; c was taken back out.
        assertEquals(Arrays.asList(pictures.get(1)), editor.getStringArrayListExtra("pic"));
    }

    @Test
    public void cameraPicturesWithUpperCaseExtensionsAreListed() throws Exception {
        EditorTesting.grantStorage();
        File camera = new File(app.getExternalFilesDir(null), "DCIM/Camera");
        MediaStoreStandIn.sPaths.clear();
        // An upper-case .JPG extension must still be listed, and the wait below expects exactly
        // one grid child.
        MediaStoreStandIn.sPaths.add(EditorTesting.picture(camera, "IMG_0001.JPG", 40, 40, Color.BLUE).getPath());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ChooseMultiImgActivity screen = picker(TWO_SLOTS);
        await(() -> screen.findViewById(R.id.gridview) != null
                && ((GridView) screen.findViewById(R.id.gridview)).getChildCount() == 1);
    }

    @Test
    public void nextChecksPicksAndNetworkAndATemplateWithoutSlotsSkipsPicking() throws Exception {
        EditorTesting.grantStorage();
        cameraPictures();
        // Null content means there is no template, so the shown limit is 6, and pressing next with
        // no pick gives a refusal toast.
        ChooseMultiImgActivity screen = picker(null);
        assertEquals(String.format(screen.getString(R.string.maxpic_num), 6), text(screen, R.id.maxnum));
        screen.findViewById(R.id.next).performClick();
        assertEquals("您还没有选择图片", ShadowToast.getTextOfLatestToast());

        screen = picker(TWO_SLOTS);
        // Offline, with no pick made either, the network refusal is the toast shown and no screen
        // starts.
        EditorTesting.offline();
        screen.findViewById(R.id.next).performClick();
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(screen));

        String noSlots = "{\"data\":[{\"type\":\"text\"}]}";
        // Still offline, a template without photo entries skips picking: the screen finishes
        // during setup and opens the editor with an empty pic list.
        screen = picker(noSlots);
        assertTrue(screen.isFinishing());
        Intent editor = nextScreen(screen);
        assertEquals(PuzzleActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(noSlots, editor.getStringExtra("content"));
        assertTrue(editor.getStringArrayListExtra("pic").isEmpty());
    }

    @Test
    public void newFeaturePicksAPictureForFreeCut() throws Exception {
        // A logged-in user is needed here; the guest case is covered by the last test.
        UserTesting.login("qq", "picker-new-feature");
        NewFeatureActivity intro = Robolectric.buildActivity(NewFeatureActivity.class).setup().get();
        intro.findViewById(R.id.tv_exp).performClick();
        // Permission is requested first, and allowing it is what leads to the content picker.
        EditorTesting.allowRequestedPermission(intro);
        Intent pick = nextScreen(intro);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picture = EditorTesting.picture("picked.jpg", 40, 40, Color.RED);
        // -1 is Activity.RESULT_OK, and the returned file URI becomes the pic path passed to the
        // cut screen.
        shadowOf(intro).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(picture)));
        Intent cut = nextScreen(intro);
        assertEquals(ImageFreeCutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(picture.getPath(), cut.getStringExtra("pic"));
    }

    @Test
    public void newFeatureSendsAGuestToLogIn() {
        NewFeatureActivity intro = Robolectric.buildActivity(NewFeatureActivity.class).setup().get();
        intro.findViewById(R.id.tv_exp).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(intro).getComponent().getClassName());
        // A guest is sent to log in before any permission is requested.
        assertNull(shadowOf(intro).getLastRequestedPermission());
    }
}
