/*
 * Shows the period list for one member id, which arrives in the launching intent under
 * KEY_NAME_PERSON_ID and is kept across recreation in the saved-state bundle. On API 17 and later
 * the whole window is laid out right to left.
 */
package jalriren.penthouse.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import jalriren.penthouse.Adapters.CostGroupAdapter;
import jalriren.penthouse.R;

public class PeriodListActivity extends AppCompatActivity {

    /**
     * Key shared by the launching intent and the saved-state bundle; MainActivity2 uses this
     * constant when starting the screen.
     */
    public static final String KEY_NAME_PERSON_ID = "PersonId";
    /**
     * Held so that onSaveInstanceState can store the id for the next creation.
     */
    private int mMemberId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_period_list);
        // setLayoutDirection exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= 17)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        setTitle(R.string.title_activity_period_list);

        // Stays 0 when the activity is launched without extras.
        int memberId=0;
        // On first creation the id comes from the intent; after recreation it comes from the
        // bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                // getInt returns 0 when the key is absent.
                memberId = extras.getInt(PeriodListActivity.KEY_NAME_PERSON_ID);
            }
        } else {
            // onSaveInstanceState stores the key, because unboxing a missing value throws.
            memberId= (Integer) savedInstanceState.getSerializable(PeriodListActivity.KEY_NAME_PERSON_ID);
        }
        mMemberId = memberId;
         fillTransListView(memberId);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PeriodListActivity.KEY_NAME_PERSON_ID, mMemberId);
    }

    /**
     * Sets a newly built CostGroupAdapter on the periods list each time it is called.
     */
    private void fillTransListView(int memberId)
    {
        ListView listView = (ListView) findViewById(R.id.lst_periods);
        CostGroupAdapter adapter = new CostGroupAdapter(this);
        listView.setAdapter(adapter);

    }


}
