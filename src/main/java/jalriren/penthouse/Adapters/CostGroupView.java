/*
 * Holds one cost group: id, name, sharing type as a code and a description, fund type code and
 * bill number.
 */
package jalriren.penthouse.Adapters;

public class CostGroupView {
    private  int mCGId;
    private  String mName;
    private  int mSharingType;
    private  String mSharingTypeDsc;

    /**
     * Kept as a code; getFundType turns it into a label.
     */
    private  int mFundType;
    private String mBillNo;

    public CostGroupView(int CGId, String name, int sharingType, String sharingTypeDsc,
                         int fundType, String billNo) {
        mCGId = CGId;
        mName = name;
        mSharingType = sharingType;
        mSharingTypeDsc = sharingTypeDsc;
        mFundType = fundType;
        mBillNo = billNo;
    }

    public int getCGId() {
        return mCGId;
    }

    public int getSharingType() {
        return mSharingType;
    }

    public String getSharingTypeDsc() {
        return mSharingTypeDsc;
    }

    /**
     * Maps the fund type code to a fixed label. Codes 1 and 2 each have their own text, and any
     * other value gives an empty string.
     */
    public String getFundType() {
        String fundType;
        switch (mFundType){
            case 1: fundType="صندوق ساکنین"; break;
            case 2: fundType=" صندوق مالکین"; break;
            default: fundType="";
        }
        return fundType;
    }

    public String getName() {
        return mName;
    }

    public String getBillNo() {
        return mBillNo;
    }
}
