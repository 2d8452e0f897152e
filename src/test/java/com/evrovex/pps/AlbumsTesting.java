/*
 * Sets up users, albums and templates through the app's Retrofit APIs and finds views by their
 * text for UI assertions. login makes unique third-party codes and remembers the code per user id
 * so relogin can switch back to that account; addSet, upload and moulds act as whichever user is
 * logged in last. start and closeAll track activity controllers so a test can end everything it
 * opened. find is a depth-first search that both locates a view and, with a predicate that always
 * returns false, collects views.
 */
package com.evrovex.pps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.network.entity.SpecialEntity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the template, search, picture and album tests: logging in new users (through
 * UserTesting, which also waits on the main looper) and setting up albums and templates through the
 * app's own Retrofit calls to the back-end stand-in, and finding views by their text.
 */
public final class AlbumsTesting {

    /**
     * Appended to each code so two logins within the same nanosecond still differ.
     */
    private static final AtomicInteger sUsers = new AtomicInteger();
    /**
     * User id to the tcode that created it; static, so entries persist across tests in the same
     * JVM.
     */
    private static final Map<String, String> sCodes = new HashMap<>();
    /**
     * Controllers of activities opened by start, until closeAll ends and clears them.
     */
    private static final List<ActivityController<?>> sOpen = new ArrayList<>();

    private AlbumsTesting() {
    }

    /** Logs in a new user (named name) through thirdLogin and stores it as the app does; returns its id. */
    public static String login(String name) {
        // For name "alice" the code looks like "alice-123456789-1": name, nanoTime, then the
        // running count.
        String tcode = name + "-" + System.nanoTime() + "-" + sUsers.incrementAndGet();
        String userId = UserTesting.login("qq", tcode, name, "").userId;
        sCodes.put(userId, tcode);
        return userId;
    }

    /** Logs in again as a user that login(name) made. */
    public static void relogin(String userId) {
        // The same tcode as the first login, so the same account; name and sex are left empty.
        UserTesting.login("qq", sCodes.get(userId), "", "");
    }

    /** Creates an album of the logged-in user and returns its id. */
    public static String addSet(String name, boolean isPublic) {
        Map<String, String> p = new HashMap<>();
        p.put("setname", name);
        // "1" marks a public album, "0" a private one.
        p.put("setattr", isPublic ? "1" : "0");
        assertEquals("0", RetrofitHelper.getSpecialApi().addSpecial(p).toBlocking().first().busCode);
        // addSpecial's reply is used only for its busCode, so the new album is found by name in
        // the user's list; the first album with that name is taken.
        return set(AccountUtils.getUserId(), name).setid;
    }

    /** Saves a template of catalogue mould m1's content into the album (null: the default one). */
    public static String upload(String setid, String desc) {
        // Content is copied from catalogue mould "m1"; the cover is cover_a.png under the server
        // base URL from the pps.server system property.
        String content = RetrofitHelper.getPPSServiceApi().getTemplateData("m1").toBlocking().first().content;
        String img = System.getProperty("pps.server") + "files/cover_a.png";
        // Returns the mid of the saved template.
        return RetrofitHelper.getPPSServiceApi().uploadTemplate("", img, "1:1", content, desc, setid, "1")
                .toBlocking().first().mid;
    }

    public static List<SpecialEntity.SetListBean> sets(String userId) {
        Map<String, String> p = new HashMap<>();
        p.put("queryuser", userId);
        return RetrofitHelper.getSpecialApi().getSpecialList(p).toBlocking().first().setList;
    }

    /** The user's album of that name, or null. */
    public static SpecialEntity.SetListBean set(String userId, String name) {
        for (SpecialEntity.SetListBean s : sets(userId)) {
            if (name.equals(s.setname)) {
                return s;
            }
        }
        return null;
    }

    /** The ids of the templates in the album, newest first (busMsg when the server refuses). */
    public static String moulds(String setid) {
        Map<String, String> p = new HashMap<>();
        p.put("setid", setid);
        SpecialDetailEntity e = RetrofitHelper.getSpecialApi().getSpecialDetailList(p).toBlocking().first();
        // A non-zero busCode returns the server's message instead, so a test can assert the
        // refusal text.
        if (!"0".equals(e.busCode)) {
            return e.busMsg;
        }
        StringBuilder sb = new StringBuilder();
        for (SpecialDetailEntity.MouldListBean m : e.mouldList) {
            // The comma goes only before the second and later ids, giving e.g. "m3,m2,m1".
            sb.append(sb.length() == 0 ? "" : ",").append(m.mid);
        }
        return sb.toString();
    }

    /** Starts the activity (created, started, resumed, visible); closeAll ends it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup brings the activity through create, start, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        sOpen.add(c);
        return c.get();
    }

    /** Ends the activities start opened, so their bus subscriptions don't outlive the test. */
    public static void closeAll() {
        for (ActivityController<?> c : sOpen) {
            try {
                // An activity the test already ended throws here, which is ignored so the
                // remaining controllers still get ended.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended
            }
        }
        sOpen.clear();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first view under root (depth first) that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        // A null root gives null; the root is tested before its children, so a matching ViewGroup
        // is returned without visiting them.
        if (root == null || match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), match);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The shown views under root with that id, in layout order. */
    public static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        // The predicate records matches and always returns false, so the search visits the whole
        // tree and the list is the result.
        find(root, v -> {
            // isShown leaves out views that are gone, invisible or under a hidden parent.
            if (v.getId() == id && v.isShown()) {
                out.add(v);
            }
            return false;
        });
        return out;
    }

    public static View text(View root, String text) {
        // contentEquals compares characters, so styled text still matches its plain string.
        return find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** Clicks the view showing text, or its nearest clickable ancestor, as a tap there would. */
    public static void click(View root, String text) {
        View v = text(root, text);
        assertTrue("no view shows " + text, v != null);
        // Walks up to the nearest ancestor with a click listener, the view a tap on that text
        // would reach.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
        // Runs the work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
