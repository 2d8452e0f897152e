/*
 * Opens PuzzleActivity on one real picture file, passed as singleimg with rate 1:1, and exercises
 * the tools offered for a selected photo. Photos are found as the CustomDragImageView children of
 * root_view. A photo is selected by a click on root_board followed by a synthetic touch on the
 * first photo. Tools that open another screen are checked through the started intent. Their
 * results are fed back with receiveResult to see whether the photo on the canvas is replaced or
 * kept.
 */
package com.evrovex.pps.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.widget.CustomDragImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.evrovex.pps.activity.EditorTesting.await;
import static com.evrovex.pps.activity.EditorTesting.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo tools of the editor (free cut, shape cut, transparency) on the selected photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PuzzleActivity editor(File picture) {
        Intent intent = new Intent(app, PuzzleActivity.class).putExtra("rate", "1:1").putExtra("singleimg", picture.getPath());
        return Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
    }

    private static List<CustomDragImageView> photos(PuzzleActivity editor) {
        FrameLayout canvas = editor.findViewById(R.id.root_view);
        List<CustomDragImageView> out = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            // Only CustomDragImageView children count as photos; other children of the canvas are
            // skipped.
            if (canvas.getChildAt(i) instanceof CustomDragImageView) {
                out.add((CustomDragImageView) canvas.getChildAt(i));
            }
        }
        return out;
    }

    /** A tap on the empty board, then on the photo: the photo becomes the selected one. */
    private static CustomDragImageView select(PuzzleActivity editor) {
        editor.findViewById(R.id.root_board).performClick();
        CustomDragImageView photo = photos(editor).get(0);
        // A down and an up at the same point (20, 20) make a tap with no movement, so the photo is
        // selected and not dragged.
        EditorTesting.touch(photo, MotionEvent.ACTION_DOWN, 20, 20);
        EditorTesting.touch(photo, MotionEvent.ACTION_UP, 20, 20);
        return photo;
    }

    @Test
    public void freeCutOfTheSelectedPhotoReplacesIt() throws Exception {
        File photo = EditorTesting.picture("photo.jpg", 120, 90, Color.BLUE);
        PuzzleActivity editor = editor(photo);
        // The image view only exists after the picture has loaded, so the test waits before
        // selecting.
        await(() -> photos(editor).get(0).getImageView() != null);
        select(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.cutout_layout).getVisibility());

        editor.findViewById(R.id.free_layout).performClick();
        Intent cut = nextScreen(editor);
        assertEquals(ImageFreeCutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(photo.getPath(), cut.getStringExtra("pic"));
        assertEquals(4, cut.getIntExtra("type", 0));

        File piece = EditorTesting.picture("piece.png", 40, 30, Color.GREEN);
        // Result code 0 still carries the "img" path: the piece replaces the photo and the canvas
        // keeps a single photo.
        shadowOf(editor).receiveResult(cut, 0, new Intent().putExtra("img", piece.getPath()));
        List<CustomDragImageView> now = photos(editor);
        assertEquals(1, now.size());
        assertEquals(piece.getPath(), now.get(0).getImagePath());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void transparencyFollowsTheSliderWhereTheDecimalSeparatorIsAComma() throws Exception {
        // In a German locale, numbers are formatted with a comma as the decimal separator, yet
        // progress 40 must still give alpha 0.4. The conversion from slider to alpha therefore
        // cannot depend on that separator.
        PuzzleActivity editor = editor(EditorTesting.picture("photo.jpg", 120, 90, Color.BLUE));
        await(() -> photos(editor).get(0).getImageView() != null);
        CustomDragImageView selected = select(editor);
        ((SeekBar) editor.findViewById(R.id.alpha_seekbar)).setProgress(40);
        assertEquals(0.4f, selected.getImageView().getAlpha(), 0.001f);
    }

    @Test
    public void transparencyFollowsTheSliderAndShapeCutGetsThePhoto() throws Exception {
        File photo = EditorTesting.picture("photo.jpg", 120, 90, Color.BLUE);
        PuzzleActivity editor = editor(photo);
        await(() -> photos(editor).get(0).getImageView() != null);
        CustomDragImageView selected = select(editor);
        SeekBar slider = editor.findViewById(R.id.alpha_seekbar);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.alpha_detail_layout).getVisibility());
        // A fresh photo starts fully opaque, at progress 100.
        assertEquals(100, slider.getProgress());

        slider.setProgress(40);
        // Progress divided by 100 becomes the alpha, so 40 gives 0.4, while the counter shows the
        // raw progress.
        assertEquals(0.4f, selected.getImageView().getAlpha(), 0.001f);
        assertEquals("40", ((TextView) editor.findViewById(R.id.tv_alpha_count)).getText().toString());
        // Selected again later, the slider shows the photo's own transparency.
        select(editor);
        assertEquals(40, slider.getProgress());

        editor.findViewById(R.id.shape_layout).performClick();
        Intent shape = nextScreen(editor);
        assertEquals(PhotoCutActivity.class.getName(), shape.getComponent().getClassName());
        assertEquals(photo.getPath(), shape.getStringExtra("pic"));
        // No shape has been chosen yet, so the extra is an empty string rather than absent.
        assertEquals("", shape.getStringExtra("shape"));
    }

    @Test
    public void aToolLeftWithoutResultKeepsThePhoto() throws Exception {
        File photo = EditorTesting.picture("photo.jpg", 120, 90, Color.BLUE);
        PuzzleActivity editor = editor(photo);
        await(() -> photos(editor).get(0).getImageView() != null);
        CustomDragImageView selected = select(editor);

        editor.findViewById(R.id.shape_layout).performClick();
        Intent shape = nextScreen(editor);
        // PhotoCutActivity's back key returns code 1 with its own intent, which has no "img".
        shadowOf(editor).receiveResult(shape, 1, shape);
        // assertSame requires the very same view object to stay, not a new photo with the same
        // path.
        assertSame(selected, photos(editor).get(0));
        assertEquals(photo.getPath(), selected.getImagePath());
    }
}
