/*
 * Mutable record of one cost entry: amount, cost group id and name, period, cost date, payment id,
 * a from/to date range and a description. Fields are set one by one through setters, and nothing
 * checks that the range is ordered or that the group name matches the group id.
 */
package jalriren.penthouse.Entities;

public class Cost {
	
	private int mId;
	/**
	 * Group name kept beside mCGId; setCGName and setCGId change them independently.
	 */
	private String mCGName;

	private int mCGId;
	private int mAmount;
	private int mPId;
	private int mCostDate;
	private int mPayId;
	private int mFromDate;
	private int mToDate;
	private String mDsc;

	public String getCGName() {
		return mCGName;
	}

	public String getDsc() {
		return mDsc;
	}
	public void setDsc(String dsc) {
		mDsc = dsc;
	}
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}
	public int getCGId() {
		return mCGId;
	}
	public void setCGId(int CGId) {
		mCGId = CGId;
	}
	public int getAmount() {
		return mAmount;
	}
	public void setAmount(int cost) {
		mAmount = cost;	}
	public int getPId() {
		return mPId;
	}
	public void setPId(int pId) {
		mPId = pId;
	}
	public int getCostDate() {
		return mCostDate;
	}
	public void setCostDate(int costDate) {
		mCostDate = costDate;
	}
	public int getPayId() {
		return mPayId;
	}
	public void setPayId(int payId) {
		mPayId = payId;
	}
	public int getFromDate() {
		return mFromDate;
	}
	public void setFromDate(int fromDate) {
		mFromDate = fromDate;
	}
	public int getToDate() {
		return mToDate;
	}
	public void setToDate(int toDate) {
		mToDate = toDate;
	}
	public void setCGName(String costName) {
		mCGName = costName;
	}
	


}
