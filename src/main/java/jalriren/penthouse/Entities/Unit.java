/*
 * Mutable record of one unit in a building: number and name, floor, occupier and owner values,
 * area, people count, parking, six bill-number strings, Oc and Ow fixed charges and previous
 * balances, type and a vacancy marker. It is built either empty and filled through setters, or in
 * one call with the twenty-argument constructor.
 */
package jalriren.penthouse.Entities;

public class Unit {

	public int getArea() {
		return mArea;
	}
	public String getEBillNo() {
		return mEBillNo;
	}
	public int getFloor() {
		return mFloor;
	}
	public String getGBillNo() {
		return mGBillNo;
	}
	public int getIsVacant() {
		return mIsVacant;
	}
	public String getOBillNo() {
		return mOBillNo;
	}
	public int getOccupier() {
		return mOccupier;
	}
	public int getOcFixCharge() {
		return mOcFixCharge;
	}
	public int getOwFixCharge() {
		return mOwFixCharge;
	}
	public int getOwner() {
		return mOwner;
	}
	public int getParking() {
		return mParking;
	}
	public int getPeopleNo() {
		return mPeopleNo;
	}
	public String getSBillNo() {
		return mSBillNo;
	}
	public String getTBillNo() {
		return mTBillNo;
	}
	public int getUnitNo() {
		return mUnitNo;
	}

    public String getUnitName() {
        return mUnitName;
    }

	public int getUnitType() {
		return mUnitType;
	}
	public String getWBillNo() {
		return mWBillNo;
	}
	public void setArea(int Area) {
		mArea = Area;
	}
	public void setEBillNo(String EBillNo) {
		mEBillNo = EBillNo;
	}
	public void setFloor(int Floor) {
		mFloor = Floor;
	}
	public void setGBillNo(String GBillNo) {
		mGBillNo = GBillNo;
	}
	public void setIsVacant(int IsVacant) {
		mIsVacant = IsVacant;
	}
	public void setOBillNo(String OBillNo) {
		mOBillNo = OBillNo;
	}
	public void setOccupier(int Occupier) {
		mOccupier = Occupier;
	}
	public void setOcFixCharge(int OcFixCharge) {
		mOcFixCharge = OcFixCharge;
	}
	/**
	 * The Ow fixed charge is set separately from the Oc one; neither is derived from the other.
	 */
	public void setOwFixCharge(int owFixCharge) {
		mOwFixCharge = owFixCharge;
	}
	public void setOwner(int Owner) {
		mOwner = Owner;
	}
	public void setParking(int Parking) {
		mParking = Parking;
	}
	public void setPeopleNo(int PeopleNo) {
		mPeopleNo = PeopleNo;
	}
	public void setSBillNo(String SBillNo) {
		mSBillNo = SBillNo;
	}
	public void setTBillNo(String TBillNo) {
		mTBillNo = TBillNo;
	}
	public void setUnitNo(int UnitNo) {
		mUnitNo = UnitNo;
	}

    public void setUnitName(String unitName) {
        mUnitName = unitName;
    }
	
	public void setUnitType(int UnitType) {
		mUnitType = UnitType;
	}
	public void setWBillNo(String WBillNo) {
		mWBillNo = WBillNo;
	}

    /**
     * Fields are package-private, so code in this package can change them without the setters.
     */
    int mUnitNo;
    String mUnitName;
	int mFloor;
	int mOccupier;
	int mOwner;
	int mArea;
	int mPeopleNo;
	int mParking;
	String mEBillNo;
	String mTBillNo;
	String mWBillNo;
	String mGBillNo;
	String mSBillNo;
	String mOBillNo;
	int mOcFixCharge;
	int mOwFixCharge;
	int mUnitType;
	/**
	 * Previous balances per unit, split into Oc and Ow the same way Booklet splits its balance
	 * totals.
	 */
	int mOcPreBalance;
	int mOwPreBalance;
	/**
	 * Stored as an int marker, not a boolean; its value is not checked.
	 */
	int mIsVacant;
	
	public Unit()
	{
		// Sets only the unit number; other fields keep Java defaults, 0 for ints and null for
		// strings, until their setters run.
		mUnitNo = 0;
	}

	public int getOcPreBalance() {
		return mOcPreBalance;
	}

	public void setOcPreBalance(int ocPreBalance) {
		mOcPreBalance = ocPreBalance;
	}

	public int getOwPreBalance() {
		return mOwPreBalance;
	}

	public void setOwPreBalance(int owPreBalance) {
		mOwPreBalance = owPreBalance;
	}

	/**
	 * Takes twenty positional arguments, many of the same type. Swapping two ints or two
	 * bill-number strings still compiles and silently stores values in the wrong fields.
	 */
	public Unit(int unitNo, String unitName, int floor, int occupier, int owner, int area, int peopleNo, int parking, String ebillNo, String tbillNo,
				String wbillNo, String gbillNo, String sbillNo, String obillNo, int ocFixCharge, int owFixCharge,
				int unitType, int ocPreBalance, int owPreBalance, int isVacant) {
		// Each argument is stored as given, in the same order the fields are declared.
		mUnitNo = unitNo;
		mUnitName = unitName;
		mFloor = floor;
		mOccupier = occupier;
		mOwner = owner;
		mArea = area;
		mPeopleNo = peopleNo;
		mParking = parking;
		mEBillNo = ebillNo;
		mTBillNo = tbillNo;
		mWBillNo = wbillNo;
		mGBillNo = gbillNo;
		mSBillNo = sbillNo;
		mOBillNo = obillNo;
		mOcFixCharge = ocFixCharge;
		mOwFixCharge = owFixCharge;
		mUnitType = unitType;
		mOcPreBalance = ocPreBalance;
		mOwPreBalance = owPreBalance;
		mIsVacant = isVacant;
	}
	    
}
