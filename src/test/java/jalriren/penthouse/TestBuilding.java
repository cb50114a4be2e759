package jalriren.penthouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import jalriren.penthouse.Entities.Bill;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Entities.Charge;
import jalriren.penthouse.Entities.Cost;
import jalriren.penthouse.Entities.Person;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A registered building as the wizard leaves it, for the tests of the jobs that start after it; its rows and screen steps. */
public final class TestBuilding {
    /** The open period: month 5 of 1403. */
    public static final int PERIOD = 140305;

    /**
     * The phone's external storage, one folder for the whole run as on a device: FileProvider
     * keeps the first root it sees, so a new folder per test would refuse the later shares.
     */
    private static final Path SD_CARD = sdCard();

    private TestBuilding() {
    }

    private static Path sdCard() {
        try {
            return Files.createTempDirectory("sdcard");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the database and stores what the wizard stores on the server's answer; the booklet is in the application. */
    public static Booklet register(int mode, int units) {
        PenthouseApplication app = (PenthouseApplication) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(SD_CARD);
        assertTrue(DatabaseManager.initDatabaseManager(app));
        Booklet booklet = new Booklet();
        booklet.setBuildingId(7);
        booklet.setName("برج");
        booklet.setManagerFamily("مدیر");
        booklet.setManagerMobileNo("09120000000");
        booklet.setMode(mode);
        booklet.setUnitNo(units);
        booklet.setDefaultArea(100);
        booklet.setOcFixCharge(70);
        booklet.setOwFixCharge(50);
        assertTrue(DatabaseManager.saveBooklet(booklet));
        assertTrue(DatabaseManager.savePeriod(PERIOD, PERIOD * 100 + 1, PERIOD * 100 + 31, 0, 0, 1));
        assertTrue(DatabaseManager.initBookletInfo(app));
        return app.getBooklet();
    }

    public static void person(String name, String family, String mobile, int payId) {
        Person person = new Person();
        person.setName(name);
        person.setFamily(family);
        person.setMobileNo1(mobile);
        person.setPayId(payId);
        assertTrue(DatabaseManager.savePerson(person));
    }

    /** A paid cost (pay id set) of cost group cgId in the open period, split among the units as CostSpecActivity saves it; returns its id. */
    public static int cost(int cgId, int amount, boolean rejectFreeUnits) {
        Cost cost = new Cost();
        cost.setCGId(cgId);
        cost.setPId(PERIOD);
        cost.setAmount(amount);
        cost.setCostDate(PERIOD * 100 + 2);
        cost.setPayId(55);
        assertTrue(PublicModules.saveCost(cost, rejectFreeUnits));
        return cost.getId();
    }

    public static void charge(int unitNo, int fundType, int amount) {
        Charge charge = new Charge();
        charge.setUnitNo(unitNo);
        charge.setPeriodId(PERIOD);
        charge.setFundType(fundType);
        charge.setAmount(amount);
        charge.setPayDate(PERIOD * 100 + 3);
        assertTrue(DatabaseManager.saveCharge(charge));
    }

    /** A scanned water bill (type 2) of unit 1: 12000 rials, pay code 12001. */
    public static void bill() {
        Bill bill = new Bill();
        bill.setBillNo("1234567890123");
        bill.setPayId("0000001200015");
        bill.setDeadLine(14030520);
        bill.setUnitNo(1);
        bill.setBillType(2);
        assertTrue(DatabaseManager.SaveBill(bill));
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The view of a screen's list row, as the list shows it. */
    public static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** Builds the screen that the opener started last, checking that it is of that type. */
    public static <T extends Activity> T open(Activity opener, Class<T> type) {
        Intent started = shadowOf(opener).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The finished screen's result handed back to the screen that opened it. */
    public static void back(Activity opener, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Presses a button of the latest dialog; its click reaches the listener through the main looper. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
