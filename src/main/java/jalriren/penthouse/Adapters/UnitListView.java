/*
 * List entry that pairs a unit id and name with a selection flag. The flag starts false and is
 * flipped by UnitListAdapter each time the unit's checkbox is clicked.
 */
package jalriren.penthouse.Adapters;

public class UnitListView {
    private int mUnitId;
    private String mUnitName;
    private boolean mSelected;

    public UnitListView(int unitId, String unitName) {
        mUnitId = unitId;
        mUnitName = unitName;
        mSelected = false;
    }

    public int getUnitId() {
        return mUnitId;
    }

    public String getUnitName() {
        return mUnitName;
    }

    public boolean isSelected() {
        return mSelected;
    }
    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
