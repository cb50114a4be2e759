/*
 * Builds the shown name as the family followed by the name in parentheses, or the family alone
 * when the name is blank.
 */
package jalriren.penthouse.Adapters;

public class PersonItemView {
    private  int mId;
    private  String mName;

    public PersonItemView(int id, String name, String family) {
        mId=id;
        mName = family + (name.trim().length()==0?"":"("+name+")");
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
