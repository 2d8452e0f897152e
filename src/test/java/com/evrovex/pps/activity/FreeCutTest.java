/*
 * Drives ImageFreeCutActivity on a blue 200x100 PNG. Strokes from EditorTesting.stroke enclose an
 * area, or paint or erase it once the pen or eraser is picked; ll_origin_pic clears everything,
 * and iv_revert and iv_restore step back and forth through the history. Stroke y values are offset
 * by the top of the picture's bound in the view. With type 4 the saved PNG's path is returned to
 * the caller; with type 0 the screen opens StartCreationActivity with it. The saved piece's size
 * and alpha show which pixels were kept.
 */
package com.evrovex.pps.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;

import com.evrovex.pps.R;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.FreeCutImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.evrovex.pps.activity.EditorTesting.await;
import static com.evrovex.pps.activity.EditorTesting.nextScreen;
import static com.evrovex.pps.activity.EditorTesting.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Free cut-out in ImageFreeCutActivity: enclose, pen, erase, undo and redo, the saved PNG
 * and where it goes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen with a blue 200x100 picture, shown at its place in the view. */
    private ImageFreeCutActivity cut(int type) throws Exception {
        // Each call writes photo.png again into the cache folder, replacing the previous one.
        File picture = EditorTesting.picture("photo.png", 200, 100, Color.BLUE);
        Intent intent = new Intent(app, ImageFreeCutActivity.class).putExtra("pic", picture.getPath()).putExtra("type", type);
        ImageFreeCutActivity screen = Robolectric.buildActivity(ImageFreeCutActivity.class, intent).setup().get();
        FreeCutImageView view = screen.findViewById(R.id.imageCutView);
        // The picture is placed later and its bound stays empty until then; every stroke depends
        // on that bound.
        await(() -> view.getDrawable() != null && !view.getImageBound(null).isEmpty());
        return screen;
    }

    private static float top(ImageFreeCutActivity screen) {
        // Only the top is read; x values go in as they are, so strokes assume the picture begins
        // at the view's left edge at scale 1, which the 160 px piece from x 40 to 200 bears out.
        return ((FreeCutImageView) screen.findViewById(R.id.imageCutView)).getImageBound(null).top;
    }

    /** Encloses a right triangle with its right angle at the top left of the picture. */
    private static void encloseTriangle(ImageFreeCutActivity screen) {
        float top = top(screen);
        // In picture terms the points are (40,20), (200,20) and (40,120); the side from (40,120)
        // back to (40,20) is never drawn.
        stroke(screen.findViewById(R.id.imageCutView), 40, top + 20, 200, top + 20, 40, top + 120);
    }

    @Test
    public void anEnclosedAreaIsSavedAsATransparentPngAndReturned() throws Exception {
        ImageFreeCutActivity screen = cut(4);
        encloseTriangle(screen);
        assertTrue(screen.findViewById(R.id.iv_revert).isEnabled());

        screen.findViewById(R.id.save).performClick();
        assertTrue(screen.isFinishing());
        // The screen returns code 0 together with the img path; back, in the last test, returns 1
        // and no path.
        assertEquals(0, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra("img");
        assertTrue(path, path.startsWith(Constants.PPS_PIC_SAVEPATH) && path.endsWith(".png"));
        Bitmap piece = BitmapFactory.decodeFile(path);
        // The piece is the triangle's bounding box: x 40 to 200 gives 160, y 20 to 120 gives 100.
        assertEquals(160, piece.getWidth());
        assertEquals(100, piece.getHeight());
        // In piece terms the long side runs from (160,0) to (0,100), so (10,10) lies inside and
        // stays blue, while (150,90) lies past it (150/160 + 90/100 > 1) and is transparent.
        assertEquals(Color.BLUE, piece.getPixel(10, 10));
        assertEquals(0, Color.alpha(piece.getPixel(150, 90)));
    }

    @Test
    public void withoutACallerTheCutGoesOnToStartCreation() throws Exception {
        ImageFreeCutActivity screen = cut(0);
        encloseTriangle(screen);
        screen.findViewById(R.id.save).performClick();
        Intent next = nextScreen(screen);
        assertEquals(StartCreationActivity.class.getName(), next.getComponent().getClassName());
        // StartCreationActivity gets type 3 and the path of a PNG that exists on disk.
        assertEquals(3, next.getIntExtra("type", 0));
        assertTrue(new File(next.getStringExtra("img")).isFile());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void penEraseUndoRedoAndRestoreFollowTheHistory() throws Exception {
        ImageFreeCutActivity screen = cut(4);
        FreeCutImageView view = screen.findViewById(R.id.imageCutView);
        float top = top(screen);
        // ll_smear_pic picks the pen; the line from x 60 to 260 runs past the picture's 200 px
        // right edge.
        screen.findViewById(R.id.ll_smear_pic).performClick();
        stroke(view, 60, top + 30, 260, top + 70);
        // Each stroke is one history step: undo empties the undo side and fills redo, and redo
        // swaps them back.
        screen.findViewById(R.id.iv_revert).performClick();
        assertFalse(screen.findViewById(R.id.iv_revert).isEnabled());
        assertTrue(screen.findViewById(R.id.iv_restore).isEnabled());
        screen.findViewById(R.id.iv_restore).performClick();
        assertTrue(screen.findViewById(R.id.iv_revert).isEnabled());
        assertFalse(screen.findViewById(R.id.iv_restore).isEnabled());

        // Erasing along the whole pen line puts the mask back: the saved piece is empty.
        screen.findViewById(R.id.ll_rubber_pic).performClick();
        // The eraser line has the pen line's slope, 48/240 = 40/200 = 0.2, and passes through (60,
        // top+30) and (260, top+70), so it covers the pen line and 20 px more at each end.
        stroke(view, 40, top + 26, 280, top + 74);
        screen.findViewById(R.id.save).performClick();
        Bitmap piece = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("img"));
        // Samples every fifth pixel both ways; each must be fully transparent.
        for (int x = 0; x < piece.getWidth(); x += 5) {
            for (int y = 0; y < piece.getHeight(); y += 5) {
                assertEquals(0, Color.alpha(piece.getPixel(x, y)));
            }
        }
    }

    @Test
    public void restoreClearsEverythingAndThereIsNothingToSave() throws Exception {
        ImageFreeCutActivity screen = cut(4);
        encloseTriangle(screen);
        // ll_origin_pic drops the enclosure and the whole history, so undo and redo are both
        // disabled.
        screen.findViewById(R.id.ll_origin_pic).performClick();
        assertFalse(screen.findViewById(R.id.iv_revert).isEnabled());
        assertFalse(screen.findViewById(R.id.iv_restore).isEnabled());

        screen.findViewById(R.id.save).performClick();
        assertEquals("没有要保存的区域", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backAndCancelLeaveWithoutAPiece() throws Exception {
        ImageFreeCutActivity screen = cut(4);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        // Back finishes with code 1, the value of RESULT_FIRST_USER, and a result intent that
        // carries no img.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent().getStringExtra("img"));

        screen = cut(4);
        // Cancel asks first; confirming closes the screen without starting another one.
        screen.findViewById(R.id.cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(screen.isFinishing());
        assertNull(nextScreen(screen));
    }
}
