package base;

import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;

/** A screen part whose texts come from the organisation's localized strings. */
public class BaseFragment extends Fragment {

    protected ApplicationLevel getStringProvider() {
        return ApplicationLevel.getInstance();
    }
}
