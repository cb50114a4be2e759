/*
 * Shows the application's current Booklet in an edit form and sends the edited values through
 * PublicModules.updateBuildingSetting. onCreate fills the spinners first, then takes the Booklet
 * from the application object and copies its fields into the views. registerBookletClick runs
 * ValidEntries, which checks the fields in screen order and writes each accepted value into
 * mBooklet as it goes. The reply comes back in doAfterCommitService. On a positive result code it
 * saves mBooklet to the local database, stores it back on the application and finishes with
 * RESULT_OK.
 */
package jalriren.penthouse.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import jalriren.penthouse.Components.JetonCurrencyEditText;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;
import jalriren.penthouse.Services.IAsyncResponseService;

public class SettingActivity extends ServiceActivity {

    /**
     * Holds the object returned by the application's getBooklet. ValidEntries changes it field by
     * field, so a check that fails partway leaves the earlier fields already changed in memory.
     */
    Booklet mBooklet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_setting);

            // Layout direction exists only from API 17, so older devices keep the default
            // direction.
            if (Build.VERSION.SDK_INT >= 17)
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            setTitle(R.string.title_activity_global_info);

            // Must run before retrieveSettingInfo, so the spinners already have items when the
            // saved bank and mode positions are selected.
            initEntries();
            mBooklet = ((PenthouseApplication) getApplication()).getBooklet();
            retrieveSettingInfo();

        } catch(Exception e) {
            // Any setup exception, such as a null Booklet reaching retrieveSettingInfo, is only
            // shown as a toast and the screen stays open.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void retrieveSettingInfo() {
            EditText txtName = (EditText) findViewById(R.id.txt_name);
            txtName.setText(mBooklet.getName());

            EditText txtManFamily = (EditText) findViewById(R.id.txt_man_family);
            txtManFamily.setText(mBooklet.getManagerName());

            EditText txtManMobileNo = (EditText) findViewById(R.id.txt_man_mobile_no);
            txtManMobileNo.setText(mBooklet.getManagerMobileNo());

            Spinner spnBank = (Spinner) findViewById(R.id.spn_bank);
            // Bank and mode are stored as spinner positions, not as text, so the order of the bank
            // and mode arrays must match the stored numbers.
            spnBank.setSelection(mBooklet.getBank());

            EditText txtAccNo = (EditText) findViewById(R.id.txt_acc_no);
            txtAccNo.setText(mBooklet.getAccNo());

            EditText txtShabaNo = (EditText) findViewById(R.id.txt_shaba_no);
            txtShabaNo.setText(mBooklet.getShabaNo());

            Spinner spnMode = (Spinner) findViewById(R.id.spn_mode);
            // Once the spinner applies this selection, the listener set in initEntries enables or
            // disables the amount fields to match the saved mode.
            spnMode.setSelection(mBooklet.getMode());

            EditText txtPenalty = (EditText) findViewById(R.id.txt_penalty);
            // The number is joined with an empty string to make text, because setText with an int
            // would be read as a string resource id.
            txtPenalty.setText(mBooklet.getPenalty() + "");

            EditText txtPenalty2 = (EditText) findViewById(R.id.txt_penalty2);
            txtPenalty2.setText(mBooklet.getPenalty2() + "");

            EditText txtBonus = (EditText) findViewById(R.id.txt_bonus);
            txtBonus.setText(mBooklet.getBonus() + "");

            EditText txtAddress = (EditText) findViewById(R.id.txt_address);
            txtAddress.setText(mBooklet.getAddress());

            CheckBox chkSendCostSms = (CheckBox) findViewById(R.id.chk_send_cost_sms);
            chkSendCostSms.setChecked(mBooklet.getSendCostSMS());

            CheckBox chkRejectFreeUnits = (CheckBox) findViewById(R.id.chk_reject_free_units);
            chkRejectFreeUnits.setChecked(mBooklet.getRejectFreeUnits());

    }

    /**
     * Toggles the penalty, second penalty and bonus fields together; ValidEntries also ignores
     * their contents unless mode is 1.
     */
    private void setPenaltyEnable(boolean state){

        EditText txtPenalty = (EditText) findViewById(R.id.txt_penalty);
        txtPenalty.setEnabled(state);

        EditText txtPenalty2 = (EditText) findViewById(R.id.txt_penalty2);
        txtPenalty2.setEnabled(state);

        EditText txtBonus = (EditText) findViewById(R.id.txt_bonus);
        txtBonus.setEnabled(state);
    }

    private void initEntries() {

        Spinner spnBank = (Spinner) findViewById(R.id.spn_bank);
        PublicModules.fillSpinnerWithArrayString(spnBank, this, R.array.bank);

        Spinner spnMode = (Spinner) findViewById(R.id.spn_mode);

            PublicModules.fillSpinnerWithArrayString(spnMode, this, R.array.mode);
            spnMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                    // Only position 1 of the mode array uses the amount fields; any other
                    // position, including 0, disables them.
                    setPenaltyEnable(pos == 1);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Takes a View so it can serve as a click handler. Penalty, bonus and the two check box flags
     * are not among the arguments; they stay only in mBooklet and reach the local database in
     * doAfterCommitService.
     */
    public void registerBookletClick(View view) {

        try {

            if(ValidEntries()){
                PublicModules.updateBuildingSetting(this, mBooklet.getBuildingId(), mBooklet.getName(), mBooklet.getManagerName(), mBooklet.getManagerMobileNo(), mBooklet.getBank(), mBooklet.getAccNo(), "", mBooklet.getShabaNo(), mBooklet.getAddress(), mBooklet.getMode(), mBooklet.getUnitNo());
            }

        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops at the first failing field with a toast and returns false. Each field that passes is
     * written into mBooklet before the next one is checked.
     */
    private boolean ValidEntries() {

        boolean result = false;

        // With no Booklet loaded, a new one is created with building id 0 so the setters below
        // have a target.
        if (this.mBooklet == null) {
            this.mBooklet = new Booklet();
            this.mBooklet.setBuildingId(0);
        }

        EditText txtName = (EditText) findViewById(R.id.txt_name);
        if (txtName.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.message_empty_name, Toast.LENGTH_LONG).show();
            return result;
        }
        this.mBooklet.setName(txtName.getText().toString());


        EditText txtManFamily = (EditText) findViewById(R.id.txt_man_family);
        if (txtManFamily.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.message_empty_man_family, Toast.LENGTH_LONG).show();
            return result;
        }
        this.mBooklet.setManagerFamily(txtManFamily.getText().toString());

        EditText txtManMobileNo = (EditText) findViewById(R.id.txt_man_mobile_no);
        if (txtManMobileNo.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.message_empty_mobile_no, Toast.LENGTH_LONG).show();
            return result;
        }
        String value = txtManMobileNo.getText().toString();
        // Rewrites the country prefix to a leading zero, for example "+989121234567" becomes
        // "09121234567".
        if (value.startsWith("+98")) {
            value = value.replace("+98", "0");
        }
        // Only a length under 2 is rejected after the rewrite, for example "+98" alone becomes "0"
        // and fails.
        if (value.length() < 2) {
            Toast.makeText(getApplicationContext(), R.string.message_invalid_mobile_no, Toast.LENGTH_LONG).show();
            return result;
        }

        this.mBooklet.setManagerMobileNo(value);

        Spinner spnBank = (Spinner) findViewById(R.id.spn_bank);

        // Position 0 counts as no choice for both the bank and mode spinners, so a valid entry
        // needs index 1 or above.
        if (spnBank.getSelectedItemPosition() <= 0) {

            Toast.makeText(getApplicationContext(), R.string.message_empty_bank, Toast.LENGTH_LONG).show();
            return result;

        }

        this.mBooklet.setBank(spnBank.getSelectedItemPosition());

        EditText txtAccNo = (EditText) findViewById(R.id.txt_acc_no);

        if (txtAccNo.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.message_empty_acc_no, Toast.LENGTH_LONG).show();
            return result;
        }

        this.mBooklet.setAccNo(txtAccNo.getText().toString());

        EditText txtShabaNo = (EditText) findViewById(R.id.txt_shaba_no);
        value = txtShabaNo.getText().toString();
        // Only the length is checked and the text is not trimmed, so 23 characters fail while 24
        // characters of any kind, spaces included, pass.
        if (value.length() < 24) {
            Toast.makeText(getApplicationContext(), R.string.message_invalid_shaba_no, Toast.LENGTH_LONG).show();
            return result;
        }
        this.mBooklet.setShabaNo(value);

        Spinner spnMode = (Spinner) findViewById(R.id.spn_mode);

        if (spnMode.getSelectedItemPosition() <= 0) {

            Toast.makeText(getApplicationContext(), R.string.message_empty_mode, Toast.LENGTH_LONG).show();
            return result;

        }

        this.mBooklet.setMode(spnMode.getSelectedItemPosition());
        
        JetonCurrencyEditText txtPenalty = (JetonCurrencyEditText)findViewById(R.id.txt_penalty);
        // In mode 1 the penalty comes from the currency field and the deadline is fixed at 30; in
        // any other mode both are 0.
        this.mBooklet.setPenalty(this.mBooklet.getMode() == 1 ? txtPenalty.getIntValue(): 0);
        this.mBooklet.setPenaltyDeadline(this.mBooklet.getMode() == 1 ? 30: 0);

        JetonCurrencyEditText txtPenalty2 = (JetonCurrencyEditText)findViewById(R.id.txt_penalty2);
        this.mBooklet.setPenalty2(this.mBooklet.getMode() == 1 ? txtPenalty2.getIntValue(): 0);
                
        JetonCurrencyEditText txtBonus = (JetonCurrencyEditText)findViewById(R.id.txt_bonus);
        this.mBooklet.setBonus(this.mBooklet.getMode() == 1 ? txtBonus.getIntValue(): 0);

        EditText txtAddress = (EditText) findViewById(R.id.txt_address);
        this.mBooklet.setAddress(txtAddress.getText().toString());

        CheckBox chkSendCostSms = (CheckBox) findViewById(R.id.chk_send_cost_sms);
        this.mBooklet.setSendCostSMS(chkSendCostSms.isChecked());

        CheckBox chkRejectFreeUnits = (CheckBox) findViewById(R.id.chk_reject_free_units);
        this.mBooklet.setRejectFreeUnits(chkRejectFreeUnits.isChecked());

        // Reached only when every check above has passed; each early return gives the still-false
        // result.
        return true;

    }


    /**
     * Reply handler for the update request. An error response carries an int error code that is
     * mapped to a message. Any other response carries an int result code, and only a value above
     * zero leads to the local save.
     */
    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod method, Object result) {

        try {

            switch (method) {
            case errorResponse:
                Toast.makeText(getApplicationContext(), PublicModules.getMessageIdByServiceErrorCode((int)result), Toast.LENGTH_LONG).show();
            break;

            default:
                // A non-Integer result throws here, and the catch at the end turns it into a
                // toast.
                int resultCode = (int)result;
                if (resultCode <= 0)
                    Toast.makeText(getApplicationContext(), R.string.message_error_update_setting, Toast.LENGTH_LONG).show();
                else
                    if (DatabaseManager.updateBooklet(mBooklet)) {

                        Toast.makeText(getApplicationContext(), R.string.message_successfull_update_Booklet, Toast.LENGTH_LONG).show();
                        ((PenthouseApplication) getApplication()).setBooklet(mBooklet);

                        // The caller receives RESULT_OK only after both the remote update and the
                        // local save succeed.
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();


                    } else {
                        Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_save, Toast.LENGTH_LONG).show();
                        // Finishing without setResult gives the caller the default
                        // RESULT_CANCELED.
                        finish();
                    }
                break;

            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
}
