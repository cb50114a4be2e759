/*
 * Guides the user through setting up a building booklet on one screen that switches between three
 * layouts: an intro with help text, a registration form, and an activation form for an existing
 * building. On the registration path, the form is validated into mBooklet and PublicModules is
 * asked to register the building. When the asynchronous registerBuilding reply arrives, it stores
 * the returned id, saves the booklet and finishes with RESULT_OK or RESULT_CANCELED. On the
 * activation path, the building id and active code are sent for inquiry, and the inqueryBuilding
 * reply may start a database restore. mSelectMode records whether the intro is showing, which
 * decides what the back key does.
 */
package jalriren.penthouse.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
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

public class GlobalInfoActivity extends ServiceActivity {
    /**
     * Building ids must be strictly greater than this; both sendRequestClick and
     * activeExistBuildingClick reject an id equal to it.
     */
    private static final int MIN_BUILDING_ID = 1012345;
    /**
     * ValidEntries fills this field by field and keeps it across attempts, so a failed validation
     * leaves earlier values in place and the next attempt overwrites them. Its building id stays 0
     * until the registerBuilding reply supplies one.
     */
    Booklet mBooklet;
    /**
     * True while the intro layout is shown; onBackPressed uses it to choose between the exit
     * dialog and returning to the intro.
     */
    boolean mSelectMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Starts on the intro layout. The other layouts replace it in place through
            // setContentView, so the view ids looked up later exist only while their layout is
            // active.
            setContentView(R.layout.activity_global_info_intro);
            // Layout direction exists from API 17.
            if (Build.VERSION.SDK_INT >= 17) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            setTitle(R.string.title_activity_enter_selection);
            mSelectMode = true;
            // A separate catch turns a failure to load the bundled help page into a toast; the
            // layout and direction are already set by then.
            try {
                WebView web_view = (WebView) findViewById(R.id.help_view);
                web_view.loadUrl("file:///android_asset/help.htm");
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void newRegisterClick(View view) {
        try {
            // Switches to the registration form. initEntries must run after setContentView because
            // it looks up the spinners and penalty fields of this layout.
            setContentView(R.layout.activity_global_info);
            setTitle(R.string.title_activity_global_info);
            mSelectMode = false;
            initEntries();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void activeBuildingIdClick(View view) {
        try {
            // Shows the activation form, which holds the building id and active code fields read
            // by sendRequestClick and activeExistBuildingClick. Setting mSelectMode to false lets
            // the back key return to the intro.
            setContentView(R.layout.activity_global_info_active_code);
            setTitle(R.string.title_activity_active_new_building);
            mSelectMode = false;

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void sendRequestClick(View view) {
        try {
            EditText temp = (EditText) findViewById(R.id.txt_building_id);
            // A blank id gets a message. Text that is not blank but is not a plain integer, such
            // as one with surrounding spaces, makes parseInt throw, and the outer catch shows the
            // exception message.
            if (temp.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.message_invalid_building_id, Toast.LENGTH_LONG).show();
            } else {
                int buildingId = Integer.parseInt(temp.getText().toString());

                // For example, 1012346 passes and is sent as its decimal text by SMS, while
                // 1012345 or anything smaller shows the invalid id message.
                if (buildingId > MIN_BUILDING_ID) {
                    PublicModules.sendSMS("989000000000", buildingId + "");
                    Toast.makeText(getApplicationContext(), R.string.message_send_request, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.message_invalid_building_id, Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void activeExistBuildingClick(View view) {
        try {
            EditText temp = (EditText) findViewById(R.id.txt_building_id);
            if (temp.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.message_invalid_building_id, Toast.LENGTH_LONG).show();
            } else {
                // The id is parsed here but only range-checked after the active code passes its
                // own emptiness check and parse, so an empty code is reported before an
                // out-of-range id.
                int buildingId = Integer.parseInt(temp.getText().toString());
                EditText temp1 = (EditText) findViewById(R.id.txt_active_code);
                if (temp1.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.message_empty_active_code, Toast.LENGTH_LONG).show();
                } else {
                    int activeCode = Integer.parseInt(temp1.getText().toString());
                    if (buildingId > MIN_BUILDING_ID) {
                        // The reply is handled in doAfterCommitService, whose inqueryBuilding case
                        // passes the response text to retrieveBuilding.
                        PublicModules.inqueryBuilding(this, buildingId, activeCode);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.message_invalid_building_id, Toast.LENGTH_LONG).show();
                    }
                }
            }

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void initEntries() {
        PublicModules.fillSpinnerWithArrayString((Spinner) findViewById(R.id.spn_bank), this, R.array.bank);
        Spinner spn = (Spinner) findViewById(R.id.spn_mode);
        PublicModules.fillSpinnerWithArrayString(spn, this, R.array.mode);
        // Position 1 of the mode spinner is the only one that enables the penalty, second penalty
        // and bonus fields. This matches ValidEntries, which keeps their values only when the mode
        // is 1.
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GlobalInfoActivity.this.setPenaltyEnable(position == 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // These fields start disabled until the listener reports a selection.
        setPenaltyEnable(false);
    }

    /**
     * Enables or disables the three mode-dependent fields together.
     */
    private void setPenaltyEnable(boolean enable) {
        EditText txtPenalty = (EditText) findViewById(R.id.txt_penalty);
        txtPenalty.setEnabled(enable);
        EditText txtPenalty2 = (EditText) findViewById(R.id.txt_penalty2);
        txtPenalty2.setEnabled(enable);
        EditText txtBonus = (EditText) findViewById(R.id.txt_bonus);
        txtBonus.setEnabled(enable);
    }

    @Override
    public void onBackPressed() {
        try {
            // In select mode the back key does not leave directly: the confirm button only
            // dismisses the dialog, and only the exit button finishes with RESULT_CANCELED.
            if (mSelectMode) {
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(R.string.message_title_alert);
                b.setMessage(R.string.message_must_declare_booklet);
                b.setPositiveButton(R.string.label_confirm, null);
                b.setNegativeButton(R.string.label_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent returnIntent = new Intent();
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();
                    }
                });
                b.show();
            } else {
                // From either form, back returns to the intro layout instead of closing the
                // activity.
                setContentView(R.layout.activity_global_info_intro);
                setTitle(R.string.title_activity_enter_selection);
                mSelectMode = true;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    public void registerBookletClick(View view) {
        try {
            // ValidEntries fills mBooklet and shows its own message on the first failing field, so
            // nothing is sent unless it returns true.
            if (ValidEntries()) {
                // An empty string is passed in the position between the account number and the
                // shaba number. The outcome comes back through the registerBuilding case of
                // doAfterCommitService.
                PublicModules.registerBuilding(this, mBooklet.getName(), mBooklet.getManagerName()
                        , mBooklet.getManagerMobileNo(), mBooklet.getBank(), mBooklet.getAccNo()
                        , "", mBooklet.getShabaNo(), mBooklet.getAddress(), mBooklet.getMode());
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void CommitGlobalInfo() {
        // Runs before initBookletInfo. Whatever initBookletInfo returns, the activity finishes:
        // with RESULT_OK on success, and with a message and RESULT_CANCELED otherwise.
        PublicModules.CreateFirstPeriod();
        if (DatabaseManager.initBookletInfo((PenthouseApplication) getApplication())) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), R.string.message_incomplete_register, Toast.LENGTH_LONG).show();
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    /**
     * Checks fields in form order and stops at the first problem, showing one message and
     * returning false. Each passing field is copied into mBooklet before the next is checked. It
     * returns true only after every step, down to the check boxes, has run.
     */
    private boolean ValidEntries() {
        boolean valid = false;
        if (mBooklet == null) {
            mBooklet = new Booklet();
            mBooklet.setBuildingId(0);
        }
        EditText txtName = (EditText) findViewById(R.id.txt_name);
        if (txtName.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.message_empty_name, Toast.LENGTH_LONG).show();
        } else {
            mBooklet.setName(txtName.getText().toString());
            EditText txtManFamily = (EditText) findViewById(R.id.txt_man_family);
            if (txtManFamily.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.message_empty_man_family, Toast.LENGTH_LONG).show();
            } else {
                mBooklet.setManagerFamily(txtManFamily.getText().toString());
                EditText txtManMobileNo = (EditText) findViewById(R.id.txt_man_mobile_no);
                if (txtManMobileNo.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.message_empty_mobile_no, Toast.LENGTH_LONG).show();
                } else {
                    String str = txtManMobileNo.getText().toString();
                    // normalize the international prefix to the local form
                    if (str.startsWith("+98")) {
                        str = str.replace("+98", "0");
                    }
                    if (str.length() < 2) {
                        Toast.makeText(getApplicationContext(), R.string.message_invalid_mobile_no, Toast.LENGTH_LONG).show();
                    } else {
                        mBooklet.setManagerMobileNo(str);
                        Spinner spnBank = (Spinner) findViewById(R.id.spn_bank);
                        // Position 0 counts as no choice, so a bank must be picked from position 1
                        // on; the stored bank is the position itself.
                        if (spnBank.getSelectedItemPosition() <= 0) {
                            Toast.makeText(getApplicationContext(), R.string.message_empty_bank, Toast.LENGTH_LONG).show();
                        } else {
                            mBooklet.setBank(spnBank.getSelectedItemPosition());
                            EditText txtAccNo = (EditText) findViewById(R.id.txt_acc_no);
                            if (txtAccNo.getText().toString().trim().isEmpty()) {
                                Toast.makeText(getApplicationContext(), R.string.message_empty_acc_no, Toast.LENGTH_LONG).show();
                            } else {
                                mBooklet.setAccNo(txtAccNo.getText().toString());
                                EditText txtShabaNo = (EditText) findViewById(R.id.txt_shaba_no);
                                str = txtShabaNo.getText().toString();
                                // The length is measured on the raw text, spaces included, so 24
                                // or more characters pass.
                                if (str.length() < 24) {
                                    Toast.makeText(getApplicationContext(), R.string.message_invalid_shaba_no, Toast.LENGTH_LONG).show();
                                } else {
                                    mBooklet.setShabaNo(str);
                                    EditText txtUnitNo = (EditText) findViewById(R.id.txt_unit_no);
                                    if (txtUnitNo.getText().toString().trim().isEmpty()) {
                                        Toast.makeText(getApplicationContext(), R.string.message_empty_unit_no, Toast.LENGTH_LONG).show();
                                    } else {
                                        // A unit count or area that is not numeric makes parseInt
                                        // throw, which ends validation through
                                        // registerBookletClick's catch with the exception text.
                                        int tmp = Integer.parseInt(txtUnitNo.getText().toString());
                                        mBooklet.setUnitNo(tmp);
                                        EditText txtDefaultArea = (EditText) findViewById(R.id.txt_default_area);
                                        if (txtDefaultArea.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(getApplicationContext(), R.string.message_empty_default_area, Toast.LENGTH_LONG).show();
                                        } else {
                                            tmp = Integer.parseInt(txtDefaultArea.getText().toString());
                                            mBooklet.setDefaultArea(tmp);
                                            Spinner spnMode = (Spinner) findViewById(R.id.spn_mode);

                                            // Same rule as for the bank: position 0 is rejected,
                                            // and the position is stored as the mode.
                                            if (spnMode.getSelectedItemPosition() <= 0) {
                                                Toast.makeText(getApplicationContext(), R.string.message_empty_mode, Toast.LENGTH_LONG).show();

                                            } else {
                                                mBooklet.setMode(spnMode.getSelectedItemPosition());
                                                JetonCurrencyEditText txtOccupierFixCharge = (JetonCurrencyEditText) findViewById(R.id.txt_occupier_fix_charge);
                                                // The two fixed charges are read in every mode.
                                                mBooklet.setOcFixCharge(txtOccupierFixCharge.getIntValue());
                                                JetonCurrencyEditText txtOwnerFixCharge = (JetonCurrencyEditText) findViewById(R.id.txt_owner_fix_charge);
                                                mBooklet.setOwFixCharge(txtOwnerFixCharge.getIntValue());
                                                JetonCurrencyEditText txtPenalty = (JetonCurrencyEditText) findViewById(R.id.txt_penalty);
                                                // Mode 1 keeps both penalties, the bonus, and a
                                                // deadline of 30. Any other mode stores 0 for all
                                                // four; for example, mode 2 gives penalty 0 and
                                                // deadline 0.
                                                mBooklet.setPenalty(mBooklet.getMode() == 1 ? txtPenalty.getIntValue() : 0);
                                                mBooklet.setPenaltyDeadline(mBooklet.getMode() == 1 ? 30 : 0);
                                                JetonCurrencyEditText txtPenalty2 = (JetonCurrencyEditText) findViewById(R.id.txt_penalty2);
                                                mBooklet.setPenalty2(mBooklet.getMode() == 1 ? txtPenalty2.getIntValue() : 0);
                                                JetonCurrencyEditText txtBonus = (JetonCurrencyEditText) findViewById(R.id.txt_bonus);
                                                mBooklet.setBonus(mBooklet.getMode() == 1 ? txtBonus.getIntValue() : 0);
                                                EditText txtAddress = (EditText) findViewById(R.id.txt_address);
                                                // The address is not checked, so an empty address is
                                                // stored as is.
                                                mBooklet.setAddress(txtAddress.getText().toString());
                                                CheckBox chkSendCostSms = (CheckBox) findViewById(R.id.chk_send_cost_sms);
                                                mBooklet.setSendCostSMS(chkSendCostSms.isChecked());
                                                CheckBox chkRejectFreeUnits = (CheckBox) findViewById(R.id.chk_reject_free_units);
                                                mBooklet.setRejectFreeUnits(chkRejectFreeUnits.isChecked());
                                                valid = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }

    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod method, Object result) {
        try {
            // The activity finishes only for downloadFile, a registerBuilding reply with a
            // positive id, and unknown methods. The other cases leave the user on the current
            // screen to try again.
            switch (method) {
                case errorResponse: {
                    // The result is cast to an Integer error code and mapped to a message
                    // resource; any other type throws ClassCastException, which the catch below
                    // shows.
                    Toast.makeText(getApplicationContext(), PublicModules.getMessageIdByServiceErrorCode(((Integer) result).intValue()), Toast.LENGTH_LONG).show();

                }
                break;
                case inqueryBuilding: {
                    retrieveBuilding(result.toString());
                }
                break;
                case downloadFile: {
                    Toast.makeText(this, "دانلود فایل انجام شد", Toast.LENGTH_LONG).show();
                    Intent returnIntent = new Intent();
                    // RESULT_FIRST_USER (1) is distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
                    setResult(RESULT_FIRST_USER, returnIntent);
                    finish();
                }
                break;
                case failedDownload: {
                    // After a failed download the activity stays open and shows the result
                    // appended to a fixed message.
                    Toast.makeText(this, "خطا در دانلود : " + result, Toast.LENGTH_LONG).show();
                }
                break;
                case registerBuilding: {
                    int buildingId = ((Integer) result).intValue();
                    // A zero or negative id is treated as no id. The user stays on the form and
                    // can submit again, reusing mBooklet.
                    if (buildingId <= 0) {
                        Toast.makeText(getApplicationContext(), R.string.message_not_set_building_id, Toast.LENGTH_LONG).show();
                    } else {
                        mBooklet.setBuildingId(buildingId);
                        // The id is stored before the SMS and the save, so the saved booklet
                        // carries it; for example, a reply of 57 yields a booklet with building id
                        // 57.
                        PublicModules.sendSMS("989000000000", "کد ساختمان:" + mBooklet.getBuildingId());
                        // On success CommitGlobalInfo decides the final result; a failed save
                        // finishes with RESULT_CANCELED.
                        if (DatabaseManager.saveBooklet(mBooklet)) {
                            Toast.makeText(getApplicationContext(), R.string.message_successfull_save_Booklet, Toast.LENGTH_LONG).show();
                            CommitGlobalInfo();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_save, Toast.LENGTH_LONG).show();
                            Intent returnIntent = new Intent();
                            setResult(RESULT_CANCELED, returnIntent);
                            finish();
                        }
                    }
                }
                break;
                default: {
                    // Any other reply kind is treated as a failure and closes the activity with
                    // RESULT_CANCELED.
                    Toast.makeText(getApplicationContext(), R.string.message_unknown_faild, Toast.LENGTH_LONG).show();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
                break;
            }

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // response is "<backup file name>&<flag>", flag "0" meaning no backup exists
    private boolean retrieveBuilding(String result) {
        String backupFilename = "";
        boolean restored = false;
        try {
            // For example, "b.db&1" splits into two parts, and a flag other than "0" starts
            // restoreDb. "b.db&0" only reports that no backup exists. "b.db" and "b.db&" each give
            // one part, since split drops trailing empty strings, and "a&b&c" gives three; all of
            // these are reported as an invalid active code.
            String[] response = result.split("&");
            if (response.length != 2) {
                Toast.makeText(getApplicationContext(), R.string.message_invalid_active_code, Toast.LENGTH_LONG).show();
            } else {
                backupFilename = response[0];
                if (!response[1].contentEquals("0")) {
                    PublicModules.restoreDb(this, backupFilename);
                    restored = true;
                } else {
                    Toast.makeText(getApplicationContext(), R.string.message_not_exists_backup, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        // If restoreDb throws, restored stays false and the error is shown.
        return restored;
    }
}
