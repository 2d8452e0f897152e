/*
 * Logs in community users, creates their works and posts through the app's API calls, and locates
 * views by id or text, mostly by delegating to UserTesting and AlbumsTesting. await advances the
 * looper clock 20 ms a round so delayed posts run while background calls finish. publishPost and
 * the view helpers find things by their visible content, so that content must be unique within a
 * test. inPage picks a pager page by a fragment argument, which lets campaign tests tell the "new"
 * and "hot" lists apart.
 */
package com.evrovex.pps;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.pps.network.RetrofitHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the community tests: waiting for io-thread work that reports on the main
 * looper and logging in new users (both through UserTesting), and making the user's own works and
 * posts through the app's own API calls to the back-end stand-in.
 */
public final class CommunityTesting {

    /**
     * Not atomic; incremented on each login to keep codes distinct within a run.
     */
    private static int sUsers;

    private CommunityTesting() {
    }

    /** Runs the main looper (20 ms of its clock a round) until the condition holds, at most ~10 s. */
    public static void await(BooleanSupplier condition) {
        // Each round moves the looper clock by 20 ms, so delayed main-thread posts run as well.
        UserTesting.await(condition, Duration.ofMillis(20), 10_000);
    }

    /** Logs in a new user of the stand-in and stores it the way the app does; returns its id. */
    public static String login() {
        // Codes look like "community-123456789-0"; sUsers is read before it is incremented.
        String code = "community-" + System.nanoTime() + "-" + sUsers++;
        // The name is "u", the last eight digits of nanoTime and the already incremented count:
        // nanoTime 1234567891234 and count 1 give "u678912341"; every user is created with sex
        // "F".
        return UserTesting.login("qq", code, "u" + System.nanoTime() % 100000000 + sUsers, "F").userId;
    }

    /** Uploads a work of the logged-in user into its default album; returns its mid. */
    public static String uploadWork(String desc) {
        String img = System.getProperty("pps.server") + "files/cover_a.png";
        // An empty data array as content, an empty setid for the default album and a 1:1 ratio.
        return RetrofitHelper.getPPSServiceApi().uploadTemplate("", img, "1:1", "{\"data\":[]}", desc, "", "1")
                .toBlocking().first().mid;
    }

    /** Publishes a post of the logged-in user in the community theme; returns its id. */
    public static String publishPost(String themeid, String content, String img) {
        // The publish reply is not used to identify the post, so it is found by content in the
        // theme's list (page 1, up to 1000, ordertype "0"); a missing one fails the test.
        RetrofitHelper.getCareApi().publishTrends(map("themeid", themeid, "setid", "", "content", content, "img", img))
                .toBlocking().first();
        for (com.evrovex.pps.network.entity.ThemeDynamicEntity.DataBean d : RetrofitHelper.getCampaignApi()
                .getThemeDynamicList(map("page", "1", "count", "1000", "ordertype", "0", "themeid", themeid)).toBlocking().first().dynamicList) {
            if (content.equals(d.content)) {
                return d.did;
            }
        }
        throw new AssertionError("post not published: " + content);
    }

    /** The first view under root whose text is the given text, or null. */
    public static View findByText(View root, String text) {
        return AlbumsTesting.find(root, v -> v instanceof android.widget.TextView
                && text.contentEquals(((android.widget.TextView) v).getText()));
    }

    /** A request map of key, value pairs. */
    public static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        // i + 1 < length drops a trailing key without a value: map("a", "1", "b") gives {a=1}.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Every view under root with the given id, in drawing order. */
    public static List<View> withId(View root, int id) {
        List<View> out = new ArrayList<>();
        // Unlike AlbumsTesting.all, views that are not shown are collected too.
        AlbumsTesting.find(root, v -> {
            if (v.getId() == id) {
                out.add(v);
            }
            return false;
        });
        return out;
    }

    /** The texts of every view under root with the given id, in drawing order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : withId(root, id)) {
            // Every view with the id must be a TextView, or the cast throws.
            out.add(((android.widget.TextView) v).getText().toString());
        }
        return out;
    }

    /** The child of list that shows the text, or null. */
    public static View rowWithText(RecyclerView list, String text) {
        // A null list gives null, so callers can poll before the list exists; only the rows
        // currently attached are searched.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (findByText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The view with the id in the pager page whose fragment argument key holds value, or null. */
    public static <T extends View> T inPage(FragmentActivity activity, String key, Object value, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without a view yet are skipped, so a polling caller keeps waiting; value
            // must not be null.
            if (f.getArguments() != null && value.equals(f.getArguments().get(key)) && f.getView() != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }
}
