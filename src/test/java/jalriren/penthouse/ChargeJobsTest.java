package jalriren.penthouse;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalriren.penthouse.Activities.ChargeSpecActivity;
import jalriren.penthouse.Activities.MainActivity;
import jalriren.penthouse.Entities.Charge;
import jalriren.penthouse.Entities.Person;
import jalriren.penthouse.Lib.DatabaseManager;
import payservice.PayServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31-J33: manual charges from the dashboard's charges tab; charge 1 (unit 2, 300000) is on the list. */
@RunWith(RobolectricTestRunner.class)
public class ChargeJobsTest {
    private MainActivity main;
    private Intent started;

    @Before
    public void dashboardWithOneCharge() throws Exception {
        PayServiceStub.start(); // the dashboard asks the server for a new version, payments and persons
        TestBuilding.register(2, 4);
        Person person = new Person();
        person.setName("علی");
        person.setFamily("رضایی");
        person.setMobileNo1("09121111111");
        person.setPayId(701);
        assertTrue(DatabaseManager.savePerson(person));
        Charge charge = new Charge();
        charge.setUnitNo(2);
        charge.setPeriodId(TestBuilding.PERIOD);
        charge.setPersonId(1);
        charge.setAmount(300000);
        charge.setPayDate(TestBuilding.PERIOD * 100 + 3);
        charge.setFundType(1);
        charge.setStatus(1);
        assertTrue(DatabaseManager.saveCharge(charge));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ChargeSpecActivity spec() {
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChargeSpecActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ChargeSpecActivity.class, started).setup().get();
    }

    private void back(ChargeSpecActivity spec) {
        assertTrue(spec.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(spec).getResultCode(), shadowOf(spec).getResultIntent());
    }

    private ListView charges() {
        return main.findViewById(R.id.lst_charges);
    }

    private void clickRow(int buttonId) {
        charges().getAdapter().getView(0, null, charges()).findViewById(buttonId).performClick();
    }

    @Test
    public void recordAManualCharge() {
        main.addChargeClick(null);
        ChargeSpecActivity spec = spec();
        ((EditText) spec.findViewById(R.id.txt_charge_amount)).setText("250000");
        ((Spinner) spec.findViewById(R.id.spn_charge_person)).setSelection(1);
        ((Spinner) spec.findViewById(R.id.spn_fund_type)).setSelection(2);
        ((EditText) spec.findViewById(R.id.txt_unit_no)).setText("3");
        ((EditText) spec.findViewById(R.id.txt_pay_date)).setText("14030512");
        ((EditText) spec.findViewById(R.id.txt_charge_dsc)).setText("نقدی");
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_successfull_save_charge), ShadowToast.getTextOfLatestToast());
        back(spec);
        assertEquals(2, charges().getAdapter().getCount());
        Charge charge = DatabaseManager.retrieveCharge(2);
        assertEquals(250000, charge.getAmount());
        assertEquals(1, charge.getPersonId());
        assertEquals(2, charge.getFundType());
        assertEquals(3, charge.getUnitNo());
        assertEquals(14030512, charge.getPayDate());
        assertEquals(TestBuilding.PERIOD, charge.getPeriodId());
        assertEquals("نقدی", charge.getDsc());
        assertEquals(0, charge.getReceiptId());
        assertEquals(1, charge.getStatus());
    }

    @Test
    public void editAManualCharge() {
        clickRow(R.id.btn_edit);
        ChargeSpecActivity spec = spec();
        assertEquals(1, started.getIntExtra(ChargeSpecActivity.KEY_NAME_CHARGE_ID, 0));
        assertEquals(1, ((Spinner) spec.findViewById(R.id.spn_charge_person)).getSelectedItemPosition());
        assertEquals("2", ((EditText) spec.findViewById(R.id.txt_unit_no)).getText().toString());
        ((EditText) spec.findViewById(R.id.txt_charge_amount)).setText("350000");
        spec.registerClick(null);
        back(spec);
        Charge charge = DatabaseManager.retrieveCharge(1);
        assertEquals(350000, charge.getAmount());
        assertEquals(1, charge.getFundType());
        assertEquals(TestBuilding.PERIOD * 100 + 3, charge.getPayDate());
        assertEquals(1, charge.getPersonId());
    }

    @Test
    public void deleteAManualCharge() {
        clickRow(R.id.btn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.message_successfull_delete_charge), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseManager.retrieveCharge(1).getId());
        assertEquals(0, charges().getAdapter().getCount());
    }

    @Test
    public void anIncompleteChargeIsRefused() {
        main.addChargeClick(null);
        ChargeSpecActivity spec = spec();
        ((EditText) spec.findViewById(R.id.txt_charge_amount)).setText("250000");
        ((Spinner) spec.findViewById(R.id.spn_charge_person)).setSelection(1);
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_empty_fund_type), ShadowToast.getTextOfLatestToast());
        ((Spinner) spec.findViewById(R.id.spn_fund_type)).setSelection(1);
        ((EditText) spec.findViewById(R.id.txt_unit_no)).setText("3");
        ((EditText) spec.findViewById(R.id.txt_pay_date)).setText("14030431");
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_out_off_date), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseManager.getChargeList(TestBuilding.PERIOD).size());
    }
}
