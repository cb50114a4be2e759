/*
 * Shows an about screen in right-to-left layout, with the installed version name appended to a
 * fixed label, and a button handler that opens the support chat in another app.
 */
package jalriren.penthouse.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jalriren.penthouse.R;

public class AboutUsActivity extends AppCompatActivity {

    private static final String TITLE_VERSION = "نسخه:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT>=17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setTitle (R.string.title_activity_about_us);

        TextView lblVersion = (TextView) findViewById(R.id.lbl_version);

        // If the package lookup throws, the label keeps its layout text and the error is ignored.
        try {
            lblVersion.setText(TITLE_VERSION + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {

        }
    }

    public void contactSupportClick(View view){
        // A failure to start the view intent, such as no installed app able to handle it, shows a
        // generic error toast.
        try
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support"));
            startActivity(browserIntent);
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.prompt_error, Toast.LENGTH_LONG).show();
        }

    }
}
