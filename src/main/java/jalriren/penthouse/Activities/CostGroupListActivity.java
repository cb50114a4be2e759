/*
 * Shows the cost groups and opens CostGroupSpecActivity either for a tapped group or, with id 0,
 * for a new one. Both launches use the same request code. The list is rebuilt with a fresh adapter
 * only when the detail screen returns RESULT_OK.
 */
package jalriren.penthouse.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jalriren.penthouse.Adapters.CostGroupAdapter;
import jalriren.penthouse.R;

public class CostGroupListActivity extends AppCompatActivity {

    /**
     * Request code shared by both detail launches so onActivityResult can recognize their results.
     */
    private static final int DETAIL_REQUEST = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_group_list);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setTitle(R.string.title_activity_cost_group_list);
        fillCostGroupListView();
    }

    /**
     * Called from onCreate and after a successful detail result; each call builds a new
     * CostGroupAdapter and attaches a new click listener.
     */
    private void fillCostGroupListView() {
        ListView costGrouplist =(ListView)findViewById(R.id.lst_cost_group);
        CostGroupAdapter costGroupAdapter = new CostGroupAdapter(this);
        costGrouplist.setAdapter(costGroupAdapter);
        costGrouplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cost group id is kept in the name label's hint
                TextView temp = (TextView) view.findViewById(R.id.lbl_cost_group_name);
                // A hint that is not a whole number makes parseInt throw NumberFormatException,
                // which nothing here catches.
                int cGid =  Integer.parseInt(temp.getHint().toString());
                callCostGroupSpecActivity(cGid);
            }
        });
    }

    private void callCostGroupSpecActivity(int cGid) {
        Intent intent = new Intent(this
                , CostGroupSpecActivity.class);
        intent.putExtra(CostGroupSpecActivity.KEY_NAME_COST_GROUP_ID, cGid);
        startActivityForResult(intent, DETAIL_REQUEST);
    }

    public void addNewGroupCostClick(View view) {
        try {
            Intent intent = new Intent(this
                    , CostGroupSpecActivity.class);

            // Id 0 tells the detail screen there is no group to load, so it opens with empty
            // fields.
            intent.putExtra(CostGroupSpecActivity.KEY_NAME_COST_GROUP_ID, 0);
            startActivityForResult(intent, DETAIL_REQUEST);
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage()
                    , Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == DETAIL_REQUEST){
            // Cancel on the detail screen finishes without setting a result, which Android reports
            // as RESULT_CANCELED, so only a successful save refreshes the list.
            if(resultCode == Activity.RESULT_OK){
                fillCostGroupListView();
            }
        }

    }
}
