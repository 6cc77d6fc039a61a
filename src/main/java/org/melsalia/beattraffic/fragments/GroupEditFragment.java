/*
 * Lets the user edit one route group, found by the name passed in through newInstance: rename the
 * group, rename or delete its routes, or delete the whole group. While the user types and taps,
 * edits are only gathered in changedGroupName, changedRoutesName and deletedRoutes, and nothing is
 * written until the update button is pressed. Update then either deletes the group or applies the
 * rename, the route renames and the route deletions in that order through ApplicationInteractor
 * with one DBHandler, and finally reports "refresh" to the host. Cancel reports "cancel" instead,
 * and the host must implement OnGroupEditFragmentInteractionListener.
 */
package org.melsalia.beattraffic.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.melsalia.beattraffic.R;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.helpers.DBHandler;
import org.melsalia.beattraffic.interfaces.OnGroupEditFragmentInteractionListener;
import org.melsalia.beattraffic.models.RouteGroupModel;
import org.melsalia.beattraffic.models.RouteModel;

public class GroupEditFragment extends Fragment {
    private static final String ARG_GROUP_NAME = "group_name";
    private String groupName;
    private String changedGroupName;
    /**
     * Maps a route id to the latest text typed for that route; created on the first edit, so null
     * means no route row was edited.
     */
    private HashMap<Long,String> changedRoutesName;
    /**
     * Ids of routes whose rows were hidden by their delete button; null until the first delete.
     */
    private ArrayList<Long> deletedRoutes;
    private OnGroupEditFragmentInteractionListener mListener;
    DBHandler dbHandler;
    ApplicationInteractor applicationInteractor =  ApplicationInteractor.getInstance();
    /**
     * Set by the delete checkbox; while true, update deletes the group and ignores every other
     * pending edit.
     */
    private boolean deleteGroup = false;

    public GroupEditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param groupName Name of the group to edit.
     * @return A new instance of fragment GroupEditFragment.
     */
    public static GroupEditFragment newInstance(String groupName) {
        GroupEditFragment fragment = new GroupEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_NAME, groupName);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments groupName stays null and is still used for the group lookup in
            // onCreateView.
            groupName = getArguments().getString(ARG_GROUP_NAME);

        }
    }

    private void addRoutes(RouteGroupModel routeGroupModel,LinearLayout layout_container,LayoutInflater inflater){
        ArrayList<Long> routes = routeGroupModel.getRoutesID();

        for(int i=0;routes!=null && i<routes.size();i++){
            long ID = routes.get(i);
            RouteModel routeModel = applicationInteractor.getRouteModel(ID);
            if(routeModel!=null)
            {
                final  View route_view = inflater.inflate(R.layout.edit_route_layout,null);
                EditText route_name = (EditText)route_view.findViewById(R.id.route_edit_text_id);

                route_name.setText(routeModel.getName());
                // Attached after setText, so filling in the current name records nothing; each
                // later edit replaces this route's map entry, leaving only the final text.
                route_name.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if(changedRoutesName == null)
                            changedRoutesName =  new HashMap<Long,String>();

                        changedRoutesName.put(routeModel.getId(),s.toString());

                    }
                });

                ImageButton delete_button = (ImageButton)route_view.findViewById(R.id.route_edit_delete_button);
                delete_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is only hidden and its id queued; the route leaves the group
                        // when update is pressed, and cancel leaves it untouched.
                        route_view.setVisibility(View.GONE);
                        if(deletedRoutes==null)
                            deletedRoutes = new ArrayList<Long>();
                        deletedRoutes.add(routeModel.getId());
                    }
                });
                layout_container.addView(route_view);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View groupView = inflater.inflate(R.layout.fragment_group_edit, container, false);

        // An unknown name leaves the inflated layout blank, with no button listeners attached.
        RouteGroupModel routeGroupModel = applicationInteractor.getRouteGroupModel(groupName);
        if(routeGroupModel!=null)
        {
            EditText groupNameText = (EditText) groupView.findViewById(R.id.edit_group_header_text);

            // Attached before the setText further down, so loading the group's current name
            // already fires it and changedGroupName starts out equal to that name.
            groupNameText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    changedGroupName = s.toString();

                }
            });

            CheckBox deleteButton = (CheckBox) groupView.findViewById(R.id.edit_group_delete_checkbox);
            Button cancelButton = (Button) groupView.findViewById(R.id.edit_group_cancel_button);
            Button updateButton = (Button) groupView.findViewById(R.id.edit_group_update_button);
            LinearLayout addRouteslayout = (LinearLayout) groupView.findViewById(R.id.editgroup_routes_container);
            addRoutes(routeGroupModel, addRouteslayout, inflater);
            groupNameText.setText(routeGroupModel.getName());
            // This one handler is shared by every interactor call the update button makes.
            dbHandler = new DBHandler(getActivity());

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the checkbox's current state, so unticking it again returns update
                    // to the normal edit path.
                    deleteGroup = ((CheckBox) v).isChecked();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.groupEditState("cancel");

                }
            });

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (deleteGroup) {
                        applicationInteractor.deleteGroup(groupName, dbHandler);
                    } else {

                        // After a rename the group and its links go by the new name.
                        if (changedGroupName != null && applicationInteractor.updateGroupName(groupName, changedGroupName, dbHandler))
                            groupName = changedGroupName;

                        // Renames run one per map entry in the HashMap's unspecified order and
                        // before any deletions, so a route both renamed and deleted is renamed
                        // first.
                        if (changedRoutesName != null) {
                            Iterator<Long> it = changedRoutesName.keySet().iterator();


                            while (it.hasNext()) {
                                long routeID = it.next();
                                String newName = changedRoutesName.get(routeID);
                                applicationInteractor.updateRouteName(routeID, newName, dbHandler);

                            }


                        }

                        if (deletedRoutes != null && deletedRoutes.size() > 0) {
                            for (int i =0;i<deletedRoutes.size();i++) {
                                 long routeID = deletedRoutes.get(i);
                                 // groupName here is already the new name when the rename above
                                 // returned true.
                                 applicationInteractor.deleteroute(groupName,routeID,dbHandler);
                            }

                        }
                    }

                    // Sent after either branch, whether the group was deleted or edited.
                    mListener.groupEditState("refresh");
                }
            });
        }
        return groupView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // From API 23 the framework calls this overload; a host without the listener fails at once
        // with a RuntimeException.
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
        // The framework calls only this overload below API 23, so the check is repeated there;
        // from API 23 the Context overload above has already made it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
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
        // Cleared so a detached fragment keeps no reference to its former host.
        mListener = null;
    }

}
