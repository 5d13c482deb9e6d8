/*
 * Checks ContactManager.searchContacts against a fake contacts provider registered under
 * ContactsContract.AUTHORITY in place of the system one. The provider answers the contacts URI
 * with id and name rows, and any other URI with phone number rows chosen by the selection string.
 * The test then looks contacts up by exact name, by pinyin and by a homophone.
 */
package com.branoro.ac.meisdk.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.branoro.ac.meisdk.model.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    /** A phone book of 张三 (111), a contact saved without a name, and 李四 (222, 223). */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns come from the caller's projection, so the search must ask for exactly two
            // columns on the contacts URI and one on any other, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                cursor.addRow(new Object[]{"1", "张三"});
                // A contact with a null name sits between the named ones, so the search must cope
                // with a missing display name.
                cursor.addRow(new Object[]{"3", null});
                cursor.addRow(new Object[]{"2", "李四"});
            } else {
                // Only the exact selection contact_id=1 gives 111; every other selection,
                // including one for contact 3, gives 222 and 223.
                for (String number : "contact_id=1".equals(selection) ? Collections.singletonList("111")
                        : Arrays.asList("222", "223")) {
                    cursor.addRow(new Object[]{number});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void contactIsFoundByItsNameOrByThePinyinOfSpelledOrHomophoneNames() {
        Contact byName = ContactManager.searchContacts(RuntimeEnvironment.getApplication(), "张三");
        assertEquals("1", byName.getId());
        assertEquals(Collections.singletonList("111"), byName.getPhoneNumbers());
        assertEquals(Arrays.asList("222", "223"),
                ContactManager.searchContacts(RuntimeEnvironment.getApplication(), "LiSi").getPhoneNumbers());
        // 李思 differs from 李四 in its second character but shares its pinyin, li si, so it still
        // finds id 2.
        assertEquals("2", ContactManager.searchContacts(RuntimeEnvironment.getApplication(), "李思").getId());
        assertNull(ContactManager.searchContacts(RuntimeEnvironment.getApplication(), "王五"));
    }
}
