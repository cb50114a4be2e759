/*
 * Mutable definition of a cost group: id, name, bill number, sharing type, fund type and an
 * extra-criteria string, with plain getters and setters and no validation. Apart from
 * mExtraCriteria the fields are package-private, so classes in this package can write them
 * directly.
 */
package jalriren.penthouse.Entities;

public class CostGroup {
	int mCGId;
	String mName;
	String mBillNo;
	int mSharingType;
	int mFundType;
	private String mExtraCriteria;

	public int getCGId() {
		return mCGId;
	}
	public void setCGId(int id) {
		mCGId = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	public String getBillNo() {
		return mBillNo;
	}
	public void setBillNo(String billNo) {
		mBillNo = billNo;
	}
	public int getSharingType() {
		return mSharingType;
	}
	public void setSharingType(int costType) {
		mSharingType = costType;
	}
	public int getFundType() {
		return mFundType;
	}
	public void setFundType(int fundType) {
		mFundType = fundType;
	}
	public void setExtraCriteria(String extraCriteria) {
		mExtraCriteria = extraCriteria;
	}
	public String getExtraCriteria() {
		return mExtraCriteria;
	}

}
