/*
 * Static helpers used across the app's screens for a building's charges, costs and periods: batch
 * and single SMS sending, filling bill and payment message templates, formatting money, dates and
 * account numbers, exporting tab-separated reports through the share chooser, closing a monthly
 * period with penalties and bonuses, and starting the asynchronous web-service tasks. Dates and
 * periods are packed integers, yyyymmdd and yyyymm in the Persian calendar, produced by getToday
 * and read by the period and charge code. Stored data is read and written through DatabaseManager.
 * Network work is handed to service tasks that report back to the calling ServiceActivity, so
 * those wrappers return before anything finishes. The SMS batch keeps its position in the
 * activity's current-SMS index, which sendSms and the batch's broadcast receiver share and advance
 * together.
 */
package jalriren.penthouse.Lib;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

import com.ibm.icu.util.PersianCalendar;
import org.ksoap2.serialization.SoapObject;

import jalriren.penthouse.Activities.SendMsgActivity;
import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Adapters.ChargeView;
import jalriren.penthouse.Adapters.ClaimAdapter;
import jalriren.penthouse.Adapters.ClaimView;
import jalriren.penthouse.Adapters.ContactItemView;
import jalriren.penthouse.Adapters.CostView;
import jalriren.penthouse.Adapters.PersonItemAdapter;
import jalriren.penthouse.Adapters.PersonPayView;
import jalriren.penthouse.Entities.BillSms;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Entities.Charge;
import jalriren.penthouse.Entities.Cost;
import jalriren.penthouse.Entities.CostBillSms;
import jalriren.penthouse.Entities.Period;
import jalriren.penthouse.Entities.Person;
import jalriren.penthouse.Entities.SMS;
import jalriren.penthouse.Entities.Setting;
import jalriren.penthouse.R;
import jalriren.penthouse.Services.AddPersonService;
import jalriren.penthouse.Services.InqueryBackupService;
import jalriren.penthouse.Services.InqueryBuildingService;
import jalriren.penthouse.Services.RegisterBuildingService;
import jalriren.penthouse.Services.SendMessageService;
import jalriren.penthouse.Services.UpdateBuildingSettingService;
import jalriren.penthouse.Services.UploadBackupDBService;

public class PublicModules {
    public static final String SMS_CENTER = "989000000000";
    /**
     * Single id used by both notify and clearMyNotifications, so each new notification replaces
     * the shown one and one cancel clears it.
     */
    static final int NOTIFICATION_ID = 15987532;
    /**
     * Negative result codes from the web services; getMessageIdByServiceErrorCode turns each into
     * a string resource, and any value not listed gets the unknown-error message.
     */
    private static final int NETWORK_DISCONNECTED = -1000;
    private static final int EXIST_MEMBER_RETURN_VALUE = -1;
    private static final int INVALID_ACTIVATION_CODE_RETURN_VALUE = -5;
    private static final int UNSUCCESS_REGISTER_MEMBER_RETURN_VALUE = -10;
    private static final int INVALID_MEMBER_RETURN_VALUE = -20;
    private static final int INCORRECT_PASSWORD_RETURN_VALUE = -13;
    private static final int INSUFFICTION_FUNDS = -200;
    private static final int HAS_OPEN_SETTLE_REQUEST = -300;
    private static final int ILLEGAL_SETTLE_REQUEST_TIME = -201;
    private static final int UNAUTHENTICATE_RETURN_VALUE = -123;
    private static final int ERROR_RETURN_VALUE = -100;
    private static final int MEMBER_NOT_EXIST_RETURN_VALUE = -11;
    private static final int MISS_ACCOUNT_RETURN_VALUE = -12;
    private static final int MISS_DESTINATION_ACCOUNT_RETURN_VALUE = -14;
    /**
     * Content URI that readSms queries for received messages.
     */
    private static final String INBOX = "content://sms/inbox";
    private final static String SENT = "content://sms/sent";
    private final static String DRAFT = "content://sms/draft";
    private static final String SUM_DEBIT_KEY = "@SumDebit";
    private static final CharSequence CHANNEL_ADDRESS = "https://t.me/example_bot";

    /**
     * Headers are tab-separated cells; each make*Report method writes its rows and then a total
     * row with the same number of cells as its header.
     */
    private static final String PERSON_PAY_REPORT_HEADER = "صندوق\t" + "مبلغ(ریال)\t" + "واحد\t" + "تاریخ\t" + "توضیح";
    private static final String COST_REPORT_HEADER = "هزینه\t" + "مبلغ(ریال)\t" + "تاریخ\t" + "شماره پیگیری/فاکتور\t" + "ازتاریخ\t" + "تاتاریخ\t" + "توضیح";
    private static final String CHARGE_REPORT_HEADER = "نام\t" + "مبلغ(ریال)\t" + "واحد\t" + "تاریخ\t" + "توضیح";
    private static final String DEBIT_REPORT_HEADER = "نام\t" + "واحد\t" + "بدهی\t" + "جریمه";

    private static final String MESSAGE_PROGRESS_SEND_SMS = "در حال ارسال پیامک .لطفا تا پایان ارسال منتظر بمانید";
    private static final String MESSAGE_PROGRESS_SEND_CHARGE_SMS = "درحال ارسال پیامک شارژ."+
            "لطفا تا پایان ارسال منتظر بمانید";
    /**
     * Prefix of the payment link; rearrangeMessage and createBillMessage append the check-digit
     * query id from getQueryIdFromPayId to it.
     */
    private static final String PAY_ADDRESS = "www.billing.example/Pay.aspx?";
    private static final String PAY_GETWAY = "http://www.billing.example";
    private static final String BILL_GATE_FORMAT = "http://www.billing.example/Bill.aspx?";
    /**
     * Cell separator for every exported report, so files saved under a .csv name are
     * tab-separated.
     */
    static final String CELL_DELEMITER = "\t";

    static final String SHEET_HEADER1 = "شماره\t" + "واحد\t" + "بدهی\t";
    static final String SHEET_HEADER2 = "شارژ ثابت\t" + "جمع";
    static final String SHEET_HEADER3 = "جمع";


    /**
     * Result of getInternetStatus, from no active network through to a usable connection;
     * addPerson goes ahead only on connected.
     */
    enum InternetStatus {notConnected, notExists, notAvailable, connected}

