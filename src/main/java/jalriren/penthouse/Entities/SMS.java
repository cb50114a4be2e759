/*
 * Text message with a fixed phone number and body, plus a sent flag that starts false.
 */
package jalriren.penthouse.Entities;

public class SMS {
	
	private String mPhoneNo;
	private String mMessage;
	private Boolean mSend;
	
	public String getPhoneNo() {
		return mPhoneNo;
	}

	public String getMessage() {
		return mMessage;
	}

	public Boolean getSendStatus() {
		return mSend;
	}
	
	/**
	 * Only sets the flag; it sends nothing.
	 */
	public void send() {
		mSend = true;
	}


	public SMS(String phoneNo, String message) {
		mPhoneNo = phoneNo;
		mMessage = message;
		mSend = false;
	}

}
