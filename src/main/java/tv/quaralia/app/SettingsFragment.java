package tv.quaralia.app;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import tv.quaralia.app.util.Constants;

/**
 * Lets the user pick the font size, 0, 1 or 2, which lists, tabs, chat and pages read.
 */
public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        final SharedPreferences prefs = getActivity().getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        final RadioGroup fontSize = (RadioGroup) view.findViewById(R.id.settings_font_size);
        ((RadioButton) fontSize.getChildAt(prefs.getInt(Constants.PREFERENCES_FONT_SIZE, 0))).setChecked(true);
        fontSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                prefs.edit().putInt(Constants.PREFERENCES_FONT_SIZE, group.indexOfChild(group.findViewById(checkedId))).apply();
            }
        });
        return view;
    }
}
