/*
 * Holds one unit's claim: unit, person, fixed charge, pay id, and an amount that addPenalty and
 * addBonus raise together with their own fields. The plain setters each overwrite one field only.
 */
package jalriren.penthouse.Adapters;

public class ClaimView {
    private int mAmount,mBonus,mPenalty;
    private int mUnitNo;
    private String mUnitName;
    private String mPersonName;
    private int mFixCharge,mPayId;

    public ClaimView(int unitNo, String unitName, int fixCharge, String personName, int amount, int penalty, int bonus, int payId) {
        mUnitNo = unitNo;
        mUnitName = unitName;
        mFixCharge=fixCharge;
        mPersonName = personName;
        mAmount = amount;
        mPenalty = penalty;
        mBonus = bonus;
        mPayId=payId;
    }

    public String getUnitName() {
        return mUnitName;
    }

    public int getUnitNo() {
        return mUnitNo;
    }

    public String getPersonName() {
        return mPersonName;
    }

    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }

    /**
     * Adds penalty to the amount but sets the stored penalty to prePenalty plus penalty. With
     * amount 1000, prePenalty 50 and penalty 20, the result is amount 1020 and penalty 70.
     */
    public void addPenalty(int prePenalty,int penalty) {
        mAmount = mAmount+penalty;
        mPenalty = prePenalty + penalty;
    }

    public int getPayId() {
        return mPayId;
    }

    public int getFixCharge() {
        return mFixCharge;
    }

    /**
     * Adds bonus to the amount but replaces the stored bonus instead of summing it, so calls with
     * 10 and then 5 raise the amount by 15 and leave bonus 5.
     */
    public void addBonus(int bonus) {
        mAmount = mAmount+bonus;
        mBonus=bonus;
    }

    public int getPenalty() {
        return mPenalty;
    }

    public void setPenalty(int penalty) {
        mPenalty = penalty;
    }

    public int getBonus() {
        return mBonus;
    }
}
