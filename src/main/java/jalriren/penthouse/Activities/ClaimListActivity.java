/*
 * Lists claims for the current booklet on two tabs: occupiers on tab 0 and owners on tab 1. Each
 * tab has its own ClaimAdapter loaded from DatabaseManager.getClaimList. Search text filters the
 * adapter of the visible tab, and each tab's filter button toggles between empty text and a fixed
 * keyword. The send buttons build payment messages for every debit row through the inherited
 * sendList and requests counter. On API 23 and above it asks for SEND_SMS permission, and a denial
 * only produces a toast.
 */
package jalriren.penthouse.Activities;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.Toast;

import jalriren.penthouse.Adapters.ClaimAdapter;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class ClaimListActivity extends SendMsgActivity {

    /**
     * Id of the message template loaded from the database for claim messages.
     */
    public  static final int CLAIM_TEMPLATE_ID = 2;
    ClaimAdapter occupierAdapter;
    ClaimAdapter ownerAdapter;
    TabHost tabHost;
    /**
     * Each flag records whether its tab's filter button last applied the keyword. The two tabs
     * toggle independently.
     */
    boolean mOwnerFilter = false;
    boolean mOccupierFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_list);

        setTitle (R.string.title_activity_claim);
        if (Build.VERSION.SDK_INT>=17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        createTabs();

        fillClaimOccupiersListView();
        fillClaimOwnersListView();

        SearchView searchView =  (SearchView) findViewById(R.id.searchUnit);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextSubmit(String query)
            {
                return true;
            }
            public boolean onQueryTextChange(String newText)
            {
                // Tab index 0 is the occupier tab because createTabs adds it first.
                if (tabHost.getCurrentTab() == 0)
                    occupierAdapter.getFilter().filter(newText);
                else
                    ownerAdapter.getFilter().filter(newText);

                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (tabHost.getCurrentTab() == 0)
                    occupierAdapter.getFilter().filter("");
                else
                    ownerAdapter.getFilter().filter("");
                // Closing the search clears the text filter only on the visible tab.
                return true;
            }
        });

        checkForPermissionAccess();
    }

    private void checkForPermissionAccess(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 11 must match the case handled in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED )
                requestPermissions(new String[]{android.Manifest.permission.SEND_SMS},
                        11);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 11 is handled. Any other code is ignored.
        switch (requestCode) {
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    Toast.makeText(getApplicationContext(),R.string.message_unsuccessfull_denied_send_sms_permission,Toast.LENGTH_LONG).show();
            }
        }
    }

    private void createTabs(){
        tabHost = (TabHost) findViewById(R.id.tabHost);
        // setup() must run before addTab when the TabHost is found through findViewById rather
        // than hosted by a TabActivity.
        tabHost.setup();

        TabHost.TabSpec tClaimOccpier = tabHost.newTabSpec("ClaimOccpier");
        // Tabs use only an icon, with empty indicator text.
        tClaimOccpier.setIndicator("",ContextCompat.getDrawable(getApplicationContext(), R.drawable.occupier));
        tClaimOccpier.setContent(R.id.tab_claim_occupier);

        TabHost.TabSpec tClaimOwner = tabHost.newTabSpec("ClaimOwner");
        tClaimOwner.setIndicator("",ContextCompat.getDrawable(getApplicationContext(), R.drawable.owner));
        tClaimOwner.setContent(R.id.tab_claim_owner);

        tabHost.addTab(tClaimOccpier);
        tabHost.addTab(tClaimOwner);
        tabHost.setCurrentTab(0);
    }

    private void fillClaimOccupiersListView() {
        ListView listView = (ListView)findViewById(R.id.lst_occupier_claim);
        Booklet booklet = ((PenthouseApplication)getApplication()).getBooklet();
        occupierAdapter = new ClaimAdapter(this,booklet, ClaimAdapter.ClaimMode.Occupiers,
                DatabaseManager.getClaimList(booklet, ClaimAdapter.ClaimMode.Occupiers), false);
        listView.setAdapter(occupierAdapter);
    }

    private void fillClaimOwnersListView() {
        ListView listView = (ListView)findViewById(R.id.lst_owner_claim);
        Booklet booklet = ((PenthouseApplication)getApplication()).getBooklet();
        ownerAdapter = new ClaimAdapter(this,booklet, ClaimAdapter.ClaimMode.Owners,
                DatabaseManager.getClaimList(booklet, ClaimAdapter.ClaimMode.Owners), false);
        listView.setAdapter(ownerAdapter);
    }

    public void sendMsgOwnerClick(View view){
        sendClaimMessage(ownerAdapter);
    }

    public void sendMsgOccupierClick(View view){
        sendClaimMessage(occupierAdapter);
    }

    public void filterOccupierClick(View view){
        ListView view1 = (ListView)findViewById(R.id.lst_occupier_claim);
        Button btn = (Button)findViewById(R.id.btn_filter_occupier);
        // With the keyword filter active, a press restores the full list with empty filter text
        // and relabels the button to offer filtering again.
        if (mOccupierFilter) { // for all
            mOccupierFilter = false;
            btn.setText(R.string.label_filter_debit);
            occupierAdapter.getFilter().filter("");
        }
        else { // false
            mOccupierFilter = true;
            btn.setText(R.string.label_all_claim);
            // Passes a fixed keyword to the adapter's filter instead of user search text.
            occupierAdapter.getFilter().filter("بدهکاران");
        }
    }

    public void filterOwnerClick(View view){
        ListView view1 = (ListView)findViewById(R.id.lst_owner_claim);
        Button btn = (Button)findViewById(R.id.btn_filter_owner);
        if (mOwnerFilter) { // for all
            mOwnerFilter = false;
            btn.setText(R.string.label_filter_debit);
            ownerAdapter.getFilter().filter("");
        }
        else { // false
            mOwnerFilter = true;
            btn.setText(R.string.label_all_claim);
            ownerAdapter.getFilter().filter("بدهکاران");
        }
    }

    public void sendClaimMessage(ClaimAdapter adapter) {
        // An exception stops the loop and is shown, so rows after the failing one get no message.
        try {
            String template = DatabaseManager.getMsgTemplate(CLAIM_TEMPLATE_ID);

            // Clears entries left from an earlier send, so only this batch is queued.
            sendList.clear();
            PenthouseApplication app = (PenthouseApplication) getApplication();
            int amount, payId;
            int bonus = 0;
            // A bonus message is added only when the booklet's mode is 1.
            if (app.getBooklet().getMode() == 1)
                bonus = app.getBooklet().getBonus();
            // Counts the remaining periods from the last two digits of the period id. An id ending
            // in 05 gives 12 - 5 = 7.
            int remaindPeriod = 12 - app.getBooklet().getCurrentPeriod().getPeriodId() % 100;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Only negative balances get a message. An amount of -250000 is sent as 250000.
                if (adapter.getItem(i).getAmount() < 0) { // debit
                    amount = Math.abs(adapter.getItem(i).getAmount());
                    // The pay code is the unit number plus a mode base. Occupier unit 7 gives
                    // 1007, and owner unit 7 gives 2007.
                    int payCode = adapter.getMode() == ClaimAdapter.ClaimMode.Occupiers?1000:2000;
                    payCode += adapter.getItem(i).getUnitNo();
                    payId = adapter.getItem(i).getPayId();
                    // The counter is incremented once for each sendMessage call, including the
                    // bonus message below.
                    requests++;
                    PublicModules.sendMessage(this,payId,payCode, amount,
                            PublicModules.rearrangeMessage(template, app.getBooklet(),payId, amount),"");
                    if (bonus > 0) {
                        // The bonus message uses the pay code moved up by 2000, so 1007 becomes
                        // 3007 and 2007 becomes 4007. Its amount adds the remaining charge to the
                        // end of the year to the debit.
                        payCode += 2000;
                        amount += PublicModules.getRemaindCharge2End(remaindPeriod, bonus,adapter.getItem(i).getFixCharge());
                        requests++;
                        PublicModules.sendMessage(this,payId,payCode, amount, "@", "");
                    }
                }
            }
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
