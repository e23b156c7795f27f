// Stand-in for the phone's address book: the contacts provider (authority com.android.contacts),
// holding the contacts the script gives. It serves a contact's row by its URI and the phone
// numbers of a contact (Phone.CONTENT_URI with Phone.CONTACT_ID = ?), as the app reads them.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public class AddressBook extends ContentProvider {
    private final List<String> names = new ArrayList<String>();
    private final List<String[]> numbers = new ArrayList<String[]>();

    public synchronized void add(String name, String... contactNumbers) {
        names.add(name);
        numbers.add(contactNumbers);
    }

    /** The contact's URI: what the contacts app hands back when the user picks it. */
    public synchronized Uri uriOf(String name) {
        int k = names.lastIndexOf(name);
        if (k < 0) {
            throw new IllegalArgumentException("no contact " + name);
        }
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, k + 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Projection, sort order and all of the selection but its start are ignored, and rows
        // always hold CONTACT_ID and NUMBER, where the contacts provider returns the asked columns
        // and applies the whole selection and order.
        if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            MatrixCursor c = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER});
            for (int k = 0; k < names.size(); k++) {
                String id = String.valueOf(k + 1);
                if (selection == null || selection.startsWith(Phone.CONTACT_ID) && id.equals(selectionArgs[0])) {
                    for (String n : numbers.get(k)) {
                        c.addRow(new Object[] {id, n});
                    }
                }
            }
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME});
        long id = ContentUris.parseId(uri);
        if (id >= 1 && id <= names.size()) {
            c.addRow(new Object[] {id, names.get((int) id - 1)});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes throw here, where the contacts provider accepts them.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
