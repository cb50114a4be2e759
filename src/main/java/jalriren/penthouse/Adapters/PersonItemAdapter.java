package jalriren.penthouse.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.R;

/**
 * Spinner of persons. getView records the id of the person the spinner shows as selected.
 */
public class PersonItemAdapter extends ArrayAdapter<PersonItemView> {
    private int selectedPersonId;

    public int getSelectedPersonId() {
        return selectedPersonId;
    }

    public PersonItemAdapter(Context context) {
        super(context, R.layout.key_value_item_view, DatabaseManager.getPersonItemList());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final PersonItemView item = getItem(position);
        if (convertView==null)convertView= LayoutInflater.from(getContext()).inflate(R.layout.key_value_item_view,parent,false);
        TextView lblName=(TextView)convertView.findViewById(R.id.lbl_kay_value);
        lblName.setText(item.getName());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PersonItemView item = getItem(position);
        if (convertView==null)convertView= LayoutInflater.from(getContext()).inflate(R.layout.key_value_item_view,parent,false);
        TextView lblName=(TextView)convertView.findViewById(R.id.lbl_kay_value);
        lblName.setText(item.getName());
        // A Spinner also binds other rows to measure its width, so only the row at its selected
        // position, the shown person, is what getSelectedPersonId returns.
        if (parent instanceof AdapterView && ((AdapterView<?>) parent).getSelectedItemPosition() == position)
            selectedPersonId=item.getId();
        return convertView;
    }
}
