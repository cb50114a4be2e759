/*
 * Checks how payments made at a bank gateway come back into the app: PayServiceStub holds the
 * payments, and the dashboard's update button fetches them through the server into the current
 * period's charges. Setup registers a one-booklet, two-unit building and person 1 with pay id
 * 7001, then opens the dashboard through ServerJobs. fetch queues one payment, taps update, waits
 * for the list to show it, and reads the stored charges from DatabaseManager. The stub's payment
 * list is static, so it is emptied after each test.
 */
package jalriren.penthouse;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import jalriren.penthouse.Activities.MainActivity;
import jalriren.penthouse.Adapters.ChargeView;
import jalriren.penthouse.Entities.Charge;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Services.GetChargeTransService;
import payservice.PayServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Payments made at the bank gateway, fetched from the server into the charges (J34). */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private MainActivity main;
    private ListView charges;

    @Before
    public void openDashboard() throws Exception {
        TestBuilding.register(1, 2);
        TestBuilding.person("ساکن", "", "09121111111", 7001);
        main = ServerJobs.dashboard();
        charges = main.findViewById(R.id.lst_charges);
    }

    @After
    public void dropPayments() {
        // Clears the stub's queued payments so they do not reach the next test's fetch.
        PayServiceStub.payments.clear();
    }

    /** The bank reports a payment of the pay code's message; the manager fetches it. */
    private ArrayList<ChargeView> fetch(int payCode) throws Exception {
        // Queues a 50000 payment for pay id 7001 under the given pay code, with reference RF9.
        PayServiceStub.addPayment(7, 7001, payCode, 50000, 1305101230, "RF9", 14030510);
        main.updateChargesClick(null);
        // The fetch runs off the main thread; waiting for the list shows it has finished and the
        // list was refreshed.
        ServerJobs.waitFor(() -> charges.getAdapter().getCount() == 1);
        // Builds row 0 so the adapter's view code runs for the new charge too.
        charges.getAdapter().getView(0, null, charges);
        return DatabaseManager.getChargeList(TestBuilding.PERIOD);
    }

    @Test
    public void gatewayPaymentIsStoredAsACharge() throws Exception {
        // a paid bonus message (4xxx) of unit 2 counts for the owners' fund (2)
        ChargeView shown = fetch(4002).get(0);

        // With no charge yet stored, the request asks for receipts after id 0, over https.
        assertEquals("0", PayServiceStub.last("GetChargeTrans").get("lastReceiptId"));
        assertEquals("https", PayServiceStub.last("GetChargeTrans").get("scheme"));
        Charge charge = DatabaseManager.retrieveCharge(shown.getId());
        assertEquals(50000, charge.getAmount());
        assertEquals(2, charge.getFundType());
        assertEquals(2, charge.getUnitNo());
        // The payment's pay id 7001 is matched to person 1.
        assertEquals(1, charge.getPersonId());
        assertEquals(14030510, charge.getPayDate());
        assertTrue(charge.getReceiptId() > 0);
        assertTrue(charge.getDsc().contains("RF9"));
    }

    @Test
    public void badHashIsRefusedWithTheAppsMessage() throws Exception {
        PayServiceStub.addPayment(7, 7001, 1002, 50000, 1305101230, "RF9", 14030510);
        // Calls the fetch service directly with a wrong authentication string instead of the one
        // the dashboard would compute.
        new GetChargeTransService(main).execute(7, 0, 14030510, "not the hash");
        String refused = main.getString(R.string.message_service_error);
        ServerJobs.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("not the hash", PayServiceStub.last("GetChargeTrans").get("authenticationString"));
        // The refused fetch stores nothing.
        assertEquals(0, DatabaseManager.getChargeList(TestBuilding.PERIOD).size());
    }
}
