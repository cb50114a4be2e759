package jalriren.penthouse;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.android.internal.telephony.ISms;

import jalriren.penthouse.Activities.ClaimListActivity;
import jalriren.penthouse.Activities.CostSpecActivity;
import jalriren.penthouse.Activities.ScanBillActivity;
import jalriren.penthouse.Activities.SendMessageActivity;
import jalriren.penthouse.Adapters.ClaimAdapter;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Entities.Unit;
import jalriren.penthouse.Lib.DatabaseManager;
import payservice.PayServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that send messages through the server and then SMS from the phone. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Booklet returned by registration; tests change its mode or flags directly before opening a
     * screen.
     */
    private Booklet booklet;
    /**
     * Size of the stub's request log before this test, so tests can count only their own requests.
     */
    private int received;

    @Before
    public void registerBuilding() throws Exception {
        PayServiceStub.start();
        // the phone's SMS service, which Robolectric leaves out: SmsManager.divideMessage asks it
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null));
        // Starts with no recorded SMS, so smsSent waits for a message this test sends.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        received = PayServiceStub.received.size();
        booklet = TestBuilding.register(2, 2);
        // Registers person 1 with pay id 7001 and a mobile, then assigns that person as unit 1's
        // occupier.
        person(7001, "09121111111");
        Unit unit = DatabaseManager.retrieveUnit(1);
        unit.setOccupier(1);
        assertTrue(DatabaseManager.updateUnit(unit, false));
    }

    /**
     * Creates the next person with the same value as name code and pay id.
     */
    private void person(int payId, String mobile) {
        TestBuilding.person("ساکن", "" + payId, mobile, payId);
    }

    /** Waits for the phone's SMS and reports it sent, as the radio does; returns what was sent. */
    private ShadowSmsManager.TextMultipartParams smsSent() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Blocks until the app's sending thread has handed an SMS to the manager.
        ServerJobs.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null);
        ShadowSmsManager.TextMultipartParams params = sms.getLastSentMultipartTextMessageParams();
        // Clears the record before firing the sent intent, so a message sent in reply is seen as
        // new.
        sms.clearLastSentMultipartTextMessageParams();
        // Only the last part's sent intent is fired, with RESULT_OK. Idling the main looper
        // delivers it to the app's receiver, which may start the next SMS of a batch.
        params.getSentIntents().get(params.getSentIntents().size() - 1).send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        return params;
    }

    /** Reports each SMS of a batch sent, until the batch sends no more; returns "number: text" of each, sorted. */
    private List<String> batch() throws Exception {
        List<String> sent = new ArrayList<>();
        // A new recorded message after the idle in smsSent means the batch went on; the loop ends
        // when the last report sent nothing more.
        do {
            ShadowSmsManager.TextMultipartParams sms = smsSent();
            sent.add(sms.getDestinationAddress() + ": " + String.join("", sms.getParts()));
        } while (shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        Collections.sort(sent);
        return sent;
    }

    /** Taps the debt button of an occupiers' row of the claims screen. */
    private static void sendRow(ClaimListActivity screen, int position) {
        TestBuilding.row(screen, R.id.lst_occupier_claim, position).findViewById(R.id.btn_reject_penalty).performClick();
    }

    /**
     * Puts unit 1's occupier in debt by that amount (a negative balance) before a screen reads it.
     */
    private void debt(int preBalance) {
        Unit unit = DatabaseManager.retrieveUnit(1);
        unit.setOcPreBalance(preBalance);
        assertTrue(DatabaseManager.updateUnit(unit, true));
    }

    private Map<String, String> sent(String op) {
        // Fails unless at least one new request reached the stub since setup.
        assertTrue(PayServiceStub.received.size() > received);
        return PayServiceStub.last(op);
    }

    @Test
    public void savedCostIsToldToTheUnitsByServerAndSms() throws Exception {
        booklet.setSendCostSMS(true);
        CostSpecActivity screen = Robolectric.buildActivity(CostSpecActivity.class,
                new Intent().putExtra("CostId", 0)).setup().get();
        TestBuilding.type(screen, R.id.txt_cost_amount, "1000");
        ((Spinner) screen.findViewById(R.id.spn_cost_group)).setSelection(10);
        TestBuilding.type(screen, R.id.txt_cost_date, "14030510");
        screen.registerClick(null);

        ShadowSmsManager.TextMultipartParams sms = smsSent();
        assertEquals("09121111111", sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).contains("سهم شما:500"));
        // The server copy carries the occupier's pay id, so server and SMS went to the same
        // person.
        assertEquals("7001", sent("SendPenthouseMessage2").get("payId"));
        assertEquals(screen.getString(R.string.message_successfull_save_cost), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // On success the screen finishes with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void debtMessagesGoToTheDebtorsOfATab() throws Exception {
        // A balance of −5000 makes the message read 5000 as the amount owed.
        debt(-5000);
        ClaimListActivity screen = Robolectric.setupActivity(ClaimListActivity.class);
        screen.sendMsgOccupierClick(null);

        ShadowSmsManager.TextMultipartParams sms = smsSent();
        assertEquals("09121111111", sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).contains("5000 ریال"));
        Map<String, String> message = sent("SendPenthouseMessage2");
        assertEquals("1001", message.get("payCode"));
        assertEquals("5000", message.get("amount"));
        // Exactly one new request: only unit 1 has a debtor with a person set.
        assertEquals(received + 1, PayServiceStub.received.size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("09121111111"));
    }

    @Test
    public void rowButtonSendsTheDebtOfOneUnit() throws Exception {
        debt(-3000);
        // Gives unit 2 its own occupier and debt, so a row tap can be checked for sending only
        // that row.
        person(7002, "09122222222");
        Unit unit = DatabaseManager.retrieveUnit(2);
        unit.setOccupier(2);
        unit.setOcPreBalance(-4000);
        assertTrue(DatabaseManager.updateUnit(unit, true));
        ClaimListActivity screen = Robolectric.setupActivity(ClaimListActivity.class);
        sendRow(screen, 0);

        assertEquals("09121111111", smsSent().getDestinationAddress());
        assertEquals("3000", sent("SendPenthouseMessage2").get("amount"));
        // One request only, although unit 2 also owes.
        assertEquals(received + 1, PayServiceStub.received.size());
        // a second row's button sends only that unit's SMS, not the first one's again
        sendRow(screen, 1);
        assertEquals("09122222222", smsSent().getDestinationAddress());
    }

    @Test
    public void eachBatchOfOneScreenSendsOnlyItsOwnMessages() throws Exception {
        // Two occupier debtors, unit 1 (3000) and unit 2 (4000), plus an owner debt of 6000 on
        // unit 1 held by person 3.
        debt(-3000);
        person(7002, "09122222222");
        person(7003, "09123333333");
        Unit unit = DatabaseManager.retrieveUnit(2);
        unit.setOccupier(2);
        unit.setOcPreBalance(-4000);
        assertTrue(DatabaseManager.updateUnit(unit, true));
        unit = DatabaseManager.retrieveUnit(1);
        unit.setOwner(3);
        unit.setOwPreBalance(-6000);
        assertTrue(DatabaseManager.updateUnit(unit, true));
        ClaimListActivity screen = Robolectric.setupActivity(ClaimListActivity.class);

        screen.sendMsgOccupierClick(null);
        // Sorting by number makes unit 1's message first whatever order the screen sent them in.
        List<String> occupiers = batch();
        assertEquals(2, occupiers.size());
        assertTrue(occupiers.get(0).matches("(?s)09121111111: .*3000 ریال.*"));
        assertTrue(occupiers.get(1).matches("(?s)09122222222: .*4000 ریال.*"));
        // the owners' batch sends its one message, and the occupiers' batch sends nothing again
        screen.sendMsgOwnerClick(null);
        List<String> owners = batch();
        assertEquals(1, owners.size());
        assertTrue(owners.get(0).matches("(?s)09123333333: .*6000 ریال.*"));
    }

    @Test
    public void waivedPenaltyIsStoredAndTheRestOfTheDebtSent() throws Exception {
        // Mode 1. updatePreBalanceUnit stores −1100 for unit 1's occupier and −100 in the fourth
        // argument; the test expects waiving to strip that 100 from both.
        booklet.setMode(1);
        assertTrue(DatabaseManager.updatePreBalanceUnit(1, -1100, 0, -100, 0, 0, 0));
        sendRow(Robolectric.setupActivity(ClaimListActivity.class), 0);
        // Confirms the dialog that asks whether to waive the penalty.
        TestBuilding.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("09121111111", smsSent().getDestinationAddress());
        // After waiving, the debt is 1000; the amount sent, 1070, is 1000 plus the fixed 70.
        assertEquals("1070", sent("SendPenthouseMessage2").get("amount"));
        assertEquals(-1000, DatabaseManager.retrieveUnit(1).getOcPreBalance());
        assertEquals(0, DatabaseManager.getClaimList(booklet, ClaimAdapter.ClaimMode.Occupiers).get(0).getPenalty());
    }

    @Test
    public void templatedMessageGoesToTheSelectedPersons() throws Exception {
        person(7002, "09122222222");
        SendMessageActivity screen = Robolectric.setupActivity(SendMessageActivity.class);
        ((Spinner) screen.findViewById(R.id.spn_msg_template)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        screen.selectAllOccupiersClick(null);
        screen.sendMessageClick(null);

        ShadowSmsManager.TextMultipartParams sms = smsSent();
        assertEquals("09121111111", sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).contains("زباله"));
        Map<String, String> message = sent("SendPenthouseMessage2");
        assertEquals("7001", message.get("payId"));
        // A message that is not a claim is sent with pay code 0.
        assertEquals("0", message.get("payCode"));
        assertEquals(received + 1, PayServiceStub.received.size());
    }

    @Test
    public void storedBillsAreSentToTheirUnits() throws Exception {
        // Stores a bill for unit 1 through TestBuilding. The server request's pay code, amount and
        // extra info are all taken from that bill.
        TestBuilding.bill();
        Robolectric.setupActivity(ScanBillActivity.class).sendBillSmsClick(null);
        // Confirms the dialog asking whether to send the stored bills.
        TestBuilding.press(DialogInterface.BUTTON_POSITIVE);

        ShadowSmsManager.TextMultipartParams sms = smsSent();
        assertEquals("09121111111", sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).contains("1234567890123"));
        Map<String, String> message = sent("SendPenthouseMessage2");
        assertEquals("12001", message.get("payCode"));
        assertEquals("12000", message.get("amount"));
        assertEquals("1234567890123" + "0000001200015" + "30520", message.get("extraInfo"));
    }
}
