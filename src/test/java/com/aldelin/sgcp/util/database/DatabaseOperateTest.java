/*
 * Checks DatabaseOperate against the app's local database. An organization tree is stored level by
 * level, then read back by parent id, by id, and upward through parents. A dictionary type stored
 * a second time replaces its items, as read through Utils.getDicts.
 */
package com.aldelin.sgcp.util.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOperateTest {

    /**
     * Builds an organization with only the fields these tests read. The level is the internal id
     * of its level dictionary entry.
     */
    private static Organization org(String id, String parentId, String name, String initial, int level) {
        Organization org = new Organization(id);
        org.setParentId(parentId);
        org.setOrgName(name);
        org.setInitial(initial);
        org.setOrgLevel(new PropertyDictSimple().setInternalId(level));
        return org;
    }

    @Test
    public void storesTheOrgTreeAndReadsItBackByParent() {
        DatabaseOperate database = new DatabaseOperate(RuntimeEnvironment.getApplication());
        Organization district = org("1", null, "娄星区", "L", 30);
        Organization street = org("11", "1", "大科街道", "D", 20);
        // judgerRepeat gives null while the district is absent and non-null once stored, which is
        // how the test proves the first insert happened.
        assertNull(database.judgerRepeat(null, district));

        database.addCommodityData(district);
        // Children are inserted out of order (13, 11, 12), together with their parent object. The
        // reads below expect 11, 12, 13, which is both id and initial order (D, H, L), so the
        // result does not keep insertion order.
        database.addCommodityData(Arrays.asList(org("13", "1", "乐坪街道", "L", 20), street,
                org("12", "1", "花山街道", "H", 20)), district);
        // The community's own parentId is null, yet getParentOrgId below expects the street. Its
        // parent link therefore comes from the street passed here.
        database.addCommodityData(Collections.singletonList(org("111", null, "长青社区", "C", 10)), street);

        assertNotNull(database.judgerRepeat(null, district));
        OrganizationList children = database.getOrgsByParentId("1");
        assertEquals("娄星区", children.getCurrentOrg().getOrgName());
        assertEquals(3, children.getChildOrgList().size());
        assertEquals("大科街道", children.getChildOrgList().get(0).getOrgName());
        assertEquals("花山街道", children.getChildOrgList().get(1).getOrgName());
        assertEquals(20, children.getChildOrgList().get(2).getOrgLevel().getInternalId());

        Organization community = database.getOrgById("111");
        assertEquals("大科街道", database.getParentOrgId(community).getOrgName());
        assertEquals("娄星区", database.getParentOrgId(street).getOrgName());
        // The root district has no parent, so the lookup gives null.
        assertNull(database.getParentOrgId(district));
        database.Close();
    }

    @Test
    public void aDictionaryStoredAgainReplacesTheOldItems() {
        DatabaseOperate database = new DatabaseOperate(RuntimeEnvironment.getApplication());
        PropertyDict old = new PropertyDict();
        old.setId("1");
        PropertyDict idCard = new PropertyDict();
        idCard.setId("101");
        idCard.setDisplayName("居民身份证");
        database.addDictionary(Collections.singletonList(old), "证件类型");
        // The same type is stored twice, and only the second list must remain.
        database.addDictionary(Collections.singletonList(idCard), "证件类型");

        assertEquals(1, Utils.getDicts("证件类型").size());
        assertEquals("居民身份证", Utils.getDicts("证件类型").get(0).getDisplayName());
        // A type never stored reads as an empty list, not null.
        assertEquals(0, Utils.getDicts("事件性质").size());
    }
}
