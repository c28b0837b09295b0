/*
 * An empty androidx Fragment subclass that declares no fields, methods or behavior.
 */
package fensatec.myxteam.login.googleplus;

import androidx.fragment.app.Fragment;

public final class PlusClientFragment extends Fragment {

}
