/*
 * Lets the user scan a one-dimensional bill barcode, fills the bill form from it, then validates
 * and saves the bill, with saved bills listed in a second tab. A scan starts in scanBarcodeClick
 * and returns through onActivityResult into parseBarcode. parseBarcode fills the form and sets
 * mRecognizedBillUnit when the bill number already maps to a unit. saveBillClick runs
 * ValidEntries, which builds mBill, then saves it; for an unmatched unit it also records the bill
 * number against the chosen unit. sendBillSmsClick sends every stored bill message through the
 * inherited request counter and sendList, and removeBillClick deletes all bills.
 */
package jalriren.penthouse.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import jalriren.penthouse.Adapters.UnitListAdapter2;
import jalriren.penthouse.Components.JetonDateEditText;
import jalriren.penthouse.Entities.Bill;
import jalriren.penthouse.Entities.BillSms;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class ScanBillActivity extends SendMsgActivity {

    private Bill mBill;
    /**
     * A barcode is used only when it has exactly this many characters: the first BILL_NO_LENGTH
     * form the bill number and the rest form the pay id.
     */
    private static final int BARCODE_LENGTH = 26;
    private static final int BILL_NO_LENGTH = 13;
    /**
     * Request code for the camera permission request, matched again in onRequestPermissionsResult.
     */
    private static final int SCAN_BARCODE_REQUEST = 11;
    /**
     * Index within the barcode, and so within the bill number, of the single digit read as the
     * bill type.
     */
    private static final int BILL_TYPE_LOCATION =11;
    private static final String BARCODE_NOTIFY = "خط قرمز روی صفحه نمایش را بر روی بارکد قبض قرار دهید";
    /**
     * Id of the message template fetched for bill messages in sendBillSmsClick.
     */
    private static final int BILL_TEMPLATE_ID = 3;
    /**
     * True only when the last scan's bill number matched a unit already on record. Each new scan
     * and each clearing of the form after a save resets it.
     */
    private boolean mRecognizedBillUnit;
    /**
     * Holds the scan tab at index 0 and the bill list tab, both built in createTabs.
     */
    TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_bill);
        // The layout direction API exists only from API 17, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setTitle(R.string.title_activity_scan_bill);
        createTabs();
        Spinner spinner = (Spinner) findViewById(R.id.spn_bill_type);
        PublicModules.fillSpinnerWithArrayString(spinner, this, R.array.bill_type);
        Spinner spn = (Spinner) findViewById(R.id.spn_unit_no);
        // Spinner positions double as unit numbers: parseBarcode selects the position equal to the
        // found unit, and ValidEntries stores the selected position as the unit number.
        spn.setAdapter(new UnitListAdapter2(this, DatabaseManager.getUnitListView(true)));
        ListView lstView = (ListView) findViewById(R.id.lst_bills);
        DatabaseManager.fillBillList(lstView, this);
        // Camera access is requested as soon as the screen opens; scanBarcodeClick does not check
        // it again.
        checkForPermissionAccess();
    }

    @TargetApi(23)
    private void checkForPermissionAccess() {
        // Below API 23 permissions are granted at install time, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= 23) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (result == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, SCAN_BARCODE_REQUEST);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SCAN_BARCODE_REQUEST:
                // A grant needs no action; an empty result array is treated like a denial and
                // shows the message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else
                    Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_denied_camera_permission,
                            Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void createTabs() {
        tabHost = (TabHost) findViewById(R.id.tabHost);
        // setup() must run before tabs are added when the TabHost is looked up by id rather than
        // supplied by a TabActivity.
        tabHost.setup();
        // Tab for register
        TabHost.TabSpec tScanBills = tabHost.newTabSpec("ScanBills");
        tScanBills.setIndicator("", ContextCompat.getDrawable(getApplicationContext(),R.drawable.scan_barcode));
        tScanBills.setContent(R.id.tab_scan_barcode);
        // Tab for bill List
        TabHost.TabSpec tBillList = tabHost.newTabSpec("BillList");
        tBillList.setIndicator("", ContextCompat.getDrawable(getApplicationContext(),R.drawable.bills_list));
        tBillList.setContent(R.id.tab_bill_list);
        tabHost.addTab(tScanBills);
        tabHost.addTab(tBillList);
        tabHost.setCurrentTab(0);
    }

    public void scanBarcodeClick(View view) {
        try {
            // Cleared before each scan so a unit match from the previous barcode cannot carry over
            // to this one.
            mRecognizedBillUnit=false;
            IntentIntegrator integrator = new IntentIntegrator(this);
            // Only one-dimensional formats are accepted; the result comes back through
            // onActivityResult under IntentIntegrator.REQUEST_CODE.
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setOrientationLocked(true);
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            integrator.setPrompt(BARCODE_NOTIFY);
            integrator.setCameraId(0);
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(true);
            integrator.initiateScan();
        } catch (Exception ex) {
            // Any failure launching the scanner is shown as the exception text instead of ending
            // the activity.
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored here.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult res = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if (res != null) {
                // A result without contents, as when the scanner closes without reading a code, is
                // reported as not recognized.
                if (res.getContents() != null) {
                    parseBarcode(res.getContents());
                }
                else
                    Toast.makeText(getApplicationContext(), R.string.message_not_recognized_barcode,Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getApplicationContext(), R.string.message_not_recognized_barcode, Toast.LENGTH_LONG).show();
        }
    }

    private void parseBarcode(String barcode) {
        try {
            // Barcodes of any other length are ignored without a message and leave the form
            // unchanged. For a 26-character barcode, characters 0 to 12 become the bill number and
            // 13 to 25 the pay id, and the digit at index 11 gives the bill type.
            if(barcode.length()==BARCODE_LENGTH) { //read barcode
                EditText textItem = (EditText) findViewById(R.id.txt_bill_no);
                String billNo =barcode.substring(0,BILL_NO_LENGTH); //0 to 12
                textItem.setText(billNo);
                String payId =barcode.substring(BILL_NO_LENGTH); //13 to 25
               EditText textItem2 = (EditText) findViewById(R.id.txt_pay_id);
                textItem2.setText(payId);
                // A non-digit at index 11 throws NumberFormatException, which the catch below
                // reports as an unrecognized barcode.
                int billType=Integer.parseInt(barcode.substring(BILL_TYPE_LOCATION,BILL_TYPE_LOCATION+1)); //11 to 11
                // Otherwise the spinner position equals the digit: a 2 selects position 2. A digit
                // above 6, such as 8, maps to position 0, the empty choice, and ValidEntries
                // rejects the bill until the user picks a type.
                if(billType > 6) //new Bill types
                    billType=0;
                Spinner spinner=(Spinner)findViewById(R.id.spn_bill_type);
                spinner.setSelection(billType);
                // The amount comes from the pay id alone; it is only display text and is not
                // stored in mBill.
                int amount = PublicModules.getAmountFromPayId(payId);
                TextView lblAmount = (TextView)findViewById(R.id.lbl_bill_amount);
                // The label's hint serves as its prefix, followed by the formatted amount.
                lblAmount.setText(lblAmount.getHint()+ PublicModules.showCurrencyFormat(amount));
                // A positive result is a unit already linked to this bill number and type. Zero or
                // less leaves the unit spinner as it was and shows a message, leaving the unit to
                // be picked by hand.
                int unit= DatabaseManager.GetUnitNo(billNo,billType);
                if(unit>0){ //found Unit
                    mRecognizedBillUnit = true;
                    Spinner spinnerUnit=(Spinner)findViewById(R.id.spn_unit_no);
                    spinnerUnit.setSelection(unit);
                }
                else
                    Toast.makeText(getApplicationContext(), R.string.message_not_recognized_unit,Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), R.string.message_not_recognized_barcode, Toast.LENGTH_LONG).show();
        }
    }


    public void saveBillClick(View view) {
        try {
            if (ValidEntries()) {
                // mBill is the bill that ValidEntries just built; it is only read after that call
                // returned true.
                if (DatabaseManager.SaveBill(mBill)) {
                    Toast.makeText(getApplicationContext(), R.string.message_successfull_save_bill, Toast.LENGTH_LONG).show();
                    // When the unit was picked by hand rather than matched from the barcode, the
                    // bill number is recorded against that unit and bill type.
                    if(!mRecognizedBillUnit) { //new bill no arrived
                        DatabaseManager.UpdateUnitBillNo(mBill.getUnitNo(), mBill.getBillNo(), mBill.getBillType());
                    }
                    // Clearing resets mRecognizedBillUnit and the fields; the list tab is then
                    // reloaded so it includes the new bill.
                    clearControls();
                    ListView lstView = (ListView) findViewById(R.id.lst_bills);
                    DatabaseManager.fillBillList(lstView, this);
                } else
                    Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_save_bill, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_save_bill, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Position 0 of both spinners is the empty choice that ValidEntries rejects. The deadline
     * field is not cleared, so its value carries over to the next bill.
     */
    private void clearControls() {
        mRecognizedBillUnit=false;
        EditText txt=(EditText)findViewById(R.id.txt_bill_no);
        txt.setText("");
        txt=(EditText)findViewById(R.id.txt_pay_id);
        txt.setText("");
        Spinner spinner =(Spinner)findViewById(R.id.spn_bill_type);
        spinner.setSelection(0);
        TextView lbl = (TextView)findViewById(R.id.lbl_bill_amount);
        lbl.setText("");
        Spinner spinner2 =(Spinner)findViewById(R.id.spn_unit_no);
        spinner2.setSelection(0);
    }

    /**
     * Checks run in order: deadline, bill number, pay id, duplicate, bill type, unit. The first
     * failure shows its message and returns false. An exception also returns false, and toasts its
     * message. On success mBill holds the new bill with id 0 and status 0.
     */
    private boolean ValidEntries() {
        boolean valid = false;
        // mBill is replaced on every call, even when a check later fails.
        mBill = new Bill();
        try {
            mBill.setId(0);
            JetonDateEditText dateTemp = (JetonDateEditText) findViewById(R.id.txt_dead_line);
            if (dateTemp.invalidDateOrEmpty())
                Toast.makeText(getApplicationContext(), R.string.message_empty_dead_line, Toast.LENGTH_LONG).show();
            else {
                mBill.setDeadLine(dateTemp.getDateValue());
                EditText textItem = (EditText) findViewById(R.id.txt_bill_no);
                // Whitespace-only input counts as empty, but the stored value keeps the text as
                // typed, surrounding spaces included.
                if (textItem.getText().toString().trim().isEmpty())
                    Toast.makeText(getApplicationContext(), R.string.message_empty_bill_no, Toast.LENGTH_LONG).show();
                else {
                    mBill.setBillNo(textItem.getText().toString());
                    textItem = (EditText) findViewById(R.id.txt_pay_id);
                    if (textItem.getText().toString().trim().isEmpty())
                        Toast.makeText(getApplicationContext(), R.string.message_empty_pay_id, Toast.LENGTH_LONG).show();
                    else {
                        mBill.setPayId(textItem.getText().toString());
                        // A bill counts as a duplicate when the same pair of bill number and pay
                        // id is already stored.
                        if(DatabaseManager.duplicateBill(mBill.getBillNo(),mBill.getPayId()))
                            Toast.makeText(getApplicationContext(), R.string.message_duplicate_bill, Toast.LENGTH_LONG).show();
                        else {
                            Spinner spinner = (Spinner) findViewById(R.id.spn_bill_type);
                            if (spinner.getSelectedItemPosition() == 0)
                                Toast.makeText(getApplicationContext(), R.string.message_empty_bill_type, Toast.LENGTH_LONG).show();
                            else {
                                mBill.setBillType(spinner.getSelectedItemPosition());
                                Spinner spn = (Spinner)findViewById(R.id.spn_unit_no);
                                if (spn.getSelectedItemPosition() == 0)
                                    Toast.makeText(getApplicationContext(), R.string.message_empty_unitno, Toast.LENGTH_LONG).show();
                                else {
                                    // The selected position is stored as the unit number, matching
                                    // how parseBarcode selects a unit.
                                    mBill.setUnitNo(spn.getSelectedItemPosition());
                                    mBill.setStatus(0); // default
                                    valid = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    public void sendBillSmsClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_sure_send_bill_sms);
        final ScanBillActivity activity = this;
        builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ArrayList<BillSms> billList = DatabaseManager.getBillMessageList();
                        String messageTemplate = DatabaseManager.getMsgTemplate(BILL_TEMPLATE_ID);
                        // Each row gets its own server request. The counter is set to the full
                        // count before the first request goes out, so doAfterCommitService sends
                        // sendList only after every reply has come back. An empty bill list sends
                        // nothing.
                        requests=billList.size(); //number of async server requests
                        sendList.clear();
                        for (BillSms row : billList) {
                            // Example: bill type 2 for unit 5 gives (2 + 10) * 1000 + 5 = 12005.
                            int payCode = (row.getBillType() + 10) * 1000 + row.getUnitNo(); //charge code for unit
                            String newMessage = PublicModules.createBillMessage(messageTemplate, row);
                            // The transaction id joins bill number, pay id and short deadline with
                            // no separator.
                            String transId = row.getBillNo()+row.getPayId()+row.getShortDeadLine();
                            PublicModules.sendMessage(activity, row.getPersonPayId(), payCode, row.getAmountValue(), newMessage,transId);
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.show();
    }


    public void removeBillClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_delete_all_bills);
        final Context activity = this;
        builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The list is refreshed only when the delete reports success; a failure
                        // leaves it as it was, with no message.
                        if (DatabaseManager.deleteAllBills()) {
                            ListView lstView = (ListView) findViewById(R.id.lst_bills);
                            DatabaseManager.fillBillList(lstView, activity);
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.show();
    }
}
