/*
 * Lists persons with name, pay id and mobile, and lets the user filter by name or family. Each
 * row's pay list, edit and delete buttons call back into PersonListActivity with that row's person
 * id. getCount and getItem read mDisplayedValues, which the filter replaces, so the rows shown
 * follow the last filter result while mOriginalValues stays the full list that is searched.
 */
package jalriren.penthouse.Adapters;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import jalriren.penthouse.Activities.PersonListActivity;
import jalriren.penthouse.R;

public class PersonAdapter extends ArrayAdapter<PersonView> implements Filterable {
    /**
     * Prefix shown before each pay id in its label.
     */
    private static final String PAY_ID_LABEL="شناسه پرداخت:";
    private PersonListActivity mActivity;
    /**
     * Starts as the same list object as mDisplayedValues; the filter always searches this one.
     */
    private ArrayList<PersonView> mOriginalValues;
    private ArrayList<PersonView> mDisplayedValues;

    public PersonAdapter(PersonListActivity activity, ArrayList<PersonView> source) {
        super(activity, 0,source);
        mActivity = activity;
        mOriginalValues=source;
        mDisplayedValues=source;
    }

    @Override
    public int getCount() {
        return mDisplayedValues.size();
    }

    @Nullable
    @Override
    public PersonView getItem(int position) {
        return mDisplayedValues.get(position);
    }

    /**
     * Gives the count of the rows shown now, so after filtering it is the filtered count, not the
     * full one.
     */
    public int getListLength(){
        return getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PersonView item = getItem(position);
        if (convertView == null) convertView = LayoutInflater.from(getContext()).
                inflate(R.layout.person_view, parent, false);
        TextView lblName = (TextView) convertView.findViewById(R.id.lbl_person_name);
        TextView lblPayId = (TextView) convertView.findViewById(R.id.lbl_person_pay_id);
        TextView lblPersonMobile = (TextView) convertView.findViewById(R.id.lbl_person_mobile);
        Button btnPayList, btnEdit, btnDelete;
        btnPayList = (Button) convertView.findViewById(R.id.btn_pay_list);
        btnEdit = (Button) convertView.findViewById(R.id.btn_edit_person);
        btnDelete = (Button) convertView.findViewById(R.id.btn_delete_person);
        final int personId = item.getPersonId();
        // The full name is the name, a space and the family; the same text is shown and passed to
        // the pay list screen.
        final String personName = item.getPersonName() +" "+item.getFamily();
        // The person id is kept, as text, in the name label's hint.
        lblName.setHint("" + personId);
        lblName.setText(personName);
        lblPayId.setText(PAY_ID_LABEL+item.getPayId());
        lblPersonMobile.setText(item.getMobile());
        // Listeners are set on every bind because the view may be recycled from another person.
        // Each one captures this row's final id and name.
        btnPayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.callPersonPayListActivity(personId, personName);
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.callPersonSpecActivity(personId);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.callDeletePerson(personId);
            }
        });
        return convertView;
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mDisplayedValues = (ArrayList<PersonView>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<PersonView> FilteredArrList = new ArrayList<>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(mDisplayedValues); // saves the original data in mOriginalValues
                }

                /********
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    // An empty or null constraint hands back the full list object itself.
                    results.values = mOriginalValues;
                } else {
                    // Lowercases the constraint once, and each name and family is lowercased for
                    // the test, so matching ignores case.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String name = mOriginalValues.get(i).getPersonName();
                        String family = mOriginalValues.get(i).getFamily();
                        // A person is kept when either the name or the family contains the text.
                        // The else if stops a person who matches on both from being added twice.
                        // With "an", one whose family contains "an" but whose name does not is
                        // still kept.
                        if (name.toLowerCase().contains(constraint.toString())  ) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        } else if (family.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }


}
