package jalriren.penthouse.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jalriren.penthouse.R;

/**
 * Spinner of period ids (yyyymm), shown as text in R.layout.key_value_item_view, whose root is the
 * TextView that ArrayAdapter fills.
 */
public class PeriodAdapter extends ArrayAdapter<Integer> {

    public PeriodAdapter(Context context, ArrayList<Integer> periodList) {
        super(context, R.layout.key_value_item_view, periodList);
    }
}
