package jalriren.penthouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
import jalriren.penthouse.Entities.Person;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import payservice.PayServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The building's identity on the server: version notice, registration, activation, restore, change complex. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    private final PenthouseApplication app = (PenthouseApplication) RuntimeEnvironment.getApplication();
    private MainActivity main;
    private Intent wizard;

    @Before
    public void startServer() throws Exception {
        PayServiceStub.start();
    }

    /** A fresh install: the launcher opens the wizard intro. */
    private GlobalInfoActivity openWizard() {
        main = Robolectric.setupActivity(MainActivity.class);
        wizard = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GlobalInfoActivity.class, wizard).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits until the screen is started, passing over the other intents (the permission request). */
    private void waitForStart(Class<?> screen) throws Exception {
        boolean[] started = {false};
        ServerJobs.waitFor(() -> {
            for (Intent i; !started[0] && (i = shadowOf(main).getNextStartedActivity()) != null; )
                started[0] = i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
            return started[0];
        });
    }

    @Test
    public void newVersionIsShownAndDownloadOpensTheBrowser() throws Exception {
        TestBuilding.register(2, 1);
        PayServiceStub.newVersion.put("versionCode", "100000");
        PayServiceStub.newVersion.put("changes", "نسخه تازه@");
        try {
            main = Robolectric.setupActivity(MainActivity.class);
            ServerJobs.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.lbl_message) != null);
        } finally {
            PayServiceStub.newVersion.clear();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("نسخه تازه", ((TextView) dialog.findViewById(R.id.lbl_message)).getText().toString());
        assertEquals("7", PayServiceStub.last("GetLastPenthouseVersion").get("buildingId"));

        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.downloads.example/dl/penthouse.apk", browser.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void registerNewBuildingThenThePersonsStep() throws Exception {
        GlobalInfoActivity info = openWizard();
        info.newRegisterClick(null);
        type(info, R.id.txt_name, "برج نو");
        type(info, R.id.txt_man_family, "رضایی");
        type(info, R.id.txt_man_mobile_no, "+989121234567");
        ((Spinner) info.findViewById(R.id.spn_bank)).setSelection(1);
        type(info, R.id.txt_acc_no, "12345678");
        type(info, R.id.txt_shaba_no, "IR120000000000000000000001");
        type(info, R.id.txt_unit_no, "3");
        type(info, R.id.txt_default_area, "90");
        ((Spinner) info.findViewById(R.id.spn_mode)).setSelection(2);
        info.registerBookletClick(null);
        ServerJobs.waitFor(info::isFinishing);

        int id = app.getBooklet().getBuildingId();
        Map<String, String> sent = PayServiceStub.buildings.get(id);
        assertEquals("برج نو", sent.get("buildingName"));
        assertEquals("09121234567", sent.get("managerMobileNo"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("989000000000", sms.getDestinationAddress());
        assertEquals("کد ساختمان:" + id, sms.getText());
        assertEquals(3, DatabaseManager.getUnitList().size());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        shadowOf(main).receiveResult(wizard, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals("برج نو", ((TextView) main.findViewById(R.id.lbl_name)).getText().toString());
        Intent persons = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonListActivity.class.getName(), persons.getComponent().getClassName());
        assertTrue(persons.getBooleanExtra("CallFromWizard", false));
    }

    @Test
    public void activationRequestIsSentBySms() {
        GlobalInfoActivity info = openWizard();
        info.activeBuildingIdClick(null);
        type(info, R.id.txt_building_id, "1012350");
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
        Person person = new Person();
        person.setFamily("احمدی");
        person.setMobileNo1("09121111111");
        person.setPayId(7001);
        assertTrue(DatabaseManager.savePerson(person));
        PayServiceStub.files.put("1099001_1.db3", DatabaseManager.exportDatabse(app));
        Map<String, String> building = new ConcurrentHashMap<>();
        building.put("activeCode", "24680");
        building.put("file", "1099001_1.db3");
        PayServiceStub.buildings.put(1099001, building);
        app.deleteDatabase(DatabaseManager.getDatabaseName());

        GlobalInfoActivity info = openWizard();
        info.activeBuildingIdClick(null);
        type(info, R.id.txt_building_id, "1099001");
        type(info, R.id.txt_active_code, "24680");
        info.activeExistBuildingClick(null);
        ServerJobs.waitFor(info::isFinishing);

        assertEquals("24680", PayServiceStub.last("InqueryBuilding").get("activeCode"));
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(info).getResultCode());
        shadowOf(main).receiveResult(wizard, Activity.RESULT_FIRST_USER, shadowOf(info).getResultIntent());
        assertEquals("برج", ((TextView) main.findViewById(R.id.lbl_name)).getText().toString());
        assertEquals("احمدی", DatabaseManager.retrievePerson(1).getFamily());
    }

    @Test
    public void wrongActivationCodeIsRefused() throws Exception {
        GlobalInfoActivity info = openWizard();
        info.activeBuildingIdClick(null);
        type(info, R.id.txt_building_id, "1099002");
        type(info, R.id.txt_active_code, "11111");
        info.activeExistBuildingClick(null);
        String refused = info.getString(R.string.message_invalid_active_code);
        ServerJobs.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("1099002", PayServiceStub.last("InqueryBuilding").get("buildingId"));
        assertFalse(info.isFinishing());
    }

    @Test
    public void changeComplexBacksUpWipesAndOpensTheWizard() throws Exception {
        TestBuilding.register(2, 2);
        main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_change);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(GlobalInfoActivity.class);

        Map<String, String> upload = PayServiceStub.last("UploadPenthouseBackup");
        assertEquals("7", upload.get("buildingId"));
        byte[] backup = Base64.getMimeDecoder().decode(upload.get("fileContent"));
        assertEquals("SQLite format 3", new String(backup, 0, 15, StandardCharsets.US_ASCII));
        assertFalse(DatabaseManager.initBookletInfo(app));
    }
}
