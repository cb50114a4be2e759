/*
 * Builds on-screen reports and can also export them. A report spinner chooses among costs of a
 * period, payments of a period, and debts. A fund-type spinner must be set before any report runs.
 * Choosing a report shows or hides the period picker and the card-payment filter. Both buttons
 * share runReport, which picks a DatabaseManager query and adapter by spinner position, shows the
 * result in the list, and, when exporting, passes the adapter's rows to a PublicModules report
 * writer.
 */
package jalriren.penthouse.Activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalriren.penthouse.Adapters.ChargeAdapter;
import jalriren.penthouse.Adapters.ClaimAdapter;
import jalriren.penthouse.Adapters.CostAdapter;
import jalriren.penthouse.Adapters.PeriodAdapter;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class ReportsActivity extends AppCompatActivity {
    static Dialog d;
    /**
     * Report choice: position 1 is costs, 2 is payments, 3 is debts, and any other position is
     * rejected when run.
     */
    Spinner spnReport;
    Spinner spnPeriod;
    /**
     * Fund type: position 0 is invalid, 1 selects occupiers for the debt report, and higher
     * positions select owners. The position is also passed as-is to the payment query.
     */
    Spinner spnFundType;

    private static TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        setTitle(R.string.title_activity_reports);

        spnReport = (Spinner) findViewById(R.id.spn_report);
        spnFundType = (Spinner) findViewById(R.id.spn_fund_type);

        // Each spinner is filled from a string-array resource, so the position numbers used below
        // follow the order of items in that array.
        PublicModules.fillSpinnerWithArrayString(
                spnReport,
                this,
                R.array.report);
        PublicModules.fillSpinnerWithArrayString(
                spnFundType,
                this,
                R.array.fund_type);

        // Assigns the spnPeriod field, which the selection listener below depends on.
        fillPeriodList();

        spnReport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                TextView lblPeriod = (TextView) findViewById(R.id.lbl_period);
                CheckBox chkOnlyIPG = (CheckBox) findViewById(R.id.chk_only_ipg);

                // Only the cost and payment reports need a period. The card-payment-only checkbox
                // applies to the payment report alone.
                switch (position) {
                    case 0:
                        lblPeriod.setVisibility(View.GONE);
                        spnPeriod.setVisibility(View.GONE);
                        chkOnlyIPG.setVisibility(View.GONE);
                        break;

                    case 1:
                        lblPeriod.setVisibility(View.VISIBLE);
                        spnPeriod.setVisibility(View.VISIBLE);
                        chkOnlyIPG.setVisibility(View.GONE);
                        break;

                    case 2:
                        lblPeriod.setVisibility(View.VISIBLE);
                        spnPeriod.setVisibility(View.VISIBLE);
                        chkOnlyIPG.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        lblPeriod.setVisibility(View.GONE);
                        spnPeriod.setVisibility(View.GONE);
                        chkOnlyIPG.setVisibility(View.GONE);
                        break;

                    default:
                        lblPeriod.setVisibility(View.GONE);
                        spnPeriod.setVisibility(View.GONE);
                        chkOnlyIPG.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Loads the period ids into the period spinner. If the load fails, the error is ignored and
     * the spinner stays empty.
     */
    private void fillPeriodList() {
        try {
            ArrayList<Integer> list = DatabaseManager.getPeriodList();

            spnPeriod = (Spinner) findViewById(R.id.spn_period);

            PeriodAdapter periodAdapter = new PeriodAdapter(this, list);

            spnPeriod.setAdapter(periodAdapter);
        } catch (Exception e) {
        }
    }

    public void exportReportClick(View v) {
        runReport(true);
    }

    public void runReportClick(View v) {
        runReport(false);
    }

    /**
     * withExport false only fills the list; true also writes the same rows to a report file. The
     * fund type is checked before the report choice, so a missing fund type blocks every report,
     * even the cost report, which does not use it.
     */
    private void runReport(boolean withExport) {
        ListView lst = (ListView) findViewById(R.id.lst_report);
        CostAdapter costAdapter;

        if (spnFundType.getSelectedItemPosition() == 0) {
            Toast.makeText(getApplicationContext(),
                    R.string.message_invalid_fund_type,
                    Toast.LENGTH_LONG).show();
        } else {
            try {
                switch (spnReport.getSelectedItemPosition()) {
                    case 1:
                        Spinner spnPeriod = (Spinner) findViewById(R.id.spn_period);
                        // The selected item is unboxed to an int. With an empty period list
                        // nothing is selected, so this throws, and the catch below shows the
                        // generic report error.
                        int period = (int) spnPeriod.getSelectedItem();

                        costAdapter = new CostAdapter(
                                this,
                                DatabaseManager.getCostList(period),
                                true);
                        lst.setAdapter(costAdapter);

                        if (withExport) {
                            // The file name and title carry the period. For example, period 3
                            // gives the file name "Cost3".
                            PublicModules.makeCostReport(
                                    this,
                                    costAdapter.getList(),
                                    "Cost" + period,
                                    "گزارش هزینه دوره " + period);
                        }
                        break;
                    case 2:
                        spnPeriod = (Spinner) findViewById(R.id.spn_period);
                        CheckBox chk = (CheckBox) findViewById(R.id.chk_only_ipg);
                        period = (int) spnPeriod.getSelectedItem();

                        // The query receives the period, the fund-type position and the checkbox
                        // state, so the same period can give different rows per fund type.
                        ChargeAdapter chargesAdapter = new ChargeAdapter(
                                this,
                                DatabaseManager.getChargeReportList(period, spnFundType.getSelectedItemPosition(), chk.isChecked()),
                                true);
                        lst.setAdapter(chargesAdapter);

                        if (withExport) {
                            PublicModules.makeChargesReport(
                                    this,
                                    chargesAdapter.getList(),
                                    "Charge" + period,
                                    "گزارش پرداختهای دوره " + period);
                        }

                        break;

                    case 3:
                        // The debt report is not tied to the period spinner. It uses the booklet's
                        // current period, which also names the export.
                        Booklet booklet = ((PenthouseApplication) getApplication()).getBooklet();
                        ClaimAdapter claimsAdapter;

                        if (spnFundType.getSelectedItemPosition() == 1) {
                            claimsAdapter = new ClaimAdapter(
                                    this,
                                    booklet,
                                    ClaimAdapter.ClaimMode.Occupiers,
                                    DatabaseManager.getClaimList(booklet, ClaimAdapter.ClaimMode.Occupiers),
                                    true);
                        } else {
                            claimsAdapter = new ClaimAdapter(
                                    this,
                                    booklet,
                                    ClaimAdapter.ClaimMode.Owners,
                                    DatabaseManager.getClaimList(booklet, ClaimAdapter.ClaimMode.Owners),
                                    true);
                        }

                        // The adapter's filter is applied with a fixed keyword before the adapter
                        // is attached to the list.
                        claimsAdapter.getFilter().filter("بدهکاران");
                        lst.setAdapter(claimsAdapter);

                        if (withExport) {
                            PublicModules.makeDebitReport(
                                    this,
                                    claimsAdapter.getList(),
                                    "Debit" + booklet.getCurrentPeriod().getPeriodId(),
                                    "گزارش بدهی " + booklet.getCurrentPeriod().getPeriodId());
                        }
                        break;

                    default:
                        Toast.makeText(getApplicationContext(),
                                R.string.message_invalid_report,
                                Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        R.string.message_error_report,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
