/*
 * Mutable record of a single charge: amount, fund type, receipt, person, unit, period, pay date,
 * status, description and id, each behind a plain getter and setter with no validation.
 */
package jalriren.penthouse.Entities;

public class Charge {
	private int mFundType;
	/**
	 * The receipt id and the record's own id are separate ints; both stay 0 until set.
	 */
	private int mReceiptId;
	private int mAmount;
	private int mId;
	private int mPersonId;
	private String mDsc;
	private int mStatus;
	/**
	 * Exposed as getPeriodId and setPeriodId, so callers use that name rather than the field's.
	 */
	private int mPId;
	private int mUnitNo;
	private int mPayDate;
	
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
	public int getUnitNo() {
		return mUnitNo;
	}
	public void setUnitNo(int unitNo) {
		mUnitNo = unitNo;
	}
	public int getAmount() {
		return mAmount;
	}
	public void setAmount(int amount) {
		mAmount = amount;
	}
	public int getPeriodId() {
		return mPId;
	}
	public void setPeriodId(int periodId) {
		mPId = periodId;
	}
	public int getPayDate() {
		return mPayDate;
	}
	public void setPayDate(int payDate) {
		mPayDate = payDate;
	}
	public int getPersonId() {
		return mPersonId;
	}
	public void setPersonId(int personId) {
		mPersonId = personId;
	}
	public int getFundType() {
		return mFundType;
	}
	public void setFundType(int fundType) {
		mFundType = fundType;
	}
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int status) {
		mStatus = status;
	}
	public int getReceiptId() {
		return mReceiptId;
	}
	public void setReceiptId(int id) {
		mReceiptId = id;
	}
	
	
	
	
}
