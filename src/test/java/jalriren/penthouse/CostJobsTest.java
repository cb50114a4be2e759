/*
 * Covers cost groups and costs from the dashboard: browsing, adding and editing groups; recording,
 * scanning, editing and deleting costs; and refusals that must leave the stored data unchanged.
 * dashboard() keeps the MainActivity in main, which shares() needs for the database path, so
 * shares may only be called after dashboard(). shares reads one cost's CostSharing rows straight
 * from the SQLite file and renders them as "unit:amount/fundType", so a whole split is compared as
 * one string. Screens are driven through their click handlers, and TestBuilding's open and back
 * move between an opener and the activity it started.
 */
package jalriren.penthouse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jalriren.penthouse.Activities.CostGroupListActivity;
import jalriren.penthouse.Activities.CostGroupSpecActivity;
import jalriren.penthouse.Activities.CostSpecActivity;
import jalriren.penthouse.Activities.MainActivity;
import jalriren.penthouse.Entities.Cost;
import jalriren.penthouse.Entities.CostGroup;
import jalriren.penthouse.Lib.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jalriren.penthouse.TestBuilding.back;
import static jalriren.penthouse.TestBuilding.cost;
import static jalriren.penthouse.TestBuilding.open;
import static jalriren.penthouse.TestBuilding.press;
import static jalriren.penthouse.TestBuilding.row;
import static jalriren.penthouse.TestBuilding.text;
import static jalriren.penthouse.TestBuilding.type;
import static org.robolectric.Shadows.shadowOf;

/** J23-J27, J29, J30: cost groups and costs, from the dashboard (a mode-2 building of 4 units of 100 m2). */
@RunWith(RobolectricTestRunner.class)
public class CostJobsTest {
    /**
     * Null until dashboard() runs; shares() and costGroups() depend on it.
     */
    private MainActivity main;

    @Before
    public void registerBuilding() {
        TestBuilding.register(2, 4);
    }

    private MainActivity dashboard() throws Exception {
        // Assigns and returns in one step so that callers can chain on the dashboard.
        return main = ServerJobs.dashboard();
    }

    private String shares(int costId) {
        // Opens the app's database file read-only on a separate connection, independent of
        // DatabaseManager.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(main), null, SQLiteDatabase.OPEN_READONLY);
        // Rows are ordered by unit so the string has a fixed order; a cost with no shares yields
        // "".
        Cursor cursor = db.rawQuery("SELECT UnitNo, Amount, FundType FROM CostSharing WHERE CostId = ? ORDER BY UnitNo", new String[]{"" + costId});
        String out = "";
        while (cursor.moveToNext())
            out += cursor.getInt(0) + ":" + cursor.getInt(1) + "/" + cursor.getInt(2) + " ";
        cursor.close();
        // Closing both the cursor and this extra connection keeps each call from leaving a handle
        // open.
        db.close();
        return out.trim();
    }

