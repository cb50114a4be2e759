/*
 * Holds one payment as raw ints and strings and turns them into display text on request. The
 * amount and date go through the PublicModules formatters, the fund type is an index into the
 * fund_type string array, and getAmountValue returns the unformatted amount for arithmetic.
 */
package jalriren.penthouse.Adapters;

import android.content.Context;

import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class PersonPayView {
    private int mId;
    private int mAmount;
    private int mPayDate;
    private int mFundType;
    private String mUnitName;
    private String mDsc;

    public String getDsc() {
        return mDsc;
    }

    public PersonPayView(int id, int amount, int payDate, int fundType, String UnitName, String Dsc) {
        mId = id;
        mAmount = amount;
        mPayDate = payDate;
        mFundType = fundType;
        mUnitName = UnitName;
        mDsc = Dsc;
    }

    /**
     * Concatenating with the empty string gives the decimal form, e.g. 42 becomes "42", ready to
     * be set as a view hint.
     */
    public String getId() {
        return "" + mId;
    }

    public String getAmount() {
        return PublicModules.showCurrencyFormat(mAmount);
    }

    public String getPayDate() {
        return PublicModules.showDateFormat(mPayDate);
    }

    public String getUnitName() {
        return mUnitName;
    }

    public String getFundType(Context context) {
        String[] fundList = context.getResources().getStringArray(R.array.fund_type);
        // mFundType is used as a direct array index, so a value outside the fund_type array's
        // range throws ArrayIndexOutOfBoundsException.
        return fundList[mFundType];
    }

    public int getAmountValue() {
        return mAmount;
    }
}
