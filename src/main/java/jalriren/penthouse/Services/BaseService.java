/*
 * Shared base for the SOAP calls. It holds the service namespace and endpoint, the request,
 * envelope and transport that a subclass fills in, and the delegate that receives results. The
 * constructor picks the mode: with a message resource, onPreExecute shows a cancelable spinner and
 * takes a partial wake lock, which onPostExecute or onCancelled later let go; without one, no UI
 * is shown. Subclasses call super in each callback, build request, then call setEnvelope, then
 * call the transport.
 */
package jalriren.penthouse.Services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.annotation.StringRes;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Lib.PenthouseException;

public class BaseService extends AsyncTask<Object, Integer, Object> {

    private Context mContext;

    /**
     * Sentinel that subclasses' doInBackground returns in place of a reply when the web call
     * fails.
     */
    protected final int DISCONECTED_ERROR_NO = -1000;
    protected final String NAMESPACE = "http://soap-host.example/PayService/";
    protected final String URL = "https://soap-host.example/PayService.svc";
    /**
     * A SOAP action is this prefix plus the operation name, for example SOAP_ACTION_URL +
     * "GetChargeTrans".
     */
    protected final String SOAP_ACTION_URL = NAMESPACE + "IPayService/";

    protected String SOAP_ACTION;
    protected SoapObject request = null;
    protected SoapSerializationEnvelope envelope;
    protected HttpTransportSE httpTransport;


    /**
     * The same activity as mContext, seen through its callback interface.
     */
    protected IAsyncResponseService delegate;

    private ProgressDialog mDialog;
    private PowerManager.WakeLock mWakeLock;
    private boolean mShowDialog;
    private String mMessage;

    public BaseService(ServiceActivity activity)
    {
        mContext = activity;
        delegate = activity;
        mShowDialog = false;
    }

    public BaseService(ServiceActivity activity, @StringRes int progressMessage)
    {
        mContext = activity;
        delegate = activity;
        // The string is resolved here, so the activity must be usable at construction time.
        mMessage = mContext.getString(progressMessage);
        mShowDialog = true;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    @Override
    protected void onPreExecute() {
        try {
            super.onPreExecute();

            if (mShowDialog) {
                mDialog = new ProgressDialog(mContext);
                mDialog.setMessage(mMessage);
                mDialog.setIndeterminate(true);
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // cancel(true) interrupts the background thread, and the result then goes
                        // to onCancelled instead of onPostExecute.
                        BaseService.this.cancel(true);
                    }
                });
                PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                mWakeLock.acquire();
                mDialog.show();
            }

        } catch (Exception e) {
            throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Skipped in no-dialog mode, where mDialog is never created.
        if (mShowDialog) {
            // if we get here, length is known, now set indeterminate to false
            mDialog.setIndeterminate(false);
            mDialog.setMax(100);
            mDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The dialog and lock exist only in dialog mode, so the flag guards against nulls.
        if (mShowDialog) {
            mWakeLock.release();
            mDialog.dismiss();
        }
    }

    // a cancelled task skips onPostExecute, so the wake lock is released here
    @Override
    protected void onCancelled(Object result) {
        super.onCancelled(result);
        if (mShowDialog && mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    protected void setEnvelope() {
        // 110 is the SOAP 1.1 envelope version in ksoap2, and dotNet switches serialization to the
        // style .NET services expect. request must already be built, because it is captured here.
        envelope = new SoapSerializationEnvelope(110);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
    }

    public void setMessage(String message) {
        // Takes effect only if called before execute, since onPreExecute copies mMessage into the
        // dialog.
        mMessage = message;
    }
}
