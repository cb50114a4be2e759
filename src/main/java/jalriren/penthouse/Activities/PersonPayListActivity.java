/*
 * Shows the payment rows of one person, whose id and name come from the launching intent extras,
 * and can export those same rows as a report via PublicModules.makePersonPayReport. mList, loaded
 * in onCreate, is the list both shown and exported.
 */
package jalriren.penthouse.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jalriren.penthouse.Adapters.PersonPayAdapter;
import jalriren.penthouse.Adapters.PersonPayView;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class PersonPayListActivity extends AppCompatActivity {

    /**
     * Keys written by PersonListActivity when it opens this screen.
     */
    public static final String KEY_NAME_PERSON_ID = "PersonId";
    public static final String KEY_NAME_PERSON_NAME = "PersonName";
    private PersonPayAdapter mPersonPayAdapter;
    /**
     * Stays null when the person id is 0 or the extras are missing, because the list is then never
     * loaded.
     */
    private ArrayList<PersonPayView> mList;
    private String mPersonName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_pay_list);
        if (Build.VERSION.SDK_INT >= 17)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

         setTitle(R.string.title_activity_person_pay);


        try {
            // With no extras getExtras returns null and this throws; the catch shows the message,
            // sets an empty name and loads no list.
            int personId = getIntent().getExtras().getInt(KEY_NAME_PERSON_ID);
            mPersonName = getIntent().getExtras().getString(KEY_NAME_PERSON_NAME);
            // The title becomes the base title, a space, then the person's name.
            setTitle(getTitle().toString() + " " + mPersonName);
            // An id of 0 is treated as no person, so the database is not queried.
            if(personId != 0)
                retrievePersonPayList(personId);

        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            mPersonName = "";
        }
    }

    private void retrievePersonPayList(int personId) {
        mList = DatabaseManager.getPersonPayList(personId);
        ListView listView = (ListView) findViewById(R.id.lst_person_pay);
        PersonPayAdapter personPayAdapter = new PersonPayAdapter(this, mList);
        listView.setAdapter(personPayAdapter);
    }

    public void exportReportClick(View v) {
        // The report title is a fixed prefix followed by the person's name, and the rows are those
        // loaded in onCreate.
        PublicModules.makePersonPayReport(this,mList,mPersonName,"گزارش پرداخت های  " +mPersonName);
    }

}
