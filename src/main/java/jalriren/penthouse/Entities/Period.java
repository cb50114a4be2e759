package jalriren.penthouse.Entities;

/**
 * Mutable holder for a row of table Period. The id is yyyymm and the dates are yyyymmdd.
 */
public class Period {
	private int mPeriodId;
	private int mStartDate;
	private int mEndDate;

	public int getPeriodId() {
		return mPeriodId;
	}
	public void setPeriodId(int periodId) {
		mPeriodId = periodId;
	}
	public int getStartDate() {
		return mStartDate;
	}
	public void setStartDate(int startDate) {
		mStartDate = startDate;
	}
	public int getEndDate() {
		return mEndDate;
	}
	public void setEndDate(int endDate) {
		mEndDate = endDate;
	}
}
