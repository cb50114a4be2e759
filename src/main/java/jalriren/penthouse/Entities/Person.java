/*
 * Mutable contact record for a person: id, name and family, two mobile numbers, a phone number, an
 * email, a director marker and a payment id. Every field has a plain getter and setter; strings
 * stay null and ints stay 0 until set.
 */
package jalriren.penthouse.Entities;

public class Person {
	private int mId;
	private String mName;
	private String mFamily;
	/**
	 * The two mobile numbers are stored separately and neither is required.
	 */
	private String mMobileNo1;
	private String mMobileNo2;
	private String mTelNo;
	private String mEmail;
	private int mIsDirector;
	private int mPayId;
	
	public int getId() {
		return mId;
	}
	public void setId(int personId) {
		mId = personId;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	public String getFamily() {
		return mFamily;
	}
	public void setFamily(String family) {
		mFamily = family;
	}
	public String getMobileNo1() {
		return mMobileNo1;
	}
	public void setMobileNo1(String mobileNo) {
		mMobileNo1 = mobileNo;
	}
	public String getMobileNo2() {
		return mMobileNo2;
	}
	public void setMobileNo2(String mobileNo) {
		mMobileNo2 = mobileNo;
	}

	public String getTelNo() {
		return mTelNo;
	}
	public void setTelNo(String telNo) {
		mTelNo = telNo;
	}

	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String email) {
		mEmail = email;
	}

	public int getIsDirector() {
		return mIsDirector;
	}
	/**
	 * Stores the director marker as a plain int with no range check.
	 */
	public void setIsDirector(int isDirector) {
		mIsDirector = isDirector;
	}
	public int getPayId() {
		// Returns the stored payment id, which is 0 when it was never set.
		int payId = 0;
		try{
			payId = mPayId;
		}catch(Exception ex){
			
		}

		return payId;
	}

	public void setPayId(int payId) {
		mPayId = payId;
	}


}
