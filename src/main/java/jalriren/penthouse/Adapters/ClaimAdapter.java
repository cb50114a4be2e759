/*
 * Lists the claims of one booklet for either occupiers or owners and supports text filtering. Each
 * row shows the unit, person and colored amount; in booklet mode 1 it also shows the penalty with
 * a button that offers to drop it, in other modes the button just sends a claim SMS. The filter
 * replaces mDisplayedValues, which getCount, getItem and getList read, while mOriginalValues keeps
 * the full list for the next filter. Sending an SMS casts the context to ServiceActivity, so the
 * adapter must be created with that activity.
 */
package jalriren.penthouse.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

/**
 * Returns the displayed, possibly filtered list, not the full one.
 */
public class ClaimAdapter extends ArrayAdapter<ClaimView> implements Filterable {public ArrayList<ClaimView> getList() {
        return mDisplayedValues;
    }
    /**
     * A filter constraint equal to this keyword keeps only rows with a negative amount instead of
     * matching by name.
     */
    public static final String DEBITS="بدهکاران";   //filter keyword
    /**
     * Selects the pay-code base in sendSMSClaim and is passed to rejectPenalty.
     */
    public enum ClaimMode {Occupiers, Owners}
    Booklet mBooklet;
    ClaimMode mMode;
    Context mContext;
    private ArrayList<ClaimView> mOriginalValues;
    private ArrayList<ClaimView> mDisplayedValues;

    boolean mReport;

    /**
     * Both list fields start as the same object; filtering later points mDisplayedValues at a new
     * list while mOriginalValues keeps this one.
     */
    public ClaimAdapter(Context context, Booklet booklet, ClaimMode mode, ArrayList<ClaimView> list, boolean reportMode) {       //mode selects occupiers or owners

        super(context, 0 , list);
        mBooklet =booklet;
        mMode =mode;
        mContext =context;
        mOriginalValues=list;
        mDisplayedValues=list;
        mReport=reportMode;
    }

    public ClaimMode getMode() {
        return mMode;
    }

    public Booklet getBooklet() {
        return mBooklet;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Count and items come from the displayed list, because the list held by the superclass is
     * never filtered.
     */
    @Override
    public int getCount() {
        return mDisplayedValues.size();
    }

    @Nullable
    @Override
    public ClaimView getItem(int position) {
        return mDisplayedValues.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ClaimView claimItem = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.claim_view, parent, false);
        }
        // Lookup for data population
        TextView temp = (TextView) convertView.findViewById(R.id.lbl_unit_name);
        temp.setText(claimItem.getUnitName());

        temp = (TextView) convertView.findViewById(R.id.lbl_person_name);
        temp.setText(claimItem.getPersonName());

        final TextView lblAmount=(TextView) convertView.findViewById(R.id.lbl_amount);
        PublicModules.showColoredCurrencyFormat(mContext,lblAmount,claimItem.getAmount(),null,null);


        //handle reject penalty button
        final TextView lblPenalty=(TextView) convertView.findViewById(R.id.lbl_penalty);
        final Button btn=(Button) convertView.findViewById(R.id.btn_reject_penalty);
        // Report mode hides only the button; the penalty label and the listener are still set.
        btn.setVisibility((mReport)?View.GONE:View.VISIBLE);
        if(mBooklet.getMode()== 1) {
            PublicModules.showColoredCurrencyFormat(mContext, lblPenalty, claimItem.getPenalty(), null, null);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no penalty there is nothing to remove, so it shows a notice and sends
                    // the claim SMS right away.
                    if(claimItem.getPenalty()==0) {
                        Toast.makeText(mContext, R.string.message_penalty_is_zero, Toast.LENGTH_LONG).show();
                        sendSMSClaim(claimItem);
                    }
                    else {
                        android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(mContext);
                        b.setMessage(String.format("آیا مایلید جریمه %s حذف شود؟",claimItem.getUnitName()));
                        b.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only when rejectPenalty reports success is the SMS sent and both
                                // labels redrawn from claimItem.
                                if (PublicModules.rejectPenalty(claimItem,mMode)) {
                                    sendSMSClaim(claimItem);
                                    PublicModules.showColoredCurrencyFormat(mContext,lblAmount,claimItem.getAmount(),null,null);
                                    PublicModules.showColoredCurrencyFormat(mContext,lblPenalty,claimItem.getPenalty(),null,null);

                                }
                            }
                        });

                        b.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        b.show();

                    }
                }
            });
        }
        else {
            // Outside mode 1 the penalty is hidden and the button only sends the claim SMS.
            lblPenalty.setVisibility(View.GONE);
            btn.setText(R.string.lbl_send_sms);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSMSClaim(claimItem);
                }
            });
        }
        // Return the completed view to render on screen
        return convertView;
    }

    void sendSMSClaim(ClaimView claimItem){
        // Only a negative amount, a debt, sends a message, and the positive value is sent: -350000
        // becomes 350000.
        if(claimItem.getAmount()<0) {
            String template = DatabaseManager.getMsgTemplate(2);
            int amount = Math.abs(claimItem.getAmount());
            // Pay code is 1000 plus the unit number for occupiers and 2000 plus it for owners,
            // e.g. an owner of unit 7 gets 2007.
            int payCode=((mMode== ClaimMode.Occupiers)?1000:2000) + claimItem.getUnitNo();
            String msg= PublicModules.rearrangeMessage(template,mBooklet ,claimItem.getPayId(),amount);
            PublicModules.sendMessage((ServiceActivity)mContext,claimItem.getPayId(),payCode,amount,msg,"");
        }

    }


    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Swaps in the list built by performFiltering and redraws the list.
                mDisplayedValues = (ArrayList<ClaimView>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<ClaimView> FilteredArrList = new ArrayList<>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(mDisplayedValues); // saves the original data in mOriginalValues
                }
                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns filteredArrData(Filtered)
                 *
                 ********/

                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    // An empty or null constraint restores the full original list.
                    results.values = mOriginalValues;
                } else {
                    // Unit and person names are lowercased too, so matching is a case-insensitive
                    // substring match on either name.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        //retrieve by keyword logic
                        if (constraint.toString().contentEquals(DEBITS) ){
                            if(mOriginalValues.get(i).getAmount()<0){
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }
                        else {
                            String unit = mOriginalValues.get(i).getUnitName();
                            String personName = mOriginalValues.get(i).getPersonName();
                            if (unit.toLowerCase().contains(constraint.toString()) ||
                                    personName.toLowerCase().contains(constraint.toString()))
                                FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }



}
