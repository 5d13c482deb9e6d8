/*
 * Exercises the SDK's SQLite storage through the DAOs of DatabaseManager. Devices, users and
 * family memberships are inserted and read back, duplicate keys are refused, and clearing a table
 * reports whether rows went away. Each test opens the database through the singleton. tearDown
 * closes the helper and clears the static instance, so the next test does not reuse a closed
 * manager.
 */
package com.branoro.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Before
    public void setUp() {
        // Every test opens the database before asking for any DAO.
        DatabaseManager.getInstance().open(RuntimeEnvironment.getApplication(), "MSMART_SDK3", 7);
    }

    @After
    public void tearDown() {
        DatabaseManager.getInstance().getHelper().close();
        // The instance field is reachable from this package, which lets the test drop the
        // singleton after closing its helper.
        DatabaseManager.instance = null;
    }

    @Test
    public void storesAndReadsBackADeviceAndAUser() {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceSn("000000P0000000Q1AC0000000000ABCD");
        device.setDeviceId("12345678AC");
        device.setDeviceName("Living room");
        device.setType("0xAC");
        device.setSubtype("1");
        device.setWanOnline(true);
        DeviceDao deviceDao = DatabaseManager.getInstance().getDeviceDao();
        // insert returns true when the row was written and false when it was refused, as the
        // duplicate test shows.
        assertTrue(deviceDao.insert(device));

        DeviceInfo stored = deviceDao.findBySn(device.getDeviceSn());
        assertEquals("12345678AC", stored.getDeviceId());
        assertEquals("Living room", stored.getDeviceName());
        assertEquals("0xAC", stored.getType());
        assertTrue(stored.isWanOnline());
        // LAN online was never set, so it reads back as false while WAN online keeps true.
        assertFalse(stored.isLanOnline());
        assertEquals(device.getDeviceSn(), deviceDao.findById("12345678AC").getDeviceSn());

        UserInfo user = new UserInfo();
        user.setUserId("1001");
        user.setNickName("Ann");
        user.setEmail("ann@example.com");
        // Extra info is stored as plain text and returned unchanged.
        user.setExtraInfo("http://127.0.0.1/pic.png");
        UserDao userDao = DatabaseManager.getInstance().getUserDao();
        assertTrue(userDao.insert(user));

        UserInfo storedUser = userDao.findById("1001");
        assertEquals("Ann", storedUser.getNickName());
        assertEquals("ann@example.com", storedUser.getEmail());
        assertEquals("http://127.0.0.1/pic.png", storedUser.getExtraInfo());
    }

    @Test
    public void keysRejectDuplicatesAndMissingRowsReadAsNull() {
        DeviceDao deviceDao = DatabaseManager.getInstance().getDeviceDao();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceSn("SN1");
        device.setDeviceId("ID1");
        device.setDeviceName("A");
        device.setType("0xAC");
        assertTrue(deviceDao.insert(device));
        // device_sn is the primary key and device_id is unique
        assertFalse(deviceDao.insert(device));
        // A serial number with no row gives null rather than an empty DeviceInfo.
        assertNull(deviceDao.findBySn("SN2"));

        FamilyMember member = new FamilyMember();
        member.setUserId("1001");
        member.setFamilyId("F1");
        member.setRoleId("1001");
        member.setDefaultFamily(true);
        UserFamilyDao familyDao = DatabaseManager.getInstance().getUserFamilyDao();
        assertTrue(familyDao.insert(member));
        // The same user in the same family is refused a second time, and the stored row keeps its
        // role and default-family flag.
        assertFalse(familyDao.insert(member));
        FamilyMember stored = familyDao.findByFamilyAndUser("F1", "1001");
        assertEquals("1001", stored.getRoleId());
        assertTrue(stored.isDefaultFamily());

        assertTrue(deviceDao.clearTable());
        // an already empty table counts as nothing cleared
        assertFalse(deviceDao.clearTable());
    }
}
