/*
 * Drives the puzzle editor activities under Robolectric with native graphics and checks what they
 * leave behind: views on the root_view canvas, files under the download folder and rows in the
 * custom background table. Each test opens real activities through open() and steers them by
 * clicks, synthetic touches and activity results answered by hand. Every opened controller is
 * recorded in started so the @After method can tear it down. Work the activities finish later,
 * such as server fetches, downloads and photo compression, is waited out with await, which keeps
 * the main looper running. Expected URLs are built by appending paths such as "files/bg_sky.png"
 * to the pps.server property, so that property must end with a slash.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.pps.R;
import com.evrovex.pps.db.CustomBgTable;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.fragment.BgCustomFragment;
import com.evrovex.pps.fragment.BgFragment;
import com.evrovex.pps.fragment.PaintFragment;
import com.evrovex.pps.fragment.StickerFragment;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderFileTask;
import com.evrovex.pps.utils.DownLoaderTask;
import com.evrovex.pps.utils.Lasso;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.PuzzleManager;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.LaceLayout;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The puzzle editor: StartCreationActivity, PuzzleActivity with its background,
 * sticker, text and lace panels, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleEditorTest {

    /**
     * Read per test instance; if the property is unset this is null, and string concatenation then
     * makes every expected URL begin with "null".
     */
    private final String server = System.getProperty("pps.server");
    /**
     * Controllers in the order open() built them, so started.get(0) is always the first activity a
     * test opened; the custom background test pauses and resumes the editor through that index.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void grantStorage() {
        // Runs before every test so code checking WRITE_EXTERNAL_STORAGE finds it granted; several
        // tests create, read and delete files on external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> c : started) {
            // Takes every opened activity through pause, stop and destroy, so no activity outlives
            // its test, including one that already finished itself.
            c.pause().stop().destroy();
        }
    }

    // ---- one test per job ----

    @Test
    public void startCreationOpensPuzzleWithChosenRatio() {
        // campid and type are expected to reach the PuzzleActivity intent unchanged.
        Intent in = new Intent().putExtra("campid", "c9").putExtra("type", 1);
        StartCreationActivity start = open(StartCreationActivity.class, in);
        // The chosen proportion must come back as the rate extra "3:4".
        start.findViewById(R.id.tv_proportion_3_4).performClick();
        start.findViewById(R.id.tv_confirm).performClick();

        // The intent the activity launched is captured here, and the test then starts
        // PuzzleActivity from that same intent.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3:4", next.getStringExtra("rate"));
        assertEquals("c9", next.getStringExtra("campid"));
        assertEquals(1, next.getIntExtra("type", 0));
        assertTrue(start.isFinishing());

        PuzzleActivity puzzle = open(PuzzleActivity.class, next);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) puzzle.findViewById(R.id.root_view).getLayoutParams();
        // A 3:4 canvas is four thirds as tall as it is wide: a width of 900 must give a height of
        // 1200, and for widths not divisible by 3 the integer division rounds down.
        assertEquals(lp.width * 4 / 3, lp.height);
    }

    @Test
    public void guestTemplateFromServerIsFilledWithPickedPhotosAndTakesAnAddedOne() throws Exception {
        ArrayList<String> pics = new ArrayList<>();
        pics.add(png("a.png"));
        pics.add(png("b.png"));
        // Only a pic list and no rate is given; the test expects a template to be filled with one
        // slot per picture and the layout_guest bar to be shown.
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putStringArrayListExtra("pic", pics));
        FrameLayout root = puzzle.findViewById(R.id.root_view);
        // Slots fill only after the pictures are compressed, so a plain idle() is not enough.
        await(() -> items(root, CustomDragImageView.class).size() == 2);
        assertCompressedCopy(pics.get(0), items(root, CustomDragImageView.class).get(0).getImagePath());
        assertCompressedCopy(pics.get(1), items(root, CustomDragImageView.class).get(1).getImagePath());
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.layout_guest).getVisibility());

        // Bottom tab 0 opens the photo album, and pickPhotos answers that album.
        tab(puzzle, R.id.bottom_indicator, 0);
        String added = png("c.png");
        pickPhotos(puzzle, added);
        List<CustomDragImageView> photos = items(root, CustomDragImageView.class);
        assertEquals(3, photos.size());
        // A photo added after the template is shown from the path it was picked at, unlike the
        // template slots, which use compressed copies.
        assertEquals(added, photos.get(2).getImagePath());
    }

    @Test
    public void backgroundFromServerCategoryBecomesTheCanvasBackground() {
        // A rate and no pics opens an empty canvas with no template.
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putExtra("rate", "1:1"));
        tab(puzzle, R.id.bottom_indicator, 1);
        // The category tabs come from the server; the test expects two, and the second is a server
        // category.
        await(() -> tabCount(puzzle, R.id.bg_scrollIndicatorView) == 2);
        tab(puzzle, R.id.bg_scrollIndicatorView, 1);
        // list() counts only BgFragment pages whose view exists, so index 0 is the page of the
        // category just selected.
        RecyclerView list = list(puzzle, BgFragment.class, 0);
        await(() -> list.getChildCount() == 2);

        list.getChildAt(1).performClick();
        idle();
        // The chosen background is read from the static PuzzleManager.mUseBgUrl as the server base
        // plus the item's file path.
        assertEquals(server + "files/bg_sky.png", PuzzleManager.mUseBgUrl);
    }

    @Test
    public void stickerFromServerCategoryIsAddedToTheCanvas() {
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putExtra("rate", "1:1"));
        FrameLayout root = puzzle.findViewById(R.id.root_view);
        // Bottom tab 2 is the sticker panel; its first page is expected to list two stickers.
        tab(puzzle, R.id.bottom_indicator, 2);
        RecyclerView list = list(puzzle, StickerFragment.class, 0);
        await(() -> list.getChildCount() == 2);

        list.getChildAt(0).performClick();
        idle();
        List<CustomDragImageView> stickers = items(root, CustomDragImageView.class);
        assertEquals(1, stickers.size());
        // getSticker marks the view as a sticker rather than a photo, though both are
        // CustomDragImageView children of the canvas.
        assertTrue(stickers.get(0).getSticker());
        // A sticker keeps its server URL as its image path.
        assertEquals(server + "files/sticker_star.png", stickers.get(0).getImagePath());
    }

    @Test
    public void textIsTypedAndGetsADownloadedFont() {
        // Removes any font file a previous test left behind, so the first tap has to download it.
        new File(Constants.PPS_SD_DOWNLOAD + "ogham.ttf").delete();
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putExtra("rate", "1:1"));
        CustomDragTextView text = addText(puzzle, "海边");
        assertEquals("海边", text.getContent());

        puzzle.findViewById(R.id.diary_text_font).performClick();
        ViewGroup fonts = puzzle.findViewById(R.id.font_gridview);
        await(() -> fonts.getChildCount() == 1);
        View font = fonts.getChildAt(0).findViewById(R.id.pic);
        font.performClick();
        // The cell is taken to be ready when the file has content and the cell is clickable again.
        await(() -> new File(Constants.PPS_SD_DOWNLOAD + "ogham.ttf").length() > 0 && font.isClickable());
        // The first tap only fetched the font; this second tap applies the font, which is now on
        // disk.
        fonts.getChildAt(0).findViewById(R.id.pic).performClick();
        // The font type is the file name without ".ttf".
        assertEquals("ogham", text.getFontType());
    }

    @Test
    public void laceIsDownloadedDrawnAndUndone() {
        // Clears any earlier unzip so the pick below must download the lace again.
        wipe(new File(Constants.PPS_SD_DOWNLOAD + "lace_dots"));
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putExtra("rate", "1:1"));
        FrameLayout root = puzzle.findViewById(R.id.root_view);
        pickLace(puzzle, 0);
        // The lace archive is unpacked into a folder named after it.
        assertTrue(new File(Constants.PPS_SD_DOWNLOAD + "lace_dots/dot_a.png").length() > 0);
        assertTrue(((ImageView) puzzle.findViewById(R.id.cur_lace_img)).getDrawable() instanceof BitmapDrawable);

        View pad = puzzle.findViewById(R.id.lace_layout);
        // Down, move and up make one stroke, and that stroke must become one LaceLayout holding
        // one line.
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 40);
        touch(pad, MotionEvent.ACTION_UP, 220, 60);
        List<LaceLayout> laces = items(root, LaceLayout.class);
        assertEquals(1, laces.size());
        assertEquals(1, laces.get(0).getLines().size());

        // paint_edittext acts as undo, and one undo removes the whole stroke's layout.
        puzzle.findViewById(R.id.paint_edittext).performClick();
        assertTrue(items(root, LaceLayout.class).isEmpty());
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void tapSelectsOnePhotoWhichADragMovesAndItsCornerDeletes() throws Exception {
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putExtra("rate", "1:1"));
        FrameLayout root = puzzle.findViewById(R.id.root_view);
        tab(puzzle, R.id.bottom_indicator, 0);
        // Each pick consumes the album intent, so the album tab is opened again before the second
        // photo.
        pickPhotos(puzzle, png("d.png"));
        tab(puzzle, R.id.bottom_indicator, 0);
        pickPhotos(puzzle, png("e.png"));
        CustomDragImageView first = items(root, CustomDragImageView.class).get(0);
        CustomDragImageView second = items(root, CustomDragImageView.class).get(1);
        // Waits for layout; before it the width is 0 and the centre taps below would land at the
        // origin.
        await(() -> first.getWidth() > 0);
        // The newest photo is the editable one.
        assertTrue(second.isEditable() && !first.isEditable());

        float cx = first.getWidth() / 2f, cy = first.getHeight() / 2f;
        // A tap without movement moves the selection to this photo and shows the cutout bar.
        touch(first, MotionEvent.ACTION_DOWN, cx, cy);
        touch(first, MotionEvent.ACTION_UP, cx, cy);
        assertTrue(first.isEditable() && !second.isEditable());
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.cutout_layout).getVisibility());

        // Copied so that later changes to the returned point cannot change the baseline.
        PointF before = new PointF(first.getCenterPoint().x, first.getCenterPoint().y);
        touch(first, MotionEvent.ACTION_DOWN, cx, cy);
        touch(first, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        touch(first, MotionEvent.ACTION_UP, cx + 30, cy + 20);
        // A drag of (+30, +20) must shift the centre by the same amounts, within half a pixel.
        assertEquals(before.x + 30, first.getCenterPoint().x, 0.5f);
        assertEquals(before.y + 20, first.getCenterPoint().y, 0.5f);

        // The tap lands at the centre of a control icon of this width placed at the view's
        // top-left corner, where the test expects the delete control.
        float corner = first.getControlDrawable().getIntrinsicWidth() / 2f;
        touch(first, MotionEvent.ACTION_DOWN, corner, corner);
        touch(first, MotionEvent.ACTION_UP, corner, corner);
        assertEquals(1, items(root, CustomDragImageView.class).size());
        // Deleting the first photo leaves the second, which is now child 0 among the photos.
        assertEquals(second, items(root, CustomDragImageView.class).get(0));
    }

    @Test
    public void guestChangeLoadsTheNextServerTemplateWithItsLace() throws Exception {
        ArrayList<String> pics = new ArrayList<>();
        pics.add(png("e.png"));
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putStringArrayListExtra("pic", pics));
        FrameLayout root = puzzle.findViewById(R.id.root_view);
        // The first template for a single picture is expected to carry one text.
        await(() -> items(root, CustomDragTextView.class).size() == 1);
        assertEquals("海边", items(root, CustomDragTextView.class).get(0).getContent());

        // Loading the next template replaces the text with a lace and keeps the picked photo.
        puzzle.findViewById(R.id.guest_change).performClick();
        await(() -> items(root, LaceLayout.class).size() == 1);
        assertTrue(items(root, CustomDragTextView.class).isEmpty());
        assertCompressedCopy(pics.get(0), items(root, CustomDragImageView.class).get(0).getImagePath());
        assertEquals(1, items(root, LaceLayout.class).get(0).getLines().size());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) root.getLayoutParams();
        // The next template is 9:16, so the width is nine sixteenths of the height: a height of
        // 1600 gives a width of 900, rounded down by integer division.
        assertEquals(lp.height * 9 / 16, lp.width);
    }

    @Test
    public void guestWithoutAMatchingTemplateGetsAnEmptySquareCanvas() throws Exception {
        ArrayList<String> pics = new ArrayList<>();
        // Five pictures are expected to match no template.
        for (int i = 0; i < 5; i++) {
            pics.add(png("f" + i + ".png"));
        }
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putStringArrayListExtra("pic", pics));
        await(() -> ShadowToast.showedToast("暂无模板"));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) puzzle.findViewById(R.id.root_view).getLayoutParams();
        // Without a template the canvas falls back to a square.
        assertEquals(lp.width, lp.height);
    }

    @Test
    public void customBackgroundIsCutStoredForItsRateAndDroppedOnceItsFileIsGone() throws Exception {
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putExtra("rate", "3:4"));
        tab(puzzle, R.id.bottom_indicator, 1);
        RecyclerView grid = list(puzzle, BgCustomFragment.class, 0);
        // Before any custom background exists the grid holds one cell, and tapping it starts a
        // pick.
        await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.pic).performClick();
        pickPhotos(puzzle, png("g.png"));

        // After the photo is picked the editor opens BgCutActivity, and its result is handed back
        // to the editor by hand.
        Intent cut = shadowOf(puzzle).getNextStartedActivity();
        assertEquals(BgCutActivity.class.getName(), cut.getComponent().getClassName());
        BgCutActivity cutter = open(BgCutActivity.class, cut);
        cutter.findViewById(R.id.next).performClick();
        shadowOf(puzzle).receiveResult(cut, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());

        // Rows are stored per rate, so the same image must not show up under "1:1".
        List<CustomBgTable> rows = DatabaseBusiness.getCustomBgList("3:4");
        assertEquals(1, rows.size());
        assertTrue(new File(rows.get(0).img).length() > 0);
        assertTrue(DatabaseBusiness.getCustomBgList("1:1").isEmpty());
        // Pausing and resuming makes the grid reload, so the new row adds a second cell.
        started.get(0).pause().resume();
        await(() -> grid.getChildCount() == 2);

        // Once its file is gone, the next reload must drop both the cell and the database row.
        new File(rows.get(0).img).delete();
        started.get(0).pause().resume();
        await(() -> grid.getChildCount() == 1);
        assertTrue(DatabaseBusiness.getCustomBgList("3:4").isEmpty());
    }

    @Test
    public void lockedStickerCategoryOpensAfterTheStoreVisitAndStaysOpen() {
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putExtra("rate", "1:1"));
        tab(puzzle, R.id.bottom_indicator, 2);
        // Pages are looked up by the cid argument: s1 is free and s2 starts locked.
        View free = stickerPage(puzzle, "s1").findViewById(R.id.rl_locked);
        View locked = stickerPage(puzzle, "s2").findViewById(R.id.rl_locked);
        assertEquals(View.GONE, free.getVisibility());
        assertEquals(View.VISIBLE, locked.getVisibility());

        stickerPage(puzzle, "s2").findViewById(R.id.bt_goto_lock).performClick();
        Intent market = shadowOf(puzzle).getNextStartedActivity();
        assertEquals("market://details?id=" + puzzle.getPackageName(), market.getDataString());
        // Even a cancelled return from the store unlocks the category.
        shadowOf(puzzle).receiveResult(market, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, locked.getVisibility());

        // A fresh activity still finds s2 unlocked, so the unlock must be stored beyond the
        // activity.
        PuzzleActivity again = open(PuzzleActivity.class, new Intent().putExtra("rate", "1:1"));
        tab(again, R.id.bottom_indicator, 2);
        assertEquals(View.GONE, stickerPage(again, "s2").findViewById(R.id.rl_locked).getVisibility());
    }

    @Test
    public void colourPanelPaintsTheTextAndItsShadowAndTogglesBold() {
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putExtra("rate", "1:1"));
        CustomDragTextView text = addText(puzzle, "颜色");
        puzzle.findViewById(R.id.diary_text_color).performClick();
        RecyclerView colours = puzzle.findViewById(R.id.text_color_recyclerview);
        RecyclerView shadows = puzzle.findViewById(R.id.shadow_color_recyclerview);
        // Position 2 of the colour list is expected to apply diary_text3.
        item(colours, 2).findViewById(R.id.color).performClick();
        assertEquals(puzzle.getColor(R.color.diary_text3), text.getFontColor());
        item(shadows, 1).performClick();
        assertEquals(puzzle.getColor(R.color.text_shadow1), text.getShadowColor());
        // Shadow position 0 clears the shadow, so the colour becomes 0.
        item(shadows, 0).performClick();
        assertEquals(0, text.getShadowColor());

        View bold = puzzle.findViewById(R.id.bold_img);
        // Each tap flips bold, so two taps return it to off.
        bold.performClick();
        assertTrue(text.getIsBold());
        bold.performClick();
        assertFalse(text.getIsBold());
    }

    @Test
    public void textSizeGrowsWhileHeldUpTo100AndShrinksDownTo10() {
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putExtra("rate", "1:1"));
        CustomDragTextView text = addText(puzzle, "大小");

        View grow = puzzle.findViewById(R.id.diary_text_addsize);
        touch(grow, MotionEvent.ACTION_DOWN, 1, 1);
        // Twenty seconds of looper time while held is more than enough to reach the cap, so the
        // size must stop at 100 and the maxed toast must be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        touch(grow, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(100, text.getFontSize());
        assertEquals(puzzle.getString(R.string.maxed), ShadowToast.getTextOfLatestToast());

        View shrink = puzzle.findViewById(R.id.diary_text_delsize);
        touch(shrink, MotionEvent.ACTION_DOWN, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        touch(shrink, MotionEvent.ACTION_UP, 1, 1);
        // An extra idle lets any step already posted run before the floor of 10 is checked.
        idle();
        assertEquals(10, text.getFontSize());
    }

    @Test
    public void tapeStrokeOfOnePointIsDroppedAndUndoStopsAtTheCanvas() {
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putExtra("rate", "1:1"));
        FrameLayout root = puzzle.findViewById(R.id.root_view);
        pickLace(puzzle, 1);
        View pad = puzzle.findViewById(R.id.lace_layout);
        touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
        // A stroke of one point is dropped, so no layout is added to the canvas.
        touch(pad, MotionEvent.ACTION_UP, 50, 50);
        assertTrue(items(root, LaceLayout.class).isEmpty());

        // Child count of the canvas before undo; undo with no strokes must leave it unchanged and
        // only show a toast.
        int canvas = root.getChildCount();
        puzzle.findViewById(R.id.paint_edittext).performClick();
        assertEquals(canvas, root.getChildCount());
        assertEquals("已撤销该画笔的所有操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void penWidthPreviewShowsTheLaceAtTheChosenScaleWhileDragging() {
        PuzzleActivity puzzle = open(PuzzleActivity.class, new Intent().putExtra("rate", "1:1"));
        pickLace(puzzle, 0);
        View bar = puzzle.findViewById(R.id.seekbar);
        await(() -> bar.getWidth() > 0);
        // Presses mid-bar, then drags almost to the right end, which moves the progress to the
        // bar's maximum.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, bar.getHeight() / 2f);
        PuzzleActivity.LacePreview preview = puzzle.lacePreview;
        assertNotNull(preview);
        assertTrue(preview.popWnd.isShowing());
        int max = ((android.widget.SeekBar) bar).getMax();
        Bitmap shown = ((BitmapDrawable) preview.image.getDrawable()).getBitmap();
        // The preview is the icon scaled by progress / 10: an icon 40 px wide with a max of 30
        // must be shown 120 px wide.
        assertEquals(Math.round(preview.icon.getWidth() * max / 10f), shown.getWidth());

        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f);
        // Lifting the finger must dismiss the popup and clear lacePreview.
        assertFalse(preview.popWnd != null && preview.popWnd.isShowing());
        assertEquals(null, puzzle.lacePreview);
    }

    @Test
    public void downLoaderTaskUnzipsFontsFlatAndLacesIntoTheirFolderAndReportsFailures() {
        File font = new File(Constants.PPS_SD_DOWNLOAD + "ogham.ttf");
        File tape = new File(Constants.PPS_SD_DOWNLOAD + "tape_dots");
        font.delete();
        wipe(tape);
        // folder=false unpacks the font flat into the download folder.
        assertEquals("complete", download(server + "files/ogham.zip", false));
        assertEquals(4528, font.length());
        // folder=true unpacks the archive into a folder named after it.
        assertEquals("complete", download(server + "files/tape_dots.zip", true));
        assertTrue(new File(tape, "dot_a.png").length() > 0 && new File(tape, "dot_b.png").length() > 0);
        // hasDownload must remember a URL that finished and must not remember one that failed.
        assertTrue(Utils.hasDownload(server + "files/tape_dots.zip"));

        assertEquals("error", download(server + "files/none.zip", true));
        assertFalse(Utils.hasDownload(server + "files/none.zip"));
        // No zip file may stay in the download folder after either outcome.
        String[] left = new File(Constants.PPS_SD_DOWNLOAD).list((dir, name) -> name.contains(".zip"));
        assertEquals(0, left.length);
    }

    @Test
    public void lassoTellsInsideFromOutsideAndGivesASharedEdgeToOneSideOnly() {
        // an L shape: its notch (15, 15) lies outside
        Lasso shape = new Lasso(points(0, 0, 20, 0, 20, 10, 10, 10, 10, 20, 0, 20));
        // A point inside either arm of the L is inside, and points past either outer edge are
        // outside.
        assertTrue(shape.contains(5, 5));
        assertTrue(shape.contains(5, 15));
        assertFalse(shape.contains(15, 15));
        assertFalse(shape.contains(25, 5));
        assertFalse(shape.contains(-1, 5));

        Lasso left = new Lasso(points(0, 0, 10, 0, 10, 10, 0, 10));
        Lasso right = new Lasso(points(10, 0, 20, 0, 20, 10, 10, 10));
        // A point on the edge the two squares share must belong to exactly one of them, for a
        // vertical edge and for a horizontal one.
        assertTrue(left.contains(10, 5) != right.contains(10, 5));
        Lasso upper = new Lasso(points(0, 10, 10, 10, 10, 20, 0, 20));
        assertTrue(left.contains(5, 10) != upper.contains(5, 10));

        // Two points enclose no area, and an empty list gives a lasso that contains nothing.
        assertFalse(new Lasso(points(0, 0, 10, 10)).contains(5, 5));
        assertFalse(new Lasso(new ArrayList<>()).contains(0, 0));
    }

    // ---- helpers ----

    /** Adds a text through the text tab, types it and confirms, which opens the text board. */
    private static CustomDragTextView addText(PuzzleActivity puzzle, String words) {
        FrameLayout root = puzzle.findViewById(R.id.root_view);
        // Bottom tab 3 is the text tab.
        tab(puzzle, R.id.bottom_indicator, 3);
        ((EditText) puzzle.findViewById(R.id.text_edit)).setText(words);
        puzzle.findViewById(R.id.confirm).performClick();
        await(() -> puzzle.findViewById(R.id.diary_text_layout).getVisibility() == View.VISIBLE);
        // Returns the first text on the canvas, so callers rely on it being the only one.
        return items(root, CustomDragTextView.class).get(0);
    }

    /** Opens the lace panel, its page (0 laces, 1 tapes) and taps the first item until it is in use. */
    private static void pickLace(PuzzleActivity puzzle, int page) {
        tab(puzzle, R.id.bottom_indicator, 4);
        tab(puzzle, R.id.paint_indicator, page);
        RecyclerView list = list(puzzle, PaintFragment.class, page, R.id.recyclerView);
        // Waits until the first row is bound before tapping it.
        await(() -> list.findViewById(R.id.rl_item) != null);
        list.findViewById(R.id.rl_item).performClick();
        // The size panel showing is taken as the sign that the lace is in use, after any download
        // it needed.
        await(() -> puzzle.findViewById(R.id.lace_size_layout).getVisibility() == View.VISIBLE);
    }

    private static View stickerPage(PuzzleActivity puzzle, String cid) {
        // Array cell so the lambda can hand back the match; if several fragments match, the last
        // one found is kept.
        Fragment[] page = new Fragment[1];
        await(() -> {
            for (Fragment f : puzzle.getSupportFragmentManager().getFragments()) {
                if (f instanceof StickerFragment && cid.equals(f.getArguments().getString("cid")) && f.getView() != null) {
                    page[0] = f;
                }
            }
            return page[0] != null;
        });
        return page[0].getView();
    }

    /** Runs a DownLoaderTask to its end and says how it ended. */
    private static String download(String url, boolean folder) {
        String[] end = new String[1];
        // folder chooses between unpacking into a folder named after the archive and unpacking
        // flat.
        DownLoaderTask task = new DownLoaderTask(url, RuntimeEnvironment.getApplication(), folder);
        task.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
            public void onStart() {
            }

            public void setMaxProgress(int maxProgress) {
            }

            public void setProgress(int progress) {
            }

            public void onComplete() {
                end[0] = "complete";
            }

            public void onError() {
                end[0] = "error";
            }
        });
        // Runs on its own thread while await keeps the main looper turning, so callbacks posted to
        // the main thread can arrive; end stays null until onComplete or onError runs.
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
        await(() -> end[0] != null);
        return end[0];
    }

    private static void wipe(File dir) {
        // listFiles returns null for a missing folder, which is treated as empty; only direct
        // files are deleted before the folder itself.
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
        dir.delete();
    }

    /**
     * Reads the values as x, y pairs, so the count must be even; an odd count throws on the last
     * pair.
     */
    private static List<PointF> points(float... xy) {
        List<PointF> out = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            out.add(new PointF(xy[i], xy[i + 1]));
        }
        return out;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Answers the EasyPhotos album the activity just opened with these pictures. */
    private static void pickPhotos(Activity activity, String... paths) {
        // Takes the album intent the activity launched; it must be the most recently started one
        // that has not yet been taken.
        Intent album = shadowOf(activity).getNextStartedActivity();
        ArrayList<Photo> photos = new ArrayList<>();
        for (String path : paths) {
            // A Photo built from its file name and path, with no Uri, delivered under the key
            // keyOfEasyPhotosResult.
            photos.add(new Photo(new File(path).getName(), null, path, "image/png"));
        }
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        idle();
    }

    private static void tab(Activity activity, int indicator, int index) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(indicator)).getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    private static int tabCount(Activity activity, int indicator) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(indicator)).getChildAt(0)).getChildCount();
    }

    /** The list of the index-th shown page of this fragment type. */
    private static RecyclerView list(PuzzleActivity activity, Class<? extends Fragment> type, int index) {
        // Most pages use recyclerview; PaintFragment pages use recyclerView and pass it through
        // the other overload.
        return list(activity, type, index, R.id.recyclerview);
    }

    private static RecyclerView list(PuzzleActivity activity, Class<? extends Fragment> type, int index, int id) {
        List<Fragment> pages = new ArrayList<>();
        await(() -> {
            // The list is rebuilt on each round because fragments attach later; pages are counted
            // in fragment manager order, and only those with a view.
            pages.clear();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    pages.add(f);
                }
            }
            return pages.size() > index;
        });
        return pages.get(index).getView().findViewById(id);
    }

    /** The row of a list at this adapter position, once laid out. */
    private static View item(RecyclerView list, int position) {
        // A row exists only once it is bound and laid out, so the lookup is retried until then.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends View> List<T> items(ViewGroup root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Only direct children are scanned, in child order, so index 0 is the earliest added of
        // that type.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                out.add(type.cast(root.getChildAt(i)));
            }
        }
        return out;
    }

    private static void touch(View view, int action, float x, float y) {
        EditorTesting.touch(view, action, x, y);
        // Runs tasks posted within 20 ms so the activity has reacted before the next step.
        idle();
    }

    /**
     * A picked photo fills its template slot through its compressed copy in the cache.
     */
    private static void assertCompressedCopy(String picked, String shown) {
        File copy = new File(shown);
        // The copy must sit in cache/compress and end with "_" followed by the hash code of the
        // picked file's name and ".png".
        assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "compress"), copy.getParentFile());
        assertTrue(copy.getName().endsWith("_" + new File(picked).getName().hashCode() + ".png"));
    }

    private static String png(String name) throws Exception {
        // Writes a 40 x 30 solid red PNG at the root of external storage, replacing any file with
        // that name.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void idle() {
        // Advances the main looper clock by 20 ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper, 20 ms of its clock a round, until the condition holds, for at most ten seconds. */
    private static void await(BooleanSupplier done) {
        UserTesting.await(done, Duration.ofMillis(20), 10_000);
    }
}
