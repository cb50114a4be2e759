/*
 * Shows cost groups loaded from DatabaseManager.getCostGroupList when the adapter is built. Each
 * row shows the name, sharing type description, fund type label and bill number.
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

public class CostGroupAdapter extends ArrayAdapter<CostGroupView> {


    public CostGroupAdapter(Context context) {
        // The list is read at construction only, so later database changes do not reach this
        // adapter by themselves.
        super(context, 0, DatabaseManager.getCostGroupList());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CostGroupView costGroup = getItem(position);
        if (convertView == null) convertView = LayoutInflater.from(getContext()).
                inflate(R.layout.cost_group_view, parent, false);
        TextView temp;
        temp=(TextView)convertView.findViewById(R.id.lbl_cost_group_name);
        temp.setText(costGroup.getName());
        // The group id is kept, as text, in the name label's hint.
        temp.setHint(costGroup.getCGId()+"");
        temp=(TextView)convertView.findViewById(R.id.lbl_sharing_type);
        temp.setText(costGroup.getSharingTypeDsc());
        temp=(TextView)convertView.findViewById(R.id.lbl_fund_type);
        temp.setText(costGroup.getFundType());
        temp=(TextView)convertView.findViewById(R.id.lbl_billno);
        temp.setText(costGroup.getBillNo());

        return convertView;
    }
}
