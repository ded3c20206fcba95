/*
 * These tests drive the search screen from Home: inspections filtered by record type and end date,
 * records found by name, and inspections narrowed by street, suffix and city for any inspector.
 * Each search ends with returnTo, after which the results are read from the app's shared lists.
 */
package com.cytario.accelabox.inspections;

import android.widget.ListView;

import com.cytario.accelabox.AppData;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.ActivitySearch;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends InspectionsAppTest {

    @Test
    public void searchShowsTheInspectorsInspectionsOfTheChosenTypesAndDates() {
        ActivityHome home = home();
        ActivitySearch search = searchInspections(home, "John Smith");
        click(search, R.id.textViewRecordType);
        // The record type is ticked in the selection dialog that the field opens.
        choose("Fire/Inspection/Annual/NA");
        tap(search.findViewById(R.id.clearableEditTextEndDate));
        // The end date is opened by touch and set one week ahead, which bounds which scheduled
        // inspections are found.
        pickDate(7);
        click(search, R.id.buttonSearch);
        returnTo(home, search);

        // The annual inspection 1001 and Maria Lopez's 1007 are left out.
        assertEquals(Arrays.asList("1005", "1006"), shownIds());
        // The list view shows exactly the searched inspections, no more and no fewer.
        assertEquals(shownIds().size(), ((ListView) home.findViewById(R.id.listView)).getAdapter().getCount());

        // Clear brings every record type back: the annual inspection 1001 is found again.
        search = searchInspections(home, "John Smith");
        click(search, R.id.buttonSearch);
        returnTo(home, search);
        assertTrue(shownIds().contains("1001"));
    }

    @Test
    public void recordsTabFindsTheRecordsByName() {
        ActivityHome home = home();
        // This form is not cleared, so leftover criteria could reach the Records tab.
        ActivitySearch search = menu(home, R.id.menu_search, ActivitySearch.class);
        ((com.google.android.material.tabs.TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(1).select();
        type(search, R.id.editTextName, "Lofts");
        click(search, R.id.buttonSearch);
        returnTo(home, search);

        // The records arrive later, so the test waits for any before requiring exactly one.
        waitFor(() -> AppData.getData().arrayListSearchedRecords.size() > 0);
        assertEquals(1, AppData.getData().arrayListSearchedRecords.size());
        assertEquals("FIR24-00002", AppData.getData().arrayListSearchedRecords.get(0).getCustomId());
    }

    @Test
    public void streetNameAndSuffixNarrowASearchForAnyInspector() {
        ActivityHome home = home();
        ActivitySearch search = searchInspections(home, null);
        type(search, R.id.editTextStreetName, "Freeport");
        // The suffix is picked by touch from a selection dialog, not typed.
        tap(search.findViewById(R.id.editTextStreetSuffix));
        choose("BLVD");
        type(search, R.id.editTextCity, "Sacramento");
        click(search, R.id.buttonSearch);
        returnTo(home, search);

        // Only one inspection matches street, suffix and city together.
        assertEquals(Arrays.asList("1006"), shownIds());
    }
}
