/*
 * Robolectric tests for the screens OthersActivity hosts. setUp saves an active Work with Highway
 * and Coast and an inactive Gym with Hill, then starts home. Each test opens the group editor,
 * help or settings from the intent home starts for a result, and clicks through that screen. The
 * finishing result is then fed back to home with receiveResult, so both the home grid and the
 * stored groups can be checked after the change.
 */
package org.melsalia.beattraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.melsalia.beattraffic.TestSupport.route;
import static org.melsalia.beattraffic.TestSupport.save;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melsalia.beattraffic.activities.OthersActivity;
import org.melsalia.beattraffic.helpers.ApplicationInteractor;
import org.melsalia.beattraffic.helpers.DBHandler;
import org.melsalia.beattraffic.models.RouteGroupModel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OthersActivityTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetCaches();
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        save(db, "Work", true, route("Highway", 1, 1, 1.1, 1.1), route("Coast", 1, 1, 1.2, 1.0));
        save(db, "Gym", false, route("Hill", 2, 2, 2.1, 2.1));
        TestSupport.resetCaches();
        home = TestSupport.startHome();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long press on the first active tile, and the editor that it opens. */
    private OthersActivity editFirstActiveGroup() {
        // Calls the long-click listener directly for position 0 with no view; home responds by
        // starting the editor for that group.
        GridView active = home.findViewById(R.id.group_grid_active);
        active.getOnItemLongClickListener().onItemLongClick(active, null, 0, 0);
        return started("groupedit");
    }

    private OthersActivity fromMenu(int itemId, String type) {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        return started(type);
    }

    /**
     * OthersActivity chooses its fragment from the type extra, so the extra is checked before the
     * activity is built from the same intent.
     */
    private OthersActivity started(String type) {
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(type, intent.getStringExtra("type"));
        return Robolectric.buildActivity(OthersActivity.class, intent).setup().get();
    }

    /** Checks the editor's answer and hands it to home, as Android does when it finishes. */
    private void finishInto(OthersActivity others, String status) {
        // The screen must already be finishing with the expected status. Passing
        // others.getIntent(), the intent home started, lets home's shadow match the result to that
        // request.
        assertTrue(others.isFinishing());
        Intent result = shadowOf(others).getResultIntent();
        assertEquals(status, result.getStringExtra("status"));
        shadowOf(home).receiveResult(others.getIntent(), Activity.RESULT_OK, result);
    }

    @Test
    public void updateRenamesTheGroupAndItsRoutesAndRemovesADeletedRoute() throws Exception {
        OthersActivity editor = editFirstActiveGroup();
        EditText name = editor.findViewById(R.id.edit_group_header_text);
        assertEquals("Work", name.getText().toString());
        LinearLayout rows = editor.findViewById(R.id.editgroup_routes_container);
        assertEquals(2, rows.getChildCount());

        // The first route is renamed and the second deleted. A deleted row is hidden rather than
        // taken out of the container.
        name.setText("Office");
        ((EditText) rows.getChildAt(0).findViewById(R.id.route_edit_text_id)).setText("Motorway");
        rows.getChildAt(1).findViewById(R.id.route_edit_delete_button).performClick();
        assertEquals(View.GONE, rows.getChildAt(1).getVisibility());
        editor.findViewById(R.id.edit_group_update_button).performClick();
        finishInto(editor, "refresh");

        // Home's tile now shows the renamed group with its one remaining route under the new name.
        GridView active = home.findViewById(R.id.group_grid_active);
        View tile = active.getAdapter().getView(0, null, active);
        assertEquals("Office", ((TextView) tile.findViewById(R.id.tile_active_header_text)).getText().toString());
        LinearLayout tileRows = tile.findViewById(R.id.tile_active_routes);
        assertEquals(1, tileRows.getChildCount());
        assertEquals("Motorway", ((TextView) tileRows.getChildAt(0).findViewById(R.id.route_name_id)).getText().toString());

        // In storage the old name no longer resolves, and Office holds a single route, Motorway.
        ApplicationInteractor stored = TestSupport.reload();
        assertNull(stored.getRouteGroupModel("Work"));
        RouteGroupModel office = stored.getRouteGroupModel("Office");
        assertEquals(1, office.getRoutesID().size());
        assertEquals("Motorway", stored.getRouteModel(office.getRoutesID().get(0)).getName());
    }

    @Test
    public void aGroupWithAllItsRoutesRemovedStillShowsAndOpensAfterARestart() throws Exception {
        OthersActivity editor = editFirstActiveGroup();
        LinearLayout rows = editor.findViewById(R.id.editgroup_routes_container);
        // Both delete buttons are reached by row index, which works because deleted rows stay in
        // the container.
        rows.getChildAt(0).findViewById(R.id.route_edit_delete_button).performClick();
        rows.getChildAt(1).findViewById(R.id.route_edit_delete_button).performClick();
        editor.findViewById(R.id.edit_group_update_button).performClick();
        finishInto(editor, "refresh");

        // After a restart, the emptied group still has a tile with no rows, and the editor still
        // opens for it with no rows.
        TestSupport.resetCaches();
        home = TestSupport.startHome();
        GridView active = home.findViewById(R.id.group_grid_active);
        View tile = active.getAdapter().getView(0, null, active);
        assertEquals("Work", ((TextView) tile.findViewById(R.id.tile_active_header_text)).getText().toString());
        assertEquals(0, ((LinearLayout) tile.findViewById(R.id.tile_active_routes)).getChildCount());
        editor = editFirstActiveGroup();
        assertEquals(0, ((LinearLayout) editor.findViewById(R.id.editgroup_routes_container)).getChildCount());
    }

    @Test
    public void cancelChangesNothingAndTheDeleteBoxRemovesTheGroup() throws Exception {
        OthersActivity editor = editFirstActiveGroup();
        ((EditText) editor.findViewById(R.id.edit_group_header_text)).setText("Office");
        // Cancel returns "cancel" and the typed name is dropped: Work is still stored with both
        // routes.
        editor.findViewById(R.id.edit_group_cancel_button).performClick();
        finishInto(editor, "cancel");
        assertEquals(2, TestSupport.reload().getRouteGroupModel("Work").getRoutesID().size());

        editor = editFirstActiveGroup();
        // Ticking delete and then pressing update removes Work. The active grid becomes empty and
        // one stored group remains.
        editor.findViewById(R.id.edit_group_delete_checkbox).performClick();
        editor.findViewById(R.id.edit_group_update_button).performClick();
        finishInto(editor, "refresh");
        assertEquals(0, ((GridView) home.findViewById(R.id.group_grid_active)).getAdapter().getCount());
        ApplicationInteractor stored = TestSupport.reload();
        assertNull(stored.getRouteGroupModel("Work"));
        assertEquals(1, stored.getAllRouteGroups(0).size());
    }

    @Test
    public void helpSectionsShowAndHideTheirText() {
        // Each pair is an arrow button and the text it toggles. A click shows the text and sets
        // up_arrow; a second click hides it and sets arrow_down.
        OthersActivity info = fromMenu(R.id.action_info, "info");
        int[][] sections = {
                {R.id.info_whatisbeattraffic_image, R.id.info_whatisbeattraffic_text},
                {R.id.info_whatisgroup_image, R.id.info_whatisgroup_text},
                {R.id.info_whatisroute_image, R.id.info_whatisroute_text},
                {R.id.info_activeinactivegroup_image, R.id.info_activeinactive_text},
                {R.id.info_addroutegroup_image, R.id.info_addroutegroup_text},
                {R.id.info_deleteeditgroup_image, R.id.info_deleteeditgroup_text},
                {R.id.info_updaterefresh_image, R.id.info_updaterefresh_text}};
        for (int[] section : sections) {
            ImageButton arrow = info.findViewById(section[0]);
            View text = info.findViewById(section[1]);
            assertEquals(View.GONE, text.getVisibility());
            arrow.performClick();
            assertEquals(View.VISIBLE, text.getVisibility());
            assertEquals(R.drawable.up_arrow, shadowOf(arrow.getDrawable()).getCreatedFromResId());
            arrow.performClick();
            assertEquals(View.GONE, text.getVisibility());
            assertEquals(R.drawable.arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void settingsStoreTheRefreshIntervalAndCancelKeepsIt() {
        OthersActivity settings = fromMenu(R.id.action_setting, "setting");
        EditText minutes = settings.findViewById(R.id.setting_refresh_interval_update);
        // The field holds minutes and starts at 5. Saving 10 stores 10 × 60 × 1000 = 600000 ms,
        // and once home receives "refreshTimer" it has created its timer.
        assertEquals("5", minutes.getText().toString());
        minutes.setText("10");
        settings.findViewById(R.id.setting_refresh_update_button).performClick();
        finishInto(settings, "refreshTimer");
        assertEquals(10 * 60 * 1000, ApplicationInteractor.getInstance().getRefreshInterval());
        assertTrue(home.timerCreated);

        settings = fromMenu(R.id.action_setting, "setting");
        minutes = settings.findViewById(R.id.setting_refresh_interval_update);
        // When reopened, the field shows the stored 10.
        assertEquals("10", minutes.getText().toString());
        // An empty field is refused, so update leaves the screen open. Cancel then returns
        // "cancel" and keeps 600000 ms despite the typed 3.
        minutes.setText("");
        settings.findViewById(R.id.setting_refresh_update_button).performClick();
        assertFalse(settings.isFinishing());
        minutes.setText("3");
        settings.findViewById(R.id.setting_cancel_button).performClick();
        finishInto(settings, "cancel");
        assertEquals(10 * 60 * 1000, ApplicationInteractor.getInstance().getRefreshInterval());
    }
}
