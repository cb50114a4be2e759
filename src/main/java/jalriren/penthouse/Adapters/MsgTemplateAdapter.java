/*
 * Fills a spinner with message templates from DatabaseManager.getMsgTemplateList and shows each
 * one's title. getView stores the bound template's id and context text, which the two getters
 * return; drop-down rows do not touch them.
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

public class MsgTemplateAdapter extends ArrayAdapter<MsgTemplateView> {
    /**
     * Both fields hold 0 and null until getView first runs.
     */
    private int selectedTemplateId;
    private String selectedContext;

    public int getSelectedTemplateId() {
        return selectedTemplateId;
    }

    public String getSelectedContext() {
        return selectedContext;
    }

    public MsgTemplateAdapter(Context context) {
        // Templates are read once at construction.
        super(context, R.layout.key_value_item_view, DatabaseManager.getMsgTemplateList());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        MsgTemplateView item = getItem(position);
        if (convertView==null)convertView= LayoutInflater.from(getContext()).inflate(R.layout.key_value_item_view,parent,false);
        TextView lblName=(TextView)convertView.findViewById(R.id.lbl_kay_value);
        lblName.setText(item.getTitle());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgTemplateView item = getItem(position);
        if (convertView==null)convertView= LayoutInflater.from(getContext()).inflate(R.layout.key_value_item_view,parent,false);
        TextView lblName=(TextView)convertView.findViewById(R.id.lbl_kay_value);
        lblName.setText(item.getTitle());
        // Written for whichever row getView binds, with no check on position, so the values are
        // those of the last row bound here.
        selectedTemplateId = item.getId();
        selectedContext = item.getContext();
        return convertView;
    }
}
