/*
 * Drives the shared Publisher with a plain red view, measured and laid out by hand at 100×160, and
 * records every listener callback in order in heard. The tests poll that list with
 * EditorTesting.await. Native graphics mode makes drawing the view produce real pixels, so the
 * saved JPEG can be decoded and checked. The cases are a finished still picture, a video that
 * records and then fails at post-processing, a GIF refused at once, and a busy publisher that
 * ignores a second start until cancel ends the first.
 */
package com.evrovex.pps.publish;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.pps.activity.EditorTesting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.evrovex.pps.activity.EditorTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Publisher renders a view to a picture, or records it for a GIF or a video. The ffmpeg
 * library can't be had here, so GIF and video end in the code's own failure reports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublisherTest {

    /** What the listener heard, in order: "p<progress>" and "<success> <message>". */
    private final List<String> heard = new ArrayList<>();
    /**
     * Progress and results go into one list, so the tests can check their relative order as well
     * as their values.
     */
    private final Publisher.PublishListener listener = new Publisher.PublishListener() {
        @Override
        public void onProgressChanged(int progress) {
            heard.add("p" + progress);
        }

        @Override
        public void onResult(boolean success, String message) {
            heard.add(success + " " + message);
        }
    };
    private View view;

    @Before
    public void setUp() throws Exception {
        EditorTesting.newPublisher();
        view = new View(RuntimeEnvironment.getApplication());
        view.setBackgroundColor(Color.RED);
        // A view never attached to a window has no size until it is measured and laid out, and the
        // picture's 100×160 size is checked against this.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 160);
    }

    /**
     * A progress entry always starts with "p", and a result starts with "true " or "false ". The
     * first non-progress entry is therefore the first result, or null while none has come yet.
     */
    private String result() {
        for (String s : heard) {
            if (!s.startsWith("p")) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void aStaticImageIsTheViewAsJpeg() {
        Publisher.get().start(listener, view, -1, Publisher.Type.STATIC_IMAGE);
        await(() -> heard.contains("p100"));
        assertTrue(result(), result().startsWith("true "));
        // substring(5) drops the five characters of "true ", which leaves the file path the
        // publisher reported.
        Bitmap picture = BitmapFactory.decodeFile(result().substring(5));
        assertEquals(100, picture.getWidth());
        assertEquals(160, picture.getHeight());
        int middle = picture.getPixel(50, 80);
        // Thresholds rather than exact 0xFFFF0000, because JPEG compression may shift the colour
        // of the centre pixel at (50, 80) a little.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16);
    }

    @Test
    public void aVideoIsRecordedFrameByFrameThenFailsWithoutFfmpeg() {
        long start = System.currentTimeMillis();
        // Asks for 200 ms, but the elapsed-time check below expects at least a second of recording
        // before the result arrives.
        Publisher.get().start(listener, view, 200, Publisher.Type.VIDEO);
        // Keep-screen-on is set while recording, so waiting for it shows that recording began. It
        // must be cleared again once the publish ends.
        await(view::getKeepScreenOn);
        await(() -> result() != null);
        assertTrue("recorded at least the shortest video", System.currentTimeMillis() - start >= 1000);
        assertEquals("false Fail to do post process", result());
        // Recording fills the first half of the bar, to its end; the failure sets it back to 0.
        int result = heard.indexOf(result());
        // The result sits between the last recording progress, p50, and the reset to p0 that
        // follows it.
        assertEquals("p50", heard.get(result - 1));
        for (String p : heard.subList(0, result)) {
            assertTrue(p, Integer.parseInt(p.substring(1)) <= 50);
        }
        assertEquals("p0", heard.get(heard.size() - 1));
        assertFalse(view.getKeepScreenOn());

        // Free again for the next publish.
        heard.clear();
        // A second start that succeeds shows the failed video left the publisher idle rather than
        // stuck as busy.
        Publisher.get().start(listener, view, -1, Publisher.Type.STATIC_IMAGE);
        await(() -> result() != null);
        assertTrue(result(), result().startsWith("true "));
    }

    @Test
    public void aGifIsRefusedAtOnceWithoutFfmpeg() {
        Publisher.get().start(listener, view, 3000, Publisher.Type.DYNAMIC_IMAGE);
        await(() -> result() != null);
        assertEquals("false device not support", result());
        // The GIF is refused before any temporary directory is left under the data path.
        assertFalse(new File(FileUtils.getDataPath(), "temp").exists());
    }

    @Test
    public void aBusyPublisherIgnoresStartsAndCancelReportsIt() {
        Publisher.get().start(listener, view, 5000, Publisher.Type.VIDEO);
        // Waiting for the first callback makes sure the video is running before the second start
        // is tried.
        await(() -> !heard.isEmpty());
        Publisher.get().start(listener, view, -1, Publisher.Type.STATIC_IMAGE);
        Publisher.get().cancel();
        await(() -> result() != null);
        assertEquals("false User Canceled", result());
        // Exactly one result: the ignored start reported nothing, and the cancelled video reported
        // once.
        assertEquals(1, heard.stream().filter(s -> !s.startsWith("p")).count());

        try {
            // A null listener is refused with a RuntimeException before anything starts.
            Publisher.get().start(null, view, -1, Publisher.Type.STATIC_IMAGE);
            fail("a publish without listener has nobody to report to");
        } catch (RuntimeException expected) {
            assertEquals("Have no listener, don't work", expected.getMessage());
        }
    }
}
