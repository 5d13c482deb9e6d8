/*
 * Static helpers around the Android contacts provider and telephony. getContactsInfo only logs
 * each contact's id and name. searchContacts finds one contact by name, matching first on the raw
 * name and then on its pinyin form, and then fills in that contact's phone numbers from a second
 * query. The remaining helpers check that the SIM is ready, place a call, or send an SMS either
 * directly through SmsManager or by opening a compose screen. Of these helpers, only call checks a
 * permission itself.
 */
package com.branoro.ac.meisdk.presenter;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.github.promeg.pinyinhelper.Pinyin;
import com.branoro.ac.meisdk.model.Contact;
import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.meisdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactManager {

    /**
     * Public and not final, so getContactsInfo queries whatever this field holds; searchContacts
     * uses ContactsContract.Contacts.CONTENT_URI directly.
     */
    public static Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

    public static void getContactsInfo(Context context, String tag) {
        String[] PHONES_PROJECTION = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CONTACTS_URI, PHONES_PROJECTION, (String) null, (String[]) null, (String) null);
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the column.
        int idIndex = cursor.getColumnIndexOrThrow(PHONES_PROJECTION[0]);
        int nameIndex = cursor.getColumnIndexOrThrow(PHONES_PROJECTION[1]);
        L.d(tag, cursor.getCount() + "");
        while (cursor.moveToNext()) {
            String id = cursor.getString(idIndex);
            String name = cursor.getString(nameIndex);
            L.d(tag, id + ":" + name);
        }
        cursor.close();
    }

    public static Contact searchContacts(Context context, String name) {
        // A null or empty name returns null before any query is made.
        if (StringUtils.isNullorEmpty(name)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String[] PHONES_PROJECTION = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, PHONES_PROJECTION, (String) null, (String[]) null, (String) null);
        if (cursor == null) {
            return null;
        }
        int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        // The query is turned into lowercase pinyin with no separator, so it can be compared with
        // each contact name converted the same way.
        String searchNamePinYin = Pinyin.toPinyin(name, "").toLowerCase();
        L.i("searchContacts", "searchNamePinYin:" + searchNamePinYin);
        String id = null;
        String contactName = null;
        Contact contact = null;
        Contact nameContactRst = null;
        Contact nameContactRst2 = null;
        Contact pinyinContactRst = null;
        Contact pinyinContactRst2 = null;
        Contact pinyinContactRst3 = null;
        // Exact name match wins; otherwise the last contact of the best fuzzy category is used
        while (cursor.moveToNext()) {
            id = cursor.getString(idIndex);
            contactName = cursor.getString(nameIndex);
            // Rows without a display name are skipped and never match.
            if (contactName == null) {
                continue;
            }
            String namePinYin = Pinyin.toPinyin(contactName, "").toLowerCase();
            L.i("contact", "namePinYin:" + namePinYin);
            // Each row lands in only the first category it meets, in this order: exact name,
            // contact name contains the query, query contains the contact name, equal pinyin,
            // contact pinyin contains query pinyin, query pinyin contains contact pinyin. E.g.
            // searching "Li" over "Li Lei" then "Li" stores "Li Lei" as a containing match, then
            // breaks on "Li".
            if (name.equals(contactName)) {
                contact = new Contact();
                contact.setId(id);
                contact.setName(contactName);
                break;
            } else if (contactName.contains(name)) {
                nameContactRst = new Contact();
                nameContactRst.setId(id);
                nameContactRst.setName(contactName);
            } else if (name.contains(contactName)) {
                nameContactRst2 = new Contact();
                nameContactRst2.setId(id);
                nameContactRst2.setName(contactName);
            } else if (searchNamePinYin.equals(namePinYin)) {
                pinyinContactRst = new Contact();
                pinyinContactRst.setId(id);
                pinyinContactRst.setName(contactName);
            } else if (namePinYin.contains(searchNamePinYin)) {
                pinyinContactRst2 = new Contact();
                pinyinContactRst2.setId(id);
                pinyinContactRst2.setName(contactName);
            } else if (searchNamePinYin.contains(namePinYin)) {
                pinyinContactRst3 = new Contact();
                pinyinContactRst3.setId(id);
                pinyinContactRst3.setName(contactName);
            }
        }
        cursor.close();
        if (contact == null) {
            if (nameContactRst != null) {
                contact = nameContactRst;
            } else if (nameContactRst2 != null) {
                contact = nameContactRst2;
            } else if (pinyinContactRst != null) {
                contact = pinyinContactRst;
            } else if (pinyinContactRst2 != null) {
                contact = pinyinContactRst2;
            } else if (pinyinContactRst3 != null) {
                contact = pinyinContactRst3;
            } else {
                contact = null;
            }
        }
        // When nothing matched, null is returned without a phone query.
        if (contact == null || contact.getId() == null) {
            cursor.close();
            return contact;
        }
        // The name parameter is reused as the selection clause, e.g. id 42 gives "contact_id=42".
        name = "contact_id=" + contact.getId();
        PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, name, (String[]) null, (String) null);
        // If the phone query fails, null is returned even though a contact matched.
        if (phoneCursor == null) {
            return null;
        }
        int phoneIndex = phoneCursor.getColumnIndex(PHONES_PROJECTION[0]);
        ArrayList<String> phoneNumbers = new ArrayList<>();
        L.i("phoneQuery", phoneCursor.getCount() + "");
        while (phoneCursor.moveToNext()) {
            phoneNumbers.add(phoneCursor.getString(phoneIndex));
        }
        // Holds every number found for the contact; the list is empty if the contact has none.
        contact.phoneNumbers = phoneNumbers;
        phoneCursor.close();
        cursor.close();
        return contact;
    }

    public static boolean isSimAvailable(Context context) {
        // Only SIM_STATE_READY counts; absent, locked or unknown SIM states all give false.
        return TelephonyManager.SIM_STATE_READY == ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();

    }

    public static void call(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        // Without CALL_PHONE granted the method returns silently; it does not request the
        // permission.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(intent);
    }

    public static void sendSMS(String smsReceiver, String message, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
        // divideMessage splits the text into parts that fit one SMS, and each part is sent
        // separately with the same sent and delivery intents.
        for (Iterator<String> it = smsManager.divideMessage(message).iterator(); it.hasNext(); ) {
            smsManager.sendTextMessage(smsReceiver, null, it.next(), sentIntent, deliveryIntent);
        }
    }

    /**
     * Opens a compose screen addressed to the number with the body prefilled; the message goes out
     * only if the user sends it.
     */
    public static void sendSMS(Context context, String phoneNumber, String messageBody) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", messageBody);
        context.startActivity(intent);
    }
}
