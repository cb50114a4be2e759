/*
 * Shows the bundled help page: the activity inflates its layout, turns the whole window
 * right-to-left where the platform allows it, and loads help.htm from the app's assets into the
 * layout's WebView.
 */
package jalriren.penthouse.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import jalriren.penthouse.R;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // setLayoutDirection exists only from API 17, so older devices keep the default layout
        // direction.
        if (Build.VERSION.SDK_INT>=17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        WebView webView = (WebView) findViewById(R.id.help_view);
        webView.loadUrl("file:///android_asset/help.htm");
    }
}
