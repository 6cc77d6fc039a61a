/*
 * Shows a help screen made of question sections, each an image button paired with a text block.
 * Each of the seven buttons toggles only its own text between shown and gone and swaps its icon to
 * match, an up arrow while the text is open and a down arrow while it is closed. The sections
 * share no state, so any combination can be open at once. The host activity must implement
 * OnGroupEditFragmentInteractionListener, which is checked when the fragment attaches.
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
import android.widget.ImageButton;
import android.widget.TextView;

import org.melsalia.beattraffic.R;
import org.melsalia.beattraffic.interfaces.OnGroupEditFragmentInteractionListener;

public class InfoFragment extends Fragment {
    private OnGroupEditFragmentInteractionListener mListener;

    public InfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View infoView = inflater.inflate(R.layout.fragment_info, container, false);

        // The views are declared final so the anonymous click listener below can capture them;
        // each section looks up its own image and text ids.
        final ImageButton beattrafficDefImg = (ImageButton)infoView.findViewById(R.id.info_whatisbeattraffic_image);
        final TextView beattrafficText = (TextView)infoView.findViewById(R.id.info_whatisbeattraffic_text);


        beattrafficDefImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only GONE counts as closed: a text that starts VISIBLE or INVISIBLE is hidden by
                // the first click, and one that starts GONE is shown.
                if(beattrafficText.getVisibility() == TextView.GONE){
                    beattrafficText.setVisibility(TextView.VISIBLE);
                    beattrafficDefImg.setImageResource(R.drawable.up_arrow);

                }else{
                    beattrafficText.setVisibility(TextView.GONE);
                    beattrafficDefImg.setImageResource(R.drawable.arrow_down);
                }
            }
        });


        // The group section repeats the same pairing with its own image and text ids.
        final ImageButton whatisGroupImg = (ImageButton)infoView.findViewById(R.id.info_whatisgroup_image);
        final TextView whatisGroupText = (TextView)infoView.findViewById(R.id.info_whatisgroup_text);


        // Opening or closing this section has no effect on the first one.
        whatisGroupImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(whatisGroupText.getVisibility() == TextView.GONE){
                    whatisGroupText.setVisibility(TextView.VISIBLE);
                    whatisGroupImg.setImageResource(R.drawable.up_arrow);

                }else{
                    whatisGroupText.setVisibility(TextView.GONE);
                    whatisGroupImg.setImageResource(R.drawable.arrow_down);
                }
            }
        });


        // The route section follows the same pattern.
        final ImageButton whatisRouteImg = (ImageButton)infoView.findViewById(R.id.info_whatisroute_image);
        final TextView whatisRouteText = (TextView)infoView.findViewById(R.id.info_whatisroute_text);


        whatisRouteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in every section, the arrow is set only inside this handler, so its look
                // before the first click comes from the layout.
                if(whatisRouteText.getVisibility() == TextView.GONE){
                    whatisRouteText.setVisibility(TextView.VISIBLE);
                    whatisRouteImg.setImageResource(R.drawable.up_arrow);

                }else{
                    whatisRouteText.setVisibility(TextView.GONE);
                    whatisRouteImg.setImageResource(R.drawable.arrow_down);
                }
            }
        });


        // The image and text ids of this pair are named differently, so only these two lookups tie
        // the button to its text.
        final ImageButton activeinactivegroupImg = (ImageButton)infoView.findViewById(R.id.info_activeinactivegroup_image);
        final TextView activeinactivegroupText = (TextView)infoView.findViewById(R.id.info_activeinactive_text);


        activeinactivegroupImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeinactivegroupText.getVisibility() == TextView.GONE){
                    activeinactivegroupText.setVisibility(TextView.VISIBLE);
                    activeinactivegroupImg.setImageResource(R.drawable.up_arrow);

                }else{
                    activeinactivegroupText.setVisibility(TextView.GONE);
                    activeinactivegroupImg.setImageResource(R.drawable.arrow_down);
                }
            }
        });


        // The add section pairs its image and text the same way.
        final ImageButton addGroupRouteImg = (ImageButton)infoView.findViewById(R.id.info_addroutegroup_image);
        final TextView addGroupRouteText = (TextView)infoView.findViewById(R.id.info_addroutegroup_text);


        addGroupRouteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the state once, so two clicks return the text and icon to their
                // open or closed state.
                if(addGroupRouteText.getVisibility() == TextView.GONE){
                    addGroupRouteText.setVisibility(TextView.VISIBLE);
                    addGroupRouteImg.setImageResource(R.drawable.up_arrow);

                }else{
                    addGroupRouteText.setVisibility(TextView.GONE);
                    addGroupRouteImg.setImageResource(R.drawable.arrow_down);
                }
            }
        });



        // The delete and edit section keeps its own independent toggle.
        final ImageButton deleteeditgroupImg = (ImageButton)infoView.findViewById(R.id.info_deleteeditgroup_image);
        final TextView deleteeditgroupText = (TextView)infoView.findViewById(R.id.info_deleteeditgroup_text);


        deleteeditgroupImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteeditgroupText.getVisibility() == TextView.GONE){
                    deleteeditgroupText.setVisibility(TextView.VISIBLE);
                    deleteeditgroupImg.setImageResource(R.drawable.up_arrow);

                }else{
                    deleteeditgroupText.setVisibility(TextView.GONE);
                    deleteeditgroupImg.setImageResource(R.drawable.arrow_down);
                }
            }
        });



        // The update and refresh section is the last of the seven.
        final ImageButton updaterefreshImg = (ImageButton)infoView.findViewById(R.id.info_updaterefresh_image);
        final TextView updaterefreshText = (TextView)infoView.findViewById(R.id.info_updaterefresh_text);


        updaterefreshImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle rule is identical to the sections above.
                if(updaterefreshText.getVisibility() == TextView.GONE){
                    updaterefreshText.setVisibility(TextView.VISIBLE);
                    updaterefreshImg.setImageResource(R.drawable.up_arrow);

                }else{
                    updaterefreshText.setVisibility(TextView.GONE);
                    updaterefreshImg.setImageResource(R.drawable.arrow_down);
                }
            }
        });








        // Every text starts with the visibility the layout gives it, and all seven toggles are
        // already attached.
        return infoView;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // From API 23 this overload makes the listener check, and a host without the interface
        // fails immediately with a RuntimeException.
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
        // The framework calls only this overload before API 23, so the check runs here just on
        // those releases; later ones were already checked by the Context overload.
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
        // Dropping the reference on detach keeps the fragment from holding on to its former host.
        mListener = null;
    }

}
