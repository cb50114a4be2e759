/*
 * Declares a Fragment subclass that adds nothing to android.app.Fragment.
 */
package jalriren.penthouse.Activities.fragments;

import android.app.Fragment;

public class PreferencesFragment extends Fragment {
}
