/*
 * Checks DatabaseManager's arithmetic against a building that TestBuilding.register sets up fresh
 * in each test. The helpers unit and group rewrite a unit or cost group and save it.
 * TestBuilding.cost and charge then record money against them. Results are read back through
 * DatabaseManager, except cost shares, which shares reads straight from the CostSharing table. The
 * helpers fetch existing rows, so register has to run before them in every test.
 */
package jalriren.penthouse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import jalriren.penthouse.Adapters.ClaimAdapter;
import jalriren.penthouse.Adapters.ClaimView;
import jalriren.penthouse.Adapters.KeyValueView;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Entities.CostGroup;
import jalriren.penthouse.Entities.Unit;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of Lib.DatabaseManager that the jobs rest on: the twelve sharing types, totals and
 * balances per booklet mode, period close, bill columns and spinner positions (units made at
 * registration and reopening a replaced or deleted file: RegistrationJobsTest, BackupJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    /**
     * Period id that TestBuilding gives the first period; closing tests expect the next one to be
     * PERIOD + 1.
     */
    private static final int PERIOD = TestBuilding.PERIOD;
    /**
     * Application object whose database path shares() opens and whose booklet initBookletInfo
     * reloads after a period close.
     */
    private final PenthouseApplication app = (PenthouseApplication) RuntimeEnvironment.getApplication();

    /**
     * Overwrites the sharing-relevant fields of an already registered unit and saves it. The test
     * fails at once if the update reports failure, so a bad setup is not mistaken for a wrong
     * share.
     */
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

    /**
     * Reconfigures an existing cost group in place rather than creating one. It returns the same
     * id, so a call can be nested directly inside TestBuilding.cost(...). The units string is
     * stored as the group's extra criteria; sharing type 9 is the one whose shares follow it.
     */
    private int group(int cgId, int sharingType, int fundType, String units) {
        CostGroup group = DatabaseManager.retrieveCostGroup(cgId);
        group.setSharingType(sharingType);
        group.setFundType(fundType);
        group.setExtraCriteria(units);
        assertTrue(DatabaseManager.saveCostGroup(group));
        return cgId;
    }

    /** The CostSharing amounts of units 1..3, -1 where a unit has no row. */
    private String shares(int costId) {
        // Index i holds unit i + 1, so only units 1 to 3 fit; a row for a higher unit number would
        // throw an ArrayIndexOutOfBoundsException.
        int[] shares = {-1, -1, -1};
        // Opens its own read-only connection to the app's database file. This shows exactly which
        // CostSharing rows were written, independent of DatabaseManager's queries.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(app), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT UnitNo, Amount FROM CostSharing WHERE CostId = ?", new String[]{"" + costId});
        while (cursor.moveToNext())
            shares[cursor.getInt(0) - 1] = cursor.getInt(1);
        cursor.close();
        db.close();
        return Arrays.toString(shares);
    }

    /**
     * Flattens the claim list into "unit:amount" pairs in list order, so one string comparison
     * checks every unit's figure and the order together.
     */
    private String claims(Booklet booklet, ClaimAdapter.ClaimMode mode) {
        String out = "";
        for (ClaimView claim : DatabaseManager.getClaimList(booklet, mode))
            out += claim.getUnitNo() + ":" + claim.getAmount() + " ";
        return out.trim();
    }

    @Test
    public void eachSharingTypeSplitsTheCostAmongItsUnits() {
        // Uses three units. The next calls give them areas 100/50/50, people 1/3/0, floors 1/2/3,
        // parking 1/0/1, unit types 1/2/3, and mark only unit 3 vacant.
        TestBuilding.register(2, 3);
        unit(1, 100, 1, 1, 1, 1, 0);
        unit(2, 50, 3, 2, 0, 2, 0);
        unit(3, 50, 0, 3, 1, 3, 1);
        // The expected rows match those fields with 1200 to share. Type 1 gives 1200 × 100/200 =
        // 600 for unit 1 (area). Type 2 gives 1200 × 3/4 = 900 for unit 2 (people). Type 11 gives
        // 200/400/600 (floor 1:2:3). Type 4 leaves out vacant unit 3. Type 5 covers the two units
        // with parking. Types 6 to 8 each give everything to one unit. Type 9 follows the "1,3"
        // list. Type 10 writes no rows.
        String[] expected = {"[600, 300, 300]", "[300, 900, 0]", "[400, 400, 400]", "[600, 600, -1]",
                "[600, -1, 600]", "[1200, -1, -1]", "[-1, 1200, -1]", "[-1, -1, 1200]", "[600, -1, 600]",
                "[-1, -1, -1]", "[200, 400, 600]", "[450, 600, 150]"};
        // Every iteration reuses cost group 1 and only changes its sharing type, so each cost is
        // shared by the type just saved.
        for (int type = 1; type <= 12; type++)
            assertEquals("sharing type " + type, expected[type - 1], shares(TestBuilding.cost(group(1, type, 1, "1,3"), 1200, false)));
        // the rounding remainder goes to the first unit; vacant units are left out on request
        assertEquals("[334, 333, 333]", shares(TestBuilding.cost(group(1, 3, 1, ""), 1000, false)));
        // Group 1 still has sharing type 3 (equal) from the line above. With vacant units left
        // out, 1200 is split between units 1 and 2 only, and unit 3 gets no row.
        assertEquals("[600, 600, -1]", shares(TestBuilding.cost(1, 1200, true)));
    }

    @Test
    public void totalsClaimsAndSheetFollowTheBookletMode() {
        // Three units in booklet mode 4. TestBuilding's fixed charges show up below as 70 for
        // occupiers and 50 for owners, 120 together.
        Booklet booklet = TestBuilding.register(4, 3);
        // Group 3 splits 300 equally in fund 1, the occupiers' fund: 100 per unit. Group 8 splits
        // 600 in fund 2, the owners' fund: 200 per unit in the figures below.
        TestBuilding.cost(group(3, 3, 1, ""), 300, false);
        TestBuilding.cost(group(8, 1, 2, ""), 600, false);
        TestBuilding.charge(1, 1, 250);

        assertTrue(DatabaseManager.calcTotalCost(booklet) && DatabaseManager.calcTotalCharge(booklet));
        assertEquals(300, booklet.getOcTotalCost());
        assertEquals(600, booklet.getOwTotalCost());
        assertEquals(250, booklet.getOcTotalCharge());
        // Occupiers' balance is charges minus costs: 250 − 300 = −50.
        assertEquals(-50, booklet.getOcBalance());

        // In the default mode an occupier's claim is charges − share − fixed. Unit 1: 250 − 100 −
        // 70 = 80. Units 2 and 3: −100 − 70 = −170. Owners: −200 − 50 = −250 each.
        assertEquals("1:80 2:-170 3:-170", claims(booklet, ClaimAdapter.ClaimMode.Occupiers));
        assertEquals("1:-250 2:-250 3:-250", claims(booklet, ClaimAdapter.ClaimMode.Owners));
        booklet.setMode(1);
        // Mode 1 drops the cost shares from the claim: 250 − 70 = 180 and −70.
        assertEquals("1:180 2:-70 3:-70", claims(booklet, ClaimAdapter.ClaimMode.Occupiers));
        booklet.setMode(2);
        // Mode 2 drops the fixed charge instead: 250 − 100 = 150 and −100.
        assertEquals("1:150 2:-100 3:-100", claims(booklet, ClaimAdapter.ClaimMode.Occupiers));

        // Row 0 is the header; row 1 is unit 1: debt 0, shares 100 and 200, fixed 120, total 420.
        String[] sheet = DatabaseManager.getCostsForSheet(PERIOD, true).split("\n");
        assertTrue(sheet[0].startsWith("شماره\tواحد\tبدهی\t") && sheet[0].endsWith("شارژ ثابت\tجمع"));
        assertEquals("1\tواحد 1\t0\t100\t200\t120\t420", sheet[1]);
        // Index 3 is unit 3 because row 0 of the units sheet is its header.
        assertEquals("3\tواحد 3\t0\t120\t120", DatabaseManager.getUnitsForSheet().split("\n")[3]);
    }

    @Test
    public void closingThePeriodCarriesTheBalancesIntoTheNext() {
        // Two units. The equal 200 cost gives each 100, and unit 1's occupier pays 250.
        Booklet booklet = TestBuilding.register(4, 2);
        TestBuilding.cost(group(3, 3, 1, ""), 200, false);
        TestBuilding.charge(1, 1, 250);
        assertTrue(DatabaseManager.calcTotalCost(booklet) && DatabaseManager.calcTotalCharge(booklet));

        // Closing reads the totals just calculated, so calcTotalCost and calcTotalCharge must run
        // before it.
        assertTrue(PublicModules.closePeriodAndOpenNew(booklet));

        // Reloads the booklet from the database, because the close writes the new period there
        // rather than into the booklet object held here.
        assertTrue(DatabaseManager.initBookletInfo(app));
        Booklet next = app.getBooklet();
        assertEquals(PERIOD + 1, next.getCurrentPeriod().getPeriodId());
        assertEquals(2, DatabaseManager.getPeriodCount());
        // The booklet's occupier balance 250 − 200 = 50 becomes the opening balance of the next
        // period.
        assertEquals(50, next.getOcPreBalance());
        assertTrue(DatabaseManager.calcTotalCost(next));
        // The new period starts with no costs.
        assertEquals(0, next.getOcTotalCost());
        // Each unit's claim at close becomes its opening balance. Unit 1: 250 − 100 − 70 = 80.
        // Unit 2: −170. Unit 2's owner: −50, its unpaid fixed charge.
        assertEquals(80, DatabaseManager.retrieveUnit(1).getOcPreBalance());
        assertEquals(-170, DatabaseManager.retrieveUnit(2).getOcPreBalance());
        assertEquals(-50, DatabaseManager.retrieveUnit(2).getOwPreBalance());
        // the closed period's shares are gone; the new one adds its own fixed charge
        assertEquals("1:10 2:-240", claims(next, ClaimAdapter.ClaimMode.Occupiers));
    }

    @Test
    public void closingPenalisesEachFundOnlyForItsOwnDebt() {
        Booklet booklet = TestBuilding.register(1, 1);
        // A penalty rate of 10, and the booklet must be saved for the close to read it.
        booklet.setPenalty(10);
        assertTrue(DatabaseManager.updateBooklet(booklet));
        // the occupier owes 75, more than its fixed 70, after a penalty of 10; the owner owes 20 of its fixed 50
        assertTrue(DatabaseManager.updatePreBalanceUnit(1, -5, 30, -10, 0, 0, 0));

        assertTrue(PublicModules.closePeriodAndOpenNew(booklet));

        assertTrue(DatabaseManager.initBookletInfo(app));
        assertEquals(-12, DatabaseManager.getClaimList(app.getBooklet(), ClaimAdapter.ClaimMode.Occupiers).get(0).getPenalty());
        // The owner's 30 − 50 = −20 draws 10% of 20 as its penalty, −2. The occupier's penalty is
        // worked out from its own debt alone.
        assertEquals(-2, DatabaseManager.getClaimList(app.getBooklet(), ClaimAdapter.ClaimMode.Owners).get(0).getPenalty());
    }

    @Test
    public void eachBillTypeUsesOneUnitColumnBothWays() {
        // Six units, one for each bill type, so every type has its own unit and value.
        TestBuilding.register(2, 6);
        for (int type = 1; type <= 6; type++)
            assertTrue(DatabaseManager.UpdateUnitBillNo(type, "100000000000" + type, type));
        for (int type = 1; type <= 6; type++) {
            assertEquals(type, DatabaseManager.GetUnitNo("100000000000" + type, type));
            // type % 6 + 1 is the next type, wrapping 6 to 1. A stored number looked up under any
            // other type's column finds no unit and returns 0.
            assertEquals(0, DatabaseManager.GetUnitNo("100000000000" + type, type % 6 + 1));
        }
        // Bill type 2 writes to the unit's E bill column.
        assertEquals("1000000000002", DatabaseManager.retrieveUnit(2).getEBillNo());
    }

    @Test
    public void spinnerListsKeepEachIdAtItsPosition() {
        TestBuilding.register(2, 3);
        ArrayList<KeyValueView> groups = DatabaseManager.getKayValueList("CostGroup", "CGId", "Name", true);
        // Key i sits at position i, so a spinner position can be used as the group id directly.
        for (int i = 0; i < groups.size(); i++)
            assertEquals(i, groups.get(i).getKey());
        // With true, position 0 holds an entry with id 0 ahead of units 1 to 3. With false there
        // is no such entry, so position 2 is unit 3.
        for (int i = 0; i <= 3; i++)
            assertEquals(i, DatabaseManager.getUnitListView(true).get(i).getUnitId());
        assertEquals(3, DatabaseManager.getUnitListView(false).get(2).getUnitId());
        assertEquals(0, DatabaseManager.getPersonItemList().get(0).getId());
    }
}
