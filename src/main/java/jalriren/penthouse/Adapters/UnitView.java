/*
 * Record of a unit's number, name, occupier, owner, area and type code, with fields visible across
 * the package. getUnitType turns the numeric type into a fixed label, and UnitAdapter reads these
 * getters to fill rows and to filter by name, occupier and owner.
 */
package jalriren.penthouse.Adapters;

public class UnitView {
    int mUnitNo;
    String mUnitName;
    String mOccupier;
    String mOwner;
    int mArea;
    int mUnitType;

    public UnitView(int unitNo, String unitName, String occupier, String owner, int area, int unitType) {
        mUnitNo = unitNo;
        mUnitName = unitName;
        mOccupier = occupier;
        mOwner = owner;
        mArea = area;
        mUnitType = unitType;
    }

    public int getUnitNo() {
        return mUnitNo;
    }

    public String getUnitName() {
        return mUnitName;
    }

    public int getArea() {
        return mArea;
    }

    public String getOccupier() {
        return mOccupier;
    }

    public String getOwner() {
        return mOwner;
    }

    /**
     * Codes 0 to 3 each map to one fixed label. Any other code falls through the switch and
     * returns the empty string it started with.
     */
    public String getUnitType() {
        String out = "";
        switch (mUnitType) {
            case 0:
                out = "نامشخص";
                break;
            case 1:
                out = "مسکونی";
                break;
            case 2:
                out = "اداری";
                break;
            case 3:
                out = "تجاری";
                break;
        }

        return out;
    }
}
