/*
 * Starts activities that only the manifest points to and checks what each one does on its own.
 * Most tests register a building through TestBuilding first; one runs on an empty install.
 * SmsInbox stands in for the phone's SMS content provider so the bank-message import in
 * MainActivity2 has one message to read. Each test works its screen through Robolectric and checks
 * the toast, title, list adapter or fragment it leaves.
 */
package jalriren.penthouse;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jalriren.penthouse.Activities.MainActivity2;
import jalriren.penthouse.Activities.PeriodListActivity;
import jalriren.penthouse.Activities.SrvPrvNetActivity;
import jalriren.penthouse.Activities.fragments.PreferencesFragment;
import jalriren.penthouse.Adapters.CostGroupAdapter;
import jalriren.penthouse.Lib.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens only the manifest registers, started directly, doing what their code does. */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {

    /** The phone's SMS inbox, holding one bank message from the manager's number. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Returns a cursor with exactly the columns asked for. It holds one row only when the
         * second selection argument is the manager's number, so the import finds a message only if
         * it filters by that sender.
         */
        @Override
        public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(cols);
            if (args[1].equals("09120000000"))
                cursor.addRow(new Object[]{"5", args[1], "بانک\nواریز پايا\nحساب 123\nمبلغ :1,500,000 ريال\nمانده\nمستند :987\n1403/05/10 12:30", "0"});
            return cursor;
        }

        /**
         * The remaining provider methods do nothing, so the import can read but never change the
         * inbox.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void serviceProviderSearchAlwaysFindsNothing() {
        SrvPrvNetActivity screen = Robolectric.setupActivity(SrvPrvNetActivity.class);

        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("لوله کش", true);

        assertEquals(screen.getString(R.string.message_srv_prv_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void periodListShowsTheCostGroups() {
        TestBuilding.register(2, 2);
        // Opens the period list for person id 3.
        PeriodListActivity screen = Robolectric.buildActivity(PeriodListActivity.class,
                new Intent().putExtra(PeriodListActivity.KEY_NAME_PERSON_ID, 3)).setup().get();

        ListView list = screen.findViewById(R.id.lst_periods);
        assertTrue(list.getAdapter() instanceof CostGroupAdapter);
        // The list shows one row per cost group, not per period.
        assertEquals(DatabaseManager.getCostGroupList().size(), list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.title_activity_period_list), screen.getTitle().toString());
    }

    @Test
    public void periodListOpensAgainAfterARotation() {
        TestBuilding.register(2, 2);
        PeriodListActivity screen = Robolectric.buildActivity(PeriodListActivity.class,
                new Intent().putExtra(PeriodListActivity.KEY_NAME_PERSON_ID, 3)).setup().recreate().get();

        ListView list = screen.findViewById(R.id.lst_periods);
        assertEquals(DatabaseManager.getCostGroupList().size(), list.getAdapter().getCount());
    }

    @Test
    public void secondDashboardShowsTheBookletAndOpensAFragmentFromItsDrawer() {
        TestBuilding.register(2, 2);
        MainActivity2 screen = Robolectric.setupActivity(MainActivity2.class);
        assertEquals("ساختمان برج", TestBuilding.text(screen.findViewById(R.id.lbl_name)));
        assertEquals("ساختمان برج", TestBuilding.text(screen.findViewById(R.id.lbl_nav_name)));

        ListView drawer = screen.findViewById(R.id.navList);
        // Taps drawer item 3 and runs pending main-thread work so the fragment transaction is
        // committed.
        drawer.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("دوره ها", screen.getTitle().toString());
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.mainContent) instanceof PreferencesFragment);
    }

    @Test
    public void bankSmsImportBeforeAnyBuildingIsLoadedAsksForOne() {
        // With no building registered the screen starts its intro activity.
        MainActivity2 screen = Robolectric.setupActivity(MainActivity2.class);
        // a fresh install: the intro comes back after an activation that restored a backup
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_FIRST_USER, null);

        screen.addChargeClick(null);

        assertEquals(screen.getString(R.string.message_must_declare_booklet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankSmsImportReadsTheManagersMessagesAndSavesNothing() {
        TestBuilding.register(1, 2);
        // Registers SmsInbox under the authority "sms", where the import sends its query.
        Robolectric.buildContentProvider(SmsInbox.class).create("sms");
        MainActivity2 screen = Robolectric.setupActivity(MainActivity2.class);

        screen.addChargeClick(null);

        assertEquals(screen.getString(R.string.message_successfull_tran_update), ShadowToast.getTextOfLatestToast());
        // The import reports success, yet the period has no charges afterwards.
        assertEquals(0, DatabaseManager.getChargeList(TestBuilding.PERIOD).size());
    }
}
