/*
 * Main screen of the building-accounts app, with a booklet summary tab, a costs tab, a charges tab
 * and a navigation drawer to the other screens. On start it opens the local database, loads the
 * booklet into the shared application object (mApp) and fills both lists for the current period.
 * When no booklet can be loaded, it runs a setup wizard instead: global info, then person list,
 * then unit list, each started for result, with onActivityResult moving to the next step and
 * finally running the normal startup again. Server calls (version check, charge transactions) are
 * handed to service objects whose answers come back through doAfterCommitService, which dispatches
 * on the response method. Anything reading the booklet must run after initApp has loaded it.
 */
package jalriren.penthouse.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import jalriren.penthouse.Adapters.ChargeAdapter;
import jalriren.penthouse.Adapters.CostAdapter;
import jalriren.penthouse.Entities.Period;
import jalriren.penthouse.Entities.Person;
import jalriren.penthouse.Entities.Setting;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;
import jalriren.penthouse.Services.GetChargeTransService;
import jalriren.penthouse.Services.GetLastVersionService;
import jalriren.penthouse.Services.IAsyncResponseService;

/**
 * Extends ServiceActivity, whose doAfterCommitService override receives service responses, and
 * listens for drawer item clicks through onNavigationItemSelected.
 */
public class MainActivity extends ServiceActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Application object that holds the booklet. It is assigned in onCreate before initApp,
     * because initApp and every list and header method read the booklet through it.
     */
    PenthouseApplication mApp;
    /**
     * Prefixes prepended by showBookletInfo to the building id in the drawer header and to the
     * manager name.
     */
    private final String LABEL_PREFIX_BUILDING_ID = "کد ساختمان:";
    private final String LABEL_PREFIX_MANAGER = "مدیر ساختمان:";
    /**
     * Assigned in createTabs; the tab content ids come from activity_main.
     */
    TabHost tabHost;
    /**
     * Kept as a field so onOptionsItemSelected can pass home-icon taps to it.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Request codes that onActivityResult switches on; 11 to 13 are the wizard steps in the order
     * they run.
     */
    private static final int GLOBAL_INFO_REQUEST = 11;
    private static final int PERSON_LIST_REQUEST = 12;
    private static final int UNIT_LIST_REQUEST = 13;
    private static final int COST_SPEC_REQUEST = 14;
    private static final int CHARGE_SPEC_REQUEST = 15;
    private static final int RESTORE_REQUEST = 16;
    private static final int SETTING_REQUEST = 17;
    /**
     * TODAY is put in front of the formatted current date. PERIOD_INFO takes three %s values in
     * order: period id, start date and end date.
     */
    private static final String TODAY = "امروز ";
    private static final String PERIOD_INFO = "دوره جاری:%s از تاریخ %s تا تاریخ %s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= 17)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Any exception during setup closes the activity instead of showing a half-built screen.
        try {
             mApp = ((PenthouseApplication) getApplication());
            createTabs();
            createMenu();

            // initApp returns false only when it has launched the setup wizard; the rest is then
            // skipped and resumed from onActivityResult.
            if(initApp()) {
                checkNewVersion();
                doNewSettings();

                // Order matters: costs are filled and totalled first. The charge-transaction
                // request then starts asynchronously, and the charges list is filled from local
                // data right away. When the server answers, doAfterCommitService refills the
                // charges.
                fillCostsListView();
                updateNewChargeTrans();
                fillChargesListView();

                checkForPermissionAccess();
            }
        }
        catch (Exception ex){
            finish();
        }
    }

    /**
     * On Android 6 and later, storage write permission must be requested at runtime; earlier
     * versions grant it at install. The request code 11 is the one onRequestPermissionsResult
     * checks.
     */
    private void checkForPermissionAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request 11 is handled. An empty result array (cancelled) or a denial both show the
        // denied-permission toast.
        switch (requestCode) {
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_denied_memory_permission, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
    /**
     * Sends the installed versionCode, the building id and a fixed 0, plus hashRaw over their
     * concatenation. For example, version 140 and building 25 hash the string "140250". The answer
     * comes back as getLastPenthouseVersion in doAfterCommitService, and any failure here is
     * ignored.
     */
    private void checkNewVersion(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = pInfo.versionCode;
            int buildingId = mApp.getBooklet().getBuildingId();
            GetLastVersionService getLastVersionServicet = new GetLastVersionService(MainActivity.this);
            getLastVersionServicet.execute(version, buildingId, 0, PublicModules.hashRaw("" + version + buildingId + 0));
        }
        catch (Exception ex){}
    }

    /**
     * Runs one-off tasks recorded in the settings table. Each setting's name is an enum constant,
     * so the case labels are unqualified. A status of 0 means the task has not completed yet.
     */
    private void doNewSettings(){
        try{
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            int version = pInfo.versionCode;

            ArrayList<Setting> settingsList = DatabaseManager.getSettings();
            for(Setting item : settingsList){
                switch (item.getName()){
                    case PublishOldPersons:
                        // The task runs only when the installed version code is at least 130 and
                        // its status is still 0; PublishOldPersons sets the status to 1 when it
                        // finishes.
                        if(version >= 130 && item.getStatus() == 0){
                            PublishOldPersons();
                        }
                        break;
                }
            }
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(),"" + ex , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks person ids upward from 1 and uploads each one with addPerson. retrievePerson returning
     * id 0 marks the end of the stored persons; only then is the setting marked done. A failed
     * upload stops the loop without marking the setting, so the task runs again on the next
     * launch.
     */
    private void PublishOldPersons() {
        for(int i = 1; i < 1000; i++){
            Person person = DatabaseManager.retrievePerson(i);
            if(person.getId() == 0){
                PublicModules.setSettingStatus(Setting.Settings.PublishOldPersons,1);
                break;
            }else{
                boolean isSuccessfulAddPerson = PublicModules.addPerson(MainActivity.this, person);
                if(!isSuccessfulAddPerson) {
                    Toast.makeText(getApplicationContext(), R.string.message_internet_not_connected, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    }

    /**
     * Tabs show only an icon, with an empty label.
     */
    private void createTabs(){
        tabHost = (TabHost)findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec tCharges = tabHost.newTabSpec("Charges");
        tCharges.setIndicator("", ContextCompat.getDrawable(getApplicationContext(), R.drawable.charge));
        tCharges.setContent(R.id.tab_Charges);

        TabHost.TabSpec tCosts = tabHost.newTabSpec("Costs");
        tCosts.setIndicator("", ContextCompat.getDrawable(getApplicationContext(), R.drawable.cost));
        tCosts.setContent(R.id.tab_costs);

        TabHost.TabSpec tBooklet = tabHost.newTabSpec("Booklet");
        tBooklet.setIndicator("", ContextCompat.getDrawable(getApplicationContext(), R.drawable.box));
        tBooklet.setContent(R.id.tab_booklet);

        // The order of addTab sets the tab positions, so index 0 is the booklet tab, which
        // setCurrentTab selects.
        tabHost.addTab(tBooklet);
        tabHost.addTab(tCosts);
        tabHost.addTab(tCharges);

        tabHost.setCurrentTab(0);
    }

    /**
     * Makes the toolbar the action bar and ties the drawer toggle to the drawer layout. Any error
     * is shown as a toast rather than stopping onCreate.
     */
    private void createMenu() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_main_layout);
            mDrawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
            drawer.addDrawerListener(mDrawerToggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // syncState makes the toolbar icon match the drawer's current open or closed state.
            mDrawerToggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs in three stages: open the database, load booklet info into the application object, then
     * recompute totals. Only a failed booklet load launches GlobalInfoActivity and returns false.
     * A failed totals step only skips the header refresh, and a failed database open still returns
     * true.
     */
    private boolean initApp() {
        if(DatabaseManager.initDatabaseManager(getApplicationContext())) {
            if (DatabaseManager.initBookletInfo((PenthouseApplication) getApplication())) {
                // && short-circuits, so the charge total is not computed when the cost total
                // fails, and the header is refreshed only if both succeed.
                if(DatabaseManager.calcTotalCost(mApp.getBooklet()) && DatabaseManager.calcTotalCharge(mApp.getBooklet())){
                    showBookletInfo();
                }
            } else {
                Intent intent = new Intent(MainActivity.this, GlobalInfoActivity.class);
                startActivityForResult(intent, GLOBAL_INFO_REQUEST);
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the booklet name, manager, occupier and owner fund balances (as colored currency),
     * today's date and the current period line. It then fills the drawer header with the name and
     * building id.
     */
    private void showBookletInfo() {
        TextView temp = (TextView) findViewById(R.id.lbl_name);
        temp.setText(mApp.getBooklet().getName());

        temp = (TextView) findViewById(R.id.lbl_manager_name);
        temp.setText(LABEL_PREFIX_MANAGER + mApp.getBooklet().getManagerName());

        temp = (TextView) findViewById(R.id.lbl_occupier_fund_balance);
        PublicModules.showColoredCurrencyFormat(this, temp, mApp.getBooklet().getOcBalance(), R.color.jeton_light_blue, null);
        temp = (TextView) findViewById(R.id.lbl_owner_fund_balance);
        PublicModules.showColoredCurrencyFormat(this, temp, mApp.getBooklet().getOwBalance(), R.color.jeton_light_blue, null);

        temp = (TextView) findViewById(R.id.lbl_today_date);
        temp.setText(TODAY + PublicModules.showDateFormat(PublicModules.getToday()));

        temp = (TextView) findViewById(R.id.lbl_period_info);
        Period period = mApp.getBooklet().getCurrentPeriod();
        // For example, period id 3 fills the first %s with "3", and the two dates are formatted by
        // showDateFormat.
        temp.setText(String.format(PERIOD_INFO, period.getPeriodId(), PublicModules.showDateFormat(period.getStartDate()), PublicModules.showDateFormat(period.getEndDate())));

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Header view 0 is the first header inflated into the navigation view, which holds the
        // name and building-id labels.
        View view = navigationView.getHeaderView(0);
        temp = (TextView) view.findViewById(R.id.lbl_nav_name);
            temp.setText(mApp.getBooklet().getName());

        temp = (TextView) view.findViewById(R.id.lbl_nav_building_id);
            temp.setText(LABEL_PREFIX_BUILDING_ID + mApp.getBooklet().getBuildingId());
    }

    /**
     * Loads the current period's charges into a new adapter each time. It then recomputes the
     * charge total and refreshes the header when that succeeds, so the balances match the list.
     */
    protected void fillChargesListView(){
        ListView listView = (ListView) findViewById(R.id.lst_charges);
        ChargeAdapter adapter = new ChargeAdapter(this, DatabaseManager.getChargeList(((PenthouseApplication) getApplication()).getBooklet().getCurrentPeriod().getPeriodId()), false);
        listView.setAdapter(adapter);
        if(DatabaseManager.calcTotalCharge(mApp.getBooklet())){
            showBookletInfo();
        }
    }

    /**
     * Same steps as fillChargesListView, for costs and the cost total.
     */
    protected void fillCostsListView(){
        ListView listView = (ListView) findViewById(R.id.lst_costs);
        CostAdapter adapter = new CostAdapter(this,DatabaseManager.getCostList(((PenthouseApplication) getApplication()).getBooklet().getCurrentPeriod().getPeriodId()),false);
        listView.setAdapter(adapter);
        if(DatabaseManager.calcTotalCost(mApp.getBooklet())){
            showBookletInfo();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_main_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setMessage(R.string.message_exit_application);
                b.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                b.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                b.show();
            }
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), "" + ex , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_about:
                Intent intentAbout = new Intent(MainActivity.this, AboutUsActivity.class);
                startActivity(intentAbout);
                handled = true;
                break;
            case R.id.menu_help:
                Intent intentHelp = new Intent(MainActivity.this, HelpActivity.class);
                startActivity(intentHelp);
                handled = true;
                break;
            case R.id.menu_change:
                callChangeComplex();
                handled = true;
                break;
            default:
                // The toggle returns true when the item was the home icon and it opened or closed
                // the drawer.
                if (mDrawerToggle.onOptionsItemSelected(item)) {
                    handled = true;
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
        }
        return handled;
    }

    /**
     * Asks whether to back up before leaving the current building's data. Yes hands the activity
     * to backupDb; this method deletes nothing on that path, but doAfterCommitService deletes the
     * database without asking when an uploadBackup response arrives. No goes to
     * exitDatabase(true), which asks again before deleting.
     */
    private void callChangeComplex() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.title_change_complex);
        b.setMessage(R.string.label_change_complex);

        // A final local so the anonymous listener can capture the activity as a ServiceActivity.
        final ServiceActivity activity = this;
        b.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                PublicModules.backupDb(activity);
            }
        });
        b.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                exitDatabase(true);
            }
        });
        b.show();
    }

    /**
     * Handle navigation view item clicks here.
     */

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Most items start their screen directly. Backup/restore and settings are started for
        // result so onActivityResult can reload data or refresh the header. The drawer closes
        // after any item, and returning true marks it selected.
        int id = item.getItemId();

        if (id == R.id.nav_persons) {
            Intent intent = new Intent(MainActivity.this, PersonListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_units) {
            Intent intent = new Intent(MainActivity.this, UnitListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_group_costs) {
            Intent intent = new Intent(MainActivity.this, CostGroupListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_send_message) {
            Intent intent = new Intent(MainActivity.this, SendMessageActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_claims) {
            Intent intent = new Intent(MainActivity.this, ClaimListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_backup_restore) {
            Intent intent = new Intent(MainActivity.this, BackupRestoreActivity.class);
            startActivityForResult(intent, RESTORE_REQUEST);
        } else if (id == R.id.nav_setting) {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            startActivityForResult(intent, SETTING_REQUEST);
        } else if (id == R.id.nav_reports) {
            Intent intent = new Intent(MainActivity.this, ReportsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_scan_bill) {
            Intent intent = new Intent(MainActivity.this, ScanBillActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_main_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void addCostClick(View view) {
        // Cost id 0 opens the cost form for a new cost.
        callCostSpecActivity(0);
    }

    /**
     * The id goes in the "CostId" extra. An OK result refills the costs list, which also
     * recomputes the cost total.
     */
    public void callCostSpecActivity(int costId) {
        try {
            Intent intent = new Intent(MainActivity.this, CostSpecActivity.class);
            intent.putExtra("CostId", costId);
            startActivityForResult(intent, COST_SPEC_REQUEST);
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * costId is captured by the anonymous listener, so it must stay effectively final. Deletion
     * happens only on confirm, and success refills the list so the totals and header follow.
     */
    public void callDeleteCost(int costId) {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.message_delete_cost);
            b.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (PublicModules.deleteCost(costId)) {
                        fillCostsListView();
                        Toast.makeText(getApplicationContext(), R.string.message_successfull_delete_cost, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_delete_cost, Toast.LENGTH_LONG).show();
                    }
                }
            });
            b.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            b.show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void addChargeClick(View view) {
        // Charge id 0 opens the charge form for a new charge.
        callChargeSpecActivity(0);
    }

    /**
     * The id goes in the "ChargeId" extra. An OK result refills the charges list.
     */
    public void callChargeSpecActivity(int chargeId) {
        try{
            Intent intent = new Intent(MainActivity.this, ChargeSpecActivity.class);
            intent.putExtra("ChargeId", chargeId);
            startActivityForResult(intent, CHARGE_SPEC_REQUEST);
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same confirm-then-delete flow as callDeleteCost, refilling the charges list on success.
     */
    public void callDeleteCharge(int chargeId) {
        try{
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.message_delete_charge);
            b.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (PublicModules.deleteCharge(chargeId)) {
                        fillChargesListView();
                        Toast.makeText(getApplicationContext(), R.string.message_successfull_delete_charge, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_delete_charge, Toast.LENGTH_LONG).show();
                    }
                }
            });
            b.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            b.show();
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The wizard advances one step per OK result: global info, then persons, then units, and each
     * step passes CallFromWizard. After units, the full startup runs again. Cancelling global info
     * finishes the activity, because no booklet exists. Cancelling a later step leaves the wizard
     * stopped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case GLOBAL_INFO_REQUEST:
                if(resultCode == RESULT_OK) {
                    if(DatabaseManager.initBookletInfo((PenthouseApplication) getApplication())){
                        showBookletInfo();
                    }
                    Intent intent = new Intent(MainActivity.this, PersonListActivity.class);
                    intent.putExtra("CallFromWizard", true);
                    startActivityForResult(intent, PERSON_LIST_REQUEST);
                }
                else if(resultCode == RESULT_CANCELED){
                    finish();
                }
                else if(resultCode == RESULT_FIRST_USER) {
                    if(initApp()) {
                        fillCostsListView();
                        updateNewChargeTrans();
                        fillChargesListView();
                    }
                }
                break;
            case PERSON_LIST_REQUEST:
                if(resultCode == RESULT_OK) {
                    Intent intent = new Intent(MainActivity.this, UnitListActivity.class);
                    intent.putExtra("CallFromWizard", true);
                    startActivityForResult(intent, UNIT_LIST_REQUEST);
                }
                break;
            case UNIT_LIST_REQUEST:
                if(resultCode == RESULT_OK) {
                    if(initApp()) {
                        fillCostsListView();
                        updateNewChargeTrans();
                        fillChargesListView();
                    }
                }
                break;
            case COST_SPEC_REQUEST: {
                if(resultCode == RESULT_OK) {
                    fillCostsListView();
                }
                break;
            }
            case CHARGE_SPEC_REQUEST: {
                if(resultCode == RESULT_OK) {
                    fillChargesListView();
                }
                break;
            }
            // A restore replaces the data, so the full init and refill run again. The success
            // toast shows on any OK result, whatever initApp returns.
            case RESTORE_REQUEST:{
                if(resultCode == RESULT_OK) {
                    if(initApp()) {
                        fillCostsListView();
                        updateNewChargeTrans();
                        fillChargesListView();
                    }

                    Toast.makeText(getApplicationContext(), R.string.message_restore_successful, Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Settings can change what the header shows, so only the header is refreshed.
            case SETTING_REQUEST:{
                if(resultCode == RESULT_OK) {
                    showBookletInfo();
                }
                break;
            }
        }
    }

    /**
     * Two guards run before the confirm dialog: today must not be before the period's end date,
     * and the period must have no open costs. After a successful close, the header and both lists
     * are refreshed for the new period.
     */
    public void closePeriodClick(View view) {
        try {
            final PenthouseApplication app = (PenthouseApplication) getApplication();
            // The comparison is strict, so closing is allowed on the end date itself.
            if (PublicModules.getToday() < app.getBooklet().getCurrentPeriod().getEndDate()) {
                Toast.makeText(getApplicationContext(), R.string.message_illegal_open_period, Toast.LENGTH_LONG).show();
                return;
            }

            if(PublicModules.periodHasOpenCost(app.getBooklet().getCurrentPeriod().getPeriodId())){
                Toast.makeText(getApplicationContext(), R.string.message_period_has_open_cost, Toast.LENGTH_LONG).show();
                return;
            }

            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.message_confirm_close_period);
            b.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The closure captures app, which is final for that reason;
                    // closePeriodAndOpenNew works on its booklet.
                    if (PublicModules.closePeriodAndOpenNew(app.getBooklet())) {
                        Toast.makeText(getApplicationContext(), R.string.message_open_new_period_successful, Toast.LENGTH_LONG).show();
                        showBookletInfo();
                        fillCostsListView();
                        fillChargesListView();
                    }
                    else
                        Toast.makeText(getApplicationContext(), R.string.message_open_new_period_unsuccessful, Toast.LENGTH_LONG).show();
                }
            });
            b.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            b.show();
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void updateChargesClick(View view) {
        // Manual refresh; the charges list is refilled when the service answers.
        updateNewChargeTrans();
    }

    /**
     * Exports the current period in the booklet's mode. Any exception shows a generic export
     * error.
     */
    public void exportExcellClick(View view) {
        try {
            PublicModules.makeSheet(this,mApp.getBooklet().getCurrentPeriod().getPeriodId(),
                    mApp.getBooklet().getMode(), "گزارش جزییات هزینه دوره جاری");
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(),R.string.message_error_export_sheet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server for charge transactions newer than the last local receipt id; a negative id
     * is treated as an error. The date sent is today clamped into the current period. For example,
     * with start 100, end 110 and today 120, chargeDate becomes 110; with today 105, it stays 105.
     * The hash covers the building id, last id and date concatenated, as in checkNewVersion.
     */
    public void updateNewChargeTrans(){
        try {
            PenthouseApplication app = (PenthouseApplication) getApplication();
            int bId = app.getBooklet().getBuildingId();
            int lastId = DatabaseManager.getLastReceiptId();
            if (lastId < 0)
                Toast.makeText(getApplicationContext(), R.string.message_error_in_update_charge_trans, Toast.LENGTH_LONG).show();
            else {
                int chargeDate = PublicModules.getToday();
                if (chargeDate < app.getBooklet().getCurrentPeriod().getStartDate()) {
                    chargeDate = app.getBooklet().getCurrentPeriod().getStartDate();
                } else if (chargeDate > app.getBooklet().getCurrentPeriod().getEndDate()) {
                    chargeDate = app.getBooklet().getCurrentPeriod().getEndDate();
                }
                GetChargeTransService getChargeTransService = new GetChargeTransService(MainActivity.this);
                getChargeTransService.execute(bId, lastId, chargeDate, PublicModules.hashRaw("" + bId + lastId + chargeDate));
            }
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(), R.string.message_error_in_update_charge_trans, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod method, Object result) {
        try {
            switch (method){
                case getChargeTrans:
                    // Saves the received transactions into the current period, then refills the
                    // list so the charge total and header update.
                    PublicModules.updateNewChargeTrans(mApp.getBooklet().getCurrentPeriod(), (SoapObject)result);
                    fillChargesListView();
                    break;
                case uploadBackup:{
                    // On this path the database is deleted without asking.
                    exitDatabase(false);
                    break;
                }
                case getLastPenthouseVersion:{
                    showChangesAndDowloadVersion(result.toString());
                    break;
                }
                case errorResponse:{
                    Toast.makeText(getApplicationContext(),R.string.message_service_error, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes the database file named by DatabaseManager, then runs initApp again, which launches
     * the setup wizard if no booklet info can be loaded. If the delete fails, nothing else
     * happens. The withQuestion flag decides whether a confirm dialog comes first.
     */
    private void exitDatabase(final boolean withQuestion) {
        if(withQuestion) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.message_confirm_exit_datatbase);
            b.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (deleteDatabase(DatabaseManager.getDatabaseName())) {
                        initApp();
                    }
                }
            });
            b.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            b.show();
        }
        else {
            if (deleteDatabase(DatabaseManager.getDatabaseName())) {
                initApp();
            }
        }
    }

    /**
     * Any other text is treated as release notes. The download button opens the APK address in the
     * browser, and cancel only dismisses the dialog. Errors while building the dialog are ignored.
     */
    private void showChangesAndDowloadVersion(String changes) {
        try {
            // "@" alone means there is no newer version
            if(changes.contentEquals("@"))
                return;
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.setContentView(R.layout.alert_dialog);
            // The custom dialog has its own window, so it needs its own right-to-left setting.
            if (Build.VERSION.SDK_INT >= 17)
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            dialog.setTitle(R.string.label_new_version);

            TextView txtMsg = (TextView) dialog.findViewById(R.id.lbl_message);
            // Every "@" is removed from the text before it is shown.
            txtMsg.setText(changes.replace("@",""));

            Button button = (Button) dialog.findViewById(R.id.btn_confirm);
            button.setText(R.string.label_download);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.downloads.example/dl/penthouse.apk"));
                    startActivity(browserIntent);
                    dialog.dismiss();
                }
            });

            Button button1 = (Button) dialog.findViewById(R.id.btn_cancel);
            button1.setText(R.string.label_cancel);
            button1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception ex){}

    }
}
