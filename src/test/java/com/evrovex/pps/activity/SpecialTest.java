/*
 * Tests albums against the server reached through the AlbumsTesting helpers: login creates the
 * owner, set, sets and moulds read server state, and addSet and upload create albums and
 * templates. Each test starts with a freshly logged-in owner whose only album is the default one,
 * and closeAll runs after it. The flows cover the my tab of HomeTabActivity, AddSpecialActivity
 * for creating and editing, and SpecialDetailActivity with its template dialog (edit, delete,
 * shift) and its more menu (edit, delete). Every check pairs what the screens show or start with
 * what the server then holds.
 */
package com.evrovex.pps.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneza.pps.HomeTabActivity;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.widget.SelectTemplateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.evrovex.library.usercenter.UserTesting.await;
import static com.evrovex.pps.AlbumsTesting.addSet;
import static com.evrovex.pps.AlbumsTesting.all;
import static com.evrovex.pps.AlbumsTesting.click;
import static com.evrovex.pps.AlbumsTesting.closeAll;
import static com.evrovex.pps.AlbumsTesting.login;
import static com.evrovex.pps.AlbumsTesting.moulds;
import static com.evrovex.pps.AlbumsTesting.set;
import static com.evrovex.pps.AlbumsTesting.sets;
import static com.evrovex.pps.AlbumsTesting.start;
import static com.evrovex.pps.AlbumsTesting.text;
import static com.evrovex.pps.AlbumsTesting.toast;
import static com.evrovex.pps.AlbumsTesting.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Albums ("specials"): the list on the my tab, creating and editing an album, its detail
 * screen with its templates (edit in the editor, delete, shift), deleting an album.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialTest {

    /**
     * Owner id returned by login; set and sets take it to look up this user's albums on the
     * server.
     */
    private String mUser;

    @Before
    public void setUp() {
        // A new owner for every test keeps album counts and template lists independent of other
        // tests.
        mUser = login("专辑主人");
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or not.
        closeAll();
    }

    private static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The wait can only end once the detail shows exactly "templates" rows, so callers must pass
     * the count the album really holds.
     */
    private SpecialDetailActivity detail(String setname, int templates) {
        SpecialEntity.SetListBean bean = set(mUser, setname);
        Intent intent = new Intent().putExtra("special_bean", bean);
        SpecialDetailActivity a = start(SpecialDetailActivity.class, intent);
        await(() -> all(a.getWindow().getDecorView(), R.id.root_layout).size() == templates);
        return a;
    }

    /** Taps the album's first template and returns the dialog it opens. */
    private SelectTemplateDialog tapTemplate(Activity a) {
        // Taps the first row; with several templates that is the first entry of moulds, the newest
        // upload.
        all(a.getWindow().getDecorView(), R.id.root_layout).get(0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SelectTemplateDialog && d.isShowing());
        return (SelectTemplateDialog) d;
    }

    /** Taps the album's first template, then shift, and returns the album picker that opens. */
    private Dialog shiftPicker(Activity a) {
        tapTemplate(a).findViewById(R.id.tv_shift).performClick();
        // Until the picker opens, the latest dialog is still the template dialog, so the wait
        // skips that one.
        await(() -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof SelectTemplateDialog));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for the given text, so callers pass something the loaded tab must show.
     */
    private HomeTabActivity myTab(String shows) {
        HomeTabActivity home = start(HomeTabActivity.class, null);
        home.findViewById(R.id.ll_my).performClick();
        await(() -> text(home.getWindow().getDecorView(), shows) != null);
        return home;
    }

    /** Opens the more menu of the detail screen and taps one of its entries. */
    private void more(SpecialDetailActivity a, String entry) {
        a.findViewById(R.id.ll_more).performClick();
        // The menu is a PopupWindow rather than a Dialog, so it is taken from the application's
        // shadow.
        PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
        click(menu.getContentView(), entry);
    }

    @Test
    public void myTabListsTheAlbumsAndANewOneOpensItsDetail() {
        HomeTabActivity home = myTab("默认专辑");
        View root = home.getWindow().getDecorView();
        assertNotNull(text(root, "AI绘画专辑"));
        // The counter reads the number of albums followed by "专辑"; a new owner has only the
        // default one, so it shows 1.
        assertEquals("1 专辑", textOf(home, R.id.tv_special));

        // The first row of the list is the add entry, which starts AddSpecialActivity.
        all(root, R.id.rl_item).get(0).performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(AddSpecialActivity.class.getName(), add.getComponent().getClassName());
        AddSpecialActivity adding = start(AddSpecialActivity.class, add);
        ((EditText) adding.findViewById(R.id.et_special_name)).setText("旅行");
        // The private choice is stored as ispublic "0", as checked below.
        adding.findViewById(R.id.rb_private).performClick();
        adding.findViewById(R.id.tv_title_bar_right).performClick();
        await(adding::isFinishing);
        assertEquals("专辑创建成功", toast());

        // Home updates after the add screen finishes, adding the album and raising the count to 2
        // with no manual refresh.
        await(() -> text(root, "旅行") != null);
        assertEquals("2 专辑", textOf(home, R.id.tv_special));
        assertEquals("0", set(mUser, "旅行").ispublic);
        click(root, "旅行");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SpecialDetailActivity.class.getName(), open.getComponent().getClassName());
        SpecialDetailActivity detail = start(SpecialDetailActivity.class, open);
        assertEquals("旅行", textOf(detail, R.id.tv_special_name));
    }

    @Test
    public void guestsMyTabOnlyOffersLoginToAddAnAlbum() {
        // Without a stored user the tab still lists rows but no default album, and the add entry
        // asks to log in and starts LoginActivity.
        AccountUtils.clearUser();
        HomeTabActivity home = start(HomeTabActivity.class, null);
        home.findViewById(R.id.ll_my).performClick();
        View root = home.getWindow().getDecorView();
        await(() -> !all(root, R.id.rl_item).isEmpty());
        assertNull(text(root, "默认专辑"));
        all(root, R.id.rl_item).get(0).performClick();
        assertEquals("请先登录", toast());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void albumWithoutNameIsNotCreated() {
        AddSpecialActivity a = start(AddSpecialActivity.class, null);
        ((EditText) a.findViewById(R.id.et_special_name)).setText("   ");
        a.findViewById(R.id.tv_title_bar_right).performClick();
        assertEquals("请输入专辑名称", toast());
        assertFalse(a.isFinishing());
        assertEquals(1, sets(mUser).size());
    }

    @Test
    public void editRenamesTheAlbumOnTheServerAndInTheOpenDetail() {
        // false creates the album as private.
        addSet("旅行", false);
        SpecialDetailActivity a = detail("旅行", 0);
        more(a, "编辑");
        // The edit entry reopens AddSpecialActivity in edit mode, with its title changed and the
        // current name filled in.
        AddSpecialActivity editing = start(AddSpecialActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("编辑专辑", textOf(editing, R.id.tv_title_bar_name));
        assertEquals("旅行", textOf(editing, R.id.et_special_name));
        ((EditText) editing.findViewById(R.id.et_special_name)).setText("远方");
        editing.findViewById(R.id.rb_public).performClick();
        editing.findViewById(R.id.tv_title_bar_right).performClick();
        await(editing::isFinishing);

        // The open detail shows the new name, and the server has dropped the old one.
        assertEquals("远方", textOf(a, R.id.tv_special_name));
        assertNull(set(mUser, "旅行"));
        assertEquals("1", set(mUser, "远方").ispublic);
    }

    @Test
    public void templateOfAnAlbumOpensInTheEditor() {
        // A null album uploads into the default album, which therefore holds one template.
        String mid = upload(null, "我的作品");
        SpecialDetailActivity a = detail("默认专辑", 1);
        tapTemplate(a).findViewById(R.id.tv_edit).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the template's content exactly as the server stores it.
        assertEquals(RetrofitHelper.getPPSServiceApi().getTemplateData(mid).toBlocking().first().content,
                edit.getStringExtra("content"));
    }

    @Test
    public void deletingATemplateAsksFirstThenTakesItOff() {
        String kept = upload(null, "留下");
        String gone = upload(null, "删掉");
        String setid = set(mUser, "默认专辑").setid;
        // moulds joins ids with commas, newest first: "删掉" was uploaded second, so it leads, and
        // it is the row tapped below.
        assertEquals(gone + "," + kept, moulds(setid));
        SpecialDetailActivity a = detail("默认专辑", 2);
        tapTemplate(a).findViewById(R.id.tv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除这个模板吗？", ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        // The template is removed only after this confirmation; the dialog's text is checked
        // first.
        confirm.findViewById(R.id.tv_confirm).performClick();
        await(() -> "删除成功".equals(toast()));
        // Only the older template remains, on the server and on screen.
        assertEquals(kept, moulds(setid));
        assertEquals(1, all(a.getWindow().getDecorView(), R.id.root_layout).size());
    }

    @Test
    public void shiftMovesTheTemplateToTheChosenOtherAlbum() {
        String travel = addSet("旅行", true);
        String food = addSet("美食", true);
        String mid = upload(travel, "游记");
        SpecialDetailActivity a = detail("旅行", 1);
        View picker = shiftPicker(a).getWindow().getDecorView();
        // The picker offers the owner's other albums but never the album the template is in.
        assertNotNull(text(picker, "默认专辑"));
        assertNull(text(picker, "旅行"));
        click(picker, "美食");
        picker.findViewById(R.id.tv_confirm).performClick();
        await(() -> "转移成功".equals(toast()));

        assertEquals(mid, moulds(food));
        // An album with no templates gives an empty string from moulds.
        assertEquals("", moulds(travel));
        assertEquals(0, all(a.getWindow().getDecorView(), R.id.root_layout).size());
    }

    @Test
    public void withNoOtherAlbumTheShiftPickerMakesOneAndOffersIt() {
        String mid = upload(null, "唯一");
        SpecialDetailActivity a = detail("默认专辑", 1);
        // The default album is the owner's only one, so the picker has nothing to select.
        Dialog picker = shiftPicker(a);
        picker.findViewById(R.id.tv_confirm).performClick();
        // Confirming with nothing selected only shows this toast and moves nothing.
        assertEquals("请选择专辑", toast());

        // The picker's first row creates an album; tapping it closes the picker and starts
        // AddSpecialActivity.
        all(picker.getWindow().getDecorView(), R.id.ll_root_view).get(0).performClick();
        assertFalse(picker.isShowing());
        AddSpecialActivity adding = start(AddSpecialActivity.class, shadowOf(a).getNextStartedActivity());
        ((EditText) adding.findViewById(R.id.et_special_name)).setText("新专辑");
        adding.findViewById(R.id.tv_title_bar_right).performClick();
        // Once the new album is saved a fresh picker opens, distinct from the closed one, offering
        // it.
        await(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());
        View offered = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(text(offered, "新专辑"));
        offered.findViewById(R.id.tv_confirm).performClick();
        await(() -> "转移成功".equals(toast()));
        assertEquals(mid, moulds(set(mUser, "新专辑").setid));
    }

    @Test
    public void defaultAlbumCannotBeDeleted() {
        SpecialDetailActivity a = detail("默认专辑", 0);
        // Cleared so a null latest dialog below proves no confirmation was shown.
        ShadowDialog.reset();
        more(a, "删除");
        // The default album is refused before any confirmation and stays on the server.
        assertEquals("默认专辑不可删除", toast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(set(mUser, "默认专辑"));
    }

    @Test
    public void deletedAlbumHandsItsTemplatesToTheDefaultOne() {
        String travel = addSet("旅行", true);
        String mid = upload(travel, "游记");
        SpecialDetailActivity a = detail("旅行", 1);
        more(a, "删除");
        // Deleting also needs the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        await(a::isFinishing);
        assertEquals("删除成功", toast());
        assertNull(set(mUser, "旅行"));
        // The deleted album's templates are moved to the default album, not deleted.
        assertEquals(mid, moulds(set(mUser, "默认专辑").setid));
    }

    @Test
    public void albumDeletedFromItsDetailLeavesTheMyTabAndItsCount() {
        addSet("旅行", true);
        HomeTabActivity home = myTab("旅行");
        View root = home.getWindow().getDecorView();
        assertEquals("2 专辑", textOf(home, R.id.tv_special));
        click(root, "旅行");
        SpecialDetailActivity detail = start(SpecialDetailActivity.class, shadowOf(home).getNextStartedActivity());
        more(detail, "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        await(detail::isFinishing);
        // The still-open my tab loses the row and its count drops back to 1.
        assertNull(text(root, "旅行"));
        assertNotNull(text(root, "默认专辑"));
        assertEquals("1 专辑", textOf(home, R.id.tv_special));
    }
}
