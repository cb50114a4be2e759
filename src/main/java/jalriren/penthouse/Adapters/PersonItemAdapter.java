package jalriren.penthouse.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.R;

/**
 * Spinner of persons. getView records the id of the item it last bound.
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
        // For a Spinner's closed view this is the shown person, which getSelectedPersonId returns.
        selectedPersonId=item.getId();
        return convertView;
    }
}
