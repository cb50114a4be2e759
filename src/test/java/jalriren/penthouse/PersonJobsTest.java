/*
 * Drives the persons list screen under Robolectric against a building that TestBuilding registers
 * with three stored persons. It checks the row text, the search filter, deletion that units and
 * current-period charges can refuse, and a person's payment list with its CSV export and share
 * intent. openPersons fills the database before the activity is built, so the list adapter sees
 * the three rows in insertion order. The charge helper writes payments straight through
 * DatabaseManager, while row, delete and the TestBuilding helpers turn taps and dialog presses
 * into UI actions.
 */
package jalriren.penthouse;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import jalriren.penthouse.Activities.PersonListActivity;
import jalriren.penthouse.Activities.PersonPayListActivity;
import jalriren.penthouse.Entities.Charge;
import jalriren.penthouse.Entities.Unit;
import jalriren.penthouse.Lib.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jalriren.penthouse.TestBuilding.open;
import static jalriren.penthouse.TestBuilding.person;
import static jalriren.penthouse.TestBuilding.press;
import static jalriren.penthouse.TestBuilding.text;
import static org.robolectric.Shadows.shadowOf;

/** The persons screen reached from the drawer: browse, search, delete, and a person's payments. */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {
    /**
     * The building's current period as TestBuilding defines it; a charge in PERIOD counts as
     * current, and one in PERIOD - 1 as earlier.
     */
    private static final int PERIOD = TestBuilding.PERIOD;
    private PersonListActivity screen;
    private ListView list;

    @Before
    public void openPersons() {
        // Registration must run first because the persons and the later charges are written into
        // the database it sets up.
        TestBuilding.register(2, 2);
        // The three persons get ids 1, 2 and 3 in this order, and the delete test relies on that
        // when it looks them up by position + 1.
        person("علی", "رضایی", "09121111111", 7001);
        person("مریم", "احمدی", "09122222222", 7002);
        person("رضا", "کریمی", "09123333333", 7003);
        // The activity is built only after the rows exist, so setup loads all three into the list.
        screen = Robolectric.buildActivity(PersonListActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.lst_persons);
    }

    /**
     * Saves one payment for unit 1. The pay date is periodId * 100 + 3, the third day of that
     * period, which the payments screen prints as 1403/05/03 for PERIOD.
     */
    private static void charge(int personId, int periodId, int fundType, int amount, String dsc) {
        Charge charge = new Charge();
        charge.setUnitNo(1);
        charge.setPersonId(personId);
        charge.setPeriodId(periodId);
        charge.setFundType(fundType);
        charge.setAmount(amount);
        charge.setPayDate(periodId * 100 + 3);
        charge.setDsc(dsc);
        // A refused save fails the test here rather than later as a confusing row count.
        assertTrue(DatabaseManager.saveCharge(charge));
    }

    /**
     * Fetches the view that TestBuilding.row gives for that adapter position of the persons list.
     */
    private View row(int position) {
        return TestBuilding.row(screen, R.id.lst_persons, position);
    }

    /** Taps the row's delete button and confirms the dialog. */
    private void delete(int position) {
        row(position).findViewById(R.id.btn_delete_person).performClick();
        // BUTTON_POSITIVE confirms the dialog, and the screen then either deletes the person or
        // shows a refusal toast.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void personsAreListedAndSearchedByNameOrFamily() throws Exception {
        // The unit switch button stays hidden on this screen.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_switch_unit).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        View first = row(0);
        assertEquals("علی رضایی", text(first.findViewById(R.id.lbl_person_name)));
        // The pay id label has a fixed prefix followed directly by the number, with no space
        // between them.
        assertEquals("شناسه پرداخت:7001", text(first.findViewById(R.id.lbl_person_pay_id)));
        assertEquals("09121111111", text(first.findViewById(R.id.lbl_person_mobile)));

        ((SearchView) screen.findViewById(R.id.searchPerson)).setQuery("احمد", false);
        // The filtered result arrives asynchronously, so the test polls until the adapter shrinks
        // to the one match.
        ServerJobs.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("مریم احمدی", text(row(0).findViewById(R.id.lbl_person_name)));
        ((SearchView) screen.findViewById(R.id.searchPerson)).setQuery("رضا", false);
        // This query matches one person by first name and another whose family name contains it,
        // which shows that both fields are searched.
        ServerJobs.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aPersonIsDeletedUnlessAUnitOrACurrentChargeUsesIt() {
        // Making person 1 the owner of unit 2 holds person 1 against deletion.
        Unit unit = DatabaseManager.retrieveUnit(2);
        unit.setOwner(1);
        assertTrue(DatabaseManager.updateUnit(unit, false));
        // Person 2 has a charge in the current period, which holds it; person 3 has a charge only
        // in the period before.
        charge(2, PERIOD, 1, 500, "");
        charge(3, PERIOD - 1, 1, 500, "");
        // Rows 0 and 1 are persons 1 and 2; each delete is refused with the using-person toast,
        // and the person is still stored.
        for (int position = 0; position < 2; position++) {
            delete(position);
            assertEquals(screen.getString(R.string.message_using_person), ShadowToast.getTextOfLatestToast());
            assertEquals(position + 1, DatabaseManager.retrievePerson(position + 1).getId());
        }
        // a charge of an earlier period does not hold the person
        delete(2);
        assertEquals(screen.getString(R.string.message_successfull_delete_person), ShadowToast.getTextOfLatestToast());
        // A deleted person comes back from retrievePerson with id 0.
        assertEquals(0, DatabaseManager.retrievePerson(3).getId());
        // The list refreshes after the delete and drops from three rows to two.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void paymentsAreListedAndSharedAsCsv() throws Exception {
        // Two payments for person 1 in the current period: fund type 1 with a description, and
        // fund type 2 without one.
        charge(1, PERIOD, 1, 12000, "شارژ مرداد");
        charge(1, PERIOD, 2, 3000, "");
        row(0).findViewById(R.id.btn_pay_list).performClick();
        // open returns the PersonPayListActivity that the pay list button started.
        PersonPayListActivity pays = open(screen, PersonPayListActivity.class);
        // The title ends with a space and then the person's first and family name.
        assertTrue(pays.getTitle().toString().endsWith(" علی رضایی"));
        assertEquals(2, ((ListView) pays.findViewById(R.id.lst_person_pay)).getAdapter().getCount());
        View pay = TestBuilding.row(pays, R.id.lst_person_pay, 0);
        assertEquals("صندوق ساکنین", text(pay.findViewById(R.id.lbl_charge_fund_type)));
        // Amounts are shown with thousands separators, so 12000 becomes 12,000.
        assertEquals("12,000", text(pay.findViewById(R.id.lbl_charge_amount)));
        assertEquals("واحد 1", text(pay.findViewById(R.id.lbl_unit_name)));
        assertEquals("1403/05/03", text(pay.findViewById(R.id.lbl_pay_date)));
        assertEquals("شارژ مرداد", text(pay.findViewById(R.id.lbl_charge_dsc)));

        // Writes the CSV to external storage, named after the person's full name, and then starts
        // a share chooser.
        pays.exportReportClick(null);
        File file = new File(Environment.getExternalStorageDirectory(), "علی رضایی.csv");
        // The export is UTF-16 text, so it is read back with that charset.
        String csv = new String(Files.readAllBytes(file.toPath()), "UTF-16");
        // The file is tab-separated: a header, one row per payment in saved order, and a total row
        // whose amount is 12,000 + 3,000 = 15,000, followed by empty columns.
        assertEquals("صندوق\tمبلغ(ریال)\tواحد\tتاریخ\tتوضیح\n"
                + "صندوق ساکنین\t12,000\tواحد 1\t1403/05/03\tشارژ مرداد\n"
                + "صندوق مالکین\t3,000\tواحد 1\t1403/05/03\t\n"
                + " جمع کل\t15,000\t\t\t\n", csv);
        // The share is wrapped in a chooser, and the ACTION_SEND intent itself sits in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(pays).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is exposed through the app's FileProvider authority rather than a plain file
        // path.
        assertEquals("jalriren.penthouse.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/علی رضایی.csv"));
    }
}
