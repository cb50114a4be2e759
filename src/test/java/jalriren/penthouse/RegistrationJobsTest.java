/*
 * Covers the building's identity on the server, from a fresh install and from a registered
 * building: the new-version notice, registering a new building through the wizard, requesting and
 * using an activation code to restore a backup, and switching to another complex. Each test starts
 * PayServiceStub and drives GlobalInfoActivity as reached from MainActivity. It then checks both
 * the requests the stub recorded and what ends up in the booklet and the database. Background
 * server calls are awaited with ServerJobs, and SMS and browser intents are read from Robolectric
 * shadows.
 */
package jalriren.penthouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jalriren.penthouse.Activities.GlobalInfoActivity;
import jalriren.penthouse.Activities.MainActivity;
import jalriren.penthouse.Activities.PersonListActivity;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Entities.Unit;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import payservice.PayServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jalriren.penthouse.TestBuilding.back;
import static jalriren.penthouse.TestBuilding.open;
import static jalriren.penthouse.TestBuilding.person;
import static jalriren.penthouse.TestBuilding.press;
import static jalriren.penthouse.TestBuilding.text;
import static jalriren.penthouse.TestBuilding.type;
import static org.robolectric.Shadows.shadowOf;

/** The building's identity on the server: version notice, registration, activation, restore, change complex. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    /**
     * Holds the booklet that the wizard fills, which is read back after registration and after a
     * restore.
     */
    private final PenthouseApplication app = (PenthouseApplication) RuntimeEnvironment.getApplication();
    /**
     * The launcher screen; open and waitForStart read the intents it starts.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        PayServiceStub.start();
    }

    /** A fresh install: the launcher opens the wizard intro. */
    private GlobalInfoActivity openWizard() {
        // With nothing registered, the main screen starts the wizard, and open picks it up.
        main = Robolectric.setupActivity(MainActivity.class);
        return open(main, GlobalInfoActivity.class);
    }

    /** Activates an existing building from the wizard with its id and the code the server sent. */
    private GlobalInfoActivity activate(String buildingId, String code) {
        GlobalInfoActivity info = openWizard();
        // Switches the wizard to the existing-building form before the id and code are typed.
        info.activeBuildingIdClick(null);
        type(info, R.id.txt_building_id, buildingId);
        type(info, R.id.txt_active_code, code);
        info.activeExistBuildingClick(null);
        return info;
    }

    /** Waits until the screen is started, passing over the other intents (the permission request). */
    private void waitForStart(Class<?> screen) throws Exception {
        // A one-element array, so the lambda keeps its result between polls.
        boolean[] started = {false};
        ServerJobs.waitFor(() -> {
            // Drains started intents until one targets the wanted screen; intents with no
            // component are consumed and skipped.
            for (Intent i; !started[0] && (i = shadowOf(main).getNextStartedActivity()) != null; )
                started[0] = i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
            return started[0];
        });
    }

    @Test
    public void newVersionIsShownAndDownloadOpensTheBrowser() throws Exception {
        TestBuilding.register(2, 1);
        // Tells the stub to report a newer version with this code and change text.
        PayServiceStub.newVersion.put("versionCode", "100000");
        PayServiceStub.newVersion.put("changes", "نسخه تازه@");
        try {
            main = Robolectric.setupActivity(MainActivity.class);
            // The dialog appears only after the version request answers, so the test polls until
            // its message view exists.
            ServerJobs.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.lbl_message) != null);
        } finally {
            // Cleared in finally so that a failed wait does not leave the notice behind for later
            // tests.
            PayServiceStub.newVersion.clear();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The trailing @ of the change text does not appear in the shown message.
        assertEquals("نسخه تازه", text(dialog.findViewById(R.id.lbl_message)));
        // The version request carries the registered building's id, 7.
        assertEquals("7", PayServiceStub.last("GetLastPenthouseVersion").get("buildingId"));

        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming opens the download link in a browser with ACTION_VIEW and closes the dialog.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.downloads.example/dl/penthouse.apk", browser.getDataString());
        assertFalse(dialog.isShowing());
        ServerJobs.waitForAnswers();
    }

    @Test
    public void registerNewBuildingThenThePersonsStep() throws Exception {
        GlobalInfoActivity info = openWizard();
        info.newRegisterClick(null);
        type(info, R.id.txt_name, "برج نو");
        type(info, R.id.txt_man_family, "رضایی");
        // The manager mobile is typed with +98 and is sent as a local number starting with 09.
        type(info, R.id.txt_man_mobile_no, "+989121234567");
        ((Spinner) info.findViewById(R.id.spn_bank)).setSelection(1);
        type(info, R.id.txt_acc_no, "12345678");
        type(info, R.id.txt_shaba_no, "IR120000000000000000000001");
        type(info, R.id.txt_unit_no, "3");
        type(info, R.id.txt_default_area, "90");
        ((Spinner) info.findViewById(R.id.spn_mode)).setSelection(4);
        type(info, R.id.txt_occupier_fix_charge, "70");
        type(info, R.id.txt_owner_fix_charge, "50");
        ((CheckBox) info.findViewById(R.id.chk_reject_free_units)).setChecked(true);
        // Registers the building with the server; the wizard finishes once the answer is saved.
        info.registerBookletClick(null);
        ServerJobs.waitFor(info::isFinishing);

        // The stub assigns the building id, which is then used to look up what was sent.
        int id = app.getBooklet().getBuildingId();
        Map<String, String> sent = PayServiceStub.buildings.get(id);
        assertEquals("برج نو", sent.get("buildingName"));
        assertEquals("09121234567", sent.get("managerMobileNo"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The new building id is sent by SMS to this number.
        assertEquals("989000000000", sms.getDestinationAddress());
        assertEquals("کد ساختمان:" + id, sms.getText());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        Booklet booklet = app.getBooklet();
        assertEquals(4, booklet.getMode());
        assertEquals(3, booklet.getUnitNo());
        assertTrue(booklet.getRejectFreeUnits());
        // The current period is today's date without the day, so 14030503 / 100 = 140305.
        assertEquals(PublicModules.getToday() / 100, booklet.getCurrentPeriod().getPeriodId());
        // the units 1..3 with the default area and the fixed charges
        assertEquals(3, DatabaseManager.getUnitList().size());
        Unit unit = DatabaseManager.retrieveUnit(3);
        assertEquals("واحد 3", unit.getUnitName());
        assertEquals(90, unit.getArea());
        assertEquals(70, unit.getOcFixCharge());
        assertEquals(50, unit.getOwFixCharge());

        // Returning to main with the wizard's result shows the new name and then starts the
        // persons list.
        back(main, info);
        assertEquals("برج نو", text(main.findViewById(R.id.lbl_name)));
        Intent persons = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonListActivity.class.getName(), persons.getComponent().getClassName());
        // The persons list is started with CallFromWizard set to true.
        assertTrue(persons.getBooleanExtra("CallFromWizard", false));
    }

    @Test
    public void activationRequestIsSentBySms() {
        GlobalInfoActivity info = openWizard();
        info.activeBuildingIdClick(null);
        type(info, R.id.txt_building_id, "1012350");
        // Sends an SMS whose text is only the building id, to the same number the registration SMS
        // uses.
        info.sendRequestClick(null);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("989000000000", sms.getDestinationAddress());
        assertEquals("1012350", sms.getText());
        assertEquals(info.getString(R.string.message_send_request), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activateExistingBuildingRestoresItsBackup() throws Exception {
        // the server holds this building's backup: a database the app made, with one person
        TestBuilding.register(2, 2);
        person("علی", "احمدی", "09121111111", 7001);
        // Exports the database, holding one person, as the backup file the stub serves for this
        // building.
        PayServiceStub.files.put("1099001_1.db3", DatabaseManager.exportDatabse(app));
        Map<String, String> building = new ConcurrentHashMap<>();
        building.put("activeCode", "24680");
        building.put("file", "1099001_1.db3");
        PayServiceStub.buildings.put(1099001, building);
        // Deleting the database makes the app start as a fresh install, so main opens the wizard.
        app.deleteDatabase(DatabaseManager.getDatabaseName());

        // Activation asks the server about the building with the given code and, on a match,
        // restores the backup.
        GlobalInfoActivity info = activate("1099001", "24680");
        ServerJobs.waitFor(info::isFinishing);

        assertEquals("24680", PayServiceStub.last("InqueryBuilding").get("activeCode"));
        // RESULT_FIRST_USER is the result after a restore, where registering gives RESULT_OK.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(info).getResultCode());
        back(main, info);
        // The building name from the restored database appears on the dashboard.
        assertEquals("برج", text(main.findViewById(R.id.lbl_name)));
        assertEquals("احمدی", DatabaseManager.retrievePerson(1).getFamily());
        // the dashboard then fetches the restored building's payments: let that call answer
        ServerJobs.waitForAnswers();
    }

    @Test
    public void wrongActivationCodeIsRefused() throws Exception {
        GlobalInfoActivity info = activate("1099002", "11111");
        String refused = info.getString(R.string.message_invalid_active_code);
        // The refusal toast comes only after the inquiry answers, so the test polls for it.
        ServerJobs.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("1099002", PayServiceStub.last("InqueryBuilding").get("buildingId"));
        // A refused code keeps the wizard open.
        assertFalse(info.isFinishing());
    }

    @Test
    public void changeComplexBacksUpWipesAndOpensTheWizard() throws Exception {
        TestBuilding.register(2, 2);
        main = ServerJobs.dashboard();
        // Change complex asks for confirmation, which BUTTON_POSITIVE gives.
        shadowOf(main).clickMenuItem(R.id.menu_change);
        press(DialogInterface.BUTTON_POSITIVE);
        // The wizard starts only after the backup upload and the wipe.
        waitForStart(GlobalInfoActivity.class);

        Map<String, String> upload = PayServiceStub.last("UploadPenthouseBackup");
        assertEquals("7", upload.get("buildingId"));
        // The backup arrives Base64-encoded, so it is decoded with the MIME decoder, which also
        // accepts line breaks.
        byte[] backup = Base64.getMimeDecoder().decode(upload.get("fileContent"));
        // The first 15 bytes are the SQLite file header, which shows that a whole database file
        // was uploaded.
        assertEquals("SQLite format 3", new String(backup, 0, 15, StandardCharsets.US_ASCII));
        // the database is a fresh one
        assertFalse(DatabaseManager.initBookletInfo(app));
        // A fresh database has no booklet and holds ten cost groups.
        assertEquals(10, DatabaseManager.getCostGroupList().size());
    }
}
