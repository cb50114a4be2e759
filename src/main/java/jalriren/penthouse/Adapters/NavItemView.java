/*
 * Immutable drawer entry of a title, a subtitle and an icon, read by DrawerListAdapter.
 */
package jalriren.penthouse.Adapters;

public class NavItemView {
    private String mTitle;
    private String mSubtitle;
    /**
     * A drawable resource id, passed to ImageView.setImageResource.
     */
    private int mIcon;

    public NavItemView(String title, String subtitle, int icon) {
        mTitle = title;
        mSubtitle = subtitle;
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public int getIcon() {
        return mIcon;
    }
}
