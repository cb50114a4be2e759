/*
 * Lists persons from DatabaseManager with a live text filter, and lets the user add persons by
 * hand or from device contacts (asking for READ_CONTACTS first on API 23+), open a person's
 * payments, or delete a person after confirmation. Child screens return through onActivityResult,
 * where an OK result reloads the list and keeps the current search text applied. Launched with
 * KEY_NAME_CALL_WIZARD true, it acts as a wizard step: back is ignored and the unit button returns
 * RESULT_OK once the list is not empty. mAdapter is rebuilt on every reload and read by the search
 * listeners.
 */
package jalriren.penthouse.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import jalriren.penthouse.Adapters.PersonAdapter;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class PersonListActivity extends AppCompatActivity {

    /**
     * Used both as the permission request code and as the activity request code, so both callbacks
     * switch on the same value.
     */
    private static final int CONTACT_LIST_REQUEST = 11;
    public static final int PERSON_REQUEST = 12;
    public static final String KEY_NAME_CALL_WIZARD = "CallFromWizard";

    /**
     * Null until the first reload; each reload replaces it, and the search listeners read the
     * field when they run, so they always filter the current adapter.
     */
    private PersonAdapter mAdapter = null;
    private boolean mCallFromWizard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list);
        if (Build.VERSION.SDK_INT >= 17)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        setTitle(R.string.title_activity_person_list);

        try
        {
            // Launching without extras makes getExtras return null and the call throw; the catch
            // treats that as a normal, non-wizard launch, as does a missing key.
            mCallFromWizard = getIntent().getExtras().getBoolean(KEY_NAME_CALL_WIZARD);

        }
        catch(Exception e)
        {
            mCallFromWizard=false;
        }

        Button btn = (Button) findViewById(R.id.btn_switch_unit);
        // The unit button is shown only in wizard mode.
        btn.setVisibility(mCallFromWizard? View.VISIBLE:View.GONE);

        refreshPersonList();

        initSearchBar();
    }

    private void initSearchBar() {
        SearchView searchView =
                (SearchView) findViewById(R.id.searchPerson);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit is consumed with no further work, since filtering already follows
                    // every text change.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters on each keystroke, for example typing one letter narrows the list to
                    // matching persons at once.
                    mAdapter.getFilter().filter(newText);
                    return true;
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing the search box clears the filter by filtering with an empty string.
                    mAdapter.getFilter().filter("");
                    return true;
                }
            });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_person, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.menu_add_person:
                // Person id 0 is passed when adding a new person.
                callPersonSpecActivity(0);
                return true;
            case R.id.menu_add_contacts:
                // From API 23 contacts access is a runtime permission; if it is denied, the
                // request is made and the contacts screen is opened later from
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_DENIED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_LIST_REQUEST);
                        return true;
                    }
                }
                startActivityForResult(new Intent(PersonListActivity.this, ContactsListActivity.class),CONTACT_LIST_REQUEST);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CONTACT_LIST_REQUEST:
                // An empty result array, as when the request is interrupted, is treated the same
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(this, ContactsListActivity.class), CONTACT_LIST_REQUEST);
                } else {

                    Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_denied_contact_permission,
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode)
        {
            case CONTACT_LIST_REQUEST:
                // Only an OK result reloads the list; a cancelled child screen leaves it as it
                // was.
                if(resultCode == Activity.RESULT_OK ) {
                    refreshPersonList();
                }
                break;

            case PERSON_REQUEST:
                if(resultCode == Activity.RESULT_OK ) {
                    refreshPersonList();
                }
                break;
        }

    }
    @Override
    public void onBackPressed()
    {
        // In wizard mode back does nothing, so the user can leave only through the unit button.
        if(!mCallFromWizard)
            super.onBackPressed();
    }

    /**
     * Returns false on any exception and keeps the previous adapter on the list.
     */
    private boolean refreshPersonList()
    {
        try
        {
            ListView personList = (ListView) findViewById(R.id.lst_persons);
            // A new adapter starts unfiltered, so the text still in the search box is applied
            // again; a list filtered by a typed name stays filtered after a person is added.
            mAdapter = new PersonAdapter(this, DatabaseManager.getPersonList());
            personList.setAdapter(mAdapter);
            SearchView searchView = (SearchView) findViewById(R.id.searchPerson);
            String query = searchView.getQuery().toString();
            if(query != null && query.length() != 0)
                mAdapter.getFilter().filter(query);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    public void callPersonPayListActivity(int personId,String personName) {
        try {
            // Both the id and the name go under PersonPayListActivity's own keys; that activity
            // appends the name to its title.
            Intent intent = new Intent(this, PersonPayListActivity.class);
            intent.putExtra(PersonPayListActivity.KEY_NAME_PERSON_ID,personId);
            intent.putExtra(PersonPayListActivity.KEY_NAME_PERSON_NAME,personName);
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void callPersonSpecActivity(int personId) {
        try {
                Intent intent = new Intent(this, PersonSpecActivity.class);
                // Uses the literal "PersonId" extra, and the result returns as PERSON_REQUEST.
                intent.putExtra("PersonId", personId);
                startActivityForResult(intent, PERSON_REQUEST);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * personId is final so the dialog's listener can read it; the checks and the delete run only
     * when the user confirms.
     */
    public void callDeletePerson(final int personId) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(R.string.message_delete_person);
        b.setPositiveButton(
                R.string.label_confirm,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A person in use in the booklet's current period is not deleted; a toast
                        // explains and the handler returns.
                        if(PublicModules.checkUsingPerson(personId,((PenthouseApplication)getApplication()).getBooklet().getCurrentPeriod()))
                        {
                            Toast.makeText(getApplicationContext(), R.string.message_using_person,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        // After a successful delete the list is reloaded; a failed delete only
                        // shows a toast.
                        if (DatabaseManager.deletePerson(personId)) {
                            Toast.makeText(getApplicationContext(), R.string.message_successfull_delete_person,
                                    Toast.LENGTH_LONG).show();

                            refreshPersonList();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_delete_person,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
        );
        b.setNegativeButton(
                R.string.label_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }
        );
        b.show();
    }

    public void switch2UnitFragmentClick(View view) {
        // Moving on from the wizard step needs at least one person; a null adapter means the list
        // was never loaded.
        if(mAdapter == null || mAdapter.getListLength()==0)
        {
            Toast.makeText(getApplicationContext(), R.string.message_empty_person_list,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // An empty intent with RESULT_OK tells the caller this step is complete.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
