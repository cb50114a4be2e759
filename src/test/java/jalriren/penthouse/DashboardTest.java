package jalriren.penthouse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.icu.util.PersianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import jalriren.penthouse.Activities.AboutUsActivity;
import jalriren.penthouse.Activities.GlobalInfoActivity;
import jalriren.penthouse.Activities.HelpActivity;
import jalriren.penthouse.Activities.MainActivity;
import jalriren.penthouse.Activities.PersonListActivity;
import jalriren.penthouse.Activities.UnitListActivity;
import jalriren.penthouse.Entities.Charge;
import jalriren.penthouse.Entities.Cost;
import jalriren.penthouse.Entities.Person;
import jalriren.penthouse.Lib.DatabaseManager;
import payservice.PayServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard (MainActivity), its menu screens and exit, and the first-run wizard's steps. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private static final int PERIOD = TestBuilding.PERIOD;

    @Before
    public void startServer() throws Exception {
        PayServiceStub.start();
    }

    private static void costAndCharge() {
        Cost cost = new Cost();
        cost.setCGId(1);
        cost.setPId(PERIOD);
        cost.setAmount(3000);
        cost.setCostDate(PERIOD * 100 + 2);
        assertTrue(DatabaseManager.saveCost(cost));
        Charge charge = new Charge();
        charge.setUnitNo(1);
        charge.setPeriodId(PERIOD);
        charge.setFundType(1);
        charge.setAmount(10000);
        charge.setPayDate(PERIOD * 100 + 3);
        assertTrue(DatabaseManager.saveCharge(charge));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the start-up calls of building 7 reached the stand-in and their answers came back. */
    private static void serverCallsDone(int before) throws InterruptedException {
        ServerJobs.waitFor(() -> PayServiceStub.received.size() >= before + 2);
        ServerJobs.waitFor(() -> true);
        assertEquals("7", PayServiceStub.last("GetChargeTrans").get("buildingId"));
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardShowsHeaderBalancesDatesAndThePeriodLists() throws Exception {
        TestBuilding.register(2, 3);
        costAndCharge();
        int before = PayServiceStub.received.size();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        serverCallsDone(before);

        assertEquals("برج", text(main, R.id.lbl_name));
        assertEquals("مدیر ساختمان:مدیر", text(main, R.id.lbl_manager_name));
        assertEquals("7,000ریال", text(main, R.id.lbl_occupier_fund_balance));
        assertEquals("0ریال", text(main, R.id.lbl_owner_fund_balance));
        PersianCalendar today = new PersianCalendar();
        assertEquals(String.format("امروز %d/%02d/%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DATE)), text(main, R.id.lbl_today_date));
        assertEquals("دوره جاری:140305 از تاریخ 1403/05/01 تا تاریخ 1403/05/31", text(main, R.id.lbl_period_info));
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("کد ساختمان:7", ((TextView) header.findViewById(R.id.lbl_nav_building_id)).getText().toString());

        ListView costs = (ListView) main.findViewById(R.id.lst_costs);
        assertEquals(1, costs.getAdapter().getCount());
        View cost = costs.getAdapter().getView(0, null, costs);
        assertEquals("آب", ((TextView) cost.findViewById(R.id.lbl_cost_group)).getText().toString());
        assertEquals("3,000", ((TextView) cost.findViewById(R.id.lbl_cost_amount)).getText().toString());
        ListView charges = (ListView) main.findViewById(R.id.lst_charges);
        assertEquals(1, charges.getAdapter().getCount());
        View charge = charges.getAdapter().getView(0, null, charges);
        assertEquals("10,000", ((TextView) charge.findViewById(R.id.lbl_charge_amount)).getText().toString());
        assertEquals("صندوق ساکنین", ((TextView) charge.findViewById(R.id.lbl_charge_fund_type)).getText().toString());
    }

    @Test
    public void backAsksThenExitsAndTheMenuOpensAboutSupportAndHelp() throws Exception {
        TestBuilding.register(2, 1);
        int before = PayServiceStub.received.size();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        serverCallsDone(before);

        shadowOf(main).clickMenuItem(R.id.menu_about);
        Intent aboutIntent = shadowOf(main).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, aboutIntent).setup().get();
        assertEquals("نسخه:1.3.0", text(about, R.id.lbl_version));
        about.contactSupportClick(null);
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://t.me/example_support", browser.getDataString());

        shadowOf(main).clickMenuItem(R.id.menu_help);
        Intent helpIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), helpIntent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, helpIntent).setup().get();
        assertEquals("file:///android_asset/help.htm", shadowOf((WebView) help.findViewById(R.id.help_view)).getLastLoadedUrl());
        assertTrue(help.getAssets().open("help.htm").read() > 0);

        main.onBackPressed();
        assertFalse(main.isFinishing());
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void wizardIntroOpensTheFormAndExitingItClosesTheApp() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent introIntent = shadowOf(main).getNextStartedActivity();
        GlobalInfoActivity intro = Robolectric.buildActivity(GlobalInfoActivity.class, introIntent).setup().get();

        intro.newRegisterClick(null);
        assertEquals(intro.getString(R.string.title_activity_global_info), intro.getTitle().toString());
        assertTrue(intro.findViewById(R.id.txt_name) != null);
        intro.onBackPressed();
        assertTrue(intro.findViewById(R.id.help_view) != null);

        intro.onBackPressed();
        assertEquals(intro.getString(R.string.message_must_declare_booklet), messageOf());
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());
        shadowOf(main).receiveResult(introIntent, Activity.RESULT_CANCELED, shadowOf(intro).getResultIntent());
        assertTrue(main.isFinishing());
    }

    private static String messageOf() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void wizardPersonsThenUnitsStepsFillTheDashboardOfTheNewBuilding() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent introIntent = shadowOf(main).getNextStartedActivity();
        TestBuilding.register(1, 2);
        shadowOf(main).receiveResult(introIntent, Activity.RESULT_OK, new Intent());
        assertEquals("برج", text(main, R.id.lbl_name));

        Intent personsIntent = shadowOf(main).getNextStartedActivity();
        assertTrue(personsIntent.getBooleanExtra("CallFromWizard", false));
        Person person = new Person();
        person.setName("علی");
        person.setFamily("رضایی");
        person.setMobileNo1("09121111111");
        person.setPayId(7001);
        assertTrue(DatabaseManager.savePerson(person));
        PersonListActivity persons = Robolectric.buildActivity(PersonListActivity.class, personsIntent).setup().get();
        assertEquals(View.VISIBLE, persons.findViewById(R.id.btn_switch_unit).getVisibility());
        persons.switch2UnitFragmentClick(null);
        assertTrue(persons.isFinishing());
        shadowOf(main).receiveResult(personsIntent, shadowOf(persons).getResultCode(), shadowOf(persons).getResultIntent());

        Intent unitsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(UnitListActivity.class.getName(), unitsIntent.getComponent().getClassName());
        assertTrue(unitsIntent.getBooleanExtra("CallFromWizard", false));
        UnitListActivity units = Robolectric.buildActivity(UnitListActivity.class, unitsIntent).setup().get();
        assertEquals(View.VISIBLE, units.findViewById(R.id.btn_exit_wizard).getVisibility());
        assertEquals(2, ((ListView) units.findViewById(R.id.lst_units)).getAdapter().getCount());
        costAndCharge();
        units.ExitWizardClick(null);
        assertTrue(units.isFinishing());
        int before = PayServiceStub.received.size();
        shadowOf(main).receiveResult(unitsIntent, shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());

        assertEquals(1, ((ListView) main.findViewById(R.id.lst_costs)).getAdapter().getCount());
        assertEquals(1, ((ListView) main.findViewById(R.id.lst_charges)).getAdapter().getCount());
        assertEquals("7,000ریال", text(main, R.id.lbl_occupier_fund_balance));
        ServerJobs.waitFor(() -> PayServiceStub.received.size() > before);
        assertEquals("7", PayServiceStub.last("GetChargeTrans").get("buildingId"));
        ServerJobs.waitFor(() -> true);
    }

    @Test
    public void wizardPersonsStepNeedsAPersonAndIgnoresBack() {
        TestBuilding.register(1, 1);
        PersonListActivity persons = Robolectric.buildActivity(PersonListActivity.class,
                new Intent().putExtra("CallFromWizard", true)).setup().get();
        persons.onBackPressed();
        persons.switch2UnitFragmentClick(null);
        assertFalse(persons.isFinishing());
        assertEquals(persons.getString(R.string.message_empty_person_list), ShadowToast.getTextOfLatestToast());
    }
}
