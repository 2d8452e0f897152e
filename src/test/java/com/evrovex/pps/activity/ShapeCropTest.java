/*
 * Drives PhotoCutActivity under Robolectric with native graphics, so pictures are really decoded
 * and drawn and the saved crop can be checked pixel by pixel. Each test builds the screen from a
 * generated blue 200x100 picture and an optional shape name, then waits for the crop view to
 * become visible. It taps mask tiles in the grid, presses next and reads the result code and the
 * "shape" and "img" extras from the activity's shadow. The saved file is decoded again so its size
 * can be compared with the frame's rectangle in image pixels and its centre pixel with the source
 * colour. One test drags the frame off the picture to reach the refusal toast and then the back
 * key.
 */
package com.evrovex.pps.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.pps.R;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.ImageCutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.evrovex.pps.activity.EditorTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shape crop in PhotoCutActivity: eight masks, the saved PNG and its return.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeCropTest {

    /**
     * Application context used as the package for every intent these tests build.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen with a blue 200x100 picture, once the crop frame stands over it. */
    private PhotoCutActivity crop(String shape) throws Exception {
        // Same colour everywhere, so any pixel the mask keeps must read Color.BLUE.
        File picture = EditorTesting.picture("photo.png", 200, 100, Color.BLUE);
        Intent intent = new Intent(app, PhotoCutActivity.class).putExtra("pic", picture.getPath()).putExtra("shape", shape);
        PhotoCutActivity screen = Robolectric.buildActivity(PhotoCutActivity.class, intent).setup().get();
        // Later calls such as getCroppedRectInImage only make sense once this view is shown over
        // the picture, so the helper blocks until then.
        await(() -> screen.findViewById(R.id.imageCutView).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void tapTile(PhotoCutActivity screen, int position) {
        RecyclerView tiles = screen.findViewById(R.id.cut_gridview);
        // Scrolling and then idling the main looper binds a view holder for the position; without
        // it findViewHolderForAdapterPosition can return null for a tile that lies off screen.
        tiles.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pic).performClick();
    }

    private static Bitmap result(PhotoCutActivity screen) {
        // BitmapFactory.decodeFile returns null when the path names no readable image, so a test
        // that gets null here had no valid PNG saved.
        return BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("img"));
    }

    @Test
    public void eachOfTheEightMasksCropsAndTheChosenOneIsReturnedAsPng() throws Exception {
        PhotoCutActivity screen = crop(null);
        RecyclerView tiles = screen.findViewById(R.id.cut_gridview);
        assertEquals(8, tiles.getAdapter().getItemCount());
        // Walking from the last tile to the first applies every mask once and makes the list
        // scroll back, so all eight masks must crop without error before the real choice.
        for (int i = 7; i >= 0; i--) {
            tapTile(screen, i);
        }
        // Tile 3 must come back as "shape03", so the returned name is "shape" plus the two-digit
        // tile index.
        tapTile(screen, 3);
        screen.findViewById(R.id.next).performClick();

        assertTrue(screen.isFinishing());
        // The success path finishes with code 0, whereas back finishes with code 1, as the last
        // test checks.
        assertEquals(0, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("shape03", result.getStringExtra("shape"));
        String path = result.getStringExtra("img");
        assertTrue(path, path.startsWith(Constants.PPS_PIC_SAVEPATH) && path.endsWith(".png"));
        // The frame's rectangle in image coordinates, not on screen, sets the expected size, so
        // the crop must be saved at the picture's own resolution.
        Rect frame = ((ImageCutView) screen.findViewById(R.id.imageCutView)).getCroppedRectInImage();
        Bitmap piece = result(screen);
        assertEquals(frame.width(), piece.getWidth());
        assertEquals(frame.height(), piece.getHeight());
        // The middle of every mask stays opaque, so the centre pixel keeps the source blue.
        assertEquals(Color.BLUE, piece.getPixel(piece.getWidth() / 2, piece.getHeight() / 2));
    }

    @Test
    public void theShapeGivenByTheEditorIsPreselected() throws Exception {
        // "shape05" arrives through the "shape" extra and, with no tap, pressing next returns it
        // unchanged.
        PhotoCutActivity screen = crop("shape05");
        screen.findViewById(R.id.next).performClick();
        assertEquals("shape05", shadowOf(screen).getResultIntent().getStringExtra("shape"));

        // A name the list doesn't hold falls back to the first mask.
        screen = crop("shape99");
        screen.findViewById(R.id.next).performClick();
        assertEquals("shape00", shadowOf(screen).getResultIntent().getStringExtra("shape"));
    }

    @Test
    public void aFrameOffThePictureAsksToCropAgainAndBackReturnsNothing() throws Exception {
        PhotoCutActivity screen = crop("shape01");
        ImageCutView frame = screen.findViewById(R.id.imageCutView);
        Rect onScreen = frame.getCroppedRectOnScreen();
        // Down, move and up form one drag that starts at the frame's centre.
        EditorTesting.touch(frame, MotionEvent.ACTION_DOWN, onScreen.centerX(), onScreen.centerY());
        // 2000 pixels downward is far more than the 100-pixel-high picture can cover on screen, so
        // the frame ends up off the picture.
        EditorTesting.touch(frame, MotionEvent.ACTION_MOVE, onScreen.centerX(), onScreen.centerY() + 2000);
        EditorTesting.touch(frame, MotionEvent.ACTION_UP, onScreen.centerX(), onScreen.centerY() + 2000);

        screen.findViewById(R.id.next).performClick();
        // The screen refuses to save such a frame, shows please_cut_normal_image and stays open.
        assertEquals(screen.getString(R.string.please_cut_normal_image), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Back after the refusal finishes with code 1 and an intent that has no "img" path.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent().getStringExtra("img"));
    }
}
