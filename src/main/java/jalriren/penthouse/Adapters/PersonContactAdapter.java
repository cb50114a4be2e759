package jalriren.penthouse.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import jalriren.penthouse.R;

/**
 * Checkable list of persons. Each row's CheckBox is bound to its PersonContactView, so the select
 * buttons of SendMessageActivity reach the shown rows through PersonContactView.setSelected.
 */
public class PersonContactAdapter extends ArrayAdapter<PersonContactView> {

    public PersonContactAdapter(Context context, ArrayList<PersonContactView> contactList) {
        super(context, R.layout.person_contact_view, contactList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PersonContactView item = getItem(position);
        // A new row on every bind: a recycled CheckBox would stay bound to its previous item.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.person_contact_view, parent, false);
        final CheckBox chkPerson = (CheckBox) convertView.findViewById(R.id.chk_person_contact);
        TextView lblName = (TextView) convertView.findViewById(R.id.lbl_person_contact_name);
        lblName.setText(item.getFamily() + " " + item.getPersonName());
        item.setCheckBox(chkPerson);
        chkPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setSelected also sets the bound box, so the two stay in step.
                item.setSelected(!item.isSelected());
            }
        });
        return convertView;
    }
}
