/*
 * Drives the building screens against the test server and checks both what they show and what the
 * server's store ends up holding. Each test logs in, opens the list as the module grid does, and
 * taps views. next() builds whatever screen the last one started, and results are handed back by
 * hand with receiveResult. Loads run on other threads, so each tap is followed by awaitPool or by
 * a polling await that reads the adapter items. The rule starts a new server for every test, so
 * additions, bindings and deletions in one test never reach another.
 */
package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.adapter.LoadingBaseAdapter;
import com.aldelin.sgcp.android.beans.Builddatas;
import com.aldelin.sgcp.android.beans.HouseInfo;
import com.aldelin.sgcp.android.beans.HouseManagement;
import com.aldelin.sgcp.android.beans.NewSocietyOrganizations;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Buildings: the list opened from the module grid, add/edit/view/delete, what is bound to a
 * building, its room layout.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingManagementListActivityTest {
    /**
     * The login helpers and server() below rely on this rule having started the server for the
     * current test.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    /** Opens the building list as the module grid does: its raw entry, then the module's class. */
    private static BuildingManagementListActivity open() throws Exception {
        return ServiceScreens.openModule(BuildingManagementListActivity.class);
    }

    /** The grid worker's building list. */
    private BuildingManagementListActivity openAsGrid() throws Exception {
        // The grid account's list holds only the two 长青小区 buildings, whereas the street account in
        // the first test also sees 石井大厦.
        standIn.login("zhangsan", "123456");
        BuildingManagementListActivity activity = open();
        // Callers get a list whose first page has loaded, so row() can find those rows at once.
        awaitBuildings(buildings(activity), "[长青小区1栋, 长青小区2栋]");
        return activity;
    }

    /**
     * The data list sits inside a PullToRefreshListView, so it is reached through list() rather
     * than cast directly.
     */
    private static ListView buildings(Activity activity) {
        return list(activity.getWindow().getDecorView(), R.id.building_management_list);
    }

    /** Starts the activity that from started last, with that intent. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // can be built only once; if nothing was started it returns null, and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen's views and first requests exist
        // before the test touches them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static ListView list(View root, int id) {
        // The inner ListView is the one that carries the adapter and the rows.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    private static <T> List<String> texts(ListView list, Function<T, String> text) {
        ListAdapter adapter = list.getAdapter();
        // With header or footer views the adapter is wrapped, and its positions include those
        // views; unwrapping makes index 0 the first data item rather than a header.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> texts = new ArrayList<String>();
        // Before the first page is bound the adapter may be null, which yields an empty list, so a
        // polling await keeps waiting instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            @SuppressWarnings("unchecked")
            T item = (T) adapter.getItem(i);
            // The label function decides what each item shows in the comparison, for example a
            // building's name.
            texts.add(text.apply(item));
        }
        return texts;
    }

    /** Waits until the list's items read expected (pages load on AsyncTask threads). */
    private static <T> void await(ListView list, Function<T, String> text, String expected) {
        try {
            // Polls for up to 10 s, running the main looper each time, and compares printed lists,
            // for example "[长青小区1栋, 长青小区2栋]".
            StandInRule.await(() -> texts(list, text).toString().equals(expected));
        } catch (AssertionError e) {
            // On timeout the comparison is repeated as an assertEquals, so the failure shows the
            // expected and the actual items instead of the bare timeout message.
            assertEquals(expected, texts(list, text).toString());
        }
    }

    private static void awaitBuildings(ListView list, String expected) {
        // Building rows are labelled by their name.
        await(list, (Builddatas b) -> b.getBuildingname(), expected);
    }

    private static void awaitBound(ListView list, String expected) {
        // Houses and organisations bound to a building come as one item type and are labelled by
        // its name.
        await(list, (HouseManagement h) -> h.getNAME(), expected);
    }

    /** The shown row whose view id shows text. */
    private static View row(ListView list, int id, String text) {
        // Idling first lets posted layout work finish; only rows that are currently laid out are
        // searched, and the first row whose text contains the given text wins.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without that view, such as a footer, return null and are skipped.
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static Dialog dialog() {
        // The most recently shown dialog, whichever screen opened it.
        return ShadowDialog.getLatestDialog();
    }

    private static void pickItem(int position) {
        ListView items = (ListView) dialog().findViewById(R.id.dialog_items);
        // Uses the laid-out child at that position, so the item must be visible in the dialog.
        items.performItemClick(items.getChildAt(position), position, position);
    }

    private static View actionBar(AppCompatActivity activity, int id) {
        // The OK, bind and title views live in the action bar's custom view, not in the content
        // layout.
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    /**
     * InputView wraps an EditText, and the text is set on that inner field.
     */
    private static void type(View root, int id, String text) {
        ((InputView) root.findViewById(id)).getEditText().setText(text);
    }

    private static void assertRefused(AppCompatActivity form, String tip) {
        // Taps OK and then idles, so the toast that the form posts is shown before it is read.
        actionBar(form, R.id.imageview_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }

    private JsonObject stored(String table, String key, String value) {
        // Returns the first stored object whose key equals the value, or null when there is none,
        // which is what the delete check relies on.
        return standIn.server().store().find(table, key, value);
    }

    @Test
    public void listBrowsesByOrgPagesRefreshesAndSearches() throws Exception {
        // The street account, logged in through the main frame, which is kept so that its drawer
        // can change the org later.
        GuidanceByTabActivity main = WorkScreens.mainFrame("wangwu");
        BuildingManagementListActivity activity = open();
        ListView list = buildings(activity);
        // The street account's list spans both communities' buildings.
        awaitBuildings(list, "[长青小区1栋, 长青小区2栋, 石井大厦]");
        // The binding summary comes from the row itself; 长青小区1栋 has two houses bound.
        assertEquals("是否绑定房屋：是(2间）", ((TextView) row(list, R.id.tv_name, "长青小区1栋")
                .findViewById(R.id.tv_binding)).getText().toString());

        // Inserting at index 0 puts the ten new buildings (org 1112) ahead of the seeded ones.
        for (int i = 1; i <= 10; i++) {
            JsonObject building = new JsonObject();
            building.addProperty("id", "n" + i);
            building.addProperty("orgId", "1112");
            building.addProperty("buildingname", "新楼" + i);
            building.addProperty("buildingaddress", "长青路" + (20 + i) + "号");
            standIn.server().store().table("buildings").add(0, building);
        }
        // A refresh reloads from page one, which holds exactly ten buildings, all of them new.
        activity.findViewById(R.id.image_refresh).performClick();
        awaitBuildings(list, "[新楼10, 新楼9, 新楼8, 新楼7, 新楼6, 新楼5, 新楼4, 新楼3, 新楼2, 新楼1]");
        // Scrolling to the tenth row loads the next page, and 13 = 10 new + 3 seeded shows it was
        // appended, not swapped in.
        list.setSelection(9);
        StandInRule.await(() -> texts(list, (Builddatas b) -> b.getBuildingname()).size() == 13);

        // The search dialog filters by building name, so "石井" keeps only 石井大厦.
        activity.findViewById(R.id.image_searchId).performClick();
        type(dialog().getWindow().getDecorView(), R.id.inputview_building_name, "石井");
        dialog().findViewById(R.id.dialog_positive).performClick();
        awaitBuildings(list, "[石井大厦]");

        // the user picks 长青社区 in the main frame's drawer
        WorkScreens.pickOrg(main, "长青社区");
        // The drawer has switched to 长青社区, and the refresh loads under it; 石井大厦 drops out while
        // the org-1112 buildings stay.
        activity.findViewById(R.id.image_refresh).performClick();
        awaitBuildings(list, "[新楼10, 新楼9, 新楼8, 新楼7, 新楼6, 新楼5, 新楼4, 新楼3, 新楼2, 新楼1]");
        // The second page adds the two 长青小区 buildings, for 12 rows in all.
        list.setSelection(9);
        awaitBuildings(list, "[新楼10, 新楼9, 新楼8, 新楼7, 新楼6, 新楼5, 新楼4, 新楼3, 新楼2, 新楼1, 长青小区1栋, 长青小区2栋]");
    }

    @Test
    public void addEditViewAndDelete() throws Exception {
        BuildingManagementListActivity activity = openAsGrid();
        ListView list = buildings(activity);

        // The grid account may add; the street account is refused in a later test.
        activity.findViewById(R.id.image_addId).performClick();
        BuildingAddActivity add = next(activity);
        View form = add.findViewById(R.id.building_content);
        // Fills the required name; the type is picked next from a list that loads from the server,
        // hence the wait before picking.
        type(form, R.id.inputview_name, "长青小区3栋");
        ((InputView) form.findViewById(R.id.inputview_type)).getEditText().performClick();
        StandInRule.awaitPool();
        // The second type is picked; it is stored as typeId 502 and shown as 商住 on the edit form.
        pickItem(1);
        ((EditText) form.findViewById(R.id.edt_floor)).setText("2");
        ((EditText) form.findViewById(R.id.edt_num)).setText("3");
        // the map screen hands back the picked place
        form.findViewById(R.id.iv_location).performClick();
        // The location button starts the map screen; its result is fed back with the picked place,
        // and the latitude is later stored as centerx.
        Intent map = shadowOf(add).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(add).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("latitude", "27.73")
                .putExtra("longitude", "111.99").putExtra("address", "长青路11号"));
        ((android.widget.Switch) form.findViewById(R.id.switch_upload_location)).setChecked(true);
        // Saving needs the wait, because the form closes only after its request returns.
        actionBar(add, R.id.imageview_ok).performClick();
        StandInRule.awaitPool();
        assertTrue(add.isFinishing());
        // Robolectric does not pass the form's result back on its own, so it is handed to the list
        // here, which then reloads with the new building first.
        shadowOf(activity).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        awaitBuildings(list, "[长青小区3栋, 长青小区1栋, 长青小区2栋]");
        JsonObject added = stored("buildings", "buildingname", "长青小区3栋");
        assertEquals("长青路11号", added.get("buildingaddress").getAsString());
        assertEquals("502", added.get("typeId").getAsString());
        assertEquals(27.73, added.get("centerx").getAsDouble(), 0);
        String id = added.get("id").getAsString();
        // The layout of 2 floors with 3 rooms each gives 2 × 3 = 6 layout rows for the new
        // building.
        assertEquals(6, standIn.server().store().where("buildLayouts", c -> id.equals(c.get("buildingId").getAsString())).size());

        // The edit link starts the same add form, filled from the stored building.
        row(list, R.id.tv_name, "长青小区3栋").findViewById(R.id.tv_edit).performClick();
        StandInRule.awaitPool();
        BuildingAddActivity edit = next(activity);
        form = edit.findViewById(R.id.building_content);
        assertEquals("长青小区3栋", ((InputView) form.findViewById(R.id.inputview_name)).getText());
        assertEquals("商住", ((InputView) form.findViewById(R.id.inputview_type)).getText());
        // The edit form hides the layout section, so the layout made at creation stays as it is.
        assertEquals(View.GONE, form.findViewById(R.id.ll_building_layout).getVisibility());
        type(form, R.id.inputview_owner, "长青物业");
        actionBar(edit, R.id.imageview_ok).performClick();
        StandInRule.awaitPool();
        assertTrue(edit.isFinishing());
        assertEquals("长青物业", stored("buildings", "id", id).get("owner").getAsString());
        // The typeId survives an edit that never touched the type.
        assertEquals("502", stored("buildings", "id", id).get("typeId").getAsString());

        // Tapping the row body opens the read-only view, which has three tabs.
        row(list, R.id.tv_name, "长青小区1栋").performClick();
        StandInRule.awaitPool();
        BuildingViewActivity view = next(activity);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.build_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("查看楼宇", ((TextView) actionBar(view, R.id.tv_title)).getText().toString());
        InputView name = (InputView) view.findViewById(R.id.inputview_name);
        assertEquals("长青小区1栋", name.getText());
        // In the view screen the fields are disabled.
        assertFalse(name.getEditText().isEnabled());
        ViewPager pager = (ViewPager) view.findViewById(R.id.build_viewpager);
        pager.setCurrentItem(1);
        StandInRule.awaitPool();
        // The bound tab offers no bind button here, but it lists the same three bound items as the
        // house-management screen.
        assertEquals(View.GONE, view.findViewById(R.id.rl_bind).getVisibility());
        awaitBound(list(view.getWindow().getDecorView(), R.id.house_management_list), "[101室, 102室, 长青便利店]");
        pager.setCurrentItem(2);
        StandInRule.awaitPool();
        ListView floors = (ListView) view.findViewById(R.id.listview_layout);
        // The layout tab shows the seeded building's six cells.
        assertEquals(6, floors.getAdapter().getCount());

        // Deleting asks for confirmation first; afterwards the list reloads and the store no
        // longer has that id.
        row(list, R.id.tv_name, "长青小区3栋").findViewById(R.id.tv_delete).performClick();
        dialog().findViewById(R.id.dialog_positive).performClick();
        StandInRule.awaitPool();
        awaitBuildings(list, "[长青小区1栋, 长青小区2栋]");
        assertEquals(null, stored("buildings", "id", id));
    }

    /** A grid account adds; the form refuses a missing layout, name or address. */
    @Test
    public void addRefusesMissingRequiredFields() throws Exception {
        standIn.login("zhangsan", "123456");
        BuildingManagementListActivity activity = open();
        activity.findViewById(R.id.image_addId).performClick();
        BuildingAddActivity add = next(activity);
        View form = add.findViewById(R.id.building_content);
        ((EditText) form.findViewById(R.id.edt_floor)).setText("2");
        // Checks run in a fixed order, layout, then name, then address; a floor count without a
        // room count is still refused as a missing layout.
        assertRefused(add, "请输入楼宇布局");
        ((EditText) form.findViewById(R.id.edt_num)).setText("3");
        assertRefused(add, "请输入楼宇名称！");
        type(form, R.id.inputview_name, "长青小区3栋");
        assertRefused(add, "请选择楼宇地址！");
        // Waiting proves that no request went out after the refusals, so nothing was stored and
        // the form stays open.
        StandInRule.awaitPool();
        assertFalse(add.isFinishing());
        assertEquals(null, stored("buildings", "buildingname", "长青小区3栋"));

        // a street account is sent to the grid accounts
        standIn.login("wangwu", "123456");
        // The same list screen, still open, now refuses the add for the street account who logged
        // in meanwhile, so the account is checked at tap time.
        activity.findViewById(R.id.image_addId).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请使用网格层级的账号新增楼宇", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bindAndUnbindHousesAndOrganisations() throws Exception {
        BuildingManagementListActivity activity = openAsGrid();
        ListView list = buildings(activity);
        // Opens the items bound to 长青小区1栋, three of them seeded.
        row(list, R.id.tv_name, "长青小区1栋").findViewById(R.id.tv_house_management).performClick();
        HouseManagementListActivity houses = next(activity);
        ListView bound = list(houses.getWindow().getDecorView(), R.id.house_management_list);
        awaitBound(bound, "[101室, 102室, 长青便利店]");

        houses.findViewById(R.id.tv_add_info).performClick();
        // The third choice opens the unbound social organisations, as the title confirms.
        pickItem(2);
        UnBindInfoListActivity unbound = next(houses);
        assertEquals("绑定社会组织", ((TextView) actionBar(unbound, R.id.tv_title)).getText().toString());
        ((EditText) unbound.findViewById(R.id.edit_search_index)).setText("志愿");
        // The search sends the typed text, and only 长青志愿者协会 matches "志愿".
        unbound.findViewById(R.id.image_search).performClick();
        ListView candidates = list(unbound.getWindow().getDecorView(), R.id.unhouse_list);
        await(candidates, (NewSocietyOrganizations o) -> o.getName(), "[长青志愿者协会]");
        CheckBox tick = (CheckBox) row(candidates, R.id.tv_content, "长青志愿者协会").findViewById(R.id.item_checkbox);
        tick.performClick();
        // Binding sends the ticked items and closes the screen once the request returns.
        actionBar(unbound, R.id.textview_bind).performClick();
        StandInRule.awaitPool();
        assertTrue(unbound.isFinishing());
        // The result is passed back by hand, which makes the bound list reload with the new
        // organisation.
        shadowOf(houses).receiveResult(unbound.getIntent(), shadowOf(unbound).getResultCode(), null);
        awaitBound(bound, "[101室, 102室, 长青便利店, 长青志愿者协会]");
        // The bound organisation now carries the building's id b1.
        assertEquals("b1", stored("socialOrgs", "id", "s1").get("buildingId").getAsString());

        // Unbinding takes effect without a confirmation dialog and removes buildingId from the
        // stored organisation.
        row(bound, R.id.tv_name, "长青便利店").findViewById(R.id.tv_unbind).performClick();
        StandInRule.awaitPool();
        awaitBound(bound, "[101室, 102室, 长青志愿者协会]");
        assertFalse(stored("economicOrgs", "id", "e1").has("buildingId"));
    }

    /** Only the org's items bound to no building are offered; a new search starts a new list. */
    @Test
    public void unboundListsHoldTheUnboundOnlyAndSearchStartsAfresh() throws Exception {
        standIn.login("zhangsan", "123456");
        // With the house bind type the unbound screen lists house items, labelled here by address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnBindInfoListActivity.class)
                .putExtra("bind_type", "绑定房屋");
        UnBindInfoListActivity unbound = Robolectric.buildActivity(UnBindInfoListActivity.class, intent).setup().get();
        ListView list = list(unbound.getWindow().getDecorView(), R.id.unhouse_list);
        EditText search = (EditText) unbound.findViewById(R.id.edit_search_index);
        Function<Object, String> address = h -> ((HouseInfo) h).getAddress();
        unbound.findViewById(R.id.image_search).performClick();
        // Before any filter the org's two unbound houses show.
        StandInRule.await(() -> texts(list, address).toString().equals("[长青路3号201室, 长青路5号]"));
        search.setText("5号");
        unbound.findViewById(R.id.image_search).performClick();
        StandInRule.await(() -> texts(list, address).toString().equals("[长青路5号]"));
        search.setText("无此地址");
        // A search with no match: the adapter's bottom view marks that the load has finished,
        // because an empty list alone looks the same as one still loading.
        unbound.findViewById(R.id.image_search).performClick();
        StandInRule.await(() -> ((LoadingBaseAdapter<?>) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter()).getBottomView() != null);
        assertTrue(texts(list, address).isEmpty());
        search.setText("");
        // The keyboard's search action searches just like the button, and an empty text brings
        // back the full list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandInRule.await(() -> texts(list, address).toString().equals("[长青路3号201室, 长青路5号]"));

        // binding with nothing ticked sends nothing
        actionBar(unbound, R.id.textview_bind).performClick();
        // The refusal is a toast, posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("至少选择一项绑定", ShadowToast.getTextOfLatestToast());
        assertFalse(unbound.isFinishing());
    }

    @Test
    public void roomLayoutRenamesBindsAndSaves() throws Exception {
        BuildingManagementListActivity activity = openAsGrid();
        ListView list = buildings(activity);
        // The layout screen loads the building's cells from the server.
        row(list, R.id.tv_name, "长青小区1栋").findViewById(R.id.tv_layout_management).performClick();
        LayoutManagementActivity layout = next(activity);
        StandInRule.awaitPool();
        ListView cells = (ListView) layout.findViewById(R.id.listview_layout);
        // Six cells, three per floor, listed floor by floor.
        assertEquals(6, cells.getAdapter().getCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View first = cells.getChildAt(0);
        assertEquals("1层", ((TextView) first.findViewById(R.id.tv_floor)).getText().toString());
        assertEquals("101", ((TextView) first.findViewById(R.id.tv_home_num)).getText().toString());
        // The floor label shows only on the first cell of each floor, so the second cell hides it
        // and the third shows 2层.
        assertEquals(View.GONE, cells.getChildAt(1).findViewById(R.id.tv_floor).getVisibility());
        assertEquals("2层", ((TextView) cells.getChildAt(2).findViewById(R.id.tv_floor)).getText().toString());

        // rename room 102
        cells.getChildAt(1).findViewById(R.id.tv_home_num).performClick();
        ((EditText) dialog().findViewById(R.id.edit_number)).setText("102A");
        // Room 102 has been renamed 102A through the number dialog.
        dialog().findViewById(R.id.ok).performClick();
        // give room 101 the house 102室 of the building
        cells.getChildAt(0).findViewById(R.id.tv_bind).performClick();
        StandInRule.awaitPool();
        ListView rooms = (ListView) dialog().findViewById(R.id.layout_info_list);
        // The picker offers the building's two houses, and index 1 is 102室, whose id is h2.
        assertEquals(2, rooms.getAdapter().getCount());
        rooms.performItemClick(rooms.getChildAt(1), 1, 1);
        dialog().findViewById(R.id.dialog_positive).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // opening the picker for another room and confirming without a pick binds nothing
        cells.getChildAt(2).findViewById(R.id.tv_bind).performClick();
        StandInRule.awaitPool();
        // Room 201's picker, confirmed with nothing picked, only shows the toast, so 201 keeps no
        // room.
        dialog().findViewById(R.id.dialog_positive).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("至少选择一项绑定", ShadowToast.getTextOfLatestToast());

        // Saving sends the whole layout and closes the screen once the request returns.
        actionBar(layout, R.id.textview_bind).performClick();
        StandInRule.awaitPool();
        assertTrue(layout.isFinishing());
        JsonObject room101 = stored("buildLayouts", "name", "101");
        assertEquals("h2", room101.get("housePropertyId").getAsString());
        assertEquals("102室", room101.get("room").getAsString());
        // The renamed room keeps its place on the first floor, stored as layoutRow 0.
        assertEquals("0", stored("buildLayouts", "name", "102A").get("layoutRow").getAsString());
        assertFalse(stored("buildLayouts", "name", "201").has("room"));
    }

    @Test
    public void savingALayoutThatFailedToLoadSendsNothingAndKeepsTheScreen() throws Exception {
        BuildingManagementListActivity activity = openAsGrid();
        row(buildings(activity), R.id.tv_name, "长青小区1栋").findViewById(R.id.tv_layout_management).performClick();
        // The server stops before the layout screen is built, so its load fails.
        standIn.server().stop();
        LayoutManagementActivity layout = next(activity);
        StandInRule.awaitPool();
        // Saving a layout that never loaded sends nothing, and the screen stays open.
        actionBar(layout, R.id.textview_bind).performClick();
        StandInRule.awaitPool();
        assertFalse(layout.isFinishing());
    }
}
