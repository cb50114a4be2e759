/*
 * Builds the main screen: a three-tab host, a navigation drawer, and labels filled from the
 * booklet held by PenthouseApplication. onCreate runs tab setup, drawer setup, database and
 * booklet loading, then list filling, in that order, inside one try, so any failure shows only a
 * toast. When the booklet cannot be loaded, it opens GlobalInfoActivity for a result and reloads
 * the booklet on return, closing itself if that still fails or is cancelled. The application's
 * booklet is the shared state read by the label code and by the charge-import handler.
 */
package jalriren.penthouse.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalriren.penthouse.Activities.fragments.PreferencesFragment;
import jalriren.penthouse.Adapters.CostGroupAdapter;
import jalriren.penthouse.Adapters.DrawerListAdapter;
import jalriren.penthouse.Adapters.NavItemView;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class MainActivity2 extends AppCompatActivity {

    PenthouseApplication app;
    TabHost tabHost;
    private DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    RelativeLayout mDrawerPane;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Drawer entries, filled in createMenu; a drawer position is used directly as an index into
     * this list in selectItemFromDrawer.
     */
    ArrayList<NavItemView> mNavItemViews = new ArrayList<>();
    /**
     * Fixed prefix placed before the building name, both on the booklet tab and in the drawer
     * header.
     */
    private final String LABEL_PREFIX_BUILDING = "ساختمان ";
    private final String LABEL_PREFIX_MANAGER = "مدیر ساختمان:";
    /**
     * Request code matched in onActivityResult to handle the return from GlobalInfoActivity.
     */
    private static final int GLOBAL_INFO_REQUEST = 11;
    /**
     * Passed when starting CostSpecActivity; onActivityResult has no case for it, so that result
     * is not acted on.
     */
    private static final int COST_SPEC_REQUEST = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        try
        {
            // Must be assigned before initApp, because ShowBookletInfo reads the booklet through
            // this field.
            app = (PenthouseApplication) getApplication();

            createTabs();
            // createMenu has to run during onCreate because onPostCreate calls syncState on the
            // toggle it creates.
            createMenu();
            initApp();
            fillChargesListView();
            fillCostListView();
        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void createMenu() {
        // Five entries whose order fixes the drawer positions, so position 0 is the first entry
        // here and position 4 the last.
        mNavItemViews.add(new NavItemView("اشخاص", "ساکنین و مالکین", R.drawable.persons));
        mNavItemViews.add(new NavItemView("واحد ها", "مشخصات واحدهای ساختمان", R.drawable.units));
        mNavItemViews.add(new NavItemView("گروه هزینه ها ", "دسته بندی هزینه ها", R.drawable.group_costs));
        mNavItemViews.add(new NavItemView("دوره ها", "حساب کتاب دوره های قبل", R.drawable.periods));
        mNavItemViews.add(new NavItemView("درباره ما", "تماس با ما", R.drawable.contact_us));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mDrawerPane = (RelativeLayout) findViewById(R.id.drawerPane);
        mDrawerList = (ListView) findViewById(R.id.navList);

        DrawerListAdapter adapter = new DrawerListAdapter(this, mNavItemViews);
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItemFromDrawer(position);
            }
        });

        // The toggle links the drawer to the action bar home button, and each open or close
        // invalidates the options menu so it is prepared again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // Registering the toggle as a listener lets it follow the drawer's state; home-as-up shows
        // the button whose clicks onOptionsItemSelected hands to the toggle.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every position puts a new PreferencesFragment into mainContent; only the checked item and
     * the title depend on the position, so position 1 sets the title to the second entry's title.
     */
    private void selectItemFromDrawer(int position) {
        Fragment fragment = new PreferencesFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.mainContent, fragment)
                .commit();

        mDrawerList.setItemChecked(position, true);
        setTitle(mNavItemViews.get(position).getTitle());

        // Close the drawer
        mDrawerLayout.closeDrawer(mDrawerPane);
    }

    /**
     * If the database manager fails to start, nothing else happens here: no labels are filled and
     * no setup screen opens.
     */
    private void initApp() {
        if (DatabaseManager.initDatabaseManager(getApplicationContext())) {
            if(DatabaseManager.initBookletInfo((PenthouseApplication) getApplication())) {
                ShowBookletInfo();
            }
            else
            {
                // No stored booklet, so the global-info screen is opened, and its result is
                // handled under GLOBAL_INFO_REQUEST.
                startActivityForResult(new Intent(this, GlobalInfoActivity.class),GLOBAL_INFO_REQUEST);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode)
        {
            case GLOBAL_INFO_REQUEST:
                // On OK the booklet load is retried; if it still fails the activity finishes.
                if(resultCode == Activity.RESULT_OK )
                {
                    if(DatabaseManager.initBookletInfo((PenthouseApplication) getApplication()))
                        ShowBookletInfo();
                    else
                        finish();
                }
                // Cancelling the global-info screen closes this activity; any other result code
                // leaves it open without booklet labels.
                if(resultCode == Activity.RESULT_CANCELED ) {
                    finish();
                }
        }
    }

    private void createTabs()
    {
        tabHost = (TabHost) findViewById(R.id.tabHost);
        // setup() is required before tabs can be added to a TabHost found by id in the layout.
        tabHost.setup();

        TabHost.TabSpec tBooklet = tabHost.newTabSpec("Booklet");
        // Each tab indicator has an empty label and shows only its icon.
        tBooklet.setIndicator("" ,ContextCompat.getDrawable(getApplicationContext(),R.drawable.box));
        tBooklet.setContent(R.id.tab_booklet);

        TabHost.TabSpec tCosts = tabHost.newTabSpec("Costs");
        tCosts.setIndicator(""  ,ContextCompat.getDrawable(getApplicationContext(),R.drawable.loan));
        tCosts.setContent(R.id.tab_costs);

        TabHost.TabSpec  tCharges= tabHost.newTabSpec("Charges");
        tCharges.setIndicator(""  ,ContextCompat.getDrawable(getApplicationContext(),R.drawable.trans));
        tCharges.setContent(R.id.tab_Charges);

        // Tabs are added as Charges, Costs, Booklet, so index 2 below selects the booklet tab at
        // start.
        tabHost.addTab(tCharges);
        tabHost.addTab(tCosts);
        tabHost.addTab(tBooklet);
        tabHost.setCurrentTab(2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // Clicks that the drawer toggle consumes, such as the home button, stop here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Back shows a confirmation dialog instead of leaving; only the confirm button finishes
        // the activity.
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.message_exit_application);

            b.setPositiveButton(
                    R.string.label_confirm,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            finish();
                        }
                    }
            );
            b.setNegativeButton(
                    R.string.label_cancel,
                    new DialogInterface.OnClickListener() {

                        // Cancel does nothing beyond the dialog closing.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
            b.show();
        }
        catch(Exception e)
        {
            // A failure to build or show the dialog is reported as a short toast of the exception
            // text.
            Toast.makeText(getApplicationContext(),""+e,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the same building name and manager name to both the booklet tab and the drawer
     * header, so the booklet must already be loaded into the application.
     */
    private void ShowBookletInfo() {
        TextView lblName = (TextView) findViewById(R.id.lbl_name);
        lblName.setText(LABEL_PREFIX_BUILDING + app.getBooklet().getName());
        TextView lblManagerName = (TextView) findViewById(R.id.lbl_manager_name);
        lblManagerName.setText(LABEL_PREFIX_MANAGER + app.getBooklet().getManagerName());
        TextView lblOccupierFundBalance = (TextView) findViewById(R.id.lbl_occupier_fund_balance);
        // The fund balance is shown through the shared currency formatter.
        lblOccupierFundBalance.setText(PublicModules.showCurrencyFormat(app.getBooklet().getOcPreBalance()));
        TextView lblNavName = (TextView) findViewById(R.id.lbl_nav_name);
        lblNavName.setText(LABEL_PREFIX_BUILDING + app.getBooklet().getName());
        TextView lblNavManagerName = (TextView) findViewById(R.id.lbl_nav_manager_name);
        lblNavManagerName.setText(LABEL_PREFIX_MANAGER + app.getBooklet().getManagerName());

    }

    /**
     * Builds a new CostGroupAdapter on each call, so calling it again after an import replaces the
     * previous list contents.
     */
    protected void fillChargesListView()
    {
        ListView listView = (ListView) findViewById(R.id.lst_charges);
        CostGroupAdapter adapter = new CostGroupAdapter(this);
        listView.setAdapter(adapter);

    }
    protected void fillCostListView()
    {
    }

    public void addPersonClick(View view) {
        // Passes 0 as the cost id to CostSpecActivity.
        callCostActivity(0);
    }

    /**
     * The id travels under the "CostId" extra, and the screen is started for a result with
     * COST_SPEC_REQUEST.
     */
    private void callCostActivity(int costId){
        try {
                Intent intent = new Intent(this, CostSpecActivity.class);
                intent.putExtra("CostId", costId);
                startActivityForResult(intent, COST_SPEC_REQUEST);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void callLoanDetailActivity(int memberId) {
        try {
            Intent intent = new Intent(this, PeriodListActivity.class);
            // Uses PeriodListActivity's own key constant, which that activity reads in onCreate;
            // it is started without waiting for a result.
            intent.putExtra(PeriodListActivity.KEY_NAME_PERSON_ID,memberId);
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void addCostClick(View view) {
    }
    public void addChargeClick(View view) {
        Booklet booklet = ((PenthouseApplication)getApplication()).getBooklet();
        // With no booklet loaded there is no manager number to read messages from.
        if(booklet == null)
            Toast.makeText(getApplicationContext(), R.string.message_must_declare_booklet,
                    Toast.LENGTH_LONG).show();
        else if(PublicModules.readSms(this,booklet.getManagerMobileNo()))
        {
            // The success toast and the list rebuild happen only when readSms returns true; when
            // it returns false nothing is shown.
            Toast.makeText(getApplicationContext(), R.string.message_successfull_tran_update,
                    Toast.LENGTH_LONG).show();
            fillChargesListView();
        }


    }
    public void closePeriodClick(View view) {
    }

}
