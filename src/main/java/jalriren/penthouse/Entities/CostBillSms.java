/*
 * Data for one cost line in a text message: cost name, total amount, the person's share and bill
 * date, all set by the constructor. Amounts and the date come back only as display strings built
 * by PublicModules, and setBillDate is the only method that changes a field afterwards.
 */
package jalriren.penthouse.Entities;

import jalriren.penthouse.Lib.PublicModules;

public class CostBillSms {
	public void setBillDate(int billDate) {
		mbillDate = billDate;
	}
	private String mCostName;
	private int mAmount;
	private int mbillDate;
	private int mShareAmount;
	private int mPersonPayId;
	
	public String getAmount(){
		return PublicModules.showCurrencyFormat(mAmount);
	}
	public String getCostName() {
		return mCostName;
	}
	public String getShareAmount(){
		return PublicModules.showCurrencyFormat(mShareAmount);
	}
	public int getPersonPayId() {
		return mPersonPayId;
	}
	public CostBillSms(String costName, int amount, int billDate,
			int shareAmount, int personPayId) {
		mCostName = costName;
		mAmount = amount;
		mbillDate = billDate;
		mShareAmount = shareAmount;
		mPersonPayId = personPayId;
	}
	public String getBillDate() {
		return PublicModules.showDateFormat(mbillDate);
	}
	
	

}
