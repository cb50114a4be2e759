/*
 * Exercises MainActivity both as the dashboard and as the launcher's entry point on a fresh
 * install. PayServiceStub is started before each test because opening the dashboard sends a
 * GetChargeTrans request, and some tests read that request's buildingId back. costAndCharge stores
 * one cost and one charge directly through DatabaseManager, so the dashboard's lists and fund
 * balance have known values. The wizard tests start MainActivity with no building registered and
 * follow the chain it starts, from the intro and form screen to persons and then units, returning
 * to main with back at each step.
 */
package jalriren.penthouse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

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
import jalriren.penthouse.Entities.Cost;
import jalriren.penthouse.Lib.DatabaseManager;
import payservice.PayServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jalriren.penthouse.TestBuilding.back;
import static jalriren.penthouse.TestBuilding.charge;
import static jalriren.penthouse.TestBuilding.open;
import static jalriren.penthouse.TestBuilding.person;
import static jalriren.penthouse.TestBuilding.press;
import static jalriren.penthouse.TestBuilding.row;
import static jalriren.penthouse.TestBuilding.text;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard (MainActivity), its menu screens and exit, and the first-run wizard the launcher opens on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Before
    public void startServer() throws Exception {
        // Requests sent while the dashboard opens need this stub running to reach.
        PayServiceStub.start();
    }

    private static void costAndCharge() {
        Cost cost = new Cost();
        cost.setCGId(1);
        cost.setPId(TestBuilding.PERIOD);
        cost.setAmount(3000);
        // A 3000 cost in group 1, dated day 2 of the test period.
        cost.setCostDate(TestBuilding.PERIOD * 100 + 2);
        assertTrue(DatabaseManager.saveCost(cost));
        // A 10000 charge; after the 3000 cost the occupier fund shows 7,000.
        charge(1, 1, 10000);
    }

    @Test
    public void dashboardShowsHeaderBalancesDatesAndThePeriodLists() throws Exception {
        TestBuilding.register(2, 3);
        costAndCharge();
        MainActivity main = ServerJobs.dashboard();
        // The building id sent to the stub matches the code shown in the drawer header.
        assertEquals("7", PayServiceStub.last("GetChargeTrans").get("buildingId"));

        assertEquals("برج", text(main.findViewById(R.id.lbl_name)));
        assertEquals("مدیر ساختمان:مدیر", text(main.findViewById(R.id.lbl_manager_name)));
        // 10000 charged − 3000 spent = 7,000 in the occupier fund; the owner fund is untouched at
        // 0.
        assertEquals("7,000ریال", text(main.findViewById(R.id.lbl_occupier_fund_balance)));
        assertEquals("0ریال", text(main.findViewById(R.id.lbl_owner_fund_balance)));
        // Today's date in the Persian calendar; Calendar.MONTH is zero-based, so 1 is added, and
        // month and day are zero-padded.
        PersianCalendar today = new PersianCalendar();
        assertEquals(String.format("امروز %d/%02d/%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DATE)), text(main.findViewById(R.id.lbl_today_date)));
        // The period line is built from the period id and its first and last day.
        assertEquals("دوره جاری:140305 از تاریخ 1403/05/01 تا تاریخ 1403/05/31", text(main.findViewById(R.id.lbl_period_info)));
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("کد ساختمان:7", text(header.findViewById(R.id.lbl_nav_building_id)));

        assertEquals(1, ((ListView) main.findViewById(R.id.lst_costs)).getAdapter().getCount());
        View cost = row(main, R.id.lst_costs, 0);
        assertEquals("آب", text(cost.findViewById(R.id.lbl_cost_group)));
        assertEquals("3,000", text(cost.findViewById(R.id.lbl_cost_amount)));
        assertEquals(1, ((ListView) main.findViewById(R.id.lst_charges)).getAdapter().getCount());
        View charge = row(main, R.id.lst_charges, 0);
        assertEquals("10,000", text(charge.findViewById(R.id.lbl_charge_amount)));
        assertEquals("صندوق ساکنین", text(charge.findViewById(R.id.lbl_charge_fund_type)));
    }

    @Test
    public void backAsksThenExitsAndTheMenuOpensAboutSupportAndHelp() throws Exception {
        TestBuilding.register(2, 1);
        MainActivity main = ServerJobs.dashboard();

        // Menu items are clicked through the shadow, and each opens its screen.
        shadowOf(main).clickMenuItem(R.id.menu_about);
        AboutUsActivity about = open(main, AboutUsActivity.class);
        assertEquals("نسخه:1.3.0", text(about.findViewById(R.id.lbl_version)));
        // Contact support starts an ACTION_VIEW intent carrying the support link.
        about.contactSupportClick(null);
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://t.me/example_support", browser.getDataString());

        shadowOf(main).clickMenuItem(R.id.menu_help);
        HelpActivity help = open(main, HelpActivity.class);
        assertEquals("file:///android_asset/help.htm", shadowOf((WebView) help.findViewById(R.id.help_view)).getLastLoadedUrl());
        // The first byte read is positive, so the help asset is bundled and not empty.
        assertTrue(help.getAssets().open("help.htm").read() > 0);

        // Back shows a confirmation instead of finishing; only the positive answer finishes the
        // activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void wizardIntroOpensTheFormAndExitingItClosesTheApp() {
        // With no building registered, the launcher opens GlobalInfoActivity.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GlobalInfoActivity intro = open(main, GlobalInfoActivity.class);
        assertEquals(intro.getString(R.string.title_activity_enter_selection), intro.getTitle().toString());
        assertTrue(intro.findViewById(R.id.help_view) != null);

        // The same activity switches from the intro to the registration form, and back returns to
        // the intro rather than leaving.
        intro.newRegisterClick(null);
        assertEquals(intro.getString(R.string.title_activity_global_info), intro.getTitle().toString());
        assertTrue(intro.findViewById(R.id.txt_name) != null);
        intro.onBackPressed();
        assertTrue(intro.findViewById(R.id.help_view) != null);

        // Back on the intro asks about the booklet; the negative answer sets RESULT_CANCELED, and
        // on that result main finishes.
        intro.onBackPressed();
        assertEquals(intro.getString(R.string.message_must_declare_booklet), text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());
        back(main, intro);
        assertTrue(main.isFinishing());
    }

    @Test
    public void wizardPersonsThenUnitsStepsFillTheDashboardOfTheNewBuilding() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The intro intent is captured before registering, so its OK result can be delivered once
        // the building exists.
        Intent introIntent = shadowOf(main).getNextStartedActivity();
        TestBuilding.register(1, 2);
        person("علی", "رضایی", "09121111111", 7001);
        // The OK result makes main load the building and start the persons step.
        shadowOf(main).receiveResult(introIntent, Activity.RESULT_OK, new Intent());
        assertEquals("برج", text(main.findViewById(R.id.lbl_name)));

        PersonListActivity persons = open(main, PersonListActivity.class);
        // The wizard steps receive CallFromWizard, and their step buttons are visible.
        assertTrue(persons.getIntent().getBooleanExtra("CallFromWizard", false));
        assertEquals(View.VISIBLE, persons.findViewById(R.id.btn_switch_unit).getVisibility());
        // Moving on to units ends the persons step, and back then opens the units step.
        persons.switch2UnitFragmentClick(null);
        back(main, persons);

        UnitListActivity units = open(main, UnitListActivity.class);
        assertTrue(units.getIntent().getBooleanExtra("CallFromWizard", false));
        assertEquals(View.VISIBLE, units.findViewById(R.id.btn_exit_wizard).getVisibility());
        assertEquals(2, ((ListView) units.findViewById(R.id.lst_units)).getAdapter().getCount());
        // Data is added before exiting the wizard so that the dashboard shows it afterwards.
        costAndCharge();
        units.ExitWizardClick(null);
        // The stub's request count is taken before returning, so the wait below sees a new
        // GetChargeTrans request.
        int before = PayServiceStub.received.size();
        back(main, units);

        assertEquals(1, ((ListView) main.findViewById(R.id.lst_costs)).getAdapter().getCount());
        assertEquals(1, ((ListView) main.findViewById(R.id.lst_charges)).getAdapter().getCount());
        assertEquals("7,000ریال", text(main.findViewById(R.id.lbl_occupier_fund_balance)));
        ServerJobs.waitFor(() -> PayServiceStub.received.size() > before);
        assertEquals("7", PayServiceStub.last("GetChargeTrans").get("buildingId"));
        ServerJobs.waitForAnswers();
    }

    @Test
    public void wizardPersonsStepNeedsAPersonAndIgnoresBack() {
        TestBuilding.register(1, 1);
        // The persons screen is opened in wizard mode with no person stored.
        PersonListActivity persons = Robolectric.buildActivity(PersonListActivity.class,
                new Intent().putExtra("CallFromWizard", true)).setup().get();
        // Back is ignored, and moving on without a person is refused, so the screen stays open.
        persons.onBackPressed();
        persons.switch2UnitFragmentClick(null);
        assertFalse(persons.isFinishing());
        assertEquals(persons.getString(R.string.message_empty_person_list), ShadowToast.getTextOfLatestToast());
    }
}
