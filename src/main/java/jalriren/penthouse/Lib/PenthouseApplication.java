/*
 * Application subclass that keeps the current Booklet for the whole process so activities can
 * share it; the value is null until setBooklet is called.
 */
package jalriren.penthouse.Lib;

import android.app.Application;

import jalriren.penthouse.Entities.Booklet;

public class PenthouseApplication extends Application {

    private Booklet mBooklet; // Saves the current booklet

    public Booklet getBooklet() {
        return mBooklet;
    }

    public void setBooklet(Booklet currentBooklet) {
        mBooklet = currentBooklet;
    }
}