    private CostGroupListActivity costGroups() throws Exception {
        // Selects the drawer's cost-groups item through the navigation listener, then picks up the
        // list screen it started.
        dashboard().onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_group_costs));
        return open(main, CostGroupListActivity.class);
    }

    @Test
    public void browseCostGroupsFromTheDrawer() throws Exception {
        CostGroupListActivity list = costGroups();
        // A new building lists 10 cost groups, so the next group added gets id 11.
        assertEquals(10, ((ListView) list.findViewById(R.id.lst_cost_group)).getAdapter().getCount());
        // Row 7 is group 8, whose id is carried as the name label's hint.
        View row = row(list, R.id.lst_cost_group, 7);
        assertEquals("تعمیر اساسی موتور خانه", text(row.findViewById(R.id.lbl_cost_group_name)));
        assertEquals("8", ((TextView) row.findViewById(R.id.lbl_cost_group_name)).getHint().toString());
        assertEquals("مساوی میان همه واحدها", text(row.findViewById(R.id.lbl_sharing_type)));
        assertEquals(" صندوق مالکین", text(row.findViewById(R.id.lbl_fund_type)));
    }

    @Test
    public void addACostGroupSharedAmongSelectedUnits() throws Exception {
        CostGroupListActivity list = costGroups();
        list.addNewGroupCostClick(null);
        CostGroupSpecActivity spec = open(list, CostGroupSpecActivity.class);
        type(spec, R.id.txt_cost_group_name, "نگهبانی");
        ((Spinner) spec.findViewById(R.id.spn_fund_type)).setSelection(1);
        ((Spinner) spec.findViewById(R.id.spn_sharing_type)).setSelection(9);
        // With sharing type 9 selected and no unit ticked, saving is refused.
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_empty_unit_list), ShadowToast.getTextOfLatestToast());
        // Ticking rows 1 and 2 selects units 2 and 3, which are stored as the comma-joined extra
        // criteria "2,3".
        row(spec, R.id.lst_unit_list, 1).findViewById(R.id.chk_unit).performClick();
        row(spec, R.id.lst_unit_list, 2).findViewById(R.id.chk_unit).performClick();
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_successfull_save_cost_group), ShadowToast.getTextOfLatestToast());
        back(list, spec);
        // The 10 groups a new building lists plus the one just added.
        assertEquals(11, ((ListView) list.findViewById(R.id.lst_cost_group)).getAdapter().getCount());
        CostGroup group = DatabaseManager.retrieveCostGroup(11);
        assertEquals("نگهبانی", group.getName());
        assertEquals(1, group.getFundType());
        assertEquals(9, group.getSharingType());
        assertEquals("2,3", group.getExtraCriteria());
    }

    @Test
    public void editACostGroupShowsAndChangesItsSelectedUnits() throws Exception {
        // Group 9 is first stored with sharing type 9 and units 2 and 4, so the screen has to show
        // an existing selection.
        CostGroup stored = DatabaseManager.retrieveCostGroup(9);
        stored.setSharingType(9);
        stored.setExtraCriteria("2,4");
        assertTrue(DatabaseManager.saveCostGroup(stored));
        CostGroupListActivity list = costGroups();
        ListView lst = list.findViewById(R.id.lst_cost_group);
        // Clicking row 8, which has id 9, opens group 9.
        lst.performItemClick(row(list, R.id.lst_cost_group, 8), 8, 9);
        CostGroupSpecActivity spec = open(list, CostGroupSpecActivity.class);
        assertEquals(9, spec.getIntent().getIntExtra(CostGroupSpecActivity.KEY_NAME_COST_GROUP_ID, 0));
        assertEquals("ایزوگام پشت بام", text(spec.findViewById(R.id.txt_cost_group_name)));
        assertEquals(2, ((Spinner) spec.findViewById(R.id.spn_fund_type)).getSelectedItemPosition());
        assertEquals(9, ((Spinner) spec.findViewById(R.id.spn_sharing_type)).getSelectedItemPosition());
        CheckBox unit1 = row(spec, R.id.lst_unit_list, 0).findViewById(R.id.chk_unit);
        CheckBox unit4 = row(spec, R.id.lst_unit_list, 3).findViewById(R.id.chk_unit);
        // Unit 1 shows unticked and unit 4 ticked, as stored; clicking both flips them, so with
        // unit 2 still ticked the saved list becomes "1,2".
        assertFalse(unit1.isChecked());
        assertTrue(unit4.isChecked());
        unit1.performClick();
        unit4.performClick();
        type(spec, R.id.txt_cost_group_name, "عایق بام");
        spec.registerClick(null);
        back(list, spec);
        CostGroup group = DatabaseManager.retrieveCostGroup(9);
        assertEquals("عایق بام", group.getName());
        assertEquals("1,2", group.getExtraCriteria());
        // Editing adds no row, so the list still holds 10 groups.
        assertEquals(10, lst.getAdapter().getCount());
    }

    @Test
    public void recordACostSplitsItAmongTheUnits() throws Exception {
        dashboard().addCostClick(null);
        CostSpecActivity spec = open(main, CostSpecActivity.class);
        type(spec, R.id.txt_cost_amount, "400000");
        ((Spinner) spec.findViewById(R.id.spn_cost_group)).setSelection(2);
        // Spinner position 2 selects group 2, which the shares below show split equally over the
        // four units from fund 1.
        type(spec, R.id.txt_cost_date, "14030510");
        type(spec, R.id.txt_cost_dsc, "قبض برق");
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_successfull_save_cost), ShadowToast.getTextOfLatestToast());
        back(main, spec);
        assertEquals(1, ((ListView) main.findViewById(R.id.lst_costs)).getAdapter().getCount());
        Cost cost = DatabaseManager.retrieveCost(1);
        assertEquals(2, cost.getCGId());
        assertEquals(14030510, cost.getCostDate());
        assertEquals("قبض برق", cost.getDsc());
        // 400000 / 4 units = 100000 per unit, all on fund type 1.
        assertEquals("1:100000/1 2:100000/1 3:100000/1 4:100000/1", shares(1));
    }

    @Test
    public void scanABillIntoACostAndBindItsBillIdToTheGroup() throws Exception {
        dashboard().addCostClick(null);
        CostSpecActivity spec = open(main, CostSpecActivity.class);
        // Scanning starts the portrait capture screen with IntentIntegrator's request code; its
        // result is then fed back through receiveResult.
        spec.scanBarcodeClick(null);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(spec).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
        Intent scan = request.intent;
        assertEquals("jalriren.penthouse.Activities.CaptureActivityPortrait", scan.getComponent().getClassName());
        // The first part of the scanned text becomes the bill number on the screen, and the cost
        // amount of 120000 checked below is also expected to come from this scan; no group knows
        // this bill number yet, so the screen warns.
        shadowOf(spec).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "1234567890123" + "0000012000125"));
        assertEquals(spec.getString(R.string.message_not_recognized_cost_group), ShadowToast.getTextOfLatestToast());
        assertEquals("1234567890123", text(spec.findViewById(R.id.lbl_billno)));
        ((Spinner) spec.findViewById(R.id.spn_cost_group)).setSelection(3);
        type(spec, R.id.txt_cost_date, "14030510");
        // Saving with an unknown bill number asks whether to bind it to the chosen group; the
        // positive answer binds it to group 3 and closes the screen.
        spec.registerClick(null);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, DatabaseManager.GetCostGroupId("1234567890123"));
        Cost cost = DatabaseManager.retrieveCost(1);
        assertEquals(3, cost.getCGId());
        assertEquals(120000, cost.getAmount());
        assertTrue(spec.isFinishing());
    }

    @Test
    public void editACostRecomputesItsShares() throws Exception {
        // Seeds cost 1 of 400000, which the edit screen shows at group position 2.
        cost(2, 400000, false);
        dashboard();
        row(main, R.id.lst_costs, 0).findViewById(R.id.btn_edit).performClick();
        CostSpecActivity spec = open(main, CostSpecActivity.class);
        EditText amount = spec.findViewById(R.id.txt_cost_amount);
        // The stored amount is shown with grouping commas.
        assertEquals("400,000", amount.getText().toString());
        assertEquals(2, ((Spinner) spec.findViewById(R.id.spn_cost_group)).getSelectedItemPosition());
        amount.setText("200000");
        ((Spinner) spec.findViewById(R.id.spn_cost_group)).setSelection(8);
        // Group 8 also splits equally, but from fund 2: 200000 / 4 = 50000 per unit, and the old
        // shares are replaced rather than added to.
        spec.registerClick(null);
        back(main, spec);
        assertEquals(8, DatabaseManager.retrieveCost(1).getCGId());
        assertEquals("1:50000/2 2:50000/2 3:50000/2 4:50000/2", shares(1));
    }

    @Test
    public void aCostThatNoUnitCanBearIsRefusedAndLeavesTheCostsAsTheyWere() throws Exception {
        // group 1 (water) is shared by the people of the units, and no unit has any
        cost(2, 400000, false);
        // The balance text is captured before the refused attempts so it can be compared
        // afterwards.
        String balance = text(dashboard().findViewById(R.id.lbl_occupier_fund_balance));
        main.addCostClick(null);
        CostSpecActivity spec = open(main, CostSpecActivity.class);
        type(spec, R.id.txt_cost_amount, "100000");
        ((Spinner) spec.findViewById(R.id.spn_cost_group)).setSelection(1);
        type(spec, R.id.txt_cost_date, "14030510");
        // A new cost in group 1 is refused because no unit can bear it.
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_unsuccessfull_save_cost), ShadowToast.getTextOfLatestToast());
        // Editing the existing cost into group 1 is refused in the same way.
        row(main, R.id.lst_costs, 0).findViewById(R.id.btn_edit).performClick();
        spec = open(main, CostSpecActivity.class);
        type(spec, R.id.txt_cost_amount, "200000");
        ((Spinner) spec.findViewById(R.id.spn_cost_group)).setSelection(1);
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_unsuccessfull_save_cost), ShadowToast.getTextOfLatestToast());

        // The reopened dashboard still shows one cost and the same balance, and cost 1 keeps its
        // amount and shares, so neither refused save changed anything.
        assertEquals(1, ((ListView) dashboard().findViewById(R.id.lst_costs)).getAdapter().getCount());
        assertEquals(balance, text(main.findViewById(R.id.lbl_occupier_fund_balance)));
        assertEquals(400000, DatabaseManager.retrieveCost(1).getAmount());
        assertEquals("1:100000/1 2:100000/1 3:100000/1 4:100000/1", shares(1));
    }

    @Test
    public void deleteACostWithItsShares() throws Exception {
        cost(2, 400000, false);
        dashboard();
        row(main, R.id.lst_costs, 0).findViewById(R.id.btn_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.message_successfull_delete_cost), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseManager.retrieveCost(1).getId());
        // Deleting the cost also removes its CostSharing rows, so shares returns "".
        assertEquals("", shares(1));
        assertEquals(0, ((ListView) main.findViewById(R.id.lst_costs)).getAdapter().getCount());
    }

    @Test
    public void aCancelledScanOrAnIncompleteCostStoresNothing() throws Exception {
        dashboard().addCostClick(null);
        CostSpecActivity spec = open(main, CostSpecActivity.class);
        spec.scanBarcodeClick(null);
        // A cancelled scan returns no data and gives the barcode-not-recognized message.
        shadowOf(spec).receiveResult(shadowOf(spec).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(spec.getString(R.string.message_not_recognized_barcode), ShadowToast.getTextOfLatestToast());
        type(spec, R.id.txt_cost_amount, "400000");
        spec.registerClick(null);
        // Without a group the save is refused first.
        assertEquals(spec.getString(R.string.message_empty_cost_group), ShadowToast.getTextOfLatestToast());
        ((Spinner) spec.findViewById(R.id.spn_cost_group)).setSelection(2);
        // A day after the period's last day is out of date; the period's last day, typed next, is
        // accepted.
        type(spec, R.id.txt_cost_date, "14030601");
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_out_off_date), ShadowToast.getTextOfLatestToast());
        type(spec, R.id.txt_cost_date, "14030531");
        ((CheckBox) spec.findViewById(R.id.chk_payed)).setChecked(true);
        // Once the cost is marked as paid, a pay id is required.
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_empty_cost_pay_id), ShadowToast.getTextOfLatestToast());
        type(spec, R.id.txt_pay_id, "123456789012");
        spec.registerClick(null);
        // This pay id is rejected with a toast that echoes it; the screen stays open and no cost
        // is stored.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("123456789012"));
        assertFalse(spec.isFinishing());
        assertEquals(0, DatabaseManager.getCostList(TestBuilding.PERIOD).size());
    }
}
