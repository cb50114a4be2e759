/*
 * Holds one cost record and hands out display strings. The amount goes through
 * PublicModules.showCurrencyFormat, and the int-stored cost, from and to dates go through
 * PublicModules.showDateFormat. getAmountValue gives the raw amount for sums.
 */
package jalriren.penthouse.Adapters;

import jalriren.penthouse.Lib.PublicModules;

public class CostView {
    private int mId;
    private  String mCostGroup;
    private  int mAmount;
    private  int mCostDate;
    private String mDsc;
    private  int mPayId;
    /**
     * The from and to dates are set once in the constructor and never change.
     */
    private final int mFromDate;
    private final int mToDate;

    public CostView(int id, String costGRoup, int amount, int costDate, int payId, int fromDate, int toDate, String dsc) {
        mId=id;
        mCostGroup = costGRoup;
        mAmount = amount;
        mCostDate = costDate;
        mPayId = payId;
        mFromDate=fromDate;
        mToDate=toDate;
        mDsc=dsc;
    }

    public String getDsc() {
        return mDsc;
    }

    public int getId() {
        return mId;
    }

    public String getCostGroup() {
        return mCostGroup;
    }

    public String getAmount() {
        return PublicModules.showCurrencyFormat(mAmount);
    }

    public String getCostDate() {
        return PublicModules.showDateFormat(mCostDate);
    }

    /**
     * Concatenating with an empty string turns the int into its decimal text, so 12 gives "12".
     */
    public String getPayId() {
        return"" + mPayId;
    }

    public int getAmountValue(){
        return mAmount;
    }

    public String getToDate() {
        return PublicModules.showDateFormat(mToDate);
    }

    public String getFromDate() {
        return PublicModules.showDateFormat(mFromDate);
    }
}
