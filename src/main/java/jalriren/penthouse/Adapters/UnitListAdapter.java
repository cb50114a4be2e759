/*
 * Shows each UnitListView as a checkbox row and records selection in the items themselves, so the
 * backing list shows which units are chosen. Every bind resets the checkbox's label, hint, checked
 * state and click listener from the current item, so a recycled row keeps nothing from the item it
 * showed before.
 */
package jalriren.penthouse.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import jalriren.penthouse.R;

public class UnitListAdapter extends ArrayAdapter<UnitListView> {

    public UnitListAdapter(Context context, ArrayList<UnitListView> unitlist) {
        // Passing unit_list_view here does not affect getView, which inflates the same layout
        // itself.
        super(context, R.layout.unit_list_view, unitlist);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final UnitListView item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.unit_list_view, parent, false);
        }
        // Lookup view for data population
        final CheckBox chkUnit = (CheckBox)convertView.findViewById(R.id.chk_unit);
        chkUnit.setText(item.getUnitName());
        // The unit id is stored as hint text so it can be read back from the checkbox view.
        chkUnit.setHint("" + item.getUnitId());
        chkUnit.setChecked(item.isSelected());
        // A new listener replaces the old one on each bind, so a recycled checkbox always toggles
        // the item now bound to it.
        chkUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is flipped first and then copied to the checkbox, so the item's flag
                // decides the shown state.
                item.setSelected(!item.isSelected());
                chkUnit.setChecked(item.isSelected());
            }
        });

        return convertView;
    }
}
