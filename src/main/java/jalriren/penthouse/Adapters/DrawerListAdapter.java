/*
 * Fills the navigation drawer list: each NavItemView becomes one row of R.layout.nav_item_view
 * showing its icon, title and subtitle, and a recycled row is reused when the list offers one.
 */
package jalriren.penthouse.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jalriren.penthouse.R;

public class DrawerListAdapter extends ArrayAdapter<NavItemView> {

    /**
     * navItems is the adapter's backing list, so item order is row order.
     */
    public DrawerListAdapter(Context context, ArrayList<NavItemView> navItems) {
        super(context, R.layout.nav_item_view, navItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final NavItemView item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.nav_item_view, parent, false);
        }
        // Lookup view for data population
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img_nav_icon);
        // getIcon must be a drawable resource id, which setImageResource loads.
        imgIcon.setImageResource(item.getIcon());
        TextView lblTitle = (TextView) convertView.findViewById(R.id.lbl_nav_title);
        lblTitle.setText(item.getTitle());
        TextView lblSubtitle = (TextView) convertView.findViewById(R.id.lbl_nav_subtitle);
        lblSubtitle.setText(item.getSubtitle());
        return convertView;
    }
}
