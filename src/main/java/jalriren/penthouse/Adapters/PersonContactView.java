/*
 * Holds a person's id, name, family, mobile, pay id and status, with a selection flag that can
 * mirror onto an attached CheckBox. setSelected updates the box when one is attached, and
 * setCheckBox brings a new box in line with the current flag.
 */
package jalriren.penthouse.Adapters;

import android.widget.CheckBox;

public class PersonContactView {
    private String mName,mFamily;
    private int mPersonId,mPayId,mStatus;
    private String mMobile;
    private boolean mSelected;
    private CheckBox mCheckBox;

    public PersonContactView(int PersonId, String name,String family, String mobile, int payId, int status) {
        mPersonId = PersonId;
        mName = name;
        mFamily=family;
        mMobile = mobile;
        mPayId = payId;
        mStatus = status;
    }


    public String getPersonName() {
        return mName;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getFamily() {
        return mFamily;
    }

    /**
     * Returns the id as text. getPayIdValue gives the pay id as an int.
     */
    public String getPersonId() {
        return "" + mPersonId;
    }

    public String getPayId() {
        return "" + mPayId;
    }

    public int getPayIdValue(){
        return mPayId;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected; if(mCheckBox!=null) mCheckBox.setChecked(selected);
    }

    /**
     * The box must be non-null, since it is set checked at once; a later setSelected then keeps it
     * in step.
     */
    public void setCheckBox(CheckBox checkBox) {
        mCheckBox = checkBox;
        mCheckBox.setChecked(mSelected);
    }
}
