/*
 * Result holder built from three strings, with payId and retValue parsed to ints.
 */
package jalriren.penthouse.Entities;

public class TransferMessageResult {
	private String mMsg;
	private int mPayId;
	private int mRetValue;
	public String getMsg() {
		return mMsg;
	}
	public int getPayId() {
		return mPayId;
	}
	public int getRetValue() {
		return mRetValue;
	}
	public TransferMessageResult(String msg, String payId, String retValue) {
		mMsg = msg;
		// Null or non-numeric text throws NumberFormatException here, so construction fails.
		mPayId = Integer.parseInt(payId);
		mRetValue = Integer.parseInt(retValue);
	}

}
