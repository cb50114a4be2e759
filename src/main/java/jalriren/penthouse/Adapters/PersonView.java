/*
 * Fixed record of a person's id, name, family, mobile and a pay id; only the pay id is turned into
 * a string when it is read.
 */
package jalriren.penthouse.Adapters;

public class PersonView {
    private int mPersonId;
    private String mName;
    private String mFamily;
    private String mMobile;
    private int mPayId;

    public PersonView(int PersonId, String name, String family, String mobile, int payId) {
        mPersonId = PersonId;
        mName = name;
        mFamily = family;
        mMobile = mobile;
        mPayId = payId;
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

    public int getPersonId() {
        return mPersonId;
    }

    public String getPayId() {
        // Concatenating with the empty string gives the decimal text, e.g. 7 becomes "7".
        return "" + mPayId;
    }
}
