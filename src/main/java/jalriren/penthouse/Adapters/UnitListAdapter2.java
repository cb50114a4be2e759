package jalriren.penthouse.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalriren.penthouse.R;

/**
 * Shows only the unit name, in both the closed view and the drop-down list, using
 * R.layout.key_value_item_view for each.
 */
public class UnitListAdapter2 extends ArrayAdapter<UnitListView> {

    public UnitListAdapter2(Context context, ArrayList<UnitListView> unitlist) {
        super(context, R.layout.key_value_item_view, unitlist);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final UnitListView item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.key_value_item_view, parent, false);
        }
        // Lookup view for data population
        TextView lblUnit = (TextView) convertView.findViewById(R.id.lbl_kay_value);
        lblUnit.setText(item.getUnitName());
        return convertView;
    }

    /**
     * The closed (selected-item) view. Same layout and same text as the drop-down rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final UnitListView item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.key_value_item_view, parent, false);
        }
        // Lookup view for data population
        TextView lblUnit = (TextView) convertView.findViewById(R.id.lbl_kay_value);
        lblUnit.setText(item.getUnitName());
        return convertView;
    }
}
