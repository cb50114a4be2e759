/*
 * Drives the unit list and unit edit screens against a building set up before each test: three
 * units, two people, and unit 2 given an occupier, an owner and type 1. Edits are typed into the
 * edit screen and saved by calling its handler directly; TestBuilding.back then returns the result
 * so the list's reload can be checked.
 */
package jalriren.penthouse;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jalriren.penthouse.Activities.UnitListActivity;
import jalriren.penthouse.Activities.UnitSpecActivity;
import jalriren.penthouse.Entities.Unit;
import jalriren.penthouse.Lib.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jalriren.penthouse.TestBuilding.back;
import static jalriren.penthouse.TestBuilding.open;
import static jalriren.penthouse.TestBuilding.person;
import static jalriren.penthouse.TestBuilding.text;
import static jalriren.penthouse.TestBuilding.type;

/** The units screen reached from the drawer: browse, search, and edit a unit. */
@RunWith(RobolectricTestRunner.class)
public class UnitJobsTest {
    private UnitListActivity screen;
    private ListView list;

    @Before
    public void openUnits() {
        // register must come first: it sets external storage and opens the database that every
        // later DatabaseManager call uses.
        TestBuilding.register(2, 3);
        // The first person saved gets id 1 and the second id 2, as the row checks show; unit 2
        // takes person 1 as occupier and person 2 as owner.
        person("علی", "رضایی", "09127001", 7001);
        person("مریم", "احمدی", "09127002", 7002);
        Unit unit = DatabaseManager.retrieveUnit(2);
        unit.setOccupier(1);
        unit.setOwner(2);
        unit.setUnitType(1);
        assertTrue(DatabaseManager.updateUnit(unit, false));
        screen = Robolectric.buildActivity(UnitListActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.lst_units);
    }

    private View row(int position) {
        return TestBuilding.row(screen, R.id.lst_units, position);
    }

    /** Taps the unit's row as the user does and opens the unit screen it starts. */
    private UnitSpecActivity openUnit(int position) {
        list.performItemClick(row(position), position, position);
        UnitSpecActivity spec = open(screen, UnitSpecActivity.class);
        // Rows are in unit order: position 0 is unit 1.
        assertEquals(position + 1, spec.getIntent().getIntExtra("UnitNo", 0));
        return spec;
    }

    @Test
    public void unitsAreListedAndSearchedByNameOccupierOrOwner() throws Exception {
        assertEquals(View.GONE, screen.findViewById(R.id.btn_exit_wizard).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        View second = row(1);
        assertEquals("واحد 2", text(second.findViewById(R.id.lbl_unit_name)));
        assertEquals("2", ((TextView) second.findViewById(R.id.lbl_unit_name)).getHint().toString());
        assertEquals("مسکونی", text(second.findViewById(R.id.lbl_unit_type)));
        // 100 is the booklet's default area set by register.
        assertEquals("100 mm", text(second.findViewById(R.id.lbl_area)));
        assertEquals("علی رضایی", text(second.findViewById(R.id.lbl_occupier)));
        assertEquals("مریم احمدی", text(second.findViewById(R.id.lbl_owner)));

        SearchView search = (SearchView) screen.findViewById(R.id.searchUnit);
        search.setQuery("احمدی", false);
        // Polled with waitFor so background work and the main looper can run; only unit 2 has a
        // person of this family name, its owner.
        ServerJobs.waitFor(() -> list.getAdapter().getCount() == 1);
        search.setQuery("واحد 3", false);
        ServerJobs.waitFor(() -> list.getAdapter().getCount() == 1 && text(row(0).findViewById(R.id.lbl_unit_name)).equals("واحد 3"));
    }

    @Test
    public void aUnitIsEditedAndTheListReloads() {
        UnitSpecActivity spec = openUnit(0);
        assertEquals("100", text(spec.findViewById(R.id.txt_area)));
        type(spec, R.id.txt_unit_name, "همکف شرقی");
        type(spec, R.id.txt_floor, "1");
        type(spec, R.id.txt_area, "120");
        type(spec, R.id.txt_people_no, "4");
        type(spec, R.id.txt_ebill_no, "12345");
        type(spec, R.id.txt_oc_pre_balance, "5000");
        ((Spinner) spec.findViewById(R.id.spn_occupier)).setSelection(2);
        ((Spinner) spec.findViewById(R.id.spn_owner)).setSelection(1);
        ((Spinner) spec.findViewById(R.id.spn_unit_type)).setSelection(3);
        // registerClick does not use its View argument in these tests, so passing null saves the
        // form as the button would.
        spec.registerClick(null);

        assertEquals(spec.getString(R.string.message_save_unit_successfull), ShadowToast.getTextOfLatestToast());
        Unit unit = DatabaseManager.retrieveUnit(1);
        assertEquals("همکف شرقی", unit.getUnitName());
        assertEquals(1, unit.getFloor());
        assertEquals(120, unit.getArea());
        assertEquals(4, unit.getPeopleNo());
        assertEquals("12345", unit.getEBillNo());
        // Each spinner position maps straight to an id: position 2 gives occupier 2, position 1
        // owner 1, position 3 unit type 3; position 0 means none.
        assertEquals(2, unit.getOccupier());
        assertEquals(1, unit.getOwner());
        assertEquals(3, unit.getUnitType());
        // The opening balance typed as 5000 is stored negated.
        assertEquals(-5000, unit.getOcPreBalance());
        // Not typed: it is the booklet's occupier fixed charge of 70 from register.
        assertEquals(70, unit.getOcFixCharge());

        // back asserts the save finished the edit screen; the list's reload then shows the new
        // name and the label of type 3.
        back(screen, spec);
        assertEquals("همکف شرقی", text(row(0).findViewById(R.id.lbl_unit_name)));
        assertEquals("تجاری", text(row(0).findViewById(R.id.lbl_unit_type)));
    }

    @Test
    public void anOccupiedUnitNeedsAnOccupierAndPeople() {
        // Unit 3 has no occupier and no people count yet.
        UnitSpecActivity spec = openUnit(2);
        spec.registerClick(null);
        assertEquals(spec.getString(R.string.message_empty_occupier), ShadowToast.getTextOfLatestToast());
        ((Spinner) spec.findViewById(R.id.spn_occupier)).setSelection(1);
        spec.registerClick(null);
        // Validation reports one missing field at a time, occupier before people number, and
        // neither failed attempt writes the unit.
        assertEquals(spec.getString(R.string.message_empty_people_no), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseManager.retrieveUnit(3).getOccupier());
    }
}
