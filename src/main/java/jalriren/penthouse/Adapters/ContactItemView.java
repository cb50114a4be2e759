/*
 * Holds a contact id and name plus a selection flag that starts false. ContactItemAdapter flips
 * the flag on click, and its filter keeps selected contacts shown.
 */
package jalriren.penthouse.Adapters;

public class ContactItemView {

        private String mContactId;
        private String mContactName;
        private boolean mSelected;

        public ContactItemView(String contactId, String contactName) {
            mContactId = contactId;
            mContactName = contactName;
            mSelected=false;
        }

        public String getContactId() {
            return mContactId;
        }

        public String getContactName() {
            return mContactName;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected){mSelected=selected;}
}
