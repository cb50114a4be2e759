/*
 * CheckBox that uses a bundled typeface chosen by an integer "font" attribute in the app's
 * res-auto namespace. The constructor reads the attribute once: values 1 to 7 each load one file
 * from the assets fonts folder, and 0 (the default when absent) or any other value keeps the
 * standard typeface.
 */
package jalriren.penthouse.Components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Toast;

public class JetonCheckBox extends CheckBox {

    private static final String sScheme = "http://schemas.android.com/apk/res-auto";
    private static final String sAttribute = "font";

    public JetonCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Skipped in the layout editor preview, so the preview never loads typefaces from
            // assets.
            if (!this.isInEditMode()) {
                setFont(context, attrs);
            }
        } catch (Exception e) {
            // Any failure, such as a missing font asset, appears as a long toast, and the checkbox
            // is still created.
            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void setFont(Context context, AttributeSet attrs) {
        String fontName = null;

        // Reads the raw integer by namespace and name; 0 when the attribute is not set.
        int fontIndex = attrs.getAttributeIntValue(sScheme, sAttribute, 0);
        switch (fontIndex) {
            case 1:
                fontName = "fonts/Nazanin.ttf";
                break;
            case 2:
                fontName = "fonts/NazaninBold.TTF";
                break;
            case 3:
                fontName = "fonts/Traffic.ttf";
                break;
            case 4:
                fontName = "fonts/TrafficBold.TTF";
                break;
            case 5:
                fontName = "fonts/Yagut.ttf";
                break;
            case 6:
                fontName = "fonts/YagutBold.TTF";
                break;
            case 7:
                fontName = "fonts/Titr.ttf";
                break;
        }

        // A typeface is loaded from assets and applied only when the index matched a case.
        if (fontName != null) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        }
    }
}
