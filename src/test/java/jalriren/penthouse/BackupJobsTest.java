/*
 * Robolectric tests that drive the backup/restore screen and the settings screen against
 * PayServiceStub. Each test starts the stub and registers a building. It then puts a fresh map
 * under key 7 in the stub's buildings, which acts as that building's server-side record. Tests
 * either seed that map to fake an existing backup or read it to see what was sent.
 * openBackupScreen blocks until the screen's backup inquiry has reached the stub and its dialog
 * has closed, so later assertions see the loaded state. Teardown removes key 7.
 */
package jalriren.penthouse;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jalriren.penthouse.Activities.BackupRestoreActivity;
import jalriren.penthouse.Activities.MainActivity;
import jalriren.penthouse.Activities.SettingActivity;
import jalriren.penthouse.Entities.Person;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import payservice.PayServiceStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jalriren.penthouse.TestBuilding.back;
import static jalriren.penthouse.TestBuilding.press;
import static jalriren.penthouse.TestBuilding.text;
import static jalriren.penthouse.TestBuilding.type;
import static org.robolectric.Shadows.shadowOf;

/** The building's backup on the server (J48-J50) and its settings (J51). */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
    private final PenthouseApplication app = (PenthouseApplication) RuntimeEnvironment.getApplication();
    /**
     * Shared with the stub. file, version, date and time describe a stored backup; the settings
     * test reads buildingName and unitNo from it.
     */
    private Map<String, String> onServer;

    @Before
    public void registerBuilding() throws Exception {
        PayServiceStub.start();
        TestBuilding.register(2, 2);
        // A concurrent map, since the stub's request handling and the polling test thread both
        // touch it.
        onServer = new ConcurrentHashMap<>();
        PayServiceStub.buildings.put(7, onServer);
    }

    @After
    public void leaveServer() {
        // Removing the record keeps one test's server state from leaking into the next.
        PayServiceStub.buildings.remove(7);
    }

    private BackupRestoreActivity openBackupScreen(Intent opener) throws Exception {
        // Counts requests before the launch, so the wait below needs a new request rather than one
        // left over from setup.
        int received = PayServiceStub.received.size();
        BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class, opener).setup().get();
        // Waits until the stub has received a request and a dialog has been shown and closed
        // again. Checking the size alone could pass before the screen has handled the answer.
        ServerJobs.waitFor(() -> PayServiceStub.received.size() > received && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        // The inquiry must name building 7, the key the record was stored under.
        assertEquals("7", PayServiceStub.last("InqueryBuildingBackup").get("buildingId"));
        return screen;
    }

    /** The settings screen with a new name, account and the cost-SMS flag, sent to the server. */
    private SettingActivity sendSettings() {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        type(screen, R.id.txt_name, "برج نو");
        ((Spinner) screen.findViewById(R.id.spn_bank)).setSelection(1);
        type(screen, R.id.txt_acc_no, "123456");
        type(screen, R.id.txt_shaba_no, "IR120000000000000000000001");
        ((CheckBox) screen.findViewById(R.id.chk_send_cost_sms)).setChecked(true);
        // Submits the form; callers wait for the outcome themselves.
        screen.registerBookletClick(null);
        return screen;
    }

    @Test
    public void screenShowsTheLatestServerBackup() throws Exception {
        onServer.put("file", "7_1.db3");
        onServer.put("version", "230");
        onServer.put("date", "14030510");
        onServer.put("time", "103000");
        BackupRestoreActivity screen = openBackupScreen(null);

        // The version is shown as sent, while date and time are reformatted with separators, e.g.
        // "103000" becomes "10:30:00".
        assertTrue(text(screen.findViewById(R.id.lbl_backup_version)).endsWith("230"));
        assertTrue(text(screen.findViewById(R.id.lbl_backup_date)).endsWith("1403/05/10"));
        assertTrue(text(screen.findViewById(R.id.lbl_backup_time)).endsWith("10:30:00"));
    }

    @Test
    public void backupUploadsTheDatabase() throws Exception {
        BackupRestoreActivity screen = openBackupScreen(null);
        screen.backupClick(null);
        // Confirms the backup prompt; success is only known once the toast appears.
        press(DialogInterface.BUTTON_POSITIVE);
        String done = screen.getString(R.string.message_backup_successfull);
        ServerJobs.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        // The bytes stored under the file name the server recorded must equal a fresh export of
        // the local database.
        assertArrayEquals(DatabaseManager.exportDatabse(app), PayServiceStub.files.get(onServer.get("file")));
        assertEquals("230", PayServiceStub.last("UploadPenthouseBackup").get("version"));
        assertTrue(text(screen.findViewById(R.id.lbl_backup_version)).endsWith("230"));
    }

    @Test
    public void restoreBringsBackTheServerCopy() throws Exception {
        // The server copy is exported before the person below is saved, so a working restore must
        // remove that person.
        PayServiceStub.files.put("7_restore.db3", DatabaseManager.exportDatabse(app));
        onServer.put("file", "7_restore.db3");
        onServer.put("version", "230");
        onServer.put("date", "14030510");
        onServer.put("time", "103000");
        Person later = new Person();
        later.setName("بعدی");
        assertTrue(DatabaseManager.savePerson(later));
        MainActivity main = ServerJobs.dashboard();
        // The screen is opened from the dashboard's drawer so that back(main, screen) can hand its
        // result to the dashboard.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_backup_restore));
        BackupRestoreActivity screen = openBackupScreen(shadowOf(main).getNextStartedActivity());
        screen.restoreClick(null);
        press(DialogInterface.BUTTON_POSITIVE);
        ServerJobs.waitFor(screen::isFinishing);
        back(main, screen);
        // the dashboard then fetches the restored building's payments: let that call answer
        ServerJobs.waitForAnswers();

        assertEquals(main.getString(R.string.message_restore_successful), ShadowToast.getTextOfLatestToast());
        // No persons left proves the database was replaced by the earlier export.
        assertEquals(0, DatabaseManager.getPersonList().size());
        assertEquals("برج", app.getBooklet().getName());
    }

    @Test
    public void settingsAreSentThenStored() throws Exception {
        SettingActivity screen = sendSettings();
        // The screen finishes only after the server accepted the settings.
        ServerJobs.waitFor(screen::isFinishing);

        assertEquals("برج نو", onServer.get("buildingName"));
        assertEquals("2", onServer.get("unitNo"));
        assertEquals(screen.getString(R.string.message_successfull_update_Booklet), ShadowToast.getTextOfLatestToast());
        // Reloads the booklet from the database, proving the values were stored and not just held
        // in memory.
        assertTrue(DatabaseManager.initBookletInfo(app));
        assertEquals("برج نو", app.getBooklet().getName());
        assertTrue(app.getBooklet().getSendCostSMS());
        assertEquals("IR120000000000000000000001", app.getBooklet().getShabaNo());
    }

    @Test
    public void restoreWithoutServerBackupIsRefused() throws Exception {
        // Nothing is seeded, so the inquiry finds no backup file.
        BackupRestoreActivity screen = openBackupScreen(null);
        screen.restoreClick(null);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(screen.getString(R.string.message_not_exists_backup), ShadowToast.getTextOfLatestToast());
        // A refused restore keeps the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void settingsRefusedByTheServerAreNotStored() throws Exception {
        // Without a record for building 7 the stub refuses the settings update.
        PayServiceStub.buildings.remove(7);
        SettingActivity screen = sendSettings();
        String refused = screen.getString(R.string.message_error_update_setting);
        ServerJobs.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(DatabaseManager.initBookletInfo(app));
        // The name is still the one from registration, so nothing was stored locally.
        assertEquals("برج", app.getBooklet().getName());
    }
}
