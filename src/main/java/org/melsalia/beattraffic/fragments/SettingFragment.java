/*
 * Shows the current refresh interval in whole minutes in an editable field and reports the user's
 * choice to the host activity. onCreateView reads the interval from the shared
 * ApplicationInteractor singleton, converts it from milliseconds to minutes, and wires two
 * buttons: update stores the typed value and signals "refreshTimer", while discard signals
 * "cancel". The host must implement OnGroupEditFragmentInteractionListener; the onAttach overloads
 * enforce this and onDetach clears the reference.
 */
package org.melsalia.beattraffic.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.melsalia.beattraffic.R;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.interfaces.OnGroupEditFragmentInteractionListener;

public class SettingFragment extends Fragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; both click handlers call it
     * directly, so they rely on the fragment being attached when a button is pressed.
     */
    private OnGroupEditFragmentInteractionListener mListener;
    private EditText refreshET;
    private Button updateBTN, discardBTN;

    /**
     * getInstance hands every caller the same object, so an interval stored here is what any other
     * reader of the singleton sees.
     */
    ApplicationInteractor applicationInteractor=ApplicationInteractor.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View settingView= inflater.inflate(R.layout.fragment_setting, container, false);
        refreshET=(EditText)settingView.findViewById(R.id.setting_refresh_interval_update);
        // Integer division truncates to whole minutes: the default 300000 ms gives 5, and 90000 ms
        // would show 1.
        int min=applicationInteractor.getRefreshInterval()/(60*1000);
        refreshET.setText( String.valueOf(min));
        updateBTN= (Button)settingView.findViewById(R.id.setting_refresh_update_button);
        updateBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String result=refreshET.getText().toString();
                // setRefreshInterval expects minutes and converts to milliseconds itself, so the
                // typed number is passed through unchanged. A field that holds no int stores
                // nothing and the screen stays open.
                try {
                    applicationInteractor.setRefreshInterval(Integer.parseInt(result));
                } catch (NumberFormatException e) {
                    return;
                }
                // Reached only after a successful parse and store, telling the host that the
                // interval changed.
                mListener.groupEditState("refreshTimer");
            }
        });

        discardBTN= (Button)settingView.findViewById(R.id.setting_cancel_button);
        discardBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.groupEditState("cancel");
            }
        });
        return settingView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing at attach time makes a host that lacks the interface fail at once rather than
        // on the first button click.
        if (context instanceof OnGroupEditFragmentInteractionListener) {
            mListener = (OnGroupEditFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnGroupEditFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From M on, the framework delivers onAttach(Context), which does the check, so this older
        // overload only acts on pre-M devices, where it is the one called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof OnGroupEditFragmentInteractionListener) {
                mListener = (OnGroupEditFragmentInteractionListener) activity;
            } else {
                throw new RuntimeException(activity.toString()
                        + " must implement OnGroupEditFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding the activity after detach.
        mListener = null;
    }


}
