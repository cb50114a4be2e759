/*
 * A TextView that, when inflated from XML, reads an integer "font" attribute and loads a matching
 * font file from the app's assets. The constructor calls setFont once, which maps the integer to
 * an asset path and applies the typeface.
 */
package jalriren.penthouse.Components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

//to apply customTypeface to textView, use tags like this:
//       xmlns:fontnew="http://schemas.android.com/apk/res-auto"
//       fontnew:font="1"
public class JetonTextView extends TextView{
	
	 /**
	  * The namespace URI and attribute name are matched exactly against the raw attribute set.
	  */
	 private static final String sScheme = "http://schemas.android.com/apk/res-auto";
	 private static final String sAttribute = "font";

	    /**
	     * This is the only constructor, so the view is built with an AttributeSet, as layout
	     * inflation does.
	     */
	    public JetonTextView(Context context, AttributeSet attrs) {
	        super(context, attrs);

	        try {
				// In the layout editor preview no font is loaded and the default typeface stays.
				if(!isInEditMode())
					setFont(context, attrs);
			} catch (Exception e) {
				// A failure such as a missing asset file shows a long toast with the exception
				// message instead of breaking inflation.
				Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
	    }

	    private void setFont(Context context, AttributeSet attrs) {
	        Typeface customTypeface = null;

	        String filePath = null;
	        // A missing attribute gives 0, which like any value outside 1 to 7 leaves filePath
	        // null, so the default typeface stays.
	        int fontValue = attrs.getAttributeIntValue(sScheme, sAttribute, 0);
	        switch (fontValue) 
	        {
	        case 1:
	        	filePath = "fonts/Nazanin.ttf";
	        	break;
	        case 2:
	        	filePath = "fonts/NazaninBold.TTF";
	        	break;
	        case 3:
	        	filePath = "fonts/Traffic.ttf";
	        	break;
	        case 4:
	        	filePath = "fonts/TrafficBold.TTF";
	        	break;
	        case 5:
	        	filePath = "fonts/Yagut.ttf";
	        	break;
	        case 6:
	        	filePath = "fonts/YagutBold.TTF";
	        	break;
	        case 7:
	        	filePath = "fonts/Titr.ttf";
	        	break;
	        }
	        if (filePath != null) {
	        	customTypeface = Typeface.createFromAsset(context.getAssets(),
	        			filePath);
	        	setTypeface(customTypeface);
	        }

	    }
	
}