    /**
     * Sends the messages one at a time, in list order. sendSms sends the item at the activity's
     * current index, and the receiver below moves the index on when that item's result comes back.
     * A partial wake lock and a dialog that can't be cancelled stay up for the whole batch, and
     * the receiver releases them once the last item reports or an error ends the batch.
     */
    public static void sendSmsList(SendMsgActivity activity, ArrayList<SMS> sendList) {
        activity.dialog = new ProgressDialog(activity);
        activity.dialog.setMessage(MESSAGE_PROGRESS_SEND_SMS);
        activity.dialog.setIndeterminate(true);
        activity.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.dialog.setCancelable(false);
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sendMessage");
        wakeLock.acquire();
        activity.dialog.show();
        final ArrayList<SMS> smsItems = sendList;
        final SendMsgActivity activityRef = activity;
        // The index is stored on the activity because the receiver and sendSms both read it, so it
        // must be reset before the first send.
        activity.setCurrentSms(0);
        // Each sendSms call registers this receiver for the action equal to the current index, so
        // it hears the result broadcast of the item now in flight.
        BroadcastReceiver br = new BroadcastReceiver() {
            private final String SEND_MESSAAGE_SUCCESSFUL_PATTERN = "پیامک به شماره %s با موفقیت ارسال شد";
            private final String SEND_MESSAAGE_UNSUCCESSFUL_PATTERN = "پیامک به شماره %s ارسال نشد";

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The code is either the one the platform attaches to the sent broadcast or
                    // the generic-failure code that sendSms sends itself when sending throws.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(context, String.format(SEND_MESSAAGE_SUCCESSFUL_PATTERN, smsItems.get(activityRef.getCurrentSms()).getPhoneNo()), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(context, String.format(SEND_MESSAAGE_UNSUCCESSFUL_PATTERN, smsItems.get(activityRef.getCurrentSms()).getPhoneNo()), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // send the next message of the list, or finish when the last one is done
                    if (activityRef.getCurrentSms() < smsItems.size() - 1) {
                        activityRef.setCurrentSms(activityRef.getCurrentSms() + 1);
                        sendSms(activityRef, smsItems, this);
                    } else {
                        // Teardown after the last item; doAfterCommitSendSms is called only on
                        // this path, never after an error.
                        activityRef.unregisterReceiver(this);
                        wakeLock.release();
                        activityRef.dialog.dismiss();
                        activityRef.doAfterCommitSendSms();
                    }
                } catch (Exception ex) {
                    // an error ends the batch, unless it came after the batch was finished
                    if (wakeLock.isHeld()) {
                        activityRef.unregisterReceiver(this);
                        wakeLock.release();
                        activityRef.dialog.dismiss();
                    }
                }
            }
        };

        // An empty list also goes through here. The lookup of item 0 fails in sendSms, and its
        // failure broadcast reaches the receiver. The receiver's own lookup of item 0 then throws,
        // and its catch ends the batch.
        sendSms(activity, sendList, br);
    }

    /**
     * Sends the item at the activity's current index as a multipart SMS and returns false if
     * sending threw. Either way the receiver gets one broadcast for the item, which keeps the
     * batch moving.
     */
    private static boolean sendSms(SendMsgActivity activity, ArrayList<SMS> smsList, BroadcastReceiver receiver) {
        boolean retValue = true;
        try {
            ArrayList<PendingIntent> sentPI = new ArrayList<>();
            SmsManager sender = SmsManager.getDefault();
            // The action string is the index, for example "3" for the fourth item, so each item's
            // broadcast differs from the one before.
            IntentFilter sendIntentFilter = new IntentFilter("" + activity.getCurrentSms());
            activity.registerReceiver(receiver, sendIntentFilter);

            SMS currentSms = smsList.get(activity.getCurrentSms());
            // divideMessage splits text too long for one SMS into parts that go out as one
            // multipart message.
            ArrayList<String> smsMessage = sender.divideMessage(currentSms.getMessage());

            // only the last part reports back to the receiver
            for (int i = 0; i < smsMessage.size() - 1; i++) {
                sentPI.add(i, null);
            }
            sentPI.add(PendingIntent.getBroadcast(activity, 0, new Intent("" + activity.getCurrentSms()), 0));
            sender.sendMultipartTextMessage(currentSms.getPhoneNo(), null, smsMessage, sentPI, null);
            currentSms.send();
        } catch (Exception e) {
            retValue = false;
            // a message the phone refuses is reported failed, as the radio does, so the list goes on
            try {
                PendingIntent.getBroadcast(activity, 0, new Intent("" + activity.getCurrentSms()), 0).send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
        return retValue;
    }

    /**
     * Fills a cost-bill template; any failure, such as a null field, returns an empty string.
     */
    public static String createCostBillMessage(String msg, CostBillSms billData, String manager) {
        String s = "";
        try {
            // @CostDate must be replaced before @Cost, because @Cost is its prefix and would
            // otherwise turn it into the cost name followed by "Date".
            s = msg.replace("@CostDate", billData.getBillDate())
                    .replace("@Amount", billData.getAmount())
                    .replace("@Share", billData.getShareAmount())
                    .replace("@Manager", manager)
                    .replace("@Cost", billData.getCostName());
        } catch (Exception ignore) {
        }
        return s;
    }

    /**
     * Fills a bill template; any failure returns an empty string.
     */
    public static String createBillMessage(String msg, BillSms billData) {
        String s = "";
        try {
            // @Bill is a prefix of every other placeholder here, so it is replaced last. Replaced
            // first, it would turn @BillNo into the bill type name followed by "No".
            s = msg.replace("@BillId", billData.getBillNo())
                    .replace("@BillNo", billData.getPayId())
                    .replace("@BillPay", billData.getAmount())
                    .replace("@BillDate", billData.getDeadLine())
                    .replace("@BillGate", PAY_ADDRESS + getQueryIdFromPayId(billData.getPersonPayId()))
                    .replace("@Bill", billData.getBillTypeName());
        } catch (Exception ignore) {
        }
        return s;
    }

    /**
     * Drops the last five characters and reads the rest as thousands: "12300000" gives 123 * 1000
     * = 123000. An empty id gives 0. A non-empty id of five characters or fewer makes substring or
     * parseInt throw.
     */
    public static int getAmountFromPayId(String payId) {
        return payId.length() > 0 ? Integer.parseInt(payId.substring(0, payId.length() - 5)) * 1000 : 0;
    }

    /**
     * Sends one plain SMS with no sent or delivery reports; failures are swallowed, so the caller
     * learns nothing.
     */
    public static void sendSMS(String mobileNo, String msg) {
        try {
            SmsManager sender = SmsManager.getDefault();
            sender.sendTextMessage(mobileNo, null, msg, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Only PublishOldPersons is stored; any other setting leaves the database unchanged.
     */
    public static void setSettingStatus(Setting.Settings setting, int status) {
        String name = "";
        switch (setting) {
            case PublishOldPersons:
                name = "PublishOldPersons";
                DatabaseManager.setStatusSetting(name, status);
                break;
        }
    }

    /**
     * The hash covers the decimal text of payId, payCode and amount joined together: 12, 3 and 500
     * hash the string "123500". The outcome reaches the activity through the service.
     */
    public static void sendMessage(ServiceActivity activity, int payId, int payCode, int amount, String msg, String extraInfo) {
        SendMessageService sendMessageService = new SendMessageService(activity);
        sendMessageService.execute(payId, payCode, amount, msg, extraInfo, PublicModules.hashRaw("" + payId + payCode + amount));
    }

    public static String rearrangeMessage(String msg, Booklet booklet, int payId, int amount) {
        return msg.replace("@PayAddress", PAY_ADDRESS + getQueryIdFromPayId(payId))
                .replace("@Manager", booklet.getManagerName())
                .replace("@PayId", "" + payId)
                .replace("@Complex", booklet.getName())
                .replace("@Period", "" + booklet.getCurrentPeriod().getPeriodId())
                .replace("@Pay", amount == 0 ? "" : amount + " ریال")
                .replace("@Channel", CHANNEL_ADDRESS);
    }

    // appends a three digit check value built from the digits of the pay id
    private static String getQueryIdFromPayId(int payId) {
        // Starting from 1, each decimal digit adds the prime at that digit's index, and the total
        // is padded to three places. For 105 the digits are 5, 0 and 1, giving 1 + 13 + 2 + 3 =
        // 19, so the result is "105019". An int has at most ten digits, so the total stays at or
        // below 291.
        int[] multiple = {2, 3, 5, 7, 11, 13, 17, 19, 23, 29};
        int hashValue = 1;

        int no = payId;
        // The do-while counts one digit even for 0, giving 1 + 2 = 3 and "0003". A negative id
        // yields a negative digit, and the array index throws.
        do {
            int code = no % 10;
            hashValue += multiple[code];
            no /= 10;
        } while (no > 0);

        return payId + ((hashValue > 99) ? "" + hashValue : (hashValue > 9) ? "0" + hashValue : "00" + hashValue);
    }

    /**
     * Starts the update service with the given values; it returns at once, and the outcome is
     * delivered through the service.
     */
    public static void updateBuildingSetting(ServiceActivity activity, int buildingId, String name, String manFamily, String manMobileNo,
                                             int bank, String accNo, String cardNo, String shabaNo, String address, int mode, int unitNo) {
        UpdateBuildingSettingService updateBuildingSettingService = new UpdateBuildingSettingService(activity);
        updateBuildingSettingService.execute(buildingId, name, manFamily, manMobileNo, bank, accNo, cardNo, shabaNo, address, mode, unitNo);
    }


    /**
     * Groups digits by thousands and shows a negative amount in parentheses rather than with a
     * minus sign. For example, -1234567 becomes "(1,234,567)" plus the currency word, drawn in the
     * negative color. A null color id falls back to the app's highlight green or red.
     */
    public static void showColoredCurrencyFormat(Context context, TextView textView, int amount, @Nullable Integer positiveColorId, @Nullable Integer negativeColorId) {
        boolean sign = (amount < 0);
        int value = Math.abs(amount);
        String retVal = "";
        while (value > 999) {
            int digits = value % 1000;
            // Each group is zero-padded to three digits, so 1005 reads 1,005 rather than 1,5.
            retVal = (digits > 99 ? "," + digits : (digits > 9 ? ",0" + digits : ",00" + digits)) + retVal;
            value /= 1000;
        }
        retVal = value + retVal;
        textView.setText((sign ? "(" + retVal + ")" : retVal) + "ریال");

        int green = ResourcesCompat.getColor(context.getResources(), positiveColorId == null ? R.color.jeton_highlight_green : positiveColorId, null);
        int red = ResourcesCompat.getColor(context.getResources(), negativeColorId == null ? R.color.jeton_highlight_red : negativeColorId, null);

        textView.setTextColor(sign ? red : green);
    }

    /**
     * True when any unit refers to the person, or, checked only when no unit does, when a charge
     * in the given period does.
     */
    public static boolean checkUsingPerson(int personId, Period currentPeriod) {
        int result = 0;
        result = DatabaseManager.getCountInUnits(personId);
        if (result == 0) {
            result += DatabaseManager.getCountInCharges(personId, currentPeriod);
        }
        return result != 0;
    }

    /**
     * The database update comes first, and the penalty is taken off the in-memory amount only when
     * it succeeds. For example, amount 12000 with penalty 2000 becomes 10000 with penalty 0. A
     * database refusal or an exception returns false.
     */
    public static boolean rejectPenalty(ClaimView claimItem, ClaimAdapter.ClaimMode claimMode) {
        boolean retValue = false;
        try {
            if (DatabaseManager.rejectPenaltyUnit(claimItem.getUnitNo(), claimMode, claimItem.getPenalty())) {
                claimItem.setAmount(claimItem.getAmount() - claimItem.getPenalty());
                claimItem.setPenalty(0);
                retValue = true;
            } else
                retValue = false;
        } catch (Exception ignore) {
        }
        return retValue;
    }

    /**
     * Sharing rows are deleted first; if that fails, the cost itself is kept and false is
     * returned.
     */
    public static boolean deleteCost(int costId) {
        boolean result = false;
        try {
            if (DatabaseManager.deleteCostSharings(costId))
                result = DatabaseManager.deleteCost(costId);
        } catch (Exception ignored) {

        }
        return result;
    }

    public static boolean deleteCharge(int chargeId) {
        boolean result = false;
        try {
            result = DatabaseManager.deleteCharge(chargeId);
        } catch (Exception ignored) {

        }
        return result;
    }

    public static boolean periodHasOpenCost(int periodId) {
        int count = 0;
        count += DatabaseManager.getOpenCostCount(periodId);
        return count != 0;
    }

    /**
     * Mode 1 exports the units' fixed charges; modes 2 and 3 export the period's costs without the
     * fixed charge, and mode 4 with it. Any other mode exports an empty sheet. The file is named
     * from today's date, for example Sheet14020705.csv.
     */
    public static boolean makeSheet(Context context, int periodId, int mode, String title) {
        String content = "";

        switch (mode) {
            case 1:
                content = processFixChargeSheet();
                break;
            case 2:
                content = processCostSheet(periodId, false);
                break;
            case 3:
                content = processCostSheet(periodId, false);
                break;
            case 4:
                content = processCostSheet(periodId, true);
                break;
        }

        String filename = "Sheet" + getToday() +".csv";
        return ExportReport(context, saveText2File(null,content, filename), title);
    }

    /**
     * A null list returns true without exporting anything. Otherwise the result is that of the
     * export, or false if building the rows throws. The last row puts the formatted total under
     * the amount column and leaves the other cells empty.
     */
    public static boolean makePersonPayReport(Context context, ArrayList<PersonPayView> list, String pesonName, String title) {
        boolean result = true;
        String content = PERSON_PAY_REPORT_HEADER;
        int sum = 0;
        if (list != null) {
            result = false;
            try {
                for (PersonPayView row : list) {
                    content += "\n" + row.getFundType(context) + CELL_DELEMITER +
                            row.getAmount() + CELL_DELEMITER +
                            row.getUnitName() + CELL_DELEMITER +
                            row.getPayDate() + CELL_DELEMITER +
                            row.getDsc();
                    sum += row.getAmountValue();
                }
                content += "\n جمع کل" + CELL_DELEMITER +
                        showCurrencyFormat(sum) + CELL_DELEMITER +
                        "" + CELL_DELEMITER +
                        "" + CELL_DELEMITER +
                        "";

                // saveText2File returns null when the write fails, and ExportReport turns that
                // into false.
                result = ExportReport(context, saveText2File(null,content, pesonName+".csv"), title);

            } catch (Exception ignore) {
            }
        }

        return result;
    }

    /**
     * Same scheme as makePersonPayReport, with seven cells per row to match the cost header.
     */
    public static boolean makeCostReport(Context context, ArrayList<CostView> list, String filename, String title) {
        boolean result = true;
        String content = COST_REPORT_HEADER;
        int sum = 0;
        if (list != null) {
            result = false;
            try {
                for (CostView row : list) {
                    content += "\n" + row.getCostGroup() + CELL_DELEMITER +
                            row.getAmount() + CELL_DELEMITER +
                            row.getCostDate() + CELL_DELEMITER +
                            row.getPayId() + CELL_DELEMITER +
                            row.getFromDate() + CELL_DELEMITER +
                            row.getToDate() + CELL_DELEMITER +
                            row.getDsc();
                    sum += row.getAmountValue();
                }
                content += "\n جمع کل" + CELL_DELEMITER +
                        showCurrencyFormat(sum) + CELL_DELEMITER +
                        "" + CELL_DELEMITER +
                        "" + CELL_DELEMITER +
                        "" + CELL_DELEMITER +
                        "" + CELL_DELEMITER +
                        "";

                result = ExportReport(context, saveText2File(null,content, filename+".csv"), title);

            } catch (Exception ignore) {
            }
        }

        return result;
    }

    /**
     * Same scheme as makePersonPayReport, applied to charge rows.
     */
    public static boolean makeChargesReport(Context context, ArrayList<ChargeView> list, String filename, String title) {
        boolean result = true;
        String content = CHARGE_REPORT_HEADER;
        int sum = 0;
        if (list != null) {
            result = false;
            try {
                for (ChargeView row : list) {
                    content += "\n" + row.getPerson() + CELL_DELEMITER +
                            row.getAmount() + CELL_DELEMITER +
                            row.getUnitName() + CELL_DELEMITER +
                            row.getPayDate() + CELL_DELEMITER +
                            row.getDsc();
                    sum += row.getAmountValue();
                }
                content += "\n جمع کل" + CELL_DELEMITER +
                        showCurrencyFormat(sum) + CELL_DELEMITER +
                        "" + CELL_DELEMITER +
                        "" + CELL_DELEMITER +
                        "";

                result = ExportReport(context, saveText2File(null,content, filename+".csv"), title);

            } catch (Exception ignore) {
            }
        }

        return result;
    }

    /**
     * Offers the saved file to other apps through the share chooser. The FileProvider content URI
     * and the read-grant flag let the receiving app open a file stored by this app, and the
     * authority must match the provider the app declares. A null file, the result of a failed
     * save, returns false without opening anything.
     */
    private static boolean ExportReport(Context context, File file, String title) {
        boolean result = true;
        if (file != null) {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.setType("text/*");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "jalriren.penthouse.fileprovider", file));
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, title);
            intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(Intent.createChooser(intentShareFile, "ارسال " + title));
        } else
            result = false;

        return result;
    }

    private static String processCostSheet(int periodId, boolean withFixCharge) {
        return DatabaseManager.getCostsForSheet(periodId, withFixCharge);
    }

    private static String processFixChargeSheet() {
        return DatabaseManager.getUnitsForSheet();
    }

    /**
     * Only rows with a negative amount are written. The total row leaves the unit cell empty so
     * the two sums fall under the debt and penalty columns. A null list returns true without
     * exporting.
     */
    public static boolean makeDebitReport(Context context, ArrayList<ClaimView> list, String filename, String title) {
        boolean result = false;
        try {
            String content = DEBIT_REPORT_HEADER;
            int sumDebit = 0, sumPenalty = 0;
            if (list != null) {
                for (ClaimView row : list) {
                    if (row.getAmount() < 0) {
                        content += "\n" + row.getPersonName() + CELL_DELEMITER +
                                row.getUnitName() + CELL_DELEMITER +
                                row.getAmount() + CELL_DELEMITER +
                                row.getPenalty();
                        sumDebit += row.getAmount();
                        sumPenalty += row.getPenalty();
                    }
                }
                content += "\n جمع کل" + CELL_DELEMITER + CELL_DELEMITER +
                        PublicModules.showCurrencyFormat(sumDebit) + CELL_DELEMITER +
                        PublicModules.showCurrencyFormat(sumPenalty);
                result = ExportReport(context, saveText2File(null, content, filename + ".csv"), title);
            } else result = true;
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Opens the period for the current month. Today 14020705 divided by 100 gives period 140207,
     * which runs from 14020701 to 14020730.
     */
    public static void CreateFirstPeriod() {
        int period = getToday();
        period = period / 100;
        int startDate = getPeriodStartDate(period);

        int endDate = getPeriodEndDate(period);

        DatabaseManager.savePeriod(period, startDate, endDate, 0, 0, 1);
    }

    /**
     * Day 1 of the period's month: 140207 gives 14020701.
     */
    private static int getPeriodStartDate(int period) {
        return period * 100 + 1;
    }

    // the first six months of the Persian year have 31 days, the rest 30
    private static int getPeriodEndDate(int period) {
        return (period % 100 <= 6 ? period * 100 + 31 : period * 100 + 30);
    }

    /**
     * Returns the index of the first item with that id, or 0 when none matches or the adapter
     * throws.
     */
    public static int getPosiotionFromPersonId(PersonItemAdapter adapter, int personId) {
        try {
            for (int i = 1; i <= adapter.getCount(); i++) {
                if (adapter.getItem(i).getId() == personId) {
                    return i;
                }
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    public static boolean saveCost(Cost cost, boolean rejectFreeUnitsFlag) {
        // a cost whose sharing is refused is not kept either
        return DatabaseManager.inTransaction(() -> DatabaseManager.saveCost(cost) ?
                DatabaseManager.calculateSharing(cost, rejectFreeUnitsFlag) :
                false);
    }

    /**
     * Closes the current period and stores each unit's closing balances. It then opens the next
     * month, with the booklet's current balances as the new opening balances, and resets the
     * booklet's running totals. A failing step returns false, and the steps after it are skipped.
     */
    public static boolean closePeriodAndOpenNew(Booklet booklet) {
        boolean result = false;

        try {
            int periodId = booklet.getCurrentPeriod().getPeriodId();
            if (DatabaseManager.closePeriod(periodId)) {
                // Runs before the period id changes, so penalties and bonuses are worked out for
                // the month being closed.
                updateUnitPreBalances(booklet);

                // month 12 rolls over to month 1 of the next year
                if (periodId % 100 == 12)
                    periodId += 89;
                else periodId += 1;

                Period period = new Period();
                period.setPeriodId(periodId);
                period.setStartDate(getPeriodStartDate(period.getPeriodId()));
                period.setEndDate(getPeriodEndDate(period.getPeriodId()));


                if (DatabaseManager.savePeriod(period.getPeriodId(), period.getStartDate(),
                        period.getEndDate(), booklet.getOcBalance(),
                        booklet.getOwBalance(), 1)) {
                    // The booklet object switches to the new period only after the database has
                    // saved it.
                    booklet.setCurrentPeriod(period);
                    if (DatabaseManager.updateBookletPreBalacnces(booklet.getOcBalance(), booklet.getOwBalance())) {
                        booklet.setOcPreBalance(booklet.getOcBalance());
                        booklet.setOwPreBalance(booklet.getOwBalance());
                        booklet.setOcTotalCharge(0);
                        booklet.setOwTotalCharge(0);
                        booklet.setOcTotalCost(0);
                        booklet.setOwTotalCost(0);
                        // Sharing rows are cleared only once the new period and the booklet
                        // balances are stored.
                        DatabaseManager.deleteAllCostSharing();
                        result = true;
                    } else result = false;
                } else result = false;
            } else result = false;
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Pairs occupier and owner claims by position, so both lists must have the same length and
     * order, and the i-th pair is written as unit i + 1. Penalties and bonuses are applied only
     * when the booklet is in mode 1 with a positive penalty rate.
     */
    private static void updateUnitPreBalances(Booklet booklet) {
        ArrayList<ClaimView> ocClaims = DatabaseManager.getClaimList(booklet, ClaimAdapter.ClaimMode.Occupiers);
        ArrayList<ClaimView> owClaims = DatabaseManager.getClaimList(booklet, ClaimAdapter.ClaimMode.Owners);
        for (int i = 0; i < ocClaims.size(); i++) {
            if (booklet.getMode() == 1 && booklet.getPenalty() > 0)
                CalculatePenaltyAndBonus(booklet, ocClaims.get(i), owClaims.get(i));
            DatabaseManager.updatePreBalanceUnit(i + 1, ocClaims.get(i).getAmount(), owClaims.get(i).getAmount(),
                    ocClaims.get(i).getPenalty(), owClaims.get(i).getPenalty(), ocClaims.get(i).getBonus(), owClaims.get(i).getBonus());
        }
    }

    /**
     * A negative amount is a debt. The month part of the period id sets how many months of the
     * year remain. At month 12 none remain, and penalty2 percent of the whole debt is added.
     * Before that, a debt gets a penalty, and a credit large enough to cover the rest of the year,
     * less the bonus, earns the bonus.
     */
    private static void CalculatePenaltyAndBonus(Booklet booklet, ClaimView ocClaim, ClaimView owClaim) {
        int remaindPeriod = 12 - (booklet.getCurrentPeriod().getPeriodId() % 100);

        if (remaindPeriod == 0) {
            if (ocClaim.getAmount() < 0)
                ocClaim.addPenalty(ocClaim.getPenalty(), ocClaim.getAmount() * booklet.getPenalty2() / 100);
            if (owClaim.getAmount() < 0)
                owClaim.addPenalty(owClaim.getPenalty(), owClaim.getAmount() * booklet.getPenalty2() / 100);
        } else {
            int penalty = 0, prePenalty = 0;
            if (ocClaim.getAmount() < 0) {
                // A debt of at least one fixed charge is penalized on one fixed charge only: with
                // fixed charge 100000 and rate 2, the penalty is -2000. prePenalty keeps the
                // larger of the current penalty and the debt beyond that charge. For amount
                // -250000 that debt is -150000, which loses to a current penalty of -3000.
                if (ocClaim.getAmount() <= -ocClaim.getFixCharge()) {
                    penalty = -ocClaim.getFixCharge() * booklet.getPenalty() / 100;
                    prePenalty = ocClaim.getAmount() + ocClaim.getFixCharge() <= ocClaim.getPenalty() ? ocClaim.getPenalty() : ocClaim.getAmount() + ocClaim.getFixCharge();
                } else
                    penalty = ocClaim.getAmount() * booklet.getPenalty() / 100;

                ocClaim.addPenalty(prePenalty, penalty);

            } else {
                // In month 9, 3 months remain. With bonus rate 5 and fixed charge 100000, the
                // bonus is 15000, and the credit must reach 300000 - 15000 = 285000 to earn it.
                int bonus = calculateBonus(remaindPeriod, booklet.getBonus(), ocClaim.getFixCharge());

                int remaindCharge2End = getRemaindCharge2End(remaindPeriod, booklet.getBonus(), ocClaim.getFixCharge());

                if (bonus > 0 && ocClaim.getAmount() >= remaindCharge2End)
                    ocClaim.addBonus(bonus);
            }
            // Reset so the owner claim never takes on the occupier's prePenalty.
            prePenalty = 0;
            if (owClaim.getAmount() < 0) {
                if (owClaim.getAmount() <= -owClaim.getFixCharge()) {
                    penalty = -owClaim.getFixCharge() * booklet.getPenalty() / 100;
                    prePenalty = owClaim.getAmount() + owClaim.getFixCharge() <= owClaim.getPenalty() ? owClaim.getPenalty() : owClaim.getAmount() + owClaim.getFixCharge();
                } else
                    penalty = owClaim.getAmount() * booklet.getPenalty() / 100;
                owClaim.addPenalty(prePenalty, penalty);
            } else {
                int bonus = calculateBonus(remaindPeriod, booklet.getBonus(), owClaim.getFixCharge());

                if (bonus > 0 && owClaim.getAmount() >= getRemaindCharge2End(remaindPeriod, booklet.getBonus(), owClaim.getFixCharge()))
                    owClaim.addBonus(bonus);
            }
        }
    }

    /**
     * The fixed charge still due for the rest of the year, less the bonus for paying it in
     * advance.
     */
    public static int getRemaindCharge2End(int remaindPeriod, int bonus, int fixCharge) {
        return remaindPeriod * fixCharge - calculateBonus(remaindPeriod, bonus, fixCharge);
    }

    /**
     * The bonus is that percentage of the remaining months' fixed charges, and 0 when no months
     * remain. The full product is formed before dividing by 100, so it must fit in an int.
     */
    private static int calculateBonus(int remaindPeriod, int bonus, int fixCharge) {

        return remaindPeriod > 0 ? remaindPeriod * bonus * fixCharge / 100 : 0;
    }


    /**
     * Lines are joined with nothing between them, so line breaks are lost. Any failure, including
     * a missing file, becomes a PenthouseException.
     */
    public static String readTextFile(String path) {
        try (InputStream is = new FileInputStream(path);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            StringBuilder text = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            return text.toString();
        } catch (Exception e) {
            throw new PenthouseException(PenthouseException.ExceptionType.ReadTextFileFaild);
        }
    }

    /**
     * MD5 of the string's bytes in the platform default charset, returned as 32 lowercase hex
     * characters.
     */
    public static String hashRaw(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte messageDigest1 : messageDigest) {
                String h = Integer.toHexString(0xFF & messageDigest1);
                // toHexString omits leading zeros, so byte 0x0a gives "a", which is padded to "0a"
                // to keep two characters per byte.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            throw new PenthouseException(PenthouseException.ExceptionType.HashFunctionFaild);
        }
    }

    /**
     * Returns an empty string when the telephony lookup throws, for example without the
     * phone-state permission.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception ignored) {

        }
        return deviceId;
    }

    /**
     * Builds a multi-line diagnostic text from TelephonyInfo's SIM details; an empty string means
     * the lookup threw.
     */
    public static String getBothTelNo(Context context) {
        String s = "";
        try {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
            String imsiSIM1 = telephonyInfo.getImsiSIM1();
            String imsiSIM2 = telephonyInfo.getImsiSIM2();

            boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
            boolean isSIM2Ready = telephonyInfo.isSIM2Ready();

            boolean isDualSIM = telephonyInfo.isDualSIM();

            s = (" IME1 : " + imsiSIM1 + "\n" +
                    " IME2 : " + imsiSIM2 + "\n" +
                    " IS DUAL SIM : " + isDualSIM + "\n" +
                    " IS SIM1 READY : " + isSIM1Ready + "\n" +
                    " IS SIM2 READY : " + isSIM2Ready + "\n");
        } catch (Exception ignore) {
        }

        return s;
    }

    /**
     * The content intent uses request code 0 with FLAG_UPDATE_CURRENT, so each call updates the
     * extras of that one pending intent. The fixed notification id makes the new notification
     * replace the one shown.
     */
    public static void notify(Context context, String title, String msg, int icon, Intent intentAction) {
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setNumber(1)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setContentIntent(pendingIntent)
                        .setSound(soundUri)
                        .setLights(0x00084b9c, 1000, 10);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Cancels whatever notify last posted, since notify always uses the same id.
     */
    public static void clearMyNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PublicModules.NOTIFICATION_ID);
    }

    /**
     * Only decodes the file. ARGB_4444 uses two bytes per pixel instead of four, and BitmapFactory
     * returns null when the file can't be decoded.
     */
    public static Bitmap setImageFile2ImageView(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the drawable as a PNG with the given name at the root of external storage, replacing
     * any existing file. PNG is lossless, so the quality value 50 has no effect. Errors are shown
     * as a toast.
     */
    public static void createImageFileInMemory(Context context, int drawableId, String fileName) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    drawableId);
            String path = Environment.getExternalStorageDirectory()
                    .toString();
            File file = new File(path, fileName);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.flush();
            out.close();
        } catch (Exception ex) {
            Toast.makeText(context, "" + ex, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the text plus a trailing newline at the root of external storage, encoded with the
     * charset named UNICODE. Returns the file, or null on any failure, and shows a toast only when
     * a context is given.
     */
    public static File saveText2File(@Nullable Context context, String text, String fileName) {
        File file = null;
        try {
            String data = text + "\n";
            String path = Environment.getExternalStorageDirectory().toString();
            file = new File(path, fileName);
            FileOutputStream out = new FileOutputStream(file, !file.exists());
            out.write(data.getBytes("UNICODE"));
            out.flush();
            out.close();

        } catch (Exception ex) {
            if (context != null)
                Toast.makeText(context, "" + ex, Toast.LENGTH_SHORT).show();
            file = null;
        }

        return file;
    }

    /**
     * True only means the download task was started; the download finishes later and reports to
     * the caller through the task.
     */
    public static boolean downloadFileAndSaveMemory(ServiceActivity caller, String urlPath, String path) {

        boolean result = true;
        try {
            DownloadTask downloadTask = new DownloadTask(caller, path);
            downloadTask.execute(urlPath);
        } catch (Exception ignore) {
            result = false;
        }

        return result;
    }

    /**
     * Fills the SMS template with the building name, the period id and the booklet's total cost
     * for the adapter's mode. It also adds the balance of the item at the position, without its
     * sign, and the payment gateway address. Any failure returns an empty string.
     */
    private static String createMessageSms(ClaimAdapter adapter, int position) {
        String s = "";
        try {
            String smsMsg = "ساختمان %s\nدوره %s\nجمع کل هزینه ها:%s\nبدهی شما ازشارژ:%s\nاینترنتی:\n%s";
            String totalCost;
            String preBalance;
            if (adapter.getMode() == ClaimAdapter.ClaimMode.Occupiers) {
                totalCost = showCurrencyFormat(adapter.getBooklet().getOcTotalCost());
                preBalance = showCurrencyFormat(adapter.getBooklet().getOcPreBalance());
            } else {
                totalCost = showCurrencyFormat(adapter.getBooklet().getOwTotalCost());
                preBalance = showCurrencyFormat(adapter.getBooklet().getOwPreBalance());
            }
            String buildingName = adapter.getBooklet().getName();
            String period = "" + adapter.getBooklet().getCurrentPeriod().getPeriodId();
            s = String.format(smsMsg, buildingName, period,
                    totalCost,
                    showCurrencyFormat(Math.abs(adapter.getItem(position).getAmount())),
                    PAY_GETWAY);
        } catch (Exception ignore) {
        }
        return s;

    }

    /**
     * True means the message was handed to SmsManager without throwing; no sent or delivery
     * reports are requested.
     */
    public static boolean sendMultiPartSms(String telNo, String message) {

        boolean result = false;
        try {
            SmsManager sender = SmsManager.getDefault();
            ArrayList<String> messageArray = sender.divideMessage(message);
            sender.sendMultipartTextMessage(telNo, null, messageArray, null, null);
            result = true;
        } catch (Exception ignore) {
        }
        return result;
    }


    /**
     * Salts the password hash with the device id, so the same password hashes differently on
     * another device.
     */
    public static String CreateHashPassword(String password, Context context) {
        return hashRaw(password + getDeviceId(context));
    }

    /**
     * Codes not listed, including 0, map to the unknown-error message.
     */
    public static int getMessageIdByServiceErrorCode(int errorCode) {
        int messageId = 0;
        switch (errorCode) {
            case PublicModules.NETWORK_DISCONNECTED:
                messageId = R.string.message_network_disconnected;
                break;

            case PublicModules.ERROR_RETURN_VALUE:
                messageId = R.string.message_service_error;
                break;
            case PublicModules.EXIST_MEMBER_RETURN_VALUE:
                messageId = R.string.message_service_exist_member_error;
                break;
            case PublicModules.INVALID_ACTIVATION_CODE_RETURN_VALUE:
                messageId = R.string.message_service_invalid_activation_code_error;
                break;
            case PublicModules.UNSUCCESS_REGISTER_MEMBER_RETURN_VALUE:
                messageId = R.string.message_service_unsuccess_register_member_error;
                break;
            case PublicModules.INVALID_MEMBER_RETURN_VALUE:
                messageId = R.string.message_service_invalid_member_error;
                break;
            case PublicModules.MEMBER_NOT_EXIST_RETURN_VALUE:
                messageId = R.string.message_service_member_not_exist_error;
                break;
            case PublicModules.INCORRECT_PASSWORD_RETURN_VALUE:
                messageId = R.string.message_service_incorrect_password;
                break;

            case PublicModules.MISS_ACCOUNT_RETURN_VALUE:
                messageId = R.string.message_service_miss_account_error;
                break;

            case PublicModules.MISS_DESTINATION_ACCOUNT_RETURN_VALUE:
                messageId = R.string.message_service_miss_destination_account_error;
                break;

            case PublicModules.INSUFFICTION_FUNDS:
                messageId = R.string.message_service_insuffiction_fund;
                break;

            case PublicModules.HAS_OPEN_SETTLE_REQUEST:
                messageId = R.string.message_service_has_open_settle_request;
                break;

            case PublicModules.ILLEGAL_SETTLE_REQUEST_TIME:
                messageId = R.string.message_service_illegal_settle_request_time;
                break;

            case PublicModules.UNAUTHENTICATE_RETURN_VALUE:
                messageId = R.string.message_service_unauthenticate_error;
                break;

            default:
                messageId = R.string.message_service_unknown_error;
        }

        return messageId;
    }

    /**
     * The long overload of the int formatter below, for sums beyond the int range; it uses the
     * same grouping and a leading minus.
     */
    public static String showCurrencyFormat(long value) {
        boolean sign = (value < 0);
        long temp = Math.abs(value);
        String retVal = "";
        while (temp > 999) {
            int digits = (int) (temp % 1000);
            retVal = (digits > 99 ? "," + digits : (digits > 9 ? ",0" + digits : ",00" + digits)) + retVal;
            temp /= 1000;
        }
        retVal = (sign ? "-" : "") + temp + retVal;
        return retVal;
    }


    /**
     * Groups thousands with commas and keeps a leading minus: -2500 gives "-2,500", and 1005 gives
     * "1,005".
     */
    public static String showCurrencyFormat(int value) {
        boolean sign = (value < 0);
        int temp = Math.abs(value);
        String retVal = "";
        while (temp > 999) {
            int digits = temp % 1000;
            retVal = (digits > 99 ? "," + digits : (digits > 9 ? ",0" + digits : ",00" + digits)) + retVal;
            temp /= 1000;
        }
        retVal = (sign ? "-" : "") + temp + retVal;
        return retVal;
    }

    /**
     * Splits a packed yyyymmdd value: 14020705 gives "1402/07/05". Month and day are zero-padded;
     * the year is not.
     */
    public static String showDateFormat(int value) {
        String retVal = (value / 10000) + "/";
        int tempVal = (value % 10000) / 100;
        retVal += (tempVal < 10 ? "0" + tempVal : "" + tempVal) + "/";
        tempVal = value % 100;
        retVal += (tempVal < 10 ? "0" + tempVal : "" + tempVal);
        return retVal;
    }

    /**
     * The same split for hhmmss: 93005 gives "9:30:05".
     */
    public static String showTimeFormat(int value) {
        String retVal = (value / 10000) + ":";
        int tempVal = (value % 10000) / 100;
        retVal += (tempVal < 10 ? "0" + tempVal : "" + tempVal) + ":";
        tempVal = value % 100;
        retVal += (tempVal < 10 ? "0" + tempVal : "" + tempVal);
        return retVal;
    }

    /**
     * Splits the decimal digits into four, four and the rest: 123456789 gives "1234-5678-9". Fewer
     * than eight digits make substring throw.
     */
    @NonNull
    public static String showAccountFormat(int accNo) {
        String accNoStr = "" + accNo;
        return accNoStr.substring(0, 4) + "-" + accNoStr.substring(4, 8) + "-" + accNoStr.substring(8);
    }

    /**
     * Checks in order for no active network, then not available, then not connected; only a
     * network that passes all three is connected.
     */
    public static InternetStatus getInternetStatus(Context context) {
        ConnectivityManager c = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = c.getActiveNetworkInfo();
        return ni == null ? InternetStatus.notExists : (!ni.isAvailable() ? InternetStatus.notAvailable : (!ni.isConnected() ? InternetStatus.notConnected : InternetStatus.connected));
    }

    /**
     * Turns Bluetooth on when the device has an adapter and it is off; a device without one is
     * left alone.
     */
    public static void openBluetooth() {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        if (blueAdapter != null && !blueAdapter.isEnabled()) {
            blueAdapter.enable();
        }
    }

    /**
     * Looks up inbox messages from the sender, written both with and without the +98 prefix,
     * newest first. Each one goes to parseMessage until it returns false. True only means the
     * query and the parsing ran without throwing.
     */
    public static boolean readSms(Context context, String sender) {
        String[] cols = {"_id", "address", "body", "status"};
        String tels[] = {"+98" +sender, sender};
        boolean res = false;
        boolean status = true;
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(PublicModules.INBOX),
                    cols, "address=? OR address=?", tels, "_id desc")) {
            if (cursor.moveToFirst()) {
                do {
                    status = parseMessage(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(2));
                } while (status && cursor.moveToNext());
            }
            res = true;
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * Expects at least seven lines, with a space in the seventh. A shorter message throws, which
     * readSms catches and reports as false.
     */
    private static boolean parseMessage(int smsId, String msg) {
        String[] lines = msg.split("\n");
        if (lines[1].contains("پايا")) {

        }
        lines[3] = lines[3].replace("مبلغ :", "").replace(",", "").replace("ريال", "").replace(" ", "");
        lines[5] = lines[5].replace("مستند :", "").replace(" ", "");
        String[] items = lines[6].split(" ");
        items[0] = items[0].replace("/", "");
        items[1] = items[1].replace(":", "");
        return true;
    }

    /**
     * Today in the Persian calendar, packed as yyyymmdd. MONTH is zero-based, hence the +1: year
     * 1402, month index 6, day 5 gives 14020705.
     */
    public static int getToday() {
        PersianCalendar pCal = new PersianCalendar();
        return pCal.get(Calendar.YEAR) * 10000 + (pCal.get(Calendar.MONTH) + 1) * 100 + pCal.get(Calendar.DATE);
    }

    /**
     * Takes a zero-based month, as Calendar does, but returns a one-based month. For example,
     * (1402, 11, 15) is the twelfth month and gives 14030115. Calendar.add keeps the day and pins
     * it to the last day when the next month is shorter.
     */
    public static int getNextMonth(int year, int month, int dayOfmonth) {
        PersianCalendar pCal = new PersianCalendar(year, month, dayOfmonth);
        pCal.add(Calendar.MONTH, 1);

        return pCal.get(Calendar.YEAR) * 10000 + (pCal.get(Calendar.MONTH) + 1) * 100 + pCal.get(Calendar.DATE);
    }

    /**
     * Same as above, starting from today.
     */
    public static int getNextMonth() {
        PersianCalendar pCal = new PersianCalendar();
        pCal.add(Calendar.MONTH, 1);

        return pCal.get(Calendar.YEAR) * 10000 + (pCal.get(Calendar.MONTH) + 1) * 100 + pCal.get(Calendar.DATE);
    }


    /**
     * Lists the id and display name of each contact that has a phone number, sorted by name.
     * Without contacts permission, a toast explains why and the list comes back empty. Any other
     * error shows the exception in a toast.
     */
    public static ArrayList<ContactItemView> getContactList(Context context) {
        ArrayList<ContactItemView> contactList = new ArrayList<ContactItemView>();

        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

        try {
            String selection = HAS_PHONE_NUMBER + " = ? ";
            String[] selectionArgs = {String.valueOf(1)};
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, DISPLAY_NAME);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
                    String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                    contactList.add(new ContactItemView(contact_id, name));
                }
            }
            cursor.close();
        } catch (SecurityException ex) {
            Toast.makeText(context, R.string.message_not_permission_access_contacts, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
        }

        return contactList;
    }

    /**
     * Builds an unsaved Person with id 0 from a contact. The display name goes in the family
     * field, phone numbers are normalized, and the first email, if any, is kept.
     */
    public static Person addContact2PersonList(Context context, String contactId, String name, int payId) {
        Person person = new Person();
        person.setId(0);
        person.setName("");
        person.setFamily(name);

        Uri PHONE_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String PHONE_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

        Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        String EmailCONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
        String DATA = ContactsContract.CommonDataKinds.Email.DATA;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor phoneCursor = contentResolver.query(PHONE_CONTENT_URI, null, PHONE_CONTACT_ID + " = ? ", new String[]{contactId}, null);

        String mobile1 = "";
        String mobile2 = "";
        String telNo = "";

        if (phoneCursor.moveToFirst()) {
            do {
                String str = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
                // +98 becomes 0 and spaces are removed, so "+98 912 345 6789" becomes
                // "09123456789".
                str = str.replace("+98", "0");
                str = str.replace(" ", "");

               // Numbers starting with 09 fill mobile1, then mobile2, and later ones overwrite
               // mobile2. Other numbers fill telNo first, and after that mobile2, but only while
               // it is still empty.
               if (str.startsWith("09")) {
                    if (mobile1.isEmpty())
                        mobile1 = str;
                    else
                        mobile2 = str;
                } else {
                    if (telNo.isEmpty())
                        telNo = str;
                    else {
                        if (mobile2.isEmpty())
                            mobile2 = str;
                    }
                }
            }
            while (phoneCursor.moveToNext());
        }
        person.setMobileNo1(mobile1);
        person.setMobileNo2(mobile2);
        person.setTelNo(telNo);

        phoneCursor.close();
        Cursor emailCursor = contentResolver.query(EmailCONTENT_URI, null,
                EmailCONTACT_ID + " = ?", new String[]{contactId}, null);

        if (emailCursor.moveToNext())
            person.setEmail(emailCursor.getString(
                    emailCursor.getColumnIndex(DATA)));
        else
            person.setEmail("");
        emailCursor.close();

        person.setIsDirector(0);
        person.setPayId(payId);

        return person;
    }

    /**
     * Shows a string-array resource in the spinner, with each item in the key_value_item_view
     * layout.
     */
    public static void fillSpinnerWithArrayString(Spinner spn, Context context, int arrayId) {
        String[] list = context.getResources().getStringArray(arrayId);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.key_value_item_view, list);
        spn.setAdapter(adapter);
    }

    /**
     * Starts the registration service; the result reaches the activity through the service.
     */
    public static void registerBuilding(ServiceActivity activity, String name, String manFamily, String manMobileNo,
                                        int bank, String accNo, String cardNo, String shabaNo, String address, int mode) {

        RegisterBuildingService registerBuildingService = new RegisterBuildingService(activity);
        registerBuildingService.execute(name, manFamily, manMobileNo, bank, accNo, cardNo, shabaNo, address, mode);
    }

    public static void inqueryBackup(ServiceActivity activity, int buildingId) {
        InqueryBackupService inqueryBackupService = new InqueryBackupService(activity);
        inqueryBackupService.execute(buildingId);
    }

    /**
     * Sends a hash of buildingId and activeCode, joined as decimal text, along with the two
     * values.
     */
    public static void inqueryBuilding(ServiceActivity activity, int buildingId, int activeCode) {
        InqueryBuildingService inqueryBuildingService = new InqueryBuildingService(activity);
        inqueryBuildingService.execute(buildingId, activeCode, hashRaw("" + buildingId + activeCode));
    }


    /**
     * Always returns true. The export runs here, but the upload is asynchronous, and its outcome
     * reaches the activity through the service.
     */
    public static boolean backupDb(ServiceActivity activity) {
        byte[] bytesArray = DatabaseManager.exportDatabse(activity);
        UploadBackupDBService uploadBackupDBService = new UploadBackupDBService(activity);
        uploadBackupDBService.execute(bytesArray);
        return true;
    }


    /**
     * Downloads the named backup straight to the database file's path, and returns true at once,
     * before the download finishes.
     */
    public static boolean restoreDb(ServiceActivity activity, String backupFilename) {
        String urlPath = "https://www.billing.example/pent_backup/" + backupFilename;
        String path = DatabaseManager.getDatabasePath(activity);
        PublicModules.downloadFileAndSaveMemory(activity, urlPath, path);
        return true;
    }

    /**
     * Returns false only when there is no usable connection. When connected, it starts the service
     * and returns true before the service finishes. The hash covers the pay id followed by
     * mobile1.
     */
    public static boolean addPerson(ServiceActivity activity, Person person) {
        boolean result = true;

        if (PublicModules.getInternetStatus(activity.getApplicationContext()) == PublicModules.InternetStatus.connected) {
            AddPersonService addPersonService = new AddPersonService(activity);

            addPersonService.execute(person.getPayId(), person.getName(), person.getFamily(), person.getTelNo(),
                    person.getMobileNo1(), person.getMobileNo2(), person.getEmail(),
                    PublicModules.hashRaw(person.getPayId() + person.getMobileNo1()));
        } else result = false;
        return result;
    }


    /**
     * Copies DB.db3 from external storage over the app database, but only when storage is writable
     * and the app database exists. It reads DB.db3, not the backupDB.db3 that backupDatabase
     * writes, and errors are swallowed.
     */
    public static void importDatabase(Context context) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//" + context.getPackageName() + "//databases//DB.db3";
                String backupDBPath = "DB.db3";
                File currentDB = new File(data, currentDBPath);
                File importDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(importDB).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Copies the app database to backupDB.db3 in external storage under the same conditions as
     * importDatabase; errors are swallowed.
     */
    public static void backupDatabase(Context context) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//" + context.getPackageName() + "//databases//DB.db3";
                String backupDBPath = "backupDB.db3";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Adds each payment record registered within the current period as a charge and stops at the
     * first save failure. Records outside the period are skipped. If nothing is saved, including
     * when the table is empty, the result is false.
     */
    public static boolean updateNewChargeTrans(Period currentPeriod, SoapObject table) {
        boolean result = false;
        int chargeDate = getToday();

        if (chargeDate < currentPeriod.getStartDate())
            chargeDate = currentPeriod.getStartDate();
        else if (chargeDate > currentPeriod.getEndDate())
            chargeDate = currentPeriod.getEndDate();

        try {
            for (int i = 0; i < table.getPropertyCount(); i++) {
                SoapObject record = (SoapObject) table.getProperty(i);

                int payId = Integer.parseInt(record.getProperty("PayId").toString());
                int payCode = Integer.parseInt(record.getProperty("PayCode").toString());
                int amount = Integer.parseInt(record.getProperty("Amount").toString());
                int payTime = Integer.parseInt(record.getProperty("PayTime").toString());
                // PayTime packs a shortened date with the time: 1207051430 gives payDate 13900000
                // + 120705 = 14020705 and payTime 1430.
                int payDate = 13900000 + (payTime / 10000);
                payTime %= 10000;
                String refId = record.getProperty("RefId").toString();
                int receiptId = Integer.parseInt(record.getProperty("ReceiptId").toString());
                int registerDate = Integer.parseInt(record.getProperty("RegisterDate").toString());

                if (registerDate >= currentPeriod.getStartDate() && registerDate <= currentPeriod.getEndDate()) {
                    Charge newCharge = new Charge();
                    newCharge.setId(0);
                    // The person is found from the pay id through the database.
                    newCharge.setPersonId(DatabaseManager.getPersonIdFromPayId(payId));
                    newCharge.setPeriodId(currentPeriod.getPeriodId());
                    newCharge.setPayDate(registerDate);
                    newCharge.setAmount(amount);
                    newCharge.setFundType((payCode / 1000 + 1) % 2 + 1); // bonus codes 3xxx/4xxx belong to funds 1/2
                    // The low three digits of the pay code are the unit. Code 1005 gives fund (1 +
                    // 1) % 2 + 1 = 1 and unit 5, while 2005 gives fund 2.
                    newCharge.setUnitNo(payCode % 1000);
                    newCharge.setDsc("پرداخت از درگاه بانکی درتاریخ:" + payDate + " ساعت:" + payTime
                            + " ش پیگیری:" + refId);
                    newCharge.setReceiptId(receiptId);
                    newCharge.setStatus(1);

                    result = DatabaseManager.saveCharge(newCharge);
                    if (!result)
                        break; // a charge that is not saved stops the update, as an unreadable record does
                }
            }
        } catch (Exception ignored) {
            result = false;
        }

        return result;
    }

    /**
     * Renders the HTML in a WebView 512 pixels wide that is never shown on screen. Once the page
     * finishes loading, it saves a snapshot as aaaa.png in external storage. The method returns
     * before that happens, because the work runs in onPageFinished.
     */
    public static void convertHtml2Image(Context context, String html) {
        WebView webView = new WebView(context);
        FrameLayout fl = new FrameLayout(context);
        int width = 512;
        int height = 100;
        fl.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        webView.setLayoutParams(new FrameLayout.LayoutParams(width,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        fl.addView(webView);
        webView.setDrawingCacheEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // The view is never attached to a window, so it is measured and laid out here;
                    // without a size, the drawing cache would have nothing to copy.
                    view.measure(View.MeasureSpec.makeMeasureSpec(
                            View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED));

                    view.layout(0, 0, view.getMeasuredWidth(),
                            view.getMeasuredHeight());

                    view.buildDrawingCache(true);
                    // The cache is copied so the saved bitmap can be recycled once it is written.
                    Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
                    if (bm != null)
                        try {
                            String path = Environment.getExternalStorageDirectory()
                                    .toString();
                            File file = new File(path, "/aaaa.png");
                            OutputStream fOut = null;
                            fOut = new FileOutputStream(file);
                            bm.compress(Bitmap.CompressFormat.PNG, 50, fOut);
                            fOut.flush();
                            fOut.close();
                            bm.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                } catch (Exception ex) {
                    ex.toString();
                }
            }
        });
        webView.loadData(html, "text/html", "UTF-8");
    }
}
