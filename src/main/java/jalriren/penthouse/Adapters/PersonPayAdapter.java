/*
 * Turns each PersonPayView in a list into a person_pay_view row, filling its text views with the
 * item's formatted amount, pay date, fund type, unit name and description. ArrayAdapter holds the
 * list and supplies items by position, and getView reuses a recycled row when one is passed in.
 */
package jalriren.penthouse.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalriren.penthouse.R;

public class PersonPayAdapter extends ArrayAdapter<PersonPayView> {

    public PersonPayAdapter(Context context, ArrayList<PersonPayView> payList) {
        // The layout id is 0 because getView inflates person_pay_view itself, so ArrayAdapter's
        // built-in row inflation is never used.
        super(context, 0, payList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        PersonPayView chargeItem = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated without attaching to the parent, because the ListView attaches the returned
            // row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.person_pay_view, parent, false);
        }
        TextView lblAmount = (TextView)convertView.findViewById(R.id.lbl_charge_amount);
        lblAmount.setText(chargeItem.getAmount());
        // The record id is kept as the amount label's hint so it can be read back from the row; a
        // TextView shows its hint only when its text is empty.
        lblAmount.setHint(chargeItem.getId());
        TextView lblPayDate =(TextView) convertView.findViewById(R.id.lbl_pay_date);
        lblPayDate.setText(chargeItem.getPayDate());
        TextView lblFundType = (TextView) convertView.findViewById(R.id.lbl_charge_fund_type);
        // The context is passed in because getFundType looks up its label in the fund_type
        // string-array resource.
        lblFundType.setText(chargeItem.getFundType(getContext()));
        TextView lblUnitName = (TextView) convertView.findViewById(R.id.lbl_unit_name);
        lblUnitName.setText(chargeItem.getUnitName());
        TextView lblDsc = (TextView) convertView.findViewById(R.id.lbl_charge_dsc);
        lblDsc.setText(chargeItem.getDsc());
        // Return the completed view to render on screen
        return convertView;
    }
}
