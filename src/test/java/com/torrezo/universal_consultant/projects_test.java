package com.torrezo.universal_consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class projects_test {

    /**
     * Returns an empty list when another adapter is shown, so a size check fails instead of a cast
     * throwing.
     */
    static List<String> names(body b) {
        List<String> names = new ArrayList<String>();
        fixture.rows(b.recycleView);
        if (b.recycleView.getAdapter() instanceof rc_adapter)
            for (project p : ((rc_adapter) b.recycleView.getAdapter()).data1) names.add(p.str);
        return names;
    }

    @Test
    public void project_list_search_modes_and_cards() throws Exception {
        body b = fixture.start_on_sample("lina");
        assertEquals("Lina Farouk", body.ofice.cur_user.str);
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(0));
        assertEquals(2, names(b).size());
        assertTrue(names(b).contains("Green Villa") && names(b).contains("Palm Offices"));
        assertEquals("Projects (2)", b.tabLayout.getTabAt(0).getText().toString());

        b.srchtext.setText("PALM");
        b.srchbut.performClick();
        assertEquals("[Palm Offices]", names(b).toString());
        // The search is cleared before the tab change so the counts below see the whole list
        // again.
        b.srchtext.setText("");
        b.srchbut.performClick();

        b.tabLayout.selectTab(b.tabLayout.getTabAt(1));
        assertEquals("[Green Villa]", names(b).toString());
        assertEquals("My Projects (1)", b.tabLayout.getTabAt(1).getText().toString());
        b.tabLayout.selectTab(b.tabLayout.getTabAt(0));

        // Item 201 is clicked after 202 to go back to the list that the rest of the test expects.
        shadowOf(b).clickMenuItem(202);
        assertEquals("[Harbor Tower]", names(b).toString());
        shadowOf(b).clickMenuItem(201);

        // The name is read before the click, because the click replaces the adapter with
        // proj_user_adapter.
        android.view.View row = fixture.rows(b.recycleView).get(0);
        String name = ((android.widget.TextView) row.findViewById(R.id.pro_name)).getText().toString();
        row.findViewById(R.id.card_pro).performClick();
        assertTrue(b.recycleView.getAdapter() instanceof proj_user_adapter);
        assertEquals(1, b.recycleView.getAdapter().getItemCount());
        assertTrue(fixture.screen_text(b.recycleView).contains(name));
    }

    @Test
    public void project_type_and_request_read_back() {
        pro_type type = new pro_type();
        // Round trip through get_sql_data: a field lost or shifted in writing would change the
        // phase read back.
        type.set_sql_data("t9##فيلا##Villa##1##1^^1^^Survey^^مسح^^0^^^^5^^^^^^0^^^^##");
        pro_type back = new pro_type();
        back.set_sql_data(type.get_sql_data());
        assertEquals("Survey", back.phases.get("1").str);
        reqst req = new reqst();
        req.set_mysql_data("1^^true^^2^^3^^Plot survey");
        reqst again = new reqst();
        again.set_mysql_data(req.get_mysql_data());
        assertTrue(again.checked);
    }

    @Test
    public void project_activity_opens_and_back_closes_its_drawer() {
        project_activity a = org.robolectric.Robolectric.buildActivity(project_activity.class).setup().get();
        androidx.drawerlayout.widget.DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opened without animation so it is open at once; the first back press only closes it, and
        // the second finishes the activity.
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        a.onBackPressed();
        assertTrue(!a.isFinishing());
        drawer.closeDrawer(androidx.core.view.GravityCompat.START, false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
