package jalriren.penthouse;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jalriren.penthouse.Activities.GlobalInfoActivity;
import jalriren.penthouse.Adapters.ClaimAdapter;
import jalriren.penthouse.Adapters.ClaimView;
import jalriren.penthouse.Adapters.KeyValueView;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Entities.Charge;
import jalriren.penthouse.Entities.Cost;
import jalriren.penthouse.Entities.CostGroup;
import jalriren.penthouse.Entities.Unit;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.Services.IAsyncResponseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of Lib.DatabaseManager that the jobs rest on: units made at registration, the twelve
 * sharing types, totals and balances per booklet mode, period close, and reopening a replaced file.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private static final int PERIOD = TestBuilding.PERIOD;
    private PenthouseApplication app;

    @Before
    public void openDatabase() {
        app = (PenthouseApplication) RuntimeEnvironment.getApplication();
        assertTrue(DatabaseManager.initDatabaseManager(app));
    }

    private void unit(int no, int area, int people, int floor, int parking, int type, int vacant) {
        Unit unit = DatabaseManager.retrieveUnit(no);
        unit.setArea(area);
        unit.setPeopleNo(people);
        unit.setFloor(floor);
        unit.setParking(parking);
        unit.setUnitType(type);
        unit.setIsVacant(vacant);
        assertTrue(DatabaseManager.updateUnit(unit, false));
    }

    private int group(int cgId, int sharingType, int fundType, String units) {
        CostGroup group = DatabaseManager.retrieveCostGroup(cgId);
        group.setSharingType(sharingType);
        group.setFundType(fundType);
        group.setExtraCriteria(units);
        assertTrue(DatabaseManager.saveCostGroup(group));
        return cgId;
    }

    /** As CostSpecActivity saves a cost: PublicModules.saveCost with the booklet's flag. */
    private int cost(int cgId, int amount, boolean rejectFreeUnits) {
        Cost cost = new Cost();
        cost.setCGId(cgId);
        cost.setPId(PERIOD);
        cost.setAmount(amount);
        cost.setCostDate(PERIOD * 100 + 2);
        assertTrue(PublicModules.saveCost(cost, rejectFreeUnits));
        assertTrue(cost.getId() > 0);
        return cost.getId();
    }

    private void charge(int unitNo, int fundType, int amount) {
        Charge charge = new Charge();
        charge.setUnitNo(unitNo);
        charge.setPeriodId(app.getBooklet().getCurrentPeriod().getPeriodId());
        charge.setFundType(fundType);
        charge.setAmount(amount);
        charge.setPayDate(PERIOD * 100 + 3);
        assertTrue(DatabaseManager.saveCharge(charge));
    }

    /** The CostSharing amounts of units 1..3, -1 where a unit has no row. */
    private String shares(int costId) {
        int[] shares = {-1, -1, -1};
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(app), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT UnitNo, Amount FROM CostSharing WHERE CostId = ?", new String[]{"" + costId});
        while (cursor.moveToNext())
            shares[cursor.getInt(0) - 1] = cursor.getInt(1);
        cursor.close();
        db.close();
        return Arrays.toString(shares);
    }

    private String claims(Booklet booklet, ClaimAdapter.ClaimMode mode) {
        String out = "";
        for (ClaimView claim : DatabaseManager.getClaimList(booklet, mode))
            out += claim.getUnitNo() + ":" + claim.getAmount() + " ";
        return out.trim();
    }

    private void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void registeringABuildingStoresItsBaseRowUnitsAndFirstPeriod() {
        assertFalse(DatabaseManager.initBookletInfo(app));
        GlobalInfoActivity activity = Robolectric.setupActivity(GlobalInfoActivity.class);
        activity.newRegisterClick(null);
        text(activity, R.id.txt_name, "برج");
        text(activity, R.id.txt_man_family, "مدیر");
        text(activity, R.id.txt_man_mobile_no, "09120000000");
        ((Spinner) activity.findViewById(R.id.spn_bank)).setSelection(1);
        text(activity, R.id.txt_acc_no, "123");
        text(activity, R.id.txt_shaba_no, "IR000000000000000000000001");
        text(activity, R.id.txt_unit_no, "3");
        text(activity, R.id.txt_default_area, "120");
        ((Spinner) activity.findViewById(R.id.spn_mode)).setSelection(4);
        text(activity, R.id.txt_occupier_fix_charge, "70");
        text(activity, R.id.txt_owner_fix_charge, "50");
        ((CheckBox) activity.findViewById(R.id.chk_reject_free_units)).setChecked(true);
        activity.registerBookletClick(null);
        // the server's answer: the new building id
        activity.doAfterCommitService(IAsyncResponseService.ResponseMethod.registerBuilding, 7);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Booklet booklet = app.getBooklet();
        assertEquals(7, booklet.getBuildingId());
        assertEquals(4, booklet.getMode());
        assertEquals(3, booklet.getUnitNo());
        assertTrue(booklet.getRejectFreeUnits());
        assertEquals(PublicModules.getToday() / 100, booklet.getCurrentPeriod().getPeriodId());
        Unit unit = DatabaseManager.retrieveUnit(3);
        assertEquals("واحد 3", unit.getUnitName());
        assertEquals(120, unit.getArea());
        assertEquals(70, unit.getOcFixCharge());
        assertEquals(50, unit.getOwFixCharge());
        assertEquals(0, DatabaseManager.retrieveUnit(4).getUnitNo());
    }

    @Test
    public void eachSharingTypeSplitsTheCostAmongItsUnits() {
        TestBuilding.register(2, 3);
        unit(1, 100, 1, 1, 1, 1, 0);
        unit(2, 50, 3, 2, 0, 2, 0);
        unit(3, 50, 0, 3, 1, 3, 1);
        String[] expected = {"[600, 300, 300]", "[300, 900, 0]", "[400, 400, 400]", "[600, 600, -1]",
                "[600, -1, 600]", "[1200, -1, -1]", "[-1, 1200, -1]", "[-1, -1, 1200]", "[600, -1, 600]",
                "[-1, -1, -1]", "[200, 400, 600]", "[450, 600, 150]"};
        for (int type = 1; type <= 12; type++)
            assertEquals("sharing type " + type, expected[type - 1], shares(cost(group(1, type, 1, "1,3"), 1200, false)));
        // the rounding remainder goes to the first unit; vacant units are left out on request
        assertEquals("[334, 333, 333]", shares(cost(group(1, 3, 1, ""), 1000, false)));
        assertEquals("[600, 600, -1]", shares(cost(1, 1200, true)));
        // editing a cost replaces its shares
        Cost cost = DatabaseManager.retrieveCost(cost(group(1, 6, 1, ""), 900, false));
        cost.setAmount(300);
        assertTrue(PublicModules.saveCost(cost, false));
        assertEquals("[300, -1, -1]", shares(cost.getId()));
    }

    @Test
    public void totalsClaimsAndSheetFollowTheBookletMode() {
        Booklet booklet = TestBuilding.register(4, 3);
        cost(group(3, 3, 1, ""), 300, false);
        cost(group(8, 1, 2, ""), 600, false);
        charge(1, 1, 250);

        assertTrue(DatabaseManager.calcTotalCost(booklet) && DatabaseManager.calcTotalCharge(booklet));
        assertEquals(300, booklet.getOcTotalCost());
        assertEquals(600, booklet.getOwTotalCost());
        assertEquals(250, booklet.getOcTotalCharge());
        assertEquals(-50, booklet.getOcBalance());

        assertEquals("1:80 2:-170 3:-170", claims(booklet, ClaimAdapter.ClaimMode.Occupiers));
        assertEquals("1:-250 2:-250 3:-250", claims(booklet, ClaimAdapter.ClaimMode.Owners));
        booklet.setMode(1);
        assertEquals("1:180 2:-70 3:-70", claims(booklet, ClaimAdapter.ClaimMode.Occupiers));
        booklet.setMode(2);
        assertEquals("1:150 2:-100 3:-100", claims(booklet, ClaimAdapter.ClaimMode.Occupiers));

        String[] sheet = DatabaseManager.getCostsForSheet(PERIOD, true).split("\n");
        assertTrue(sheet[0].startsWith("شماره\tواحد\tبدهی\t") && sheet[0].endsWith("شارژ ثابت\tجمع"));
        assertEquals("1\tواحد 1\t0\t100\t200\t120\t420", sheet[1]);
        assertEquals("3\tواحد 3\t0\t120\t120", DatabaseManager.getUnitsForSheet().split("\n")[3]);
    }

    @Test
    public void closingThePeriodCarriesTheBalancesIntoTheNext() {
        Booklet booklet = TestBuilding.register(4, 2);
        cost(group(3, 3, 1, ""), 200, false);
        charge(1, 1, 250);
        assertTrue(DatabaseManager.calcTotalCost(booklet) && DatabaseManager.calcTotalCharge(booklet));

        assertTrue(PublicModules.closePeriodAndOpenNew(booklet));

        assertTrue(DatabaseManager.initBookletInfo(app));
        Booklet next = app.getBooklet();
        assertEquals(PERIOD + 1, next.getCurrentPeriod().getPeriodId());
        assertEquals(2, DatabaseManager.getPeriodCount());
        assertEquals(50, next.getOcPreBalance());
        assertTrue(DatabaseManager.calcTotalCost(next));
        assertEquals(0, next.getOcTotalCost());
        assertEquals(80, DatabaseManager.retrieveUnit(1).getOcPreBalance());
        assertEquals(-170, DatabaseManager.retrieveUnit(2).getOcPreBalance());
        assertEquals(-50, DatabaseManager.retrieveUnit(2).getOwPreBalance());
        // the closed period's shares are gone; the new one adds its own fixed charge
        assertEquals("1:10 2:-240", claims(next, ClaimAdapter.ClaimMode.Occupiers));
    }

    @Test
    public void reopeningReadsTheFileThatReplacedOrDeletedTheOldOne() throws Exception {
        Booklet booklet = TestBuilding.register(2, 2);
        byte[] backup = DatabaseManager.exportDatabse(app);
        booklet.setName("دیگر");
        assertTrue(DatabaseManager.updateBooklet(booklet));

        // the restore downloads the backup over the open file, then MainActivity.initApp reopens it
        FileOutputStream out = new FileOutputStream(DatabaseManager.getDatabasePath(app));
        out.write(backup);
        out.close();
        assertTrue(DatabaseManager.initDatabaseManager(app));
        assertTrue(DatabaseManager.initBookletInfo(app));
        assertEquals("برج", app.getBooklet().getName());

        // change complex deletes the file; the reopened database is a fresh one
        assertTrue(app.deleteDatabase(DatabaseManager.getDatabaseName()));
        assertTrue(DatabaseManager.initDatabaseManager(app));
        assertFalse(DatabaseManager.initBookletInfo(app));
        assertEquals(10, DatabaseManager.getCostGroupList().size());
    }

    @Test
    public void eachBillTypeUsesOneUnitColumnBothWays() {
        TestBuilding.register(2, 6);
        for (int type = 1; type <= 6; type++)
            assertTrue(DatabaseManager.UpdateUnitBillNo(type, "100000000000" + type, type));
        for (int type = 1; type <= 6; type++) {
            assertEquals(type, DatabaseManager.GetUnitNo("100000000000" + type, type));
            assertEquals(0, DatabaseManager.GetUnitNo("100000000000" + type, type % 6 + 1));
        }
        assertEquals("1000000000002", DatabaseManager.retrieveUnit(2).getEBillNo());
    }

    @Test
    public void spinnerListsKeepEachIdAtItsPosition() {
        TestBuilding.register(2, 3);
        ArrayList<KeyValueView> groups = DatabaseManager.getKayValueList("CostGroup", "CGId", "Name", true);
        for (int i = 0; i < groups.size(); i++)
            assertEquals(i, groups.get(i).getKey());
        for (int i = 0; i <= 3; i++)
            assertEquals(i, DatabaseManager.getUnitListView(true).get(i).getUnitId());
        assertEquals(3, DatabaseManager.getUnitListView(false).get(2).getUnitId());
        assertEquals(0, DatabaseManager.getPersonItemList().get(0).getId());
    }
}
