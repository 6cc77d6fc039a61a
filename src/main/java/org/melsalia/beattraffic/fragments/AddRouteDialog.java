/*
 * Builds the dialog in which the user names a new route and chooses either a new group, typed into
 * a text field, or an existing group, picked from a spinner. Two radio buttons switch between
 * those inputs by enabling one and disabling the other, and the starting choice depends on whether
 * any groups exist yet. On the positive button the route name, the group name and whether that
 * group already exists go to the hosting activity's AddRouteDialogListener. The view fields are
 * filled in onCreateDialog and read later by the click handlers, so they are only valid once the
 * dialog has been created.
 */
package org.melsalia.beattraffic.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;

import org.melsalia.beattraffic.R;
import org.melsalia.beattraffic.adapters.GroupNameSpinnerAdapter;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.interfaces.AddRouteDialogListener;
import org.melsalia.beattraffic.models.RouteGroupModel;

public class AddRouteDialog extends DialogFragment {
    EditText route_name_et;
    EditText tag_name_et;
    RadioButton createNewGroup;
    RadioButton addToExistingGroup;
    Spinner groupSpinner;
    AddRouteDialogListener mListener;
    ApplicationInteractor applicationInteractor = ApplicationInteractor.getInstance();



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // AddRouteDialogListener, so the dialog can only be attached to such an activity.
        mListener = (AddRouteDialogListener) activity;
    }

    /**
     * Wired to both radio buttons by the click listeners in onCreateDialog; only the button that
     * ends up checked changes which input is enabled, and any other view id is ignored.
     */
    public void onRadioButtonChecked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {

            case R.id.add_route_create_new_group_id:
                if (checked) {
                    tag_name_et.setEnabled(true);
                    groupSpinner.setEnabled(false);

                }
                break;

            case R.id.add_route_add_to_existing_group_id:
                if (checked) {
                    tag_name_et.setEnabled(false);
                    groupSpinner.setEnabled(true);
                }
                break;

        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.add_route_layout, null);
        route_name_et = (EditText)dialogView.findViewById(R.id.add_route_name_id);
        tag_name_et = (EditText)dialogView.findViewById(R.id.addroute_groupname_id);

         groupSpinner = (Spinner)dialogView.findViewById(R.id.add_route_group_spinner);
         createNewGroup = (RadioButton)dialogView.findViewById(R.id.add_route_create_new_group_id);
         addToExistingGroup = (RadioButton)dialogView.findViewById(R.id.add_route_add_to_existing_group_id);
         addToExistingGroup.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 onRadioButtonChecked(v);
             }
         });
        createNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonChecked(v);
            }
        });

        // With at least one group the dialog opens on "add to existing" with the spinner listing
        // those groups; with none it opens on "create new", and the spinner gets no adapter and
        // stays disabled.
        ArrayList<RouteGroupModel> routeGroupModels = applicationInteractor.getAllRouteGroups(0);
        if(routeGroupModels!=null && routeGroupModels.size()>0){
            addToExistingGroup.setChecked(true);
            createNewGroup.setChecked(false);
            tag_name_et.setEnabled(false);
            groupSpinner.setEnabled(true);
        GroupNameSpinnerAdapter groupNameSpinnerAdapter = new GroupNameSpinnerAdapter(getActivity(),R.id.add_route_group_spinner,routeGroupModels);
            groupSpinner.setAdapter(groupNameSpinnerAdapter);
            // Both callbacks are empty; the chosen group is read through getSelectedItem only when
            // the positive button is pressed.
            groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {}
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {}
            });
        }else {
            tag_name_et.setEnabled(true);
            groupSpinner.setEnabled(false);
            addToExistingGroup.setChecked(false);
            createNewGroup.setChecked(true);
        }

        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String routeName = route_name_et.getText().toString();
                        String groupName = null;
                        boolean existing = true;
                        // The create-new radio decides the path: when checked, the text field
                        // gives the group name and existing becomes false; otherwise the spinner's
                        // selected RouteGroupModel supplies the name and existing stays true.
                        if(createNewGroup.isChecked()) {
                            existing = false;
                            groupName = tag_name_et.getText().toString();

                        } else {
                            RouteGroupModel routeGroupModel = (RouteGroupModel)groupSpinner.getSelectedItem();
                                groupName = routeGroupModel.getName();
                        }

                        // Both names are passed exactly as typed and may be empty strings.
                        mListener.onDialogPositiveClick(routeName,groupName,existing);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling closes the dialog without calling the listener, so nothing is
                        // added.
                        AddRouteDialog.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }
}
