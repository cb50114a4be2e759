/*
 * Checks that persons reach the pay service before they are stored locally. It covers a one-time
 * upload of existing persons at start, adding and editing from the person form, importing phone
 * contacts, and refusing to save when no network is active. PayServiceStub records every request,
 * and before marks where this test's requests begin, so added() sees only this test's
 * AddPenthousePerson calls. Screens are reached through the persons list menu, and
 * ServerJobs.waitFor polls until background server work finishes the screen or the expected
 * requests arrive. Contacts is a content provider registered under the contacts authority that
 * serves two fixed contacts with their phones and one email.
 */
package jalriren.penthouse;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import jalriren.penthouse.Activities.ContactsListActivity;
import jalriren.penthouse.Activities.MainActivity;
import jalriren.penthouse.Activities.PersonListActivity;
import jalriren.penthouse.Activities.PersonSpecActivity;
import jalriren.penthouse.Entities.Person;
import jalriren.penthouse.Entities.Setting;
import jalriren.penthouse.Lib.DatabaseManager;
import payservice.PayServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static jalriren.penthouse.TestBuilding.back;
import static jalriren.penthouse.TestBuilding.open;
import static jalriren.penthouse.TestBuilding.person;
import static jalriren.penthouse.TestBuilding.row;
import static jalriren.penthouse.TestBuilding.type;
import static org.robolectric.Shadows.shadowOf;

/** Persons go to the server first, then into the Person table. */
@RunWith(RobolectricTestRunner.class)
public class PersonServerJobsTest {
    /**
     * Count of requests the stub holds once registration is done, so the traffic from registration
     * itself is skipped.
     */
    private int before;
    private PersonListActivity list;

    @Before
    public void registerBuilding() throws Exception {
        PayServiceStub.start();
        TestBuilding.register(2, 2);
        before = PayServiceStub.received.size();
    }

    /** The AddPenthousePerson requests this test made. */
    private List<Map<String, String>> added() {
        // Keeps request order, so get(0) is the first person sent.
        List<Map<String, String>> sent = new java.util.ArrayList<>();
        for (Map<String, String> request : PayServiceStub.received.subList(before, PayServiceStub.received.size()))
            if (request.get("op").equals("AddPenthousePerson"))
                sent.add(request);
        return sent;
    }

    /** Opens the persons screen and taps a menu item; returns the screen it starts. */
    private <T extends Activity> T fromPersonList(int menuItem, Class<T> type) {
        // Kept in the field so a test can later go back to the list and count its rows.
        list = Robolectric.setupActivity(PersonListActivity.class);
        shadowOf(list).clickMenuItem(menuItem);
        // Returns the activity that the menu item started, built by TestBuilding.open.
        return open(list, type);
    }

    @Test
    public void storedPersonsAreUploadedOnceAtStart() throws Exception {
        person("حسن", "احمدی", "09121111111", 7001);
        person("حسن", "کریمی", "09122222222", 7002);
        // an older database upgraded to version 130 holds this row
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(DatabaseManager.getDatabaseName(), 0, null);
        // Adds the PublishOldPersons setting with status 0; after the start-up upload the test
        // expects it to read 1.
        db.execSQL("INSERT INTO Setting VALUES('PublishOldPersons','',0)");
        db.close();

        // Starting the dashboard triggers the upload in the background, and the requests follow
        // person order, 7001 and then 7002.
        Robolectric.setupActivity(MainActivity.class);
        ServerJobs.waitFor(() -> added().size() == 2);
        assertEquals("7001", added().get(0).get("payId"));
        assertEquals("09122222222", added().get(1).get("mobile1"));
        // The first setting row is the one inserted above, marked with status 1 once the upload is
        // done.
        Setting setting = DatabaseManager.getSettings().get(0);
        assertEquals(1, setting.getStatus());
        // Waits for the remaining server answers before the test ends.
        ServerJobs.waitForAnswers();
    }

    @Test
    public void addPersonSendsThenSaves() throws Exception {
        PersonSpecActivity spec = fromPersonList(R.id.menu_add_person, PersonSpecActivity.class);
        type(spec, R.id.txt_person_name, "علی");
        type(spec, R.id.txt_person_family, "رضایی");
        type(spec, R.id.txt_mobile_no1, "09123334444");
        // Sends AddPenthousePerson first; the form finishes only after the server has answered and
        // the row is saved.
        spec.registerClick(null);
        ServerJobs.waitFor(spec::isFinishing);

        // The first new person gets pay id 7001, which is sent as a string and stored as an int.
        assertEquals("7001", added().get(0).get("payId"));
        assertEquals("رضایی", added().get(0).get("family"));
        Person saved = DatabaseManager.retrievePerson(1);
        assertEquals(7001, saved.getPayId());
        assertEquals("09123334444", saved.getMobileNo1());
        // Going back to the list reloads it, so the new person shows as its only row.
        back(list, spec);
        assertEquals(1, ((ListView) list.findViewById(R.id.lst_persons)).getAdapter().getCount());
    }

