/*
 * Lets the user view and edit one building unit whose number arrives in the launching Intent.
 * onCreate fills the occupier, owner and unit-type spinners first, then loads the unit through
 * DatabaseManager and copies its fields into the form. registerClick runs ValidEntries, which
 * writes the form back into that same Unit object, and then saves it with
 * DatabaseManager.updateUnit. mUnit and mPrebalanceEditable are set while loading and read while
 * saving, so RetrieveUnit has to run before registerClick. A successful save returns RESULT_OK to
 * the caller and closes the screen.
 */
package jalriren.penthouse.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import jalriren.penthouse.Adapters.PersonItemAdapter;
import jalriren.penthouse.Adapters.PersonItemView;
import jalriren.penthouse.Components.JetonCurrencyEditText;
import jalriren.penthouse.Entities.Unit;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class UnitSpecActivity extends AppCompatActivity {

    /**
     * Intent extra key for the unit number; onCreate reads it with getInt, so a missing key gives
     * 0 and the activity closes.
     */
    public static final String KEY_NAME_UNIT_NO = "UnitNo";

    /**
     * Unit number from the Intent; only values above zero are loaded.
     */
    private int mUnitNo;
    /**
     * Unit loaded in RetrieveUnit and then overwritten field by field in ValidEntries before
     * saving; stays null when no positive unit number was given.
     */
    Unit mUnit;
    /**
     * Whether the two pre-balance fields may be changed; set in RetrieveUnit and also passed to
     * updateUnit at save time.
     */
    boolean mPrebalanceEditable=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_spec);

        // setLayoutDirection exists only from API level 17; older devices keep the layout's own
        // direction.
        if (Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setTitle(R.string.title_activity_unit_spec);
        // The spinner adapters must be in place before RetrieveUnit selects positions in them.
        fillPersonList();
        fillUnitTypeList();

        try {

            // A missing extras bundle throws here; the catch shows the message as a toast and
            // leaves mUnit null.
            mUnitNo=getIntent().getExtras().getInt(KEY_NAME_UNIT_NO);
            if(mUnitNo>0){
                // The number is appended with no separator, e.g. unit 5 adds "5" straight after
                // the title text.
                setTitle(getTitle().toString()+mUnitNo);
                RetrieveUnit();
            }
            else
                finish();
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    private void fillUnitTypeList() {
        Spinner spnUnitTypeList=(Spinner)findViewById(R.id.spn_unit_type);
        // Spinner position equals the index in the UnitType array and is stored as the unit type
        // itself; ValidEntries treats position 0 as nothing chosen.
        String[] unitTypeList= getResources().getStringArray(R.array.UnitType);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.key_value_item_view, unitTypeList );
        spnUnitTypeList.setAdapter(adapter);
    }

    //fill occupier and owner spinners with the person list
    private void fillPersonList() {
        try {
            Spinner spnTemp = (Spinner) findViewById(R.id.spn_occupier);
            PersonItemAdapter personItemAdapter=new PersonItemAdapter(this);
            personItemAdapter.setDropDownViewResource(R.layout.key_value_item_view);
            spnTemp.setAdapter(personItemAdapter);

            //fill owner list spinner with its own adapter
            PersonItemAdapter personItemAdapter1=new PersonItemAdapter(this);
            Spinner spnTemp1 = (Spinner) findViewById(R.id.spn_owner);
            personItemAdapter1.setDropDownViewResource(R.layout.key_value_item_view);
            spnTemp1.setAdapter(personItemAdapter1);
        }
        catch (Exception e){}
    }

    private void RetrieveUnit() {
        mUnit= DatabaseManager.retrieveUnit(mUnitNo);

        Spinner spnTemp = (Spinner) findViewById(R.id.spn_occupier);
        // The stored person id is turned into a spinner position by PublicModules, using this
        // spinner's own adapter.
        spnTemp.setSelection(PublicModules.getPosiotionFromPersonId((PersonItemAdapter) spnTemp.getAdapter(), mUnit.getOccupier())) ;

        Spinner spnTemp1 = (Spinner) findViewById(R.id.spn_owner);
        spnTemp1.setSelection(PublicModules.getPosiotionFromPersonId((PersonItemAdapter) spnTemp1.getAdapter(), mUnit.getOwner()));

        EditText temp = (EditText)findViewById(R.id.txt_floor);
        // A floor or people count of 0 leaves the field empty instead of showing "0"; ValidEntries
        // reads an empty field back as 0, so the value survives a save. Area and parking are
        // written even when 0.
        if(mUnit.getFloor()!=0)
            temp.setText("" + mUnit.getFloor());

        EditText temp1 = (EditText)findViewById(R.id.txt_area);
        temp1.setText("" + mUnit.getArea());

        EditText temp2 = (EditText)findViewById(R.id.txt_people_no);
        if(mUnit.getPeopleNo()!=0)
            temp2.setText("" + mUnit.getPeopleNo());

        EditText temp3 = (EditText)findViewById(R.id.txt_parking);
        temp3.setText("" + mUnit.getParking());

        EditText temp4 = (EditText)findViewById(R.id.txt_ebill_no);
        temp4.setText(mUnit.getEBillNo());

        EditText temp5 = (EditText)findViewById(R.id.txt_tbill_no);
        temp5.setText(mUnit.getTBillNo());

        EditText temp6 = (EditText)findViewById(R.id.txt_wbill_no);
        temp6.setText(mUnit.getWBillNo());

        EditText temp7 = (EditText)findViewById(R.id.txt_gbill_no);
        temp7.setText(mUnit.getGBillNo());

        EditText temp8 = (EditText)findViewById(R.id.txt_sbill_no);
        temp8.setText(mUnit.getSBillNo());

        EditText temp9 = (EditText)findViewById(R.id.txt_obill_no);
        temp9.setText(mUnit.getOBillNo());

        EditText temp10 = (EditText)findViewById(R.id.txt_oc_fix_charge);
        temp10.setText(""+mUnit.getOcFixCharge());

        EditText temp11 = (EditText)findViewById(R.id.txt_ow_fix_charge);
        temp11.setText(""+mUnit.getOwFixCharge());

        Spinner spnTemp2 = (Spinner) findViewById(R.id.spn_unit_type);
        spnTemp2.setSelection(mUnit.getUnitType());

        // Pre-balances are editable when there is exactly one period or the occupier pre-balance
        // is zero or negative; e.g. with three periods and an occupier pre-balance of 500, both
        // fields are disabled.
        mPrebalanceEditable=(DatabaseManager.getPeriodCount()==1 || mUnit.getOcPreBalance()<=0);
        EditText temp12 = (EditText)findViewById(R.id.txt_oc_pre_balance);
        // Stored pre-balances use negative numbers and the field shows the positive amount: -1200
        // shows "1200", while any value of 0 or above shows "0". ValidEntries negates the typed
        // amount again on save.
        temp12.setText((mUnit.getOcPreBalance()<0)?""+(-mUnit.getOcPreBalance()):"0");
        temp12.setEnabled(mPrebalanceEditable);

        EditText temp13 = (EditText)findViewById(R.id.txt_ow_pre_balance);
        temp13.setText((mUnit.getOwPreBalance()<0)?""+(-mUnit.getOwPreBalance()):"0");
        temp13.setEnabled(mPrebalanceEditable);

        CheckBox chkTemp = (CheckBox) findViewById(R.id.chk_is_vacant);
        // Vacancy is stored as an int, where 1 means vacant.
        chkTemp.setChecked(mUnit.getIsVacant()==1);

        EditText temp14 = (EditText)findViewById(R.id.txt_unit_name);
        temp14.setText(mUnit.getUnitName());
        // Focus goes to the unit name last, after all other fields are filled.
        temp14.requestFocus();

    }

    public void cancelClick(View view) {
        finish();
    }

    /**
     * Saves only when ValidEntries has copied every field into mUnit; if updateUnit fails, the
     * screen stays open with the entered values so the user can try again.
     */
    public void registerClick(View view) {
        if(ValidEntries()) {
            if (DatabaseManager.updateUnit(mUnit,mPrebalanceEditable)) {
                Toast.makeText(getApplicationContext(), R.string.message_save_unit_successfull, Toast.LENGTH_LONG).show();
                Intent returnIntent = new Intent();
                // RESULT_OK tells the caller the unit was saved; the Intent carries no data.
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), R.string.message_error_save_unit, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Copies the form into mUnit in order and stops at the first invalid entry with a toast,
     * returning false; fields copied before that point stay changed in mUnit. Required: a
     * non-blank name, an area above 0, a unit type other than position 0 and, unless the unit is
     * vacant, an occupier other than position 0 and a people count above 0.
     */
    private boolean ValidEntries() {
        try {
            mUnit.setUnitNo(mUnitNo);

            EditText txtTemp = (EditText) findViewById(R.id.txt_unit_name);
            if (txtTemp.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.message_empty_unit_name, Toast.LENGTH_LONG).show();
                return false;
            } else {
                    // Only the check trims the text; the name is stored as typed.
                    mUnit.setUnitName(txtTemp.getText().toString());
                }

            txtTemp = (EditText) findViewById(R.id.txt_floor);
            // Blank means 0; otherwise the untrimmed text goes to parseInt, so letters or
            // surrounding spaces throw NumberFormatException, which the catch below reports.
            int temp=txtTemp.getText().toString().trim().isEmpty()?0:Integer.parseInt(txtTemp.getText().toString());
            mUnit.setFloor(temp);

            CheckBox chkIsVacant = (CheckBox) findViewById(R.id.chk_is_vacant);
            if(chkIsVacant.isChecked()){
                mUnit.setIsVacant(1);
            }
            else {
                mUnit.setIsVacant(0);
            }

            //if it has occupier
            Spinner spnTemp = (Spinner) findViewById(R.id.spn_occupier);
            // Position 0 counts as no occupier; a vacant unit may keep it, and then the item at
            // position 0 is stored as the occupier.
            if (spnTemp.getSelectedItemPosition() <= 0 && !chkIsVacant.isChecked()) {
                Toast.makeText(getApplicationContext(), R.string.message_empty_occupier, Toast.LENGTH_LONG).show();
                return false;
            } else {
                mUnit.setOccupier(((PersonItemView)spnTemp.getSelectedItem()).getId()) ;
            }

            //extract selected owner
            Spinner spnTemp1 = (Spinner) findViewById(R.id.spn_owner);
            // The owner has no check; whatever item is selected, position 0 included, is stored.
            mUnit.setOwner(((PersonItemView) spnTemp1.getSelectedItem()).getId());

            txtTemp = (EditText) findViewById(R.id.txt_area);
            temp=txtTemp.getText().toString().trim().isEmpty()?0:Integer.parseInt(txtTemp.getText().toString());
            if (temp>0) {
                mUnit.setArea(temp);
            } else {
                Toast.makeText(getApplicationContext(), R.string.message_empty_area, Toast.LENGTH_LONG).show();
                return false;
            }


            txtTemp = (EditText) findViewById(R.id.txt_people_no);
            temp=txtTemp.getText().toString().trim().isEmpty()?0:Integer.parseInt(txtTemp.getText().toString());
            // A vacant unit may have zero people.
            if (temp>0 || chkIsVacant.isChecked()) {
                mUnit.setPeopleNo(temp);
            } else {
                Toast.makeText(getApplicationContext(), R.string.message_empty_people_no, Toast.LENGTH_LONG).show();
                return false;
            }

            txtTemp = (EditText) findViewById(R.id.txt_parking);
            temp=txtTemp.getText().toString().trim().isEmpty()?0:Integer.parseInt(txtTemp.getText().toString());
            mUnit.setParking(temp);

            EditText txtTemp1 = (EditText) findViewById(R.id.txt_ebill_no);
            mUnit.setEBillNo(txtTemp1.getText().toString());

            txtTemp1 = (EditText) findViewById(R.id.txt_tbill_no);
            mUnit.setTBillNo(txtTemp1.getText().toString());

            txtTemp1 = (EditText) findViewById(R.id.txt_wbill_no);
            mUnit.setWBillNo(txtTemp1.getText().toString());

            txtTemp1 = (EditText) findViewById(R.id.txt_gbill_no);
            mUnit.setGBillNo(txtTemp1.getText().toString());

            txtTemp1 = (EditText) findViewById(R.id.txt_sbill_no);
            mUnit.setSBillNo(txtTemp1.getText().toString());

            txtTemp1 = (EditText) findViewById(R.id.txt_obill_no);
            mUnit.setOBillNo(txtTemp1.getText().toString());

            // These fields are JetonCurrencyEditText and are read through getIntValue, not parsed
            // from their text.
            JetonCurrencyEditText tempCur=(JetonCurrencyEditText) findViewById(R.id.txt_oc_fix_charge);
            mUnit.setOcFixCharge(tempCur.getIntValue());
            tempCur=(JetonCurrencyEditText) findViewById(R.id.txt_ow_fix_charge);
            mUnit.setOwFixCharge(tempCur.getIntValue());

            Spinner spnTemp2 = (Spinner) findViewById(R.id.spn_unit_type);
            // Position 0 is rejected, so a real type must be chosen.
            if (spnTemp2.getSelectedItemPosition() > 0) {
                mUnit.setUnitType(spnTemp2.getSelectedItemPosition());
            } else {
                Toast.makeText(getApplicationContext(), R.string.message_empty_unit_type, Toast.LENGTH_LONG).show();
                return false;
            }

            JetonCurrencyEditText temp12 = (JetonCurrencyEditText)findViewById(R.id.txt_oc_pre_balance);
            // Negated back to the stored sign: typing 1200 stores -1200. This runs even when the
            // field was disabled.
            mUnit.setOcPreBalance((-temp12.getIntValue()));

            JetonCurrencyEditText temp13 = (JetonCurrencyEditText)findViewById(R.id.txt_ow_pre_balance);
            mUnit.setOwPreBalance((-temp13.getIntValue()));

            return true;
        }
        catch (Exception e){
            // Any exception while copying, such as a non-numeric number field, shows its message
            // and makes the entries count as invalid.
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            try {
                return false;
            }
            catch (Exception tempE){
                return false;
            }
        }

    }
}
