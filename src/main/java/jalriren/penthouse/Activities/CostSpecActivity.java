/*
 * Lets the user create or edit one cost record, fill its amount and group by scanning a bill
 * barcode, and save it. onCreate shows either an empty form or a stored cost, depending on the
 * cost id in the launching intent. A scan result comes back through onActivityResult to
 * parseBarcode, which fills the form and sets mSavedBarcode. registerClick then runs ValidEntries
 * to rebuild mCost from the form, may link the scanned bill number to the chosen group, and calls
 * saveCost. After a save, the activity either finishes at once or sends one SMS per bill through
 * the inherited messaging support, whose doAfterCommitSendSms override reports success and
 * finishes.
 */
package jalriren.penthouse.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Random;

import jalriren.penthouse.Adapters.KeyValueView;
import jalriren.penthouse.Components.JetonCurrencyEditText;
import jalriren.penthouse.Components.JetonDateEditText;
import jalriren.penthouse.Entities.Cost;
import jalriren.penthouse.Entities.CostBillSms;
import jalriren.penthouse.Entities.Period;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class CostSpecActivity extends SendMsgActivity {
    /**
     * Key of the int extra holding the cost id. Bundle.getInt gives 0 when the key is absent, and
     * 0 means a new cost.
     */
    public static final String KAY_NAME_COST_ID = "CostId";
    /**
     * A valid bill barcode is 26 characters: a 13-character bill number followed by a 13-character
     * pay id.
     */
    private static final int BARCODE_LENGTH = 26;
    private static final int BILL_NO_LENGTH = 13;
    private static final int BILL_TYPE_LOCATION = 11;
    /**
     * Format string that takes the selected cost group name in both placeholders when
     * registerClick builds the link dialog.
     */
    private static final String BILL_MESSAGE = "شناسه قبض برای %s ثبت نشده.آیا مایلید این قبض برای %s ثبت شود؟";
    private static final String BARCODE_NOTIFY = "خط قرمز روی صفحه نمایش را بر روی بارکد قبض قرار دهید";
    /**
     * Template id passed to getMsgTemplate to get the text of cost bill messages.
     */
    private static final int COST_BILL_TEMPLATE_ID = 4;
    private int mCostId;
    private Cost mCost;
    /**
     * Starts true, so a form with no scan saves without the link dialog. parseBarcode sets it to
     * false only when a scanned bill number has no cost group.
     */
    private boolean mSavedBarcode = true;

    @Override
    public void doAfterCommitSendSms() {
        Toast.makeText(this, R.string.message_successfull_save_cost, Toast.LENGTH_LONG).show();
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_spec);
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setTitle(R.string.title_activity_cost_spec);
        // The spinner is filled first because RetrieveCost selects an item in it by position.
        DatabaseManager.fillCostGroupList((Spinner) findViewById(R.id.spn_cost_group), this);
        try {
            // If the intent has no extras, getExtras returns null and the exception is caught
            // below. The form then has no default date and no checkbox listener.
            mCostId = getIntent().getExtras().getInt(KAY_NAME_COST_ID);
            if (mCostId == 0) {
                // need for new cost information
                ready4NewCost();
            } else {
                RetrieveCost();
            }

            final CheckBox chk = (CheckBox) findViewById(R.id.chk_payed);
            final EditText txtPayId = (EditText) findViewById(R.id.txt_pay_id);
            // The pay id field is editable only while the paid box is checked.
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    txtPayId.setEnabled(isChecked);
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void ready4NewCost() {
        // show default current date
        EditText temp = (EditText) findViewById(R.id.txt_cost_date);
        temp.setText(PublicModules.showDateFormat(PublicModules.getToday()));
    }

    /**
     * Copies a stored cost into the form. Any failure to load or display it is shown as a toast
     * and leaves the form partly filled.
     */
    private void RetrieveCost() {
        try {
            mCost = DatabaseManager.retrieveCost(mCostId);
            EditText temp = (EditText) findViewById(R.id.txt_cost_amount);
            temp.setText("" + mCost.getAmount());
            Spinner spnTemp = (Spinner) findViewById(R.id.spn_cost_group);
            spnTemp.setSelection(mCost.getCGId());
            EditText temp1 = (EditText) findViewById(R.id.txt_cost_date);
            temp1.setText("" + mCost.getCostDate());
            CheckBox chk = (CheckBox) findViewById(R.id.chk_payed);
            // A pay id of 0 stands for unpaid, so the box is unchecked and the field is left
            // blank.
            chk.setChecked(mCost.getPayId() != 0);
            EditText temp2 = (EditText) findViewById(R.id.txt_pay_id);
            temp2.setText(mCost.getPayId() != 0 ? "" + mCost.getPayId() : "");
            EditText temp3 = (EditText) findViewById(R.id.txt_from_date);
            temp3.setText("" + mCost.getFromDate());
            EditText temp4 = (EditText) findViewById(R.id.txt_to_date);
            temp4.setText("" + mCost.getToDate());
            EditText temp5 = (EditText) findViewById(R.id.txt_cost_dsc);
            temp5.setText(mCost.getDsc());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void cancelClick(View view) {
        finish();
    }

    public void scanBarcodeClick(View view) {
        // start the barcode scan
        try {
            IntentIntegrator integrator = new IntentIntegrator(this);
            // Limits scanning to one-dimensional formats, the kind bill barcodes use.
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setOrientationLocked(true);
            // Uses a portrait capture screen, and locks the orientation so it stays there.
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            integrator.setPrompt(BARCODE_NOTIFY);
            integrator.setCameraId(0);
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(true);
            integrator.initiateScan();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored here.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                // Null contents mean nothing was read, which is reported the same way as a missing
                // result.
                if (result.getContents() != null) {
                    parseBarcode(result.getContents());
                } else {
                    Toast.makeText(getApplicationContext(), R.string.message_not_recognized_barcode, Toast.LENGTH_LONG).show();
                }//end if result content
            } else {
                Toast.makeText(getApplicationContext(), R.string.message_not_recognized_barcode, Toast.LENGTH_LONG).show();
            }//end if result
        }//end if requestCode
    }

    private void parseBarcode(String barcode) {
        try {
            // For example, a 26-digit code gives bill number characters 0 to 12 and pay id
            // characters 13 to 25. Codes of any other length are ignored without a message.
            if (barcode.length() == BARCODE_LENGTH) {
                // get billno
                String billNo = barcode.substring(0, BILL_NO_LENGTH);
                TextView txt = (TextView) findViewById(R.id.lbl_billno);
                txt.setText(billNo);
                // get payid
                String payId = barcode.substring(BILL_NO_LENGTH);
                // The amount is derived from the pay id part. Any exception here or below gives
                // the not-recognized toast.
                int amount = PublicModules.getAmountFromPayId(payId);
                EditText temp = (EditText) findViewById(R.id.txt_cost_amount);
                temp.setText("" + amount);
                int cgId = DatabaseManager.GetCostGroupId(billNo);
                // A group id above 0 means this bill number is already linked to a cost group,
                // whose id is then used as the spinner position.
                mSavedBarcode = cgId > 0;
                if (mSavedBarcode) {
                    Spinner spnTemp = (Spinner) findViewById(R.id.spn_cost_group);
                    spnTemp.setSelection(cgId);
                } else {
                    // cost group not found for this bill
                    Toast.makeText(getApplicationContext(), R.string.message_not_recognized_cost_group, Toast.LENGTH_LONG).show();
                }

            }//end if barcode
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.message_not_recognized_barcode, Toast.LENGTH_LONG).show();
        }

    }

    public void registerClick(View view) {
        // ValidEntries rebuilds mCost from the form, so the dialog's group name and id are the
        // current spinner choice.
        if (ValidEntries()) {
            if (!mSavedBarcode) {
                // new barcode
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setMessage(String.format(BILL_MESSAGE, mCost.getCGName(), mCost.getCGName()));
                b.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        TextView txt = (TextView) findViewById(R.id.lbl_billno);
                        String billNo = txt.getText().toString();
                        // The link and the save both happen only when the label holds exactly 13
                        // characters. Otherwise the dialog closes, nothing is saved and the form
                        // stays open.
                        if (billNo.length() == BILL_NO_LENGTH) {
                            DatabaseManager.updateCostGroupBillno(billNo, mCost.getCGId());
                            saveCost();
                        }
                    }
                });
                // Cancel still saves the cost but leaves the bill number unlinked.
                b.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveCost();
                    }
                });
                b.show();
            } else {
                // none barcode or barcode registered
                saveCost();
            }
        }
    }

    private void saveCost() {
        PenthouseApplication app = (PenthouseApplication) getApplication();
        // The booklet's reject-free-units setting is passed through to the save.
        if (PublicModules.saveCost(mCost, app.getBooklet().getRejectFreeUnits())) {
            if (((PenthouseApplication) getApplication()).getBooklet().getSendCostSMS()) {
                sendCostSMS();
            } else {
                Toast.makeText(getApplicationContext(), R.string.message_successfull_save_cost, Toast.LENGTH_LONG).show();
                // OK TO FULL UPDATE LIST
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        } else {
            // A failed save closes the activity with RESULT_CANCELED.
            Toast.makeText(this, R.string.message_unsuccessfull_save_cost, Toast.LENGTH_LONG).show();
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    private void sendCostSMS() {
        try {
            String manager = ((PenthouseApplication) getApplication()).getBooklet().getManagerName();
            ArrayList<CostBillSms> billList = DatabaseManager.getCostBillMessageList(mCost.getId(), mCost.getAmount(), mCost.getCGName(), mCost.getCostDate());
            // With no bills to notify, the activity finishes with RESULT_OK and shows no success
            // toast.
            if (billList.size() == 0) {
                //return to cost activity
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                String template = DatabaseManager.getMsgTemplate(COST_BILL_TEMPLATE_ID);
                for (CostBillSms bill : billList) {
                    // Each message gets its own random pay code from 0 to 9999.
                    int payCode = new Random().nextInt(10000);
                    String msg = PublicModules.createCostBillMessage(template, bill, manager);
                    // The inherited request counter is raised once per message, before it is sent.
                    requests++;
                    PublicModules.sendMessage(this, bill.getPersonPayId(), payCode, 0, msg, "");
                }//for
            }//end if
        } catch (Exception e) {
            //return to cost activity
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Returns false on the first invalid field, after a toast. Any exception, such as a
     * non-numeric pay id, also returns false.
     */
    private boolean ValidEntries() {
        Period period = ((PenthouseApplication) getApplication()).getBooklet().getCurrentPeriod();
        // A fresh Cost is built on every call. It keeps mCostId, so a new cost stays at id 0 and
        // an edited one keeps its id.
        mCost = new Cost();
        try {
            mCost.setId(mCostId);
            mCost.setPId(((PenthouseApplication) getApplication()).getBooklet().getCurrentPeriod().getPeriodId());
            JetonCurrencyEditText temp = (JetonCurrencyEditText) findViewById(R.id.txt_cost_amount);
            // A zero amount is rejected as empty.
            if (temp.getIntValue() == 0) {
                Toast.makeText(getApplicationContext(), R.string.message_empty_cost_amount, Toast.LENGTH_LONG).show();
                return false;
            } else {
                mCost.setAmount(temp.getIntValue());
            }
            Spinner spnTemp = (Spinner) findViewById(R.id.spn_cost_group);
            // Position 0 counts as no group chosen.
            if (spnTemp.getSelectedItemPosition() == 0) {
                Toast.makeText(getApplicationContext(), R.string.message_empty_cost_group, Toast.LENGTH_LONG).show();
                return false;
            } else {
                KeyValueView item = (KeyValueView) spnTemp.getSelectedItem();
                mCost.setCGId(item.getKey());
                mCost.setCGName(item.getValue());
            }
            JetonDateEditText dateTemp = (JetonDateEditText) findViewById(R.id.txt_cost_date);
            // The period bounds are inclusive. For a period running from 100 to 200, dates 100 and
            // 200 pass and 201 is rejected.
            if (dateTemp.invalidDateOrEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.message_empty_cost_date, Toast.LENGTH_LONG).show();
                return false;
            } else if (dateTemp.getDateValue() > period.getEndDate() || dateTemp.getDateValue() < period.getStartDate()) {
                // date must be between period date
                Toast.makeText(getApplicationContext(), R.string.message_out_off_date, Toast.LENGTH_LONG).show();
                return false;
            } else {
                mCost.setCostDate(dateTemp.getDateValue());
            }

            CheckBox chk = (CheckBox) findViewById(R.id.chk_payed);
            EditText txtTemp = (EditText) findViewById(R.id.txt_pay_id);
            if (chk.isChecked()) {
                if (txtTemp.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.message_empty_cost_pay_id, Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    // A non-numeric pay id makes parseInt throw. That ends in the catch below,
                    // which toasts the error and returns false.
                    mCost.setPayId(Integer.parseInt(txtTemp.getText().toString()));
                }
            } else {
                mCost.setPayId(0);
            }
            // The from and to dates are copied as they are, with no range or emptiness check.
            JetonDateEditText dateTemp1 = (JetonDateEditText) findViewById(R.id.txt_from_date);
            mCost.setFromDate(dateTemp1.getDateValue());
            JetonDateEditText dateTemp2 = (JetonDateEditText) findViewById(R.id.txt_to_date);
            mCost.setToDate(dateTemp2.getDateValue());
            EditText txtTemp1 = (EditText) findViewById(R.id.txt_cost_dsc);
            mCost.setDsc(txtTemp1.getText().toString());

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


}
