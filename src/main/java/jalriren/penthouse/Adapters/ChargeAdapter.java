/*
 * Renders ChargeView items, one charge_view layout per row, with the formatted amount, pay date,
 * person, unit, fund type and description. In a non-report list, rows whose receipt id is 0 get
 * edit and delete buttons that call into the host MainActivity with the charge id; all other rows
 * hide both buttons. getList returns the list reference the adapter was built with.
 */
package jalriren.penthouse.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import jalriren.penthouse.Activities.MainActivity;
import jalriren.penthouse.R;

public class ChargeAdapter extends ArrayAdapter<ChargeView> {

    /**
     * The button handlers cast this to MainActivity, so a list that shows edit or delete buttons
     * needs a MainActivity host.
     */
    private Activity mActivity;
    /**
     * When true, no row shows the edit or delete button.
     */
    private boolean mReport;
    private ArrayList<ChargeView> mList;

    public ChargeAdapter(Activity activity, ArrayList<ChargeView> list, boolean reportMode) {
        super(activity, 0 , list);
        mActivity=activity;
        mReport=reportMode;
        mList=list;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ChargeView chargeItem = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Recycled rows keep their old text and button state, so every label and both button
            // visibilities are set again on each call.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.charge_view, parent, false);
        }
        // Copied into a final local so each row's listeners keep that row's charge id.
        final int chargeId = chargeItem.getId();

        // Lookup for data population
        TextView temp = (TextView) convertView.findViewById(R.id.lbl_charge_amount);
        temp.setText(chargeItem.getAmount());
        // The label hints hold the charge id and the receipt id as text.
        temp.setHint(""+chargeItem.getId());

        temp = (TextView) convertView.findViewById(R.id.lbl_pay_date);
        temp.setText(chargeItem.getPayDate());
        temp.setHint(""+chargeItem.getReceiptId());

        temp = (TextView) convertView.findViewById(R.id.lbl_person);
        temp.setText(chargeItem.getPerson());

        temp = (TextView) convertView.findViewById(R.id.lbl_unit_name);
        temp.setText(chargeItem.getUnitName());

        temp = (TextView) convertView.findViewById(R.id.lbl_charge_fund_type);
        temp.setText(chargeItem.getFundType(getContext()));

        temp = (TextView) convertView.findViewById(R.id.lbl_charge_dsc);
        temp.setText(chargeItem.getDsc());

        //make buttons visible for editing
        final ImageButton btnEdit=(ImageButton) convertView.findViewById(R.id.btn_edit);
        final ImageButton btnDelete=(ImageButton) convertView.findViewById(R.id.btn_delete);
        // Only charges with receipt id 0 can be edited or deleted, and never in report mode.
        if(chargeItem.getReceiptId()==0 && !mReport){
            btnDelete.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)mActivity).callChargeSpecActivity(chargeId);

                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)mActivity).callDeleteCharge(chargeId);
                }
            });

        }
        else {
            btnDelete.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    //return list reference
    public ArrayList<ChargeView> getList() {
        // The same list object the adapter was built with, so changes made through it show after
        // notifyDataSetChanged.
        return mList;
    }
}
