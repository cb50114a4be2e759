/*
 * Read-only bill data for a text message, filled once by the constructor. Amount and deadline come
 * back as display strings from PublicModules formatters, while getAmountValue returns the raw
 * amount.
 */
package jalriren.penthouse.Entities;

import jalriren.penthouse.Lib.PublicModules;

public class BillSms {
	private String mBillNo;
	private String mPayId;
	private int mAmount;
	private int mDeadLine;
	private int mUnitNo;
	private int mBillType;
	private int mPersonPayId;
	
	public int getUnitNo() {
		return mUnitNo;
	}
		
	public int getAmountValue(){
		return mAmount;
	}
	public String getAmount(){
		return PublicModules.showCurrencyFormat(mAmount);
	}
	
	public String getPayId() {
		return mPayId;
	}

	public String getBillNo() {
		return mBillNo;
	}

	public int getBillType() {
		return mBillType;
	}
	/**
	 * Bill types 1 to 6 map to fixed labels; any other type yields an empty string, not null.
	 */
	public String getBillTypeName(){
		String billTypeName = "";
		
		switch(mBillType){
		case 1:
			billTypeName = "آب";
			break;
		case 2:
			billTypeName = "برق";
			break;
		case 3:
			billTypeName = "گاز";
			break;
		case 4:
			billTypeName = "تلفن";
			break;
		case 5:
			billTypeName = "موبایل";
			break;
		case 6:
			billTypeName = "شهرداری";
			break;
		}
		
		return billTypeName;
	}

	public int getPersonPayId() {
		return mPersonPayId;
	}

	public String getDeadLine() {
		return PublicModules.showDateFormat(mDeadLine);
	}
	
	public String getShortDeadLine() {
		// Keeps only the last five decimal digits, e.g. 1234567 gives "34567"; leading zeros are
		// dropped, so 1200005 gives "5".
		return "" + (mDeadLine % 100000);
	}

	public BillSms(int billType, String billNo, String payId, int amount, int deadLine, int unitNo, int personPayId) {
		mBillType = billType;
		mBillNo = billNo;
		mPayId = payId;
		mAmount = amount;
		mDeadLine = deadLine;
		mUnitNo = unitNo;
		mPersonPayId = personPayId;
	}
	

}
