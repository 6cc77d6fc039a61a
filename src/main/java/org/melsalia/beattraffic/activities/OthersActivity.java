package org.melsalia.beattraffic.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.melsalia.beattraffic.R;
import org.melsalia.beattraffic.fragments.GroupEditFragment;
import org.melsalia.beattraffic.fragments.InfoFragment;
import org.melsalia.beattraffic.fragments.SettingFragment;
import org.melsalia.beattraffic.interfaces.OnGroupEditFragmentInteractionListener;

/**
 * Hosts the group editor, the help screen or the settings, chosen by the extra "type"
 * ("groupedit" with "group_name", "info" or "setting"). The fragment's action goes back to the
 * home screen as the result's "status".
 */
public class OthersActivity extends AppCompatActivity implements OnGroupEditFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others);
        if (savedInstanceState == null) {
            String type = getIntent().getStringExtra("type");
            Fragment fragment;
            if ("groupedit".equals(type)) {
                fragment = GroupEditFragment.newInstance(getIntent().getStringExtra("group_name"));
            } else if ("info".equals(type)) {
                fragment = new InfoFragment();
            } else {
                fragment = new SettingFragment();
            }
            getFragmentManager().beginTransaction().add(R.id.others_container, fragment).commit();
        }
    }

    @Override
    public void groupEditState(String action) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("status", action);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
