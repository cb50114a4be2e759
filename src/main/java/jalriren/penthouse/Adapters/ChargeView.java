/*
 * Holds one charge's raw values for a list row and formats the amount, pay date and fund type for
 * display through PublicModules and the fund_type string array.
 */
package jalriren.penthouse.Adapters;

import android.content.Context;

import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class ChargeView {
    private String mPerson;
    private String mUnitName;
    private String mDsc;
    private int mFundType;
    private int mAmount;
    private int mPayDate;
    private int mId;
    /**
     * ChargeAdapter treats 0 as "no receipt", which allows editing and deleting.
     */
    private int mReceiptId;

    /**
     * Parameter order puts the unit name before the person.
     */
    public ChargeView(int id, String UnitName, String Person, int Amount, int payDate, int fundType, String dsc, int receiptId) {
        mId = id;
        mUnitName = UnitName;
        mPerson = Person;
        mAmount = Amount;
        mPayDate = payDate;
        mFundType = fundType;
        mDsc = dsc;
        mReceiptId = receiptId;
    }

    public String getDsc() {
        return mDsc;
    }



    public int getId() {
        return mId;
    }

    public String getPerson() {
        return mPerson;
    }

    /**
     * Raw amount for arithmetic; getAmount returns the formatted text instead.
     */
    public int getAmountValue() {
        return mAmount;
    }

    public String getAmount() {
        return PublicModules.showCurrencyFormat(mAmount);
    }

    public String getPayDate() { return PublicModules.showDateFormat(mPayDate); }

    public String getUnitName() {
        return mUnitName;
    }

    public int getReceiptId() {
        return mReceiptId;
    }

    /**
     * mFundType is an index into the fund_type array; a value outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getFundType(Context context) {
        String[] fundList= context.getResources().getStringArray(R.array.fund_type);
        return fundList[mFundType];
    }
}
