/*
 * A portrait-named subclass of the barcode capture screen that adds no behavior.
 */
package jalriren.penthouse.Activities;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
