/*
 * Robolectric tests of the bills screen. One reaches it through the dashboard drawer, answers the
 * barcode scanner's started activity with a fake scan, and saves the bill for a unit picked by
 * hand. The other seeds one bill, deletes all bills and confirms the prompt.
 */
package jalriren.penthouse;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import jalriren.penthouse.Activities.MainActivity;
import jalriren.penthouse.Activities.ScanBillActivity;
import jalriren.penthouse.Entities.BillSms;
import jalriren.penthouse.Lib.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The utility bills screen, reached from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

    @Test
    public void scannedBillIsSavedForTheChosenUnitFromTheDrawersBillsScreen() throws Exception {
        TestBuilding.register(2, 2);
        MainActivity main = ServerJobs.dashboard();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_scan_bill, 0);
        // Picks up the activity the drawer action started, so the screen runs as the dashboard
        // opened it.
        ScanBillActivity screen = TestBuilding.open(main, ScanBillActivity.class);

        screen.scanBarcodeClick(null);
        // The scan click starts an activity for result; the test answers that same intent with a
        // SCAN_RESULT extra.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        // an electricity bill (digit 11 is 2) whose number no unit holds yet
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "1234567890122" + "0001230000456"));
        // No unit holds the first 13 digits yet, so the screen asks for the unit instead of
        // filling it in.
        assertEquals(screen.getString(R.string.message_not_recognized_unit), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spn_bill_type)).getSelectedItemPosition());
        ((Spinner) screen.findViewById(R.id.spn_unit_no)).setSelection(2);
        TestBuilding.type(screen, R.id.txt_dead_line, "14030620");

        screen.saveBillClick(null);

        assertEquals(screen.getString(R.string.message_successfull_save_bill), ShadowToast.getTextOfLatestToast());
        ArrayList<BillSms> bills = DatabaseManager.getBillMessageList();
        assertEquals(1, bills.size());
        // The pay id is the second 13-digit half of the scanned text.
        assertEquals("0001230000456", bills.get(0).getPayId());
        assertEquals(2, bills.get(0).getUnitNo());
        // Saving also links the bill id and type 2 to unit 2, so a later scan of the same bill can
        // find its unit.
        assertEquals(2, DatabaseManager.GetUnitNo("1234567890122", 2));
        assertEquals(1, ((ListView) screen.findViewById(R.id.lst_bills)).getAdapter().getCount());
    }

    @Test
    public void deleteAllRemovesEveryBillAfterConfirming() {
        TestBuilding.register(2, 2);
        // Seeds exactly one bill, checked on the list before deleting.
        TestBuilding.bill();
        ScanBillActivity screen = Robolectric.setupActivity(ScanBillActivity.class);
        assertEquals(1, ((ListView) screen.findViewById(R.id.lst_bills)).getAdapter().getCount());

        screen.removeBillClick(null);
        TestBuilding.press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(0, DatabaseManager.getBillMessageList().size());
        // The list's adapter is refreshed too, not only the database.
        assertEquals(0, ((ListView) screen.findViewById(R.id.lst_bills)).getAdapter().getCount());
    }
}
