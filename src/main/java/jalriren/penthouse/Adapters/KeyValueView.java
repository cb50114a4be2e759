/*
 * Immutable pair of an int key and a text value, built by getKayValueList for spinners.
 */
package jalriren.penthouse.Adapters;

public class KeyValueView {
    private int mKey;
    private String mValue;

    public KeyValueView(int key, String value) {
        mKey = key;
        mValue = value;
    }

    public int getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
