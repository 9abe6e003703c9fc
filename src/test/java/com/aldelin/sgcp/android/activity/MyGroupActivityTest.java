package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.MyGroup;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My groups, opened from the platform-message module list. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    /** The picker's start, as the members row asked for it. */
    private final ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];

    /**
     * Skips list headers and footers through MsgScreens.items and joins the names as
     * List.toString, such as "[a, b]", so they compare to one literal.
     */
    static String groups(MyGroupActivity activity) {
        List<String> names = new ArrayList<String>();
        for (Object group : MsgScreens.items((ListView) activity.findViewById(R.id.group_list))) {
            names.add(((MyGroup) group).getMyGroup_name());
        }
        return names.toString();
    }

    /**
     * Reads every adapter item of the member grid in adapter order; the grid has no header or
     * footer to skip.
     */
    static String members(MyGroupActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.my_group_create_gridview);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((ContactMobileManage) grid.getAdapter().getItem(i)).getName());
        }
        return names.toString();
    }

    static void awaitGroups(MyGroupActivity activity, String expected) throws Exception {
        // The null check comes first because the list is absent while the form is shown, and
        // groups() would fail on it; awaitPool then waits for the requests the loaded list sets
        // off.
        StandInRule.await(() -> activity.findViewById(R.id.group_list) != null && groups(activity).equals(expected));
        StandInRule.awaitPool();
    }

    /** Opens the contact picker from the members row and ticks those contacts of the user's own level. */
    private SelectContacterActivity pick(MyGroupActivity activity, String... names) throws Exception {
        // The members row of the form is the field whose click starts the picker.
        return MsgScreens.pick(activity, activity.findViewById(R.id.my_group_create_add_member), request, names);
    }

    /** wangwu's groups, then the form of a new one. */
    MyGroupActivity openNewGroup() throws Exception {
        WorkScreens.mainFrame("wangwu");
        // Taps the module by its shown name, checks that the started activity is MyGroupActivity
        // and builds it from that intent.
        MyGroupActivity activity = MsgScreens.openModule(MsgScreens.modules().get(), MyGroupActivity.class, "我的群组");
        // Waits for the two groups the store starts with, so the add button acts on a loaded list.
        awaitGroups(activity, "[社区网格员, 区综治办]");
        submit(activity);
        // The form has replaced the list once its name field exists.
        StandInRule.await(() -> activity.findViewById(R.id.my_group_create_name_edittext) != null);
        return activity;
    }

    static void submit(AppCompatActivity activity) {
        // The same action-bar button opens the create form from the list, saves the form and
        // confirms the picker.
        MsgScreens.actionBar(activity, R.id.moodlog_addId).performClick();
    }

    @Test
    public void createViewEditAndDeleteMembers() throws Exception {
        MyGroupActivity activity = openNewGroup();
        ((EditText) activity.findViewById(R.id.my_group_create_name_edittext)).setText("巡查小组");
        ((EditText) activity.findViewById(R.id.my_group_create_description_edittext)).setText("每周巡查");
        // Ticks in the order given, and the member grid keeps that order.
        SelectContacterActivity picker = pick(activity, "钱七", "冯八");
        // adding members from a group offers no group picking
        assertEquals(View.GONE, picker.findViewById(R.id.tv_select).getVisibility());
        submit(picker);
        // Fails unless confirming finished the picker, then delivers its result code and intent to
        // the form's pending request.
        MsgScreens.returnResult(activity, request[0], picker);
        assertEquals("[钱七, 冯八]", members(activity));
        submit(activity);
        awaitGroups(activity, "[社区网格员, 区综治办, 巡查小组]");
        JsonObject created = standIn.server().store().find("myGroups", "name", "巡查小组");
        // Joins the stored remark and memberIds with "|" so one assertion checks both; the ids
        // follow the tick order.
        assertEquals("每周巡查|[\"u5\",\"u6\"]", created.get("remark").getAsString() + "|" + created.get("memberIds"));

        // view 区综治办, then edit it: the members it has stay when more are picked
        ((ListView) activity.findViewById(R.id.group_list)).performItemClick(null, 1, 1);
        // Position 1 is the second group; tapping it opens the group read-only, so the test waits
        // for the member grid.
        StandInRule.await(() -> activity.findViewById(R.id.my_group_create_gridview) != null);
        assertEquals("区综治办", ((TextView) activity.findViewById(R.id.my_group_create_name_edittext)).getText().toString());
        assertFalse(activity.findViewById(R.id.my_group_create_name_edittext).isEnabled());
        assertEquals("[李四, 张三]", members(activity));
        // This action-bar button puts the shown group into edit mode; otherwise the members row
        // would not open the picker.
        MsgScreens.actionBar(activity, R.id.moodlog_searchId).performClick();
        picker = pick(activity, "钱七");
        // Switches the picker to another level, where a member the group already has is shown
        // ticked.
        picker.findViewById(R.id.pre_commId).performClick();
        ListView list = (ListView) picker.findViewById(R.id.contacts_list);
        MsgScreens.awaitNames(list, "[邓九, 李四]");
        assertTrue(((CheckBox) MsgScreens.row(list, "李四").findViewById(R.id.contacts_check)).isChecked());
        submit(picker);
        MsgScreens.returnResult(activity, request[0], picker);
        // The picked contact joins the existing members rather than replacing them.
        assertEquals("[李四, 钱七, 张三]", members(activity));

        GridView grid = (GridView) activity.findViewById(R.id.my_group_create_gridview);
        // Calls the long-click listener directly, because no touch runs; this turns on delete mode
        // for the grid items.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        MsgScreens.layout(grid);
        // Child 2 is the third member shown; its delete button removes that member from the
        // adapter.
        grid.getChildAt(2).findViewById(R.id.my_group_create_item_delete).performClick();
        assertEquals("[李四, 钱七]", members(activity));
        submit(activity);
        awaitGroups(activity, "[社区网格员, 区综治办, 巡查小组]");
        // Only the two kept members' ids are stored for the edited group.
        assertEquals("[\"u1\",\"u5\"]", standIn.server().store().find("myGroups", "id", "g2").get("memberIds").toString());
    }

    /** What the group form says when submitted; idles so the tip shows. */
    static String tipOnSubmit(MyGroupActivity activity) {
        submit(activity);
        // Runs pending main-looper work so the form's tip is posted as a toast before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aGroupNeedsANameOfTwoCharactersAndAMember() throws Exception {
        MyGroupActivity activity = openNewGroup();
        EditText name = (EditText) activity.findViewById(R.id.my_group_create_name_edittext);
        assertEquals("请输入群组名称", tipOnSubmit(activity));
        name.setText(" 巡 ");
        // The name has three characters, yet it still gets the two-character tip, so the
        // surrounding spaces do not count.
        assertEquals("群组名称不能少于2个字", tipOnSubmit(activity));
        name.setText("巡查");
        assertEquals("请添加群组成员", tipOnSubmit(activity));
        StandInRule.awaitPool();
        // The store still holds only its two starting groups, so no rejected submit reached the
        // server.
        assertEquals(2, standIn.server().store().table("myGroups").size());
    }
}
