/*
 * Lets the user create or edit one person and then register it. The person id comes in the intent
 * extra: 0 starts a blank person, any other id loads that person from the local database and fills
 * the form. Register validates the form into mPerson and sends it to a remote service through
 * PublicModules.addPerson. The service's answer comes back in doAfterCommitService, and the person
 * is saved locally only when that answer is addPerson. The activity then closes with RESULT_OK or
 * RESULT_CANCELED, depending on whether the local save succeeded.
 */
package jalriren.penthouse.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import jalriren.penthouse.Entities.Person;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;
import jalriren.penthouse.Services.IAsyncResponseService;

public class PersonSpecActivity extends ServiceActivity {
    /**
     * Intent extra key the caller uses to pass the person id; 0 or a missing value means a new
     * person.
     */
    public static final String KEY_NAME_PERSON_ID = "PersonId";

    /**
     * Holds the person being edited. It is loaded or created in onCreate, filled by validEntries,
     * and saved by doAfterCommitService.
     */
    private Person mPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_spec);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        setTitle(R.string.title_activity_person_spec);

        try {
            Intent intent = getIntent();
            Bundle data = intent.getExtras();
            // getInt yields 0 when the extra is absent, so a missing id also leads to a new
            // person. If there are no extras at all, the catch below only shows the message and
            // leaves mPerson unset.
            int personId = data.getInt(KEY_NAME_PERSON_ID);

            if(personId != 0) {
                retrievePerson(personId);
            } else {
                mPerson = new Person();
                mPerson.setId(0);
            }

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the stored person and copies each field into its form control, so an edit starts from
     * the saved values.
     */
    private void retrievePerson(int personId){
        mPerson = DatabaseManager.retrievePerson(personId);

        EditText temp = findViewById(R.id.txt_person_name);
        temp.setText(mPerson.getName());

        temp = findViewById(R.id.txt_person_family);
        temp.setText(mPerson.getFamily());

        temp = findViewById(R.id.txt_tel_no);
        // Concatenating with an empty string turns the phone value into text whatever its stored
        // type is.
        temp.setText("" + mPerson.getTelNo());

        temp = findViewById(R.id.txt_mobile_no1);
        temp.setText(mPerson.getMobileNo1());

        temp = findViewById(R.id.txt_mobile_no2);
        temp.setText(mPerson.getMobileNo2());

        temp = findViewById(R.id.txt_email);
        temp.setText(mPerson.getEmail());

        CheckBox temp2 = findViewById(R.id.chk_is_director);
        // The director flag is stored as an int, and only the value 1 counts as checked.
        temp2.setChecked(mPerson.getIsDirector() == 1);
    }

    /**
     * Because super is not called, the back key does nothing. The screen is left only through
     * cancel or after the service answer.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The form is validated and copied into mPerson first. A false result from addPerson means the
     * request was not sent, so the no-connection message is shown.
     */
    public void registerClick(View v) {
        if (validEntries()) {
            if (!PublicModules.addPerson(this, mPerson)){
                Toast.makeText(getApplicationContext(),
                        R.string.message_internet_not_connected,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only when name, family and first mobile are non-blank. The checks stop at the
     * first blank required field, so fields checked before it are already written into mPerson.
     * Phone, second mobile and email are optional. Values are stored untrimmed, and trimming is
     * used only for the blank test.
     */
    private boolean validEntries() {
        boolean result = false;
        try {
            EditText temp = findViewById(R.id.txt_person_name);

            if (temp.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(),
                        R.string.message_empty_member_name,
                        Toast.LENGTH_LONG).show();
            } else {
                mPerson.setName(temp.getText().toString());

                temp = findViewById(R.id.txt_person_family);

                if (temp.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            R.string.message_empty_member_family,
                            Toast.LENGTH_LONG).show();
                } else {
                    mPerson.setFamily(temp.getText().toString());

                    temp = findViewById(R.id.txt_tel_no);
                    mPerson.setTelNo(temp.getText().toString());

                    temp = findViewById(R.id.txt_mobile_no1);

                    if (temp.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getApplicationContext(),
                                R.string.message_empty_member_mobileno,
                                Toast.LENGTH_LONG).show();
                    } else {
                        mPerson.setMobileNo1(temp.getText().toString());

                        temp = findViewById(R.id.txt_mobile_no2);
                        mPerson.setMobileNo2(temp.getText().toString());

                        temp = findViewById(R.id.txt_email);
                        mPerson.setEmail(temp.getText().toString());

                        int bookletId = ((PenthouseApplication) getApplication()).getBooklet().getBuildingId();

                        // Pay ids of a building start at buildingId * 1000. For example, with
                        // building 7 a pay id of 0 is below 7000 and becomes the last pay id + 1,
                        // while a pay id of 7005 is kept.
                        if(mPerson.getPayId() < bookletId * 1000) {
                            int maxPayId = DatabaseManager.getLastPayId(bookletId);
                            mPerson.setPayId(maxPayId + 1);
                        }

                        CheckBox temp2 = findViewById(R.id.chk_is_director);
                        if(temp2.isChecked()){
                            mPerson.setIsDirector(1);
                        } else {
                            mPerson.setIsDirector(0);
                        }

                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    public void cancelClick(View v) {
        finish();
    }

    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod method, Object output) {
        try {
            switch (method){
                case errorResponse:
                    Toast.makeText(getApplicationContext(),
                            R.string.message_service_error, Toast.LENGTH_LONG).show();
                    break;
                case addPerson:
                    // The local save happens only after the remote add has succeeded. Either
                    // outcome ends the activity, and the result code tells the caller whether to
                    // refresh.
                    if(DatabaseManager.savePerson(mPerson)) {
                        Toast.makeText(getApplicationContext(),
                                R.string.message_successfull_save_person, Toast.LENGTH_LONG).show();
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.message_unsuccessfull_save_person, Toast.LENGTH_LONG).show();
                        Intent returnIntent = new Intent();
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();
                    }
                    break;
                default:
                    Toast.makeText(getApplicationContext(),
                            method.toString() + "failed",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
