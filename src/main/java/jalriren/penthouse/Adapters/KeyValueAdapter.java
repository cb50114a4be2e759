/*
 * Fills a spinner with key and value rows that DatabaseManager.getKayValueList reads from the
 * named table and fields, and passes hasSelectItem on to it. Both the closed view and the
 * drop-down rows show only the value. getSelectedKey gives the key last recorded by getView.
 */
package jalriren.penthouse.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.R;

public class KeyValueAdapter extends ArrayAdapter<KeyValueView> {
    private String mKeyField,mValueField;
    /**
     * Holds 0 until getView has run at least once, since an int field starts at 0.
     */
    private int selectedKey;

    public int getSelectedKey() {
        return selectedKey;
    }

    public KeyValueAdapter(Context context,String tableName, String keyField, String valueField, boolean hasSelectItem) {
        super(context, R.layout.key_value_item_view,
                DatabaseManager.getKayValueList(tableName,keyField,valueField,hasSelectItem));
        mKeyField = keyField;
        mValueField = valueField;
    }

    /**
     * Drop-down rows show the value but do not change selectedKey, so opening the list leaves it
     * as it was.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final KeyValueView item = getItem(position);
        if (convertView==null)convertView= LayoutInflater.from(getContext()).inflate(R.layout.key_value_item_view,parent,false);
        TextView lblTemp=(TextView)convertView.findViewById(R.id.lbl_kay_value);
        lblTemp.setText(item.getValue());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final KeyValueView item = getItem(position);
        if (convertView==null)convertView= LayoutInflater.from(getContext()).inflate(R.layout.key_value_item_view,parent,false);
        TextView lblTemp=(TextView)convertView.findViewById(R.id.lbl_kay_value);
        lblTemp.setText(item.getValue());
        // Records the key of the row last bound here. For a Spinner's closed view this is the
        // shown item, which getSelectedKey returns.
        selectedKey = item.getKey();
        return convertView;
    }
}
