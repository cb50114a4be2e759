/*
 * Mutable record of a bill: bill and payment identifiers, deadline, unit number, bill type, status
 * and an id, each with a plain getter and setter and no validation.
 */
package jalriren.penthouse.Entities;

public class Bill {

	public String getBillNo() {
		return mBillNo;
	}
	public void setBillNo(String billNo) {
		mBillNo = billNo;
	}
	public String getPayId() {
		return mPayId;
	}
	public void setPayId(String payId) {
		mPayId = payId;
	}
	
	public int getDeadLine() {
		return mDeadLine;
	}
	public void setDeadLine(int deadLine) {
		mDeadLine = deadLine;
	}
	
	public int getUnitNo() {
		return mUnitNo;
	}
	public void setUnitNo(int unitNo) {
		mUnitNo = unitNo;
	}
	
	
	public int getBillType() {
		return mBillType;
	}
	public void setBillType(int billType) {
		mBillType = billType;
	}
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int status) {
		mStatus = status;
	}
	/**
	 * These fields are package-private, so classes in this package can write them without the
	 * setters; only mId is private.
	 */
	String mBillNo;
	String mPayId;
	int mDeadLine;
	int mUnitNo;
	int mBillType;
	int mStatus;
	private int mId;
	
	public void setId(int id){
		mId = id;
	}
	
	public int getId(){
		return mId;
	}

}
