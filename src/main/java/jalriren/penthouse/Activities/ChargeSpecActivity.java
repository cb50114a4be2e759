/*
 * Form for creating or editing one Charge. The "ChargeId" intent extra selects the mode: 0
 * prepares a blank form dated today, and any other value loads that charge from DatabaseManager
 * into the fields. Register runs ValidEntries, which rebuilds mCharge from the form. It then saves
 * the charge and finishes with RESULT_OK, or with RESULT_CANCELED if the save fails. The person
 * and fund type spinners are filled before loading, because restoring their selections needs their
 * adapters in place.
 */
package jalriren.penthouse.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import jalriren.penthouse.Adapters.PersonItemAdapter;
import jalriren.penthouse.Adapters.PersonItemView;
import jalriren.penthouse.Components.JetonCurrencyEditText;
import jalriren.penthouse.Components.JetonDateEditText;
import jalriren.penthouse.Entities.Charge;
import jalriren.penthouse.Entities.Period;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class ChargeSpecActivity extends AppCompatActivity {

    /**
     * Intent extra key. A value of 0 means a new charge.
     */
    public static final String KEY_NAME_CHARGE_ID = "ChargeId";

    /**
     * Also written into the rebuilt charge, so saving an edit keeps the original id.
     */
    private int mChargeId;
    /**
     * Holds the loaded charge while editing. ValidEntries replaces it with a new object built from
     * the form before each save.
     */
    private Charge mCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_spec);
        if (Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setTitle(R.string.title_activity_charge_spec);

        fillPersonList();
        PublicModules.fillSpinnerWithArrayString((Spinner) findViewById(R.id.spn_fund_type),
                this, R.array.fund_type);

        try {
            // If the intent carries no extras, getExtras() returns null. The resulting exception
            // is toasted, leaving the form blank with mChargeId at 0.
            mChargeId = getIntent().getExtras().getInt(KEY_NAME_CHARGE_ID);
            if (mChargeId == 0)
                ready4NewCharge();
            else
                RetrieveCharge();
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void ready4NewCharge() {
        EditText temp = (EditText) findViewById(R.id.txt_pay_date);
        // Today's date is shown in display format. The date field parses it back when the form is
        // validated.
        temp.setText(PublicModules.showDateFormat(PublicModules.getToday()));
    }

    private void RetrieveCharge() {
        try {
            if (mChargeId != 0) {
                mCharge = DatabaseManager.retrieveCharge(mChargeId);

                EditText temp = (EditText) findViewById(R.id.txt_charge_amount);
                temp.setText(mCharge.getAmount() + "");
                Spinner spnTemp = (Spinner) findViewById(R.id.spn_charge_person);
                // Converts the stored person id into its spinner position, because the spinner is
                // filled by position from PersonItemAdapter.
                spnTemp.setSelection(PublicModules.getPosiotionFromPersonId((PersonItemAdapter) spnTemp.getAdapter(), mCharge.getPersonId()));
                Spinner spnTemp1 = (Spinner) findViewById(R.id.spn_fund_type);
                // The fund type is stored as its spinner position (see ValidEntries), so it maps
                // straight back to a selection.
                spnTemp1.setSelection(mCharge.getFundType());
                EditText temp1 = (EditText) findViewById(R.id.txt_unit_no);
                temp1.setText(mCharge.getUnitNo() + "");
                EditText temp2 = (EditText) findViewById(R.id.txt_pay_date);
                temp2.setText(PublicModules.showDateFormat(mCharge.getPayDate()));
                EditText temp3 = (EditText) findViewById(R.id.txt_charge_dsc);
                temp3.setText(mCharge.getDsc());
            }
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void fillPersonList(){
        try {
            Spinner spnTemp = (Spinner) findViewById(R.id.spn_charge_person);
            // Position 0 of this adapter is treated as no person selected when the form is
            // validated.
            PersonItemAdapter personItemAdapter = new PersonItemAdapter(this);
            personItemAdapter.setDropDownViewResource(R.layout.key_value_item_view);
            // Failures while building the adapter are ignored, which leaves the spinner empty.
            spnTemp.setAdapter(personItemAdapter);
        }
        catch (Exception e) {}
    }

    public void cancelClick (View view){
        finish();
    }

    public void registerClick (View view){
        // When validation fails, the screen stays open so the user can correct the field named in
        // the toast.
        if (ValidEntries()){
            if (DatabaseManager.saveCharge(mCharge)){
                Toast.makeText(getApplicationContext(),R.string.message_successfull_save_charge, Toast.LENGTH_LONG).show();
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
            }
            else {
                // A failed save also closes the form. The caller learns of the failure through
                // RESULT_CANCELED.
                Toast.makeText(getApplicationContext(),R.string.message_unsuccessfull_save_charge, Toast.LENGTH_LONG).show();
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED,returnIntent);
                finish();
            }
        }
    }

    /**
     * Rebuilds mCharge from the form and returns true only when every field passes. Fields are
     * checked in order: amount, person, fund type, unit, date. Only the first failure is toasted.
     * Position 0 of either spinner counts as no selection. Any exception, such as a unit number
     * that is not an integer, returns false and toasts its message.
     */
    private boolean ValidEntries(){
        // Fetched once for the date range check below. The period id is read again separately.
        Period period = ((PenthouseApplication)getApplication()).getBooklet().getCurrentPeriod();
        mCharge = new Charge();
        boolean result = false;
        try {
            mCharge.setId(mChargeId);
            mCharge.setPeriodId(((PenthouseApplication)getApplication()).getBooklet().getCurrentPeriod().getPeriodId());

            JetonCurrencyEditText temp = (JetonCurrencyEditText) findViewById(R.id.txt_charge_amount);
            // A zero amount counts as empty, so a charge of 0 cannot be saved.
            if (temp.getIntValue() == 0)
                Toast.makeText(getApplicationContext(), R.string.message_empty_charge_amount, Toast.LENGTH_LONG).show();
            else {
                mCharge.setAmount(temp.getIntValue());
                Spinner spnTemp = (Spinner) findViewById(R.id.spn_charge_person);
                if (spnTemp.getSelectedItemPosition() == 0)
                    Toast.makeText(getApplicationContext(), R.string.message_empty_charge_person, Toast.LENGTH_LONG).show();
                else {
                    mCharge.setPersonId(((PersonItemView)spnTemp.getSelectedItem()).getId());
                    Spinner spnTemp1 = (Spinner) findViewById(R.id.spn_fund_type);
                    if (spnTemp1.getSelectedItemPosition() == 0)
                        Toast.makeText(getApplicationContext(), R.string.message_empty_fund_type, Toast.LENGTH_LONG).show();
                    else {
                        // Saves the position itself as the fund type. Position 1 becomes type 1,
                        // and so on.
                        mCharge.setFundType(spnTemp1.getSelectedItemPosition());
                        EditText txtTemp = (EditText) findViewById(R.id.txt_unit_no);
                        if (txtTemp.getText().toString().trim().isEmpty())
                            Toast.makeText(getApplicationContext(), R.string.message_empty_charge_unit_no, Toast.LENGTH_LONG).show();
                        else {
                            mCharge.setUnitNo(Integer.parseInt(txtTemp.getText().toString()));
                            JetonDateEditText dateTemp = (JetonDateEditText) findViewById(R.id.txt_pay_date);
                            // Both bounds are inclusive: a date equal to the period's start or end
                            // date is accepted, and one step outside either bound is rejected.
                            if (dateTemp.invalidDateOrEmpty())
                                Toast.makeText(getApplicationContext(), R.string.message_empty_pay_date, Toast.LENGTH_LONG).show();
                            else if (dateTemp.getDateValue() > period.getEndDate() || dateTemp.getDateValue() < period.getStartDate() )
                                Toast.makeText(getApplicationContext(), R.string.message_out_off_date, Toast.LENGTH_LONG).show();
                            else {
                                mCharge.setPayDate(dateTemp.getDateValue());
                                EditText txtTemp1 = (EditText) findViewById(R.id.txt_charge_dsc);
                                mCharge.setDsc(txtTemp1.getText().toString());
                                // The receipt link and status are reset to 0 and 1 on every save,
                                // including edits of an existing charge.
                                mCharge.setReceiptId(0);
                                mCharge.setStatus(1);
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return result;
    }
}
