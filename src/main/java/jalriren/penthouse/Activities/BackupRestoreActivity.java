/*
 * Lets the user back up the local database and restore it from the current building's server copy.
 * On creation it asks PublicModules.inqueryBackup for the backup record. Results arrive
 * asynchronously in doAfterCommitService, which parses inquiry and upload replies into
 * backupFilename and backupVersion and shows them. The backup and restore buttons open
 * confirmation dialogs. Restore uses the filename kept from the last parsed reply, and a finished
 * file download returns RESULT_OK and closes the screen.
 */
package jalriren.penthouse.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;
import jalriren.penthouse.Services.IAsyncResponseService;

public class BackupRestoreActivity extends ServiceActivity {

    private static final String BACKUPVERSION_TITLE = "نسخه پشتیبان:";
    private static final String BACKUPVERSION_DATE = "تاریخ نسخه پشتیبان:";
    private static final String BACKUPVERSION_TIME = "ساعت نسخه پشتیبان:";

    /**
     * Filled by doAfterBackupOrInquery. Restore reads it only while backupVersion is not "0".
     */
    private String backupFilename = "";
    /**
     * "0" means no backup is known, both before the first reply arrives and when the server
     * reports none.
     */
    private String backupVersion = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        if (Build.VERSION.SDK_INT>= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setTitle(R.string.title_activity_backup_restore);

        PublicModules.inqueryBackup(this, ((PenthouseApplication)getApplication()).getBooklet().getBuildingId());

    }

    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod method, Object result) {
        try {
            switch (method) {
                case errorResponse: {
                    Toast.makeText(getApplicationContext(),R.string.message_service_error,Toast.LENGTH_LONG).show();
                }break;
                case inqueryBackup: {
                    doAfterBackupOrInquery(result.toString());
                }break;
                case uploadBackup: {
                    // The success toast appears only when the reply names a non-zero backup
                    // version.
                    if (doAfterBackupOrInquery(result.toString()))
                        Toast.makeText(getApplicationContext(),R.string.message_backup_successfull,Toast.LENGTH_LONG).show();
                }break;
                case failedDownload: {
                    Toast.makeText(this,"خطا در دانلود : " + result,Toast.LENGTH_LONG).show();
                }break;
                case downloadFile: {
                    Toast.makeText(this,"دانلود فایل انجام شد",Toast.LENGTH_LONG).show();
                    // The result intent carries no data. RESULT_OK alone tells the caller that a
                    // restored file was downloaded.
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }break;
                default: {
                    Toast.makeText(getApplicationContext(),method.toString() + "failed",Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses a reply of four '&'-separated fields: filename, version, date and time. It returns
     * true only for a well-formed reply whose version is not "0". A version of "0" updates the
     * fields but leaves the labels unchanged.
     */
    private boolean doAfterBackupOrInquery(String result){
        boolean inquerySuccess = false;
        // String.split drops trailing empty fields. So "a&0&&" yields two parts, and "a&b&c"
        // yields three, and both get the error toast.
        String response[] = result.split("&");
        if (response.length != 4)
            Toast.makeText(getApplicationContext(),R.string.message_service_error,Toast.LENGTH_LONG).show();
        else {
            // The fields are assigned before the date and time are parsed, so a parse exception
            // still leaves them updated.
            this.backupFilename = response[0];
            this.backupVersion = response[1];
            if (!backupVersion.contentEquals("0")) {
                inquerySuccess = true;
                TextView lblBackupVersion = (TextView)findViewById(R.id.lbl_backup_version);
                lblBackupVersion.setText(BACKUPVERSION_TITLE + backupVersion);

                TextView lblBackupDate = (TextView)findViewById(R.id.lbl_backup_date);
                // Date and time arrive as integers and are formatted by PublicModules for display.
                lblBackupDate.setText(BACKUPVERSION_DATE + PublicModules.showDateFormat(Integer.parseInt(response[2])));

                TextView lblBackupTime = (TextView)findViewById(R.id.lbl_backup_time);
                lblBackupTime.setText(BACKUPVERSION_TIME + PublicModules.showTimeFormat(Integer.parseInt(response[3])));

            }
        }
        return inquerySuccess;
    }
    public void restoreClick(View view){
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.message_confirm_restore);
            // Captures the outer activity, because inside the anonymous listener "this" refers to
            // the listener rather than the activity.
            final ServiceActivity activity = this;
            b.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The version is read when the user confirms, not when the dialog opens, so a
                    // reply that arrives meanwhile is taken into account.
                    if (!BackupRestoreActivity.this.backupVersion.equals("0"))
                        PublicModules.restoreDb(activity,BackupRestoreActivity.this.backupFilename);
                    else
                        Toast.makeText(BackupRestoreActivity.this.getApplicationContext(),R.string.message_not_exists_backup,Toast.LENGTH_LONG).show();
                }
            });
            // Cancel only dismisses the dialog.
            b.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            b.show();
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),R.string.message_error_restore,Toast.LENGTH_LONG).show();
        }
    }

    public void backupClick(View view){
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.message_confirm_backup);
            final ServiceActivity activity = this;
            b.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The upload result comes back through doAfterCommitService as uploadBackup.
                    PublicModules.backupDb(activity);
                }
            });
            b.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            b.show();
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),R.string.message_error_backup,Toast.LENGTH_LONG).show();
        }
    }
}
