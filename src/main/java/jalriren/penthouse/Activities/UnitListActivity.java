/*
 * Lists the units from the database through UnitAdapter with a search box that filters the list as
 * text is typed. Tapping a row opens UnitSpecActivity, and a RESULT_OK from it reloads the list.
 * When started with the wizard extra set to true, back is blocked and the exit button, which
 * returns RESULT_OK, is the only way out.
 */
package jalriren.penthouse.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import jalriren.penthouse.Adapters.UnitAdapter;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.R;

public class UnitListActivity extends AppCompatActivity {

    /**
     * Key of the boolean extra that marks a start from the wizard.
     */
    public static final String KEY_NAME_CALL_WIZARD = "CallFromWizard";
    /**
     * Request code used to recognise UnitSpecActivity's result in onActivityResult.
     */
    private static final int UNIT_REQUEST = 13;
    private UnitAdapter mUnitAdapter;
    private boolean mCallFromWizard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_list);


        if (Build.VERSION.SDK_INT >= 17)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        setTitle(R.string.title_activity_unit_list);

        try {
            Bundle bundle = getIntent().getExtras();
            // getExtras gives null when the intent has no extras, and the resulting exception
            // falls through to false.
            mCallFromWizard = bundle.getBoolean(KEY_NAME_CALL_WIZARD);
        } catch (Exception e) {
            mCallFromWizard = false;
        }

        Button btnExitWizard = (Button) findViewById(R.id.btn_exit_wizard);
        // The exit button is shown only in wizard mode.
        btnExitWizard.setVisibility(mCallFromWizard ? View.VISIBLE : View.GONE);

        refreshUnitList();
        initSearchBar();
    }

    private void initSearchBar() {

        SearchView searchView = (SearchView) findViewById(R.id.searchUnit);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, since filtering already happens on
                // each change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Reads mUnitAdapter when it is called, so after a refresh it filters the newest
                // adapter.
                mUnitAdapter.getFilter().filter(query);
                return true;
            }

        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search clears the filter so the full list shows again.
                mUnitAdapter.getFilter().filter("");
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == UNIT_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                refreshUnitList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In wizard mode back does nothing, and ExitWizardClick is the way to leave.
        if (!mCallFromWizard)
            super.onBackPressed();
    }

    /**
     * Rebuilds the adapter from the database and reapplies the current search text, so the filter
     * survives a reload. Any exception is shown as a toast and gives false.
     */
    private boolean refreshUnitList() {
        boolean result = false;
        try {

            ListView unitListView = (ListView) findViewById(R.id.lst_units);
            // Each refresh builds a new adapter from a fresh database read and replaces the old
            // one.
            mUnitAdapter = new UnitAdapter(this, DatabaseManager.getUnitList());
            unitListView.setAdapter(mUnitAdapter);

            unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    TextView unitNoTxt = (TextView) view.findViewById(R.id.lbl_unit_name);
                    // The unit number is read from the hint of the row's name label, not from its
                    // visible text.
                    int unitNo = Integer.parseInt(unitNoTxt.getHint().toString());
                    callUnitSpecActivity(unitNo);
                }
            });

            SearchView searchView = (SearchView) findViewById(R.id.searchUnit);
            String query = searchView.getQuery().toString();

            // Reapplies a non-empty search so a reload after editing a unit keeps the list
            // filtered.
            if ((query != null) && (query.length() != 0))
                mUnitAdapter.getFilter().filter(query);

            result = true;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return result;
    }

    private void callUnitSpecActivity(int unitNo) {

        Intent unitSpecIntent = new Intent(this, UnitSpecActivity.class);

        // Passes the tapped unit number under the "UnitNo" extra.
        unitSpecIntent.putExtra("UnitNo", unitNo);
        startActivityForResult(unitSpecIntent, UNIT_REQUEST);
    }

    public void ExitWizardClick(View view) {

        Intent returnIntent = new Intent();
        // RESULT_OK tells the caller that the wizard step is complete.
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
