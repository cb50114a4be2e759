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
 * Spinner of period ids (yyyymm), shown as text in R.layout.key_value_item_view.
 */
public class PeriodAdapter extends ArrayAdapter<Integer> {

    public PeriodAdapter(Context context, ArrayList<Integer> periodList) {
        super(context, R.layout.key_value_item_view, periodList);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final Integer item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.key_value_item_view, parent, false);
        }
        TextView lblPeriod = (TextView) convertView.findViewById(R.id.lbl_kay_value);
        lblPeriod.setText("" + item);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Integer item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.key_value_item_view, parent, false);
        }
        TextView lblPeriod = (TextView) convertView.findViewById(R.id.lbl_kay_value);
        lblPeriod.setText("" + item);
        return convertView;
    }
}