    @Test
    public void editPersonSendsThenUpdatesTheRow() throws Exception {
        person("حسن", "احمدی", "09121111111", 7001);
        list = Robolectric.setupActivity(PersonListActivity.class);
        row(list, R.id.lst_persons, 0).findViewById(R.id.btn_edit_person).performClick();
        // Edit opens the same form, filled from the stored person.
        PersonSpecActivity spec = open(list, PersonSpecActivity.class);
        type(spec, R.id.txt_mobile_no1, "09129999999");
        spec.registerClick(null);
        ServerJobs.waitFor(spec::isFinishing);

        // An edit resends AddPenthousePerson with the unchanged pay id and the new mobile number.
        assertEquals("7001", added().get(0).get("payId"));
        assertEquals("09129999999", added().get(0).get("mobile1"));
        assertEquals("09129999999", DatabaseManager.retrievePerson(1).getMobileNo1());
        // The edit updates row 1 in place and does not add a second person.
        assertEquals(1, DatabaseManager.getPersonList().size());
    }

    /** The phone's contacts, as ContactsContract serves them. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor;
            // The contact list holds ids 1 and 2, and the second has a single-word name.
            if (uri.getPath().equals("/contacts")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                cursor.addRow(new Object[]{"1", "علی کریمی"});
                cursor.addRow(new Object[]{"2", "سارا"});
                return cursor;
            }
            // Phone and email queries both read the DATA1 column.
            cursor = new MatrixCursor(new String[]{ContactsContract.Data.DATA1});
            // The contact id arrives as the first selection argument.
            boolean first = args[0].equals("1");
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                // Contact 1 has a formatted international mobile and a landline; contact 2 has two
                // mobile numbers.
                cursor.addRow(new Object[]{first ? "+98 912 333 4444" : "09125556666"});
                cursor.addRow(new Object[]{first ? "021 8888" : "09127778888"});
            } else if (first)
                cursor.addRow(new Object[]{"ali@example.com"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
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

    @Test
    public void selectedContactsBecomePersons() throws Exception {
        // Registers Contacts under the contacts authority so that ContactsContract queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granting READ_CONTACTS lets the contacts screen read the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsListActivity contacts = fromPersonList(R.id.menu_add_contacts, ContactsListActivity.class);
        // Ticks both contacts; row order follows the provider's rows.
        row(contacts, R.id.contact_list, 0).findViewById(R.id.chk_contact).performClick();
        row(contacts, R.id.contact_list, 1).findViewById(R.id.chk_contact).performClick();
        // Each selected contact is sent to the server and then saved, which gives pay ids 7001 and
        // 7002.
        contacts.AddSelectedContactsClick(null);
        ServerJobs.waitFor(contacts::isFinishing);

        assertEquals(2, added().size());
        assertEquals("7002", added().get(1).get("payId"));
        Person ali = DatabaseManager.retrievePerson(1);
        // The display name is stored whole in the family field.
        assertEquals("علی کریمی", ali.getFamily());
        // The +98 prefix and the spaces are turned into a local number: +98 912 333 4444 becomes
        // 09123334444.
        assertEquals("09123334444", ali.getMobileNo1());
        // The second phone becomes the landline, with its space removed.
        assertEquals("0218888", ali.getTelNo());
        // The email comes from the non-phone query, which only contact 1 answers.
        assertEquals("ali@example.com", ali.getEmail());
        // Contact 2's second mobile is stored as mobile 2.
        assertEquals("09127778888", DatabaseManager.retrievePerson(2).getMobileNo2());
        back(list, contacts);
        assertEquals(2, ((ListView) list.findViewById(R.id.lst_persons)).getAdapter().getCount());
    }

    @Test
    public void offlinePhoneSavesNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, registerClick stops before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PersonSpecActivity spec = fromPersonList(R.id.menu_add_person, PersonSpecActivity.class);
        type(spec, R.id.txt_person_name, "علی");
        type(spec, R.id.txt_person_family, "رضایی");
        type(spec, R.id.txt_mobile_no1, "09123334444");
        spec.registerClick(null);

        // The form reports that there is no connection and stays open, with nothing sent or saved.
        assertEquals(spec.getString(R.string.message_internet_not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, added().size());
        assertEquals(0, DatabaseManager.getPersonList().size());
        assertFalse(spec.isFinishing());
    }
}
