/*
 * Runs the reports screen on a registered building with one cost and one charge. It checks the
 * rows of the debts report and the cost report's CSV export and share intent. choose sets the
 * report and fund type spinners by position, and the click handlers then fill the report list or
 * write the file.
 */
package jalriren.penthouse;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import jalriren.penthouse.Activities.ReportsActivity;
import jalriren.penthouse.Adapters.ClaimAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reports screen: a report on screen, and a report as a shared CSV file. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    private ReportsActivity screen;

    @Before
    public void openReports() {
        TestBuilding.register(2, 3);
        TestBuilding.cost(3, 300, false);
        TestBuilding.charge(1, 1, 250);
        screen = Robolectric.setupActivity(ReportsActivity.class);
    }

    /**
     * Positions index the spinner entries: in these tests 3 picks the debts report and 1 the cost
     * report.
     */
    private void choose(int report, int fundType) {
        ((Spinner) screen.findViewById(R.id.spn_report)).setSelection(report);
        ((Spinner) screen.findViewById(R.id.spn_fund_type)).setSelection(fundType);
    }

    @Test
    public void debtsReportListsTheOccupiersInDebt() throws Exception {
        choose(3, 1);

        screen.runReportClick(null);

        ListAdapter list = ((ListView) screen.findViewById(R.id.lst_report)).getAdapter();
        // The report is built in the background, so the list is polled until both rows arrive.
        ServerJobs.waitFor(() -> list.getCount() == 2);
        assertEquals(2, ((ClaimAdapter) list).getItem(0).getUnitNo());
        // The second row's amount is -100.
        assertEquals(-100, ((ClaimAdapter) list).getItem(1).getAmount());
    }

    @Test
    public void costReportIsWrittenAsCsvAndShared() throws Exception {
        choose(1, 1);

        // Export also runs the report, so the list shows its one cost row.
        screen.exportReportClick(null);

        assertEquals(1, ((ListView) screen.findViewById(R.id.lst_report)).getAdapter().getCount());
        // The file name is the report name followed by the period.
        File file = new File(Environment.getExternalStorageDirectory(), "Cost" + TestBuilding.PERIOD + ".csv");
        String csv = new String(Files.readAllBytes(file.toPath()), "UTF-16");
        // The first line after the header is the single cost, with its group name in the first
        // column.
        assertTrue(csv.split("\n")[1].startsWith("گاز\t"));
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject names the report and the period.
        assertEquals("گزارش هزینه دوره " + TestBuilding.PERIOD, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(file.getName()));
    }
}
