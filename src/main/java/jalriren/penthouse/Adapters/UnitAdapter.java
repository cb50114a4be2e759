package jalriren.penthouse.Adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import jalriren.penthouse.R;

/**
 * Filterable adapter over units. Rows come from mDisplayedValues, which the filter replaces.
 * mOriginalValues keeps the full list to filter from.
 */
public class UnitAdapter extends ArrayAdapter<UnitView> implements Filterable {

    private ArrayList<UnitView> mOriginalValues;
    private ArrayList<UnitView> mDisplayedValues;

    /**
     * getItem and getCount both read mDisplayedValues. This way the list shows the filtered subset
     * and not ArrayAdapter's own unfiltered list.
     */
    @Nullable
    @Override
    public UnitView getItem(int position) {
        return mDisplayedValues.get(position);
    }

    @Override
    public int getCount() {
        return  mDisplayedValues.size();
    }

    public UnitAdapter(Context context, ArrayList<UnitView> units) {
        // Both fields start as the same list instance, so until a filter runs, displayed and
        // original are identical.
        super(context, 0, units);
        mOriginalValues = units;
        mDisplayedValues = units;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        UnitView unit = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.unit_view, parent, false);
        }
        // Lookup view for data population
        TextView lblUnitName = (TextView)convertView.findViewById(R.id.lbl_unit_name);
        // The hint carries the unit number for later lookup. The visible text is the unit name.
        lblUnitName.setHint("" + unit.getUnitNo());
        lblUnitName.setText(unit.getUnitName());
        TextView lblUnitType = (TextView)convertView.findViewById(R.id.lbl_unit_type);
        lblUnitType.setText(unit.getUnitType());
        TextView lblArea = (TextView)convertView.findViewById(R.id.lbl_area);
        // Area is shown as the stored int followed by the fixed " mm" suffix.
        lblArea.setText(unit.getArea() + " mm");
        TextView lblOccupier = (TextView)convertView.findViewById(R.id.lbl_occupier);
        lblOccupier.setText(unit.getOccupier());
        TextView lblOwner = (TextView)convertView.findViewById(R.id.lbl_owner);
        lblOwner.setText(unit.getOwner());
        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            //invoked in a UI thread to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced and never modified in place. An empty constraint puts the
                // original list instance back on display.
                mDisplayedValues = (ArrayList<UnitView>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            //invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<UnitView> FilteredArrList = new ArrayList<UnitView>();

                // Rebuilds the original list from the displayed one only if it was lost. Later
                // filters always start from the full set.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<UnitView>(mDisplayedValues); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Matching is a case-insensitive substring test. For example "ali" matches an
                    // owner named "Ali Rezaei".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String unit = mOriginalValues.get(i).getUnitName();
                        String occupier = mOriginalValues.get(i).getOccupier();
                        String owner = mOriginalValues.get(i).getOwner();
                        // Unit name, occupier and owner must be non-null, or this comparison
                        // throws a NullPointerException on the worker thread.
                        if (unit.toLowerCase().contains(constraint.toString()) ||
                                occupier.toLowerCase().contains(constraint.toString()) ||
                                owner.toLowerCase().contains(constraint.toString())){  // compare unit name, occupier and owner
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
