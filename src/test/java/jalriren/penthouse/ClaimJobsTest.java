/*
 * Tests the claims screen's per-unit balances, its unit search and its debtor filter, then the
 * create and save flow of message templates on the send screen. claims() records a cost of 300 and
 * a payment of 250 by unit 1 before it opens ClaimListActivity, so the balances are known in
 * advance: unit 1 has 250 − 100 = 150, and units 2 and 3 have −100. rows flattens the adapter to
 * "unit:amount" text so that a whole list is compared in one assert. Search and filter results are
 * awaited with ServerJobs.waitFor, because the adapter is expected to change some time after the
 * call returns.
 */
package jalriren.penthouse;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalriren.penthouse.Activities.ClaimListActivity;
import jalriren.penthouse.Activities.SendMessageActivity;
import jalriren.penthouse.Adapters.ClaimAdapter;
import jalriren.penthouse.Adapters.MsgTemplateView;
import jalriren.penthouse.Lib.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The claims screen (balances, search, debtors) and the message templates of the send screen. */
@RunWith(RobolectricTestRunner.class)
public class ClaimJobsTest {

    @Before
    public void registerBuilding() {
        // The balance rows below rely on exactly three units.
        TestBuilding.register(2, 3);
    }

    private static ClaimAdapter occupiers(ClaimListActivity screen) {
        // The cast to ClaimAdapter lets rows read each item's unit and amount.
        return (ClaimAdapter) ((ListView) screen.findViewById(R.id.lst_occupier_claim)).getAdapter();
    }

    private static String rows(ClaimAdapter adapter) {
        // Each item adds "unit:amount " and the trailing space is trimmed at the end; an empty
        // adapter gives "".
        String out = "";
        for (int i = 0; i < adapter.getCount(); i++)
            out += adapter.getItem(i).getUnitNo() + ":" + adapter.getItem(i).getAmount() + " ";
        return out.trim();
    }

    /** The claims screen after a cost of 300 shared by the three units and unit 1's payment of 250. */
    private static ClaimListActivity claims() {
        TestBuilding.cost(3, 300, false);
        // Unit 1 pays 250 against its share of 100, which leaves it 150 in credit.
        TestBuilding.charge(1, 1, 250);
        return Robolectric.setupActivity(ClaimListActivity.class);
    }

    @Test
    public void claimsShowEachUnitsBalanceAndTheSearchNarrowsThem() throws Exception {
        ClaimListActivity screen = claims();
        ClaimAdapter adapter = occupiers(screen);
        // Each unit's share is 300 / 3 = 100; the two units that paid nothing end at −100.
        assertEquals("1:150 2:-100 3:-100", rows(adapter));

        ((SearchView) screen.findViewById(R.id.searchUnit)).setQuery("واحد 2", false);
        // The query is set without submitting, so the narrowing comes from the text change alone;
        // the wait ends once one row, unit 2, is left.
        ServerJobs.waitFor(() -> adapter.getCount() == 1);
        assertEquals("2:-100", rows(adapter));
    }

    @Test
    public void debtorsFilterTogglesBetweenDebtorsAndAll() throws Exception {
        ClaimListActivity screen = claims();
        ClaimAdapter adapter = occupiers(screen);
        Button filter = screen.findViewById(R.id.btn_filter_occupier);

        // The first click keeps only negative balances and relabels the button so it offers all
        // claims.
        filter.performClick();
        ServerJobs.waitFor(() -> adapter.getCount() == 2);
        assertEquals("2:-100 3:-100", rows(adapter));
        assertEquals(screen.getString(R.string.label_all_claim), filter.getText().toString());

        // The second click brings back all three units and the debtor label.
        filter.performClick();
        ServerJobs.waitFor(() -> adapter.getCount() == 3);
        assertEquals(screen.getString(R.string.label_filter_debit), filter.getText().toString());
    }

    @Test
    public void newTemplateIsStoredAndSelected() {
        SendMessageActivity screen = Robolectric.setupActivity(SendMessageActivity.class);

        // Opens the name dialog; confirming a new title stores the template and selects it in the
        // spinner.
        screen.newTemplateClick(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_template_name)).setText("جلسه مجمع");
        dialog.findViewById(R.id.btn_confirm).performClick();

        Spinner spinner = screen.findViewById(R.id.spn_msg_template);
        assertEquals("جلسه مجمع", ((MsgTemplateView) spinner.getSelectedItem()).getTitle());
        // The new template is expected last in the stored list.
        MsgTemplateView last = DatabaseManager.getMsgTemplateList().get(DatabaseManager.getMsgTemplateList().size() - 1);
        assertEquals("جلسه مجمع", last.getTitle());
    }

    @Test
    public void blankOrTakenTemplateTitleIsRefusedAndTheDialogStays() {
        // Stored beforehand so that the padded title below collides with it.
        DatabaseManager.addMsgTemplate("جلسه مجمع");
        int count = DatabaseManager.getMsgTemplateList().size();
        SendMessageActivity screen = Robolectric.setupActivity(SendMessageActivity.class);
        screen.newTemplateClick(null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Confirming with an empty name is refused.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(screen.getString(R.string.message_empty_template_name), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.txt_template_name)).setText(" جلسه مجمع ");
        // The padded title is refused as a duplicate, so the title is trimmed before the
        // comparison.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(screen.getString(R.string.message_Duplicate_template_name), ShadowToast.getTextOfLatestToast());

        // Neither refusal closes the dialog or stores a template.
        assertTrue(dialog.isShowing());
        assertEquals(count, DatabaseManager.getMsgTemplateList().size());
    }

    @Test
    public void editedTextIsSavedIntoTheTemplateOnYes() {
        DatabaseManager.addMsgTemplate("جلسه مجمع");
        SendMessageActivity screen = Robolectric.setupActivity(SendMessageActivity.class);
        Spinner spinner = screen.findViewById(R.id.spn_msg_template);
        // Selects the last template, the one just added, and idles the main looper so the
        // selection is handled before the text is typed.
        spinner.setSelection(spinner.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        TestBuilding.type(screen, R.id.txt_message_text, "جلسه فردا ساعت ۸");

        // Sending asks whether to save the edited text into the template; the positive answer
        // writes it under the selected template's id.
        screen.sendMessageClick(null);
        TestBuilding.press(AlertDialog.BUTTON_POSITIVE);

        int id = ((MsgTemplateView) spinner.getSelectedItem()).getId();
        assertEquals("جلسه فردا ساعت ۸", DatabaseManager.getMsgTemplate(id));
    }
}
