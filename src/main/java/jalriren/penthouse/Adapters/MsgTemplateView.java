/*
 * Holds a message template: a fixed id and title, plus context text that setContext can replace
 * after construction.
 */
package jalriren.penthouse.Adapters;

public class MsgTemplateView {
    private  int mId;
    private  String mTitle;
    private String mContext;

    public MsgTemplateView(int id, String title, String context) {
        mId=id;
        mTitle = title;
        mContext = context;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContext() {
        return mContext;
    }

    public void setContext(String context) {
        mContext = context;
    }
}
