/*
 * Drives the charge screens of the dashboard and checks both the toasts and what DatabaseManager
 * stored. The setup saves charge 1 directly and then opens the dashboard, so each test starts with
 * one row in the charges list. newCharge opens the add screen and fills in only the amount and the
 * person, which leaves fund type, unit and pay date for each test to set or to leave empty. Tests
 * call the activities' click handlers directly, then return to the dashboard with back before they
 * read the list.
 */
package jalriren.penthouse;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jalriren.penthouse.Activities.ChargeSpecActivity;
import jalriren.penthouse.Activities.MainActivity;
import jalriren.penthouse.Entities.Charge;
import jalriren.penthouse.Lib.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jalriren.penthouse.TestBuilding.back;
import static jalriren.penthouse.TestBuilding.open;
import static jalriren.penthouse.TestBuilding.person;
import static jalriren.penthouse.TestBuilding.press;
import static jalriren.penthouse.TestBuilding.row;
import static jalriren.penthouse.TestBuilding.type;

/** J31-J33: manual charges from the dashboard's charges tab; charge 1 (unit 2, 300000) is on the list. */
@RunWith(RobolectricTestRunner.class)
public class ChargeJobsTest {
    /**
     * Set by the setup; charges() and newCharge both read from it.
     */
    private MainActivity main;

    @Before
    public void dashboardWithOneCharge() throws Exception {
        TestBuilding.register(2, 4);
        // Creates person 1, whom the charge below refers to and whom newCharge picks at spinner
        // position 1.
        person("علی", "رضایی", "09121111111", 701);
        Charge charge = new Charge();
        charge.setUnitNo(2);
        charge.setPeriodId(TestBuilding.PERIOD);
        charge.setPersonId(1);
        charge.setAmount(300000);
        // The period number times 100 plus a day gives day 3 of the test period; editAManualCharge
        // checks that this value survives an edit.
        charge.setPayDate(TestBuilding.PERIOD * 100 + 3);
        charge.setFundType(1);
        charge.setStatus(1);
        // Because this charge is saved first it gets id 1, so the charge added through the screen
        // in recordAManualCharge gets id 2.
        assertTrue(DatabaseManager.saveCharge(charge));
        // The dashboard is opened after the data exists, so its charge list starts with one row.
        main = ServerJobs.dashboard();
    }

    private ListView charges() {
        return main.findViewById(R.id.lst_charges);
    }

    /** The add button's screen with the amount and the person filled in. */
    private ChargeSpecActivity newCharge() {
        // The handler is called directly with no view; open then picks up the ChargeSpecActivity
        // it started.
        main.addChargeClick(null);
        ChargeSpecActivity spec = open(main, ChargeSpecActivity.class);
        // The amount is typed as bare digits; aDecimalPointKeepsTheTypedAmount shows that the
        // field displays it grouped as 250,000.
        type(spec, R.id.txt_charge_amount, "250000");
        ((Spinner) spec.findViewById(R.id.spn_charge_person)).setSelection(1);
        return spec;
    }

    @Test
    public void recordAManualCharge() throws Exception {
        // In the next line, spinner position 2 is expected to store fund type 2.
        ChargeSpecActivity spec = newCharge();
        ((Spinner) spec.findViewById(R.id.spn_fund_type)).setSelection(2);
        type(spec, R.id.txt_unit_no, "3");
        type(spec, R.id.txt_pay_date, "14030512");
        type(spec, R.id.txt_charge_dsc, "نقدی");
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_successfull_save_charge), ShadowToast.getTextOfLatestToast());
        back(main, spec);
        // The seeded charge plus this one gives 2 rows.
        assertEquals(2, charges().getAdapter().getCount());
        Charge charge = DatabaseManager.retrieveCharge(2);
        assertEquals(250000, charge.getAmount());
        assertEquals(1, charge.getPersonId());
        assertEquals(2, charge.getFundType());
        assertEquals(3, charge.getUnitNo());
        assertEquals(14030512, charge.getPayDate());
        // The period id is never typed, yet it is expected to be the current period.
        assertEquals(TestBuilding.PERIOD, charge.getPeriodId());
        assertEquals("نقدی", charge.getDsc());
        // No receipt was given, so 0 is expected; status 1 matches the seeded charge.
        assertEquals(0, charge.getReceiptId());
        assertEquals(1, charge.getStatus());
    }

    @Test
    public void editAManualCharge() throws Exception {
        // Row 0 is the seeded charge 1, and its edit button passes that id as the
        // KEY_NAME_CHARGE_ID extra checked below.
        row(main, R.id.lst_charges, 0).findViewById(R.id.btn_edit).performClick();
        ChargeSpecActivity spec = open(main, ChargeSpecActivity.class);
        assertEquals(1, spec.getIntent().getIntExtra(ChargeSpecActivity.KEY_NAME_CHARGE_ID, 0));
        assertEquals(1, ((Spinner) spec.findViewById(R.id.spn_charge_person)).getSelectedItemPosition());
        assertEquals("2", TestBuilding.text(spec.findViewById(R.id.txt_unit_no)));
        // Only the amount changes; the checks below confirm that fund type, pay date and person
        // keep their stored values.
        type(spec, R.id.txt_charge_amount, "350000");
        spec.registerClick(null);
        back(main, spec);
        Charge charge = DatabaseManager.retrieveCharge(1);
        assertEquals(350000, charge.getAmount());
        assertEquals(1, charge.getFundType());
        assertEquals(TestBuilding.PERIOD * 100 + 3, charge.getPayDate());
        assertEquals(1, charge.getPersonId());
    }

    @Test
    public void aDecimalPointKeepsTheTypedAmount() throws Exception {
        EditText amount = newCharge().findViewById(R.id.txt_charge_amount);
        // Appending a point to the grouped text must keep the digits and the comma grouping.
        amount.append(".");
        assertEquals("250,000.", amount.getText().toString());
    }

    @Test
    public void deleteAManualCharge() throws Exception {
        row(main, R.id.lst_charges, 0).findViewById(R.id.btn_delete).performClick();
        // Delete asks for confirmation, and the positive button removes the charge.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.message_successfull_delete_charge), ShadowToast.getTextOfLatestToast());
        // A charge id with nothing stored under it comes back with id 0.
        assertEquals(0, DatabaseManager.retrieveCharge(1).getId());
        assertEquals(0, charges().getAdapter().getCount());
    }

    @Test
    public void anIncompleteChargeIsRefused() throws Exception {
        ChargeSpecActivity spec = newCharge();
        // Only the amount and the person are set, so the first missing field reported is the fund
        // type.
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_empty_fund_type), ShadowToast.getTextOfLatestToast());
        ((Spinner) spec.findViewById(R.id.spn_fund_type)).setSelection(1);
        type(spec, R.id.txt_unit_no, "3");
        // This day falls before the current period's first day, so the screen refuses it as out of
        // date.
        type(spec, R.id.txt_pay_date, "14030431");
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_out_off_date), ShadowToast.getTextOfLatestToast());
        // After both refusals only the seeded charge remains.
        assertEquals(1, DatabaseManager.getChargeList(TestBuilding.PERIOD).size());
    }
}
