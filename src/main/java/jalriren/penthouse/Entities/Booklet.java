/*
 * Mutable settings and running totals for one building record: name, address, manager and bank
 * details, fixed charges, penalty and bonus values, the current Period, and separate Oc and Ow
 * totals. Current balances are computed on demand from the stored previous balance, cost and
 * charge rather than stored. Two boolean options share the integer mFlags, read and written per
 * bit or as a whole through setFlags and getFlags.
 */
package jalriren.penthouse.Entities;

public class Booklet {

	private String mName;
	private String mAddress;
	private String mManagerName;
	private String mManagerMobileNo;
	private String mAccNo;
	private String mAccShabaNo;
	private int mBank;
	private int mDefaultArea;
	private int mUnitNo;
	private int mOcFixCharge;
	private int mOwFixCharge;
	/**
	 * Holds the Period reference passed in, so later changes to that object show through
	 * getCurrentPeriod.
	 */
	private Period mCurrentPeriod;
	private int mMode;
	private int mOcTotalCost;
	private int mOcTotalCharge;
	private int mOcPreBalance;
	private int mOwTotalCost;
	private int mOwTotalCharge;
	private int mOwPreBalance;
	private int mPenalty;
	private int mPenaltyDeadline;
	private int mPenalty2;
	private int mBonus;
	/**
	 * Bit value 1 holds the send-cost-SMS option and bit value 2 the reject-free-units option.
	 */
	private int mFlags;
	private int mBuildingId;
	
	public void setBuildingId(int buildingId){
		mBuildingId = buildingId;
	}
	
	public int getBuildingId(){
		return mBuildingId;
	}
	
	public int getOwFixCharge() {
		return mOwFixCharge;
	}
	public void setOwFixCharge(int owFixCharge) {
		mOwFixCharge = owFixCharge;
	}
	public String getAccNo() {
		return mAccNo;
	}
	public void setAccNo(String accNo) {
		mAccNo = accNo;
	}
	public String getShabaNo() {
		return mAccShabaNo;
	}
	public void setShabaNo(String accShabaNo) {
		mAccShabaNo = accShabaNo;
	}
	public int getBank() {
		return mBank;
	}
	public void setBank(int bank) {
		mBank = bank;
	}

	public int getDefaultArea() {
		return mDefaultArea;
	}
	public void setDefaultArea(int defaultArea) {
		mDefaultArea = defaultArea;
	}

	public int getUnitNo() {
		return mUnitNo;
	}
	public void setUnitNo(int unitNo) {
		mUnitNo = unitNo;
	}

	public String getAddress() {
		return mAddress;
	}
	public void setAddress(String address) {
		mAddress = address;
	}

	public String getManagerMobileNo() {
		return mManagerMobileNo;
	}
	public void setManagerMobileNo(String mobileNo) {
		mManagerMobileNo = mobileNo;
	}

	public int getOcFixCharge() {
		return mOcFixCharge;
	}
	public void setOcFixCharge(int fixCharge) {
		mOcFixCharge = fixCharge;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getManagerName() {
		return mManagerName;
	}
	/**
	 * Writes the same field getManagerName returns; there is no separate family field.
	 */
	public void setManagerFamily(String managerFamily) {
		mManagerName = managerFamily;
	}

	public void setCurrentPeriod(Period currentPeriod) {
		mCurrentPeriod = currentPeriod; 
	}
	
	
	public Period getCurrentPeriod() {
		return mCurrentPeriod; 
	}
	
	public int getMode() {
		return mMode; 
	}
	
	public void setMode(int mode) {
		mMode = mode; 
	}

	public int getOcTotalCost() {
		return mOcTotalCost;
	}

	public void setOcTotalCost(int totalCost) {
		mOcTotalCost = totalCost;
	}

	public int getOcTotalCharge() {
		return mOcTotalCharge;
	}

	public void setOcTotalCharge(int totalCharge) {
		mOcTotalCharge = totalCharge;
	}
	
	public int getOwTotalCost() {
		return mOwTotalCost;
	}

	public void setOwTotalCost(int totalCost) {
		mOwTotalCost = totalCost;
	}

	public int getOwTotalCharge() {
		return mOwTotalCharge;
	}

	public void setOwTotalCharge(int totalCharge) {
		mOwTotalCharge = totalCharge;
	}

	public int getOcPreBalance() {
		return mOcPreBalance;
	}

	public void setOcPreBalance(int balance) {
		mOcPreBalance = balance;
	}

	public int getOwPreBalance() {
		return mOwPreBalance;
	}

	public void setOwPreBalance(int balance) {
		mOwPreBalance = balance;
	}

	/**
	 * Previous balance minus total cost plus total charge; e.g. 1000 - 400 + 250 gives 850. All
	 * values are ints, so very large totals can overflow.
	 */
	public int getOcBalance() {
		return mOcPreBalance - mOcTotalCost + mOcTotalCharge;
	}
	
	/**
	 * Same formula on the Ow fields, independent of the Oc balance.
	 */
	public int getOwBalance() {
		return mOwPreBalance - mOwTotalCost + mOwTotalCharge;
	}

	public int getPenalty() {
		return mPenalty;
	}

	public void setPenalty(int penalty) {
		mPenalty = penalty;
	}
	
	public int getPenaltyDeadline() {
		return mPenaltyDeadline;
	}

	public void setPenaltyDeadline(int penaltyDeadline) {
		mPenaltyDeadline = penaltyDeadline;
	}

	public int getPenalty2() {
		return mPenalty2;
	}

	public void setPenalty2(int penalty) {
		mPenalty2 = penalty;
	}

	public int getBonus() {
		return mBonus;
	}

	public void setBonus(int bonus) {
		mBonus = bonus;
	}

	public boolean getSendCostSMS() {
		// True when bit value 1 is set; e.g. flags 3 gives true here and from getRejectFreeUnits.
		return ((mFlags & 1) == 1);
	}

	public boolean getRejectFreeUnits() {
		return ((mFlags & 2) == 2);
	}

	public void setSendCostSMS(boolean sendCostSMS) {
		// Setting ORs in 1; clearing ANDs with 254, e.g. flags 3 becomes 2.
		mFlags = sendCostSMS? mFlags | 1 : mFlags & 254;
	}
	
	/**
	 * Replaces both options at once, overwriting whatever the boolean setters stored.
	 */
	public void setFlags(int flags) {
		mFlags = flags;
	}


	public void setRejectFreeUnits(boolean rejectFreeUnits) {
		// Setting ORs in 2; clearing ANDs with 253, e.g. flags 3 becomes 1 and setting it again
		// gives 3.
		mFlags = rejectFreeUnits? mFlags | 2 : mFlags & 253;
	}

	public int getFlags() {
		return mFlags;
	}
}
