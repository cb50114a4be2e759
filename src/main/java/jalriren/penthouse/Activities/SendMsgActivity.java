/*
 * Base for activities that send messages through an asynchronous service. Subclasses count
 * outstanding requests in requests, and each reply to doAfterCommitService counts one down.
 * Messages the service accepted are queued in sendList as SMS to the person's mobile number. Once
 * no requests remain, the queued SMS go out as one batch.
 */
package jalriren.penthouse.Activities;

import android.app.ProgressDialog;
import android.widget.Toast;

import java.util.ArrayList;

import jalriren.penthouse.Entities.SMS;
import jalriren.penthouse.Entities.TransferMessageResult;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;
import jalriren.penthouse.Services.IAsyncResponseService;

public class SendMsgActivity extends ServiceActivity {
    public ProgressDialog dialog;
    protected ArrayList<SMS> sendList = new ArrayList<>();
    protected int requests=0;
    private int mCurrentSms=0;

    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod method, Object result) {
        try {
            // Every reply counts one down, errors included, so a failed request does not hold back
            // the batch.
            requests--;
            switch (method) {
                case errorResponse:
                    Toast.makeText(getApplicationContext(), R.string.message_service_error, Toast.LENGTH_LONG).show();
                    break;
                case sendMessage:
                    TransferMessageResult res=(TransferMessageResult) result;
                    // Only a return value of 0 queues an SMS, and people without a mobile number
                    // are skipped.
                    if(res.getRetValue()==0) { //Message transferred
                        String mobileNo=DatabaseManager.getPersonMobileNo(res.getPayId());
                        if(!mobileNo.isEmpty())
                            sendList.add(new SMS(mobileNo,res.getMsg())); //send sms List
                    }
                    break;
                default:
                    Toast.makeText(getApplicationContext(), method.toString() + "failed", Toast.LENGTH_LONG).show();
                    break;
            }
            if(requests<=0 && sendList.size() > 0){
                // the batch goes out from its own copy, so a later batch does not send it again
                PublicModules.sendSmsList(this,new ArrayList<>(sendList));
                sendList.clear();
            }
        } catch (Exception ignored) {

        }
    }

    public void doAfterCommitSendSms(){
        dialog=null;
    }

    public int getCurrentSms(){
        return mCurrentSms;
    }

    public void setCurrentSms(int mCurrentSms){
        this.mCurrentSms=mCurrentSms;
    }
}
