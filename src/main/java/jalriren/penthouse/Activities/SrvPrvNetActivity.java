/*
 * Shows a right-to-left search screen in which typing does nothing and every submitted query only
 * shows a not-found toast.
 */
package jalriren.penthouse.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import jalriren.penthouse.R;

public class SrvPrvNetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srv_prv_net);

        if (Build.VERSION.SDK_INT >= 17)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        setTitle(R.string.title_activity_srv_prv_net);

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()

        {
            // Returning false leaves text changes to the SearchView's default handling.
            public boolean onQueryTextChange(String newText) {
                return false;
            }


            // Every query gives the same message, whatever it contains, and returning false lets
            // the SearchView carry out its default submit action.
            public boolean onQueryTextSubmit(String query) {
                Toast.makeText(getApplicationContext(), R.string.message_srv_prv_not_found, Toast.LENGTH_LONG).show();
                return false;

            }
        }

        );

    }
}
