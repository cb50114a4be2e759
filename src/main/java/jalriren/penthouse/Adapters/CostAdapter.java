/*
 * Shows cost records from CostView in rows with amount, date, group, pay id and description. In
 * list mode each row's edit and delete buttons pass the row's cost id to MainActivity; in report
 * mode both buttons are hidden. The mode is fixed at construction, so every row is treated the
 * same.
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

public class CostAdapter extends ArrayAdapter<CostView> {
    private ArrayList<CostView> mList;
    private Activity mActivity;
    private boolean mReport;

    public CostAdapter(Activity activity, ArrayList<CostView> list, boolean forReport) {
        // Resource id 0 is passed because getView inflates cost_view itself.
        super(activity, 0, list);
        mActivity=activity;
        mList=list;
        mReport=forReport;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CostView costItem = getItem(position);
        if (convertView == null) convertView = LayoutInflater.from(getContext()).
                inflate(R.layout.cost_view, parent, false);
        // Kept final so the listeners made in this bind send this row's id.
        final int costId = costItem.getId();
        TextView temp;
        // Amount and date come already formatted from CostView's getters.
        temp=(TextView)convertView.findViewById(R.id.lbl_cost_amount);
        temp.setText(costItem.getAmount());
        temp.setHint(costId+"");
        temp=(TextView)convertView.findViewById(R.id.lbl_cost_date);
        temp.setText(costItem.getCostDate());
        temp=(TextView)convertView.findViewById(R.id.lbl_cost_group);
        temp.setText(costItem.getCostGroup());
        temp=(TextView)convertView.findViewById(R.id.lbl_pay_id);
        temp.setText(costItem.getPayId());
        temp=(TextView)convertView.findViewById(R.id.lbl_cost_dsc);
        temp.setText(costItem.getDsc());
        ImageButton btnEdit, btnDelete;
        btnEdit = (ImageButton)convertView.findViewById(R.id.btn_edit);
        btnDelete = (ImageButton)convertView.findViewById(R.id.btn_delete);
        if (mReport){
            btnDelete.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }else {
            // Listeners are set again on each bind since the view may be recycled. The cast needs
            // the Activity to be a MainActivity whenever report mode is off.
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) mActivity).callCostSpecActivity(costId);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) mActivity).callDeleteCost(costId);
                }
            });
        }
        return convertView;
    }

    public ArrayList<CostView> getList(){
        return mList;
    }
}
