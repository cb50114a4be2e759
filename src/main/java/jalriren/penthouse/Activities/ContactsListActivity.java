/*
 * Lets the user pick contacts, from the list PublicModules.getContactList returns, in a searchable
 * list, and registers each picked one as a person of the current building. The search view filters
 * the adapter as the user types. The add button turns the selected rows into Person objects with
 * consecutive pay ids and sends only the first through PublicModules.addPerson.
 * doAfterCommitService receives each service response, saves that person locally and sends the
 * next, with mPersonList and mCurrentPersonIndex as the shared progress state. The activity closes
 * with RESULT_OK when the batch ends, whether it finished or a step failed.
 */
package jalriren.penthouse.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.ArrayList;

import jalriren.penthouse.Adapters.ContactItemAdapter;
import jalriren.penthouse.Adapters.ContactItemView;
import jalriren.penthouse.Entities.Person;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;
import jalriren.penthouse.Services.IAsyncResponseService;

public class ContactsListActivity extends ServiceActivity {

    private ListView mListView;
    private ContactItemAdapter mAdapter;
    /**
     * Persons built by the last add click, in send order; doAfterCommitService indexes into it to
     * know which person a response belongs to.
     */
    private ArrayList<Person> mPersonList;
    /**
     * Position in mPersonList of the person whose service call is pending; it moves forward only
     * after that person is saved locally.
     */
    private int mCurrentPersonIndex=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        // Layout direction APIs exist from API 17, so older devices keep the default direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setTitle(R.string.title_activity_contact_list);
        mListView = (ListView)findViewById(R.id.contact_list);

        mAdapter =new ContactItemAdapter(this
                ,PublicModules.getContactList(getApplicationContext()));
        mListView.setAdapter(mAdapter);
        initSearchBar();
    }



    private void initSearchBar() {
        SearchView searchView = (SearchView) findViewById(R.id.searchContact);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            // Filters on every keystroke, so the list narrows while typing and submit has nothing
            // left to do.
            public boolean onQueryTextChange(String query) {
                mAdapter.getFilter().filter(query);
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener(){

            // Returning true overrides the search view's default close behaviour; the filter with
            // an empty query is applied here instead.
            public boolean onClose() {
                mAdapter.getFilter().filter("");
                return true;
            }});
    }

    public void AddSelectedContactsClick(View view) {
        mPersonList =new ArrayList<>();
        // Pay ids continue from the last one the database reports for this building; e.g. last id
        // 7 and two selected rows give ids 8 and 9.
        int buildingId=((PenthouseApplication)getApplication()).getBooklet().getBuildingId();
        int lastPayId= DatabaseManager.getLastPayId(buildingId);
        for ( ContactItemView item : mAdapter.getmDisplayedValues()){
            if(item.isSelected()){
                lastPayId++;
                mPersonList.add(PublicModules.addContact2PersonList(this
                        ,item.getContactId(),item.getContactName(),lastPayId));
            }
        }
        // With nothing selected there is nothing to send, and the activity stays open.
        if(mPersonList.isEmpty()){
            return;
        }
        // Only the first person is sent here; the rest are sent from doAfterCommitService as each
        // response arrives. A false return means no request started, so no later person is sent.
        if(!PublicModules.addPerson(this,mPersonList.get(mCurrentPersonIndex))){
            Toast.makeText(getApplicationContext(), R.string.message_internet_not_connected
                    , Toast.LENGTH_LONG).show();
        }
    }

    // Persons are sent one at a time; each successful response saves it locally and sends the next one
    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod responseMethod, Object result) {
        Intent returnIntent;
        switch (responseMethod) {
            // A service error ends the whole batch: persons already saved stay saved, and the rest
            // are not sent.
            case errorResponse:
                Toast.makeText(getApplicationContext(), R.string.message_service_error
                        , Toast.LENGTH_LONG).show();
                returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;
            case addPerson:
                // The response is matched to a person only by mCurrentPersonIndex, so the index
                // must not move until this save succeeds.
                if (DatabaseManager.savePerson(mPersonList.get(mCurrentPersonIndex))){
                    Toast.makeText(getApplicationContext(), R.string.message_successfull_save_person
                            , Toast.LENGTH_LONG).show();
                    mCurrentPersonIndex++;
                    if(mCurrentPersonIndex < mPersonList.size()) {
                        if (!PublicModules.addPerson(this, mPersonList.get(mCurrentPersonIndex))) {
                            Toast.makeText(getApplicationContext(), R.string.message_internet_not_connected
                                    , Toast.LENGTH_LONG).show();
                            returnIntent = new Intent();
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    }
                    else{
                        returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_save_person
                            , Toast.LENGTH_LONG).show();
                    returnIntent=new Intent();
                    setResult (Activity.RESULT_OK, returnIntent);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
