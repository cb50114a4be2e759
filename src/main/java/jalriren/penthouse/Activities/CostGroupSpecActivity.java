/*
 * Edits one cost group: name, fund type, sharing type, bill number and, for sharing type 9, the
 * units that share the cost. onCreate fills both spinners and the unit list first, then reads the
 * group id from the intent and, for a nonzero id, copies the stored group into the form and marks
 * its units. On register, validEntries builds a new CostGroup purely from the form, and
 * registerClick saves it and returns RESULT_OK or RESULT_CANCELED to the caller. Spinner positions
 * are stored directly as the fund and sharing type values.
 */
package jalriren.penthouse.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import jalriren.penthouse.Adapters.UnitListAdapter;
import jalriren.penthouse.Adapters.UnitListView;
import jalriren.penthouse.Entities.CostGroup;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class CostGroupSpecActivity extends AppCompatActivity {

    /**
     * Intent extra key for the group id; a value of 0 or a missing key means a new group.
     */
    public final static String KEY_NAME_COST_GROUP_ID = "CGId";

    /**
     * Holds the loaded group after RetrieveCostGroup, but validEntries replaces it on each
     * register with one built from the form.
     */
    private CostGroup mCostGroup;
    private int mCGId;
    /**
     * Shared by the adapter, RetrieveCostGroup and validEntries; the selection flags set on its
     * items are what validEntries reads back.
     */
    private ArrayList<UnitListView> mUnitList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_group_spec);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setTitle(R.string.title_activity_cost_group);

        Spinner spnSharingType =(Spinner)findViewById(R.id.spn_sharing_type);
        PublicModules.fillSpinnerWithArrayString(spnSharingType
                ,this,R.array.sharing_type);
        Spinner spnFundType =(Spinner)findViewById(R.id.spn_fund_type);
        PublicModules.fillSpinnerWithArrayString(spnFundType
                , this, R.array.fund_type);
        // Must run before RetrieveCostGroup, which marks entries of mUnitList and sets the sharing
        // spinner whose listener is attached here.
        fillUnitListView(spnSharingType);

        try {
            // If there are no extras, getExtras returns null and the exception is shown as a
            // toast; a missing key makes getInt return 0, which is handled as a new group.
            mCGId = getIntent().getExtras().getInt(KEY_NAME_COST_GROUP_ID);
            RetrieveCostGroup();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage()
                    , Toast.LENGTH_LONG).show();
        }
    }

    private void fillUnitListView(Spinner spnSharingType) {
        final ListView listView =(ListView)findViewById(R.id.lst_unit_list);
        mUnitList =DatabaseManager.getUnitListView(false);
        listView.setAdapter(new UnitListAdapter(CostGroupSpecActivity.this
                ,mUnitList));
        // Hidden until the sharing spinner reports a selection; INVISIBLE keeps the list's layout
        // space.
        listView.setVisibility(View.INVISIBLE);
        // The unit list is only shown for sharing type 9 (selected units)
        spnSharingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                listView.setVisibility(position ==9?View.VISIBLE:View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    private void RetrieveCostGroup() {
        try {
            // Id 0 leaves the form empty for a new group.
            if (mCGId != 0) {
                mCostGroup = DatabaseManager.retrieveCostGroup(mCGId);
                EditText temp = (EditText)findViewById(R.id.txt_cost_group_name);
                temp.setText(mCostGroup.getName());
                temp.setHint(""+mCostGroup.getCGId());
                Spinner spnTemp = (Spinner) findViewById(R.id.spn_fund_type);
                // Spinner positions are the stored type values, so the order of the string arrays
                // must match the values saved earlier.
                spnTemp.setSelection(mCostGroup.getFundType());
                Spinner spnTemp1 = (Spinner) findViewById(R.id.spn_sharing_type);
                spnTemp1.setSelection(mCostGroup.getSharingType());
                EditText temp1 = (EditText)findViewById(R.id.txt_billno);
                temp1.setText(mCostGroup.getBillNo());
                if (mCostGroup.getSharingType() == 9){
                    // Extra criteria holds unit ids like "2,5"; each selects the entry of
                    // mUnitList with that unit id, wherever it sits in the list.
                    String[]  units  = mCostGroup.getExtraCriteria().split(",");
                    for( String  unitNo  : units){
                        // A part that is not a plain integer, such as one with a space, throws
                        // NumberFormatException; the catch below shows it after the text fields
                        // and spinners are already filled.
                        int no=Integer.parseInt(unitNo);
                        for( UnitListView  unit  : mUnitList){
                            if (unit.getUnitId() == no) unit.setSelected(true);
                        }
                    }
                }
                else{
                    // Any other sharing type leaves no unit selected.
                    for( UnitListView  unit  : mUnitList){
                        unit.setSelected(false);
                    }
                }
            }
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage()
                    , Toast.LENGTH_LONG).show();
        }
    }

    public void cancelClick(View view) {
        finish();
    }

    public void registerClick(View view) {
        if(validEntries()){
            // A failed validation keeps the screen open; once validation passes, the screen closes
            // whether or not the save succeeds.
            if(DatabaseManager.saveCostGroup(mCostGroup)){
                Toast.makeText(getApplicationContext()
                        , R.string.message_successfull_save_cost_group
                        , Toast.LENGTH_LONG).show();
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
            else{
                Toast.makeText(getApplicationContext()
                        , R.string.message_unsuccessfull_save_cost_group
                        , Toast.LENGTH_LONG).show();
                Intent returnIntent = new Intent();
                // RESULT_CANCELED keeps the list screen from rebuilding after a failed save.
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        }
    }

    private boolean validEntries() {
        boolean result=false;
        // A fresh object on each call means fields of the loaded group that the form does not show
        // are not carried over.
        mCostGroup =new CostGroup();
        try{
            // mCGId is 0 for a new group and the loaded id otherwise.
            mCostGroup.setCGId(mCGId);
            EditText temp=(EditText)findViewById(R.id.txt_cost_group_name);
            if(temp.getText().toString().trim().isEmpty()){
                Toast.makeText(getApplicationContext(), R.string.message_empty_cost_group_name
                        , Toast.LENGTH_LONG).show();
            }
            else{
                // The name is checked trimmed but stored as typed, surrounding spaces included.
                mCostGroup.setName(temp.getText().toString());
                Spinner spn=(Spinner)findViewById(R.id.spn_fund_type);
                // Position 0 counts as no choice, for both spinners.
                if (spn.getSelectedItemPosition() == 0){
                    Toast.makeText(getApplicationContext()
                            , R.string.message_empty_fund_type
                            , Toast.LENGTH_LONG).show();
                }
                else{
                    mCostGroup.setFundType(spn.getSelectedItemPosition());
                    spn =(Spinner)findViewById(R.id.spn_sharing_type);
                    if (spn.getSelectedItemPosition() == 0){
                        Toast.makeText(getApplicationContext()
                                , R.string.message_empty_sharing_type
                                , Toast.LENGTH_LONG).show();
                    }
                    else{
                        mCostGroup.setSharingType(spn.getSelectedItemPosition());
                        if(spn.getSelectedItemPosition() == 9){
                            // Selected unit ids are stored as a comma separated list
                            String units ="";
                            for (UnitListView item:mUnitList ) {
                                // Each selected unit adds a leading comma, e.g. units 2 and 5 give
                                // ",2,5", and substring(1) below yields "2,5"; no selection leaves
                                // the string empty.
                                units += item.isSelected()?","+ item.getUnitId() :"";
                            }
                            if(units.isEmpty()){
                                Toast.makeText(getApplicationContext()
                                        , R.string.message_empty_unit_list
                                        , Toast.LENGTH_LONG).show();
                                return false;
                            }
                            mCostGroup.setExtraCriteria(units.substring(1));
                        }
                        else{
                            // Other sharing types store empty criteria, which RetrieveCostGroup
                            // never parses since it splits only for type 9.
                            mCostGroup.setExtraCriteria("");
                        }
                        temp=(EditText)findViewById(R.id.txt_billno);
                        mCostGroup.setBillNo(temp.getText().toString());
                        result=true;
                    }
                }
            }
        }
        catch(Exception ex){
            // Any exception leaves result false, so registerClick saves nothing and the screen
            // stays open.
            Toast.makeText(getApplicationContext(), ex.getMessage()
                    , Toast.LENGTH_LONG).show();
        }
        return result;
    }

}
