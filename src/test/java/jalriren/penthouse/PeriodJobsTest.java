/*
 * Works the dashboard's period actions end to end through MainActivity: closing a period with its
 * penalties and bonuses, the checks that refuse a close, and the cost sheet export. It also covers
 * the dashboard after starting over with a new complex. Each test registers a building, records
 * costs or charges through TestBuilding, opens the dashboard via ServerJobs, and answers its
 * dialogs with press. Results are read back from DatabaseManager, from the claim list of the
 * booklet the application currently holds, or from the toast.
 */
package jalriren.penthouse;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import jalriren.penthouse.Activities.GlobalInfoActivity;
import jalriren.penthouse.Activities.MainActivity;
import jalriren.penthouse.Adapters.ClaimAdapter;
import jalriren.penthouse.Adapters.ClaimView;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Entities.Cost;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jalriren.penthouse.ServerJobs.dashboard;
import static jalriren.penthouse.TestBuilding.charge;
import static jalriren.penthouse.TestBuilding.cost;
import static jalriren.penthouse.TestBuilding.press;
import static jalriren.penthouse.TestBuilding.text;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's period jobs (close and open, cost sheet) and the end of the wizard. */
@RunWith(RobolectricTestRunner.class)
public class PeriodJobsTest {
    private static final int PERIOD = TestBuilding.PERIOD;

    /**
     * Reads from the application's current booklet, so after a close it sees the new period. It
     * assumes the list is ordered by unit number, unit 1 at index 0.
     */
    private static ClaimView claim(ClaimAdapter.ClaimMode mode, int unitNo) {
        Booklet booklet = ((PenthouseApplication) RuntimeEnvironment.getApplication()).getBooklet();
        ArrayList<ClaimView> list = DatabaseManager.getClaimList(booklet, mode);
        return list.get(unitNo - 1);
    }

    @Test
    public void closingThePeriodCarriesBalancesPenaltiesAndBonusesIntoTheNext() throws Exception {
        Booklet booklet = TestBuilding.register(1, 2);
        // Penalty and bonus rates of 10, saved so the close reads them.
        booklet.setPenalty(10);
        booklet.setBonus(10);
        assertTrue(DatabaseManager.updateBooklet(booklet));
        // Unit 1's occupier pays 511 and its owner 350. Unit 2 pays nothing.
        charge(1, 1, 511);
        charge(1, 2, 350);
        MainActivity main = dashboard();

        main.closePeriodClick(null);
        // Confirms the close dialog.
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(main.getString(R.string.message_open_new_period_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(text(main.findViewById(R.id.lbl_period_info)).contains("" + (PERIOD + 1)));
        // 7 months are left: a bonus of 7 * 10% of the fixed charge to those who paid at least the
        // rest of the year (7 * fixed) less that bonus. Unit 1's occupier paid 441 beyond its fixed
        // 70, and 441 = 7 * 70 - 49: the bonus of 49 is added
        assertEquals(490, DatabaseManager.retrieveUnit(1).getOcPreBalance());
        assertEquals(49, claim(ClaimAdapter.ClaimMode.Occupiers, 1).getBonus());
        // unit 1's owner paid 300 beyond its fixed 50, less than 7 * 50 - 35 = 315: no bonus
        assertEquals(300, DatabaseManager.retrieveUnit(1).getOwPreBalance());
        // unit 2 owes its fixed charge: 10% of it is added as a penalty, in both funds
        assertEquals(-77, DatabaseManager.retrieveUnit(2).getOcPreBalance());
        assertEquals(-7, claim(ClaimAdapter.ClaimMode.Occupiers, 2).getPenalty());
        assertEquals(-55, DatabaseManager.retrieveUnit(2).getOwPreBalance());
        assertEquals(PERIOD + 1, ((PenthouseApplication) main.getApplication()).getBooklet().getCurrentPeriod().getPeriodId());
    }

    @Test
    public void closingIsRefusedBeforeThePeriodEndsAndWhileACostIsUnpaid() throws Exception {
        TestBuilding.register(2, 2);
        // Records a cost in group 3, then saves it with pay id 0.
        Cost unpaid = DatabaseManager.retrieveCost(cost(3, 300, false));
        unpaid.setPayId(0);
        assertTrue(DatabaseManager.saveCost(unpaid));
        // The first savePeriod call sets the end to a value the close refuses with the
        // illegal-open-period message.
        assertTrue(DatabaseManager.savePeriod(PERIOD, PERIOD * 100 + 1, 14391230, 0, 0, 1));
        dashboard().closePeriodClick(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_illegal_open_period), ShadowToast.getTextOfLatestToast());

        // This end, PERIOD × 100 + 31, passes that check, so the close now stops on the unpaid
        // cost instead.
        assertTrue(DatabaseManager.savePeriod(PERIOD, PERIOD * 100 + 1, PERIOD * 100 + 31, 0, 0, 1));
        dashboard().closePeriodClick(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_period_has_open_cost), ShadowToast.getTextOfLatestToast());
        // Neither attempt opened a second period.
        assertEquals(1, DatabaseManager.getPeriodCount());
    }

    @Test
    public void costSheetIsWrittenAsCsvAndShared() throws Exception {
        TestBuilding.register(2, 2);
        cost(3, 300, false);
        MainActivity main = dashboard();

        main.exportExcellClick(null);

        // The sheet is written to external storage, named with today's date, in UTF-16.
        File sheet = new File(Environment.getExternalStorageDirectory(), "Sheet" + PublicModules.getToday() + ".csv");
        String csv = new String(Files.readAllBytes(sheet.toPath()), "UTF-16");
        assertTrue(csv.contains("گاز"));
        // Unit 1's share of the 300 cost in group 3 is 150: two units, equal split.
        assertTrue(csv.contains("\n1\tواحد 1\t0\t150"));
        // The export is shared through a chooser wrapping an ACTION_SEND intent whose stream is
        // the sheet file.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("گزارش جزییات هزینه دوره جاری", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(sheet.getName()));
    }

    @Test
    public void afterTheWizardOfANewComplexTheListsShowItsEmptyCostsAndCharges() throws Exception {
        TestBuilding.register(2, 2);
        cost(3, 300, false);
        charge(1, 1, 100);
        MainActivity main = dashboard();
        ListView costs = main.findViewById(R.id.lst_costs);
        ListView charges = main.findViewById(R.id.lst_charges);
        assertEquals(1, costs.getAdapter().getCount());

        // change complex without a backup: the database goes and the wizard starts again
        shadowOf(main).clickMenuItem(R.id.menu_change);
        // Declines the backup offer, then confirms the change.
        press(AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent wizard = shadowOf(main).getNextStartedActivity();
        assertEquals(GlobalInfoActivity.class.getName(), wizard.getComponent().getClassName());

        // Registers the new complex in the database before the wizard's results are delivered.
        TestBuilding.register(2, 3);
        shadowOf(main).receiveResult(wizard, MainActivity.RESULT_OK, null);
        // Answers the next two screens the dashboard starts with RESULT_OK, as if the user
        // finished the setup.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), MainActivity.RESULT_OK, null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), MainActivity.RESULT_OK, null);
        // Lets the server replies from the restart arrive before the lists are checked.
        ServerJobs.waitForAnswers();

        // The same list views now show the new complex's empty cost and charge lists.
        assertEquals(0, costs.getAdapter().getCount());
        assertEquals(0, charges.getAdapter().getCount());
    }
}
