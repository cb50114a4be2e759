/*
 * Lists contacts as check boxes and filters them by name. The same ContactItemView objects sit in
 * both the full list and the shown list, so a tick made while filtered is kept when the filter
 * changes. The filter also keeps ticked contacts in view. getCount and getItem read the shown
 * list, which publishResults replaces.
 */
package jalriren.penthouse.Adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import jalriren.penthouse.R;

public class ContactItemAdapter extends ArrayAdapter<ContactItemView> implements Filterable {

    /**
     * Full list the filter searches; it starts as the same list object as mDisplayedValues.
     */
    private ArrayList<ContactItemView> mOriginalValues;
    private ArrayList<ContactItemView> mDisplayedValues;

    public ContactItemAdapter(Context context,ArrayList<ContactItemView> contactList) {
        super(context, R.layout.contact_item_view,contactList);
        mOriginalValues=contactList;
        mDisplayedValues=contactList;
    }

    /**
     * Reads the shown list, not the ArrayAdapter's own, so the count follows the last filter
     * result.
     */
    @Override
    public int getCount() {
        return mDisplayedValues.size();
    }

    @Nullable
    @Override
    public ContactItemView getItem(int position) {
        return mDisplayedValues.get(position);
    }

    /**
     * Returns the list shown now, that is the last filter result, whose items carry the selection
     * flags.
     */
    public ArrayList<ContactItemView> getmDisplayedValues() {
        return mDisplayedValues;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactItemView item=getItem(position);
        if (convertView==null)convertView= LayoutInflater.from(getContext()).inflate(R.layout.contact_item_view,parent,false);
        final CheckBox chkContact=(CheckBox)convertView.findViewById(R.id.chk_contact);
        chkContact.setText(item.getContactName());
        chkContact.setHint(item.getContactId());
        chkContact.setChecked(item.isSelected());
        // The listener is set again on each bind because a recycled view may hold one for another
        // contact. A click flips the model's flag first and then sets the box from it.
        chkContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setSelected(!item.isSelected());
                chkContact.setChecked(item.isSelected());
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mDisplayedValues = (ArrayList<ContactItemView>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<ContactItemView> FilteredArrList = new ArrayList<>();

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
                    results.values = mOriginalValues;
                } else {
                    // Lowercases the constraint once, and each name is lowercased for the test, so
                    // matching ignores case. A contact is kept when its name contains the text or
                    // it is already selected; with "an", a ticked contact whose name lacks "an"
                    // still stays.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String name = mOriginalValues.get(i).getContactName();
                        if (name.toLowerCase().contains(constraint.toString())||mOriginalValues.get(i).isSelected())  {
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
