/*
 * Uploads a database backup to the pay service as a byte array, together with the building id and
 * a fixed version string. The building id is read from the application's booklet when the service
 * is constructed, so it reflects the booklet at that moment rather than at upload time.
 * doInBackground turns any failure into DISCONECTED_ERROR_NO. onPostExecute reports any non-zero
 * Integer as errorResponse and anything else under uploadBackup.
 */
package jalriren.penthouse.Services;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PenthouseException;
import jalriren.penthouse.R;

public class UploadBackupDBService extends BaseService {
    private final String UPLOAD_DB_BACKUP_METHOD_NAME = "UploadPenthouseBackup";
    private int buildingId;
    private String version;

    public UploadBackupDBService(ServiceActivity serviceActivity) {
        super(serviceActivity, R.string.message_backup_service_in_progress);

        // Requires the activity's Application to be a PenthouseApplication; otherwise this cast
        // throws during construction.
        buildingId = ((PenthouseApplication) serviceActivity.getApplication()).getBooklet().getBuildingId();
        try {
            version = "230";
        } catch (Exception exc) {
            version = "0";
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // input: params[0] -- byte file content
        Object result;
        try {
            result = uploadDBBackup((byte[]) params[0]);
        } catch (PenthouseException ex) {
            result = DISCONECTED_ERROR_NO;
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... percentDone) {
        super.onProgressUpdate(percentDone);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        int errorCode = 0;
        try {
            // A SoapPrimitive reply fails this cast and leaves errorCode 0, which takes the
            // uploadBackup branch below.
            errorCode = (Integer) result;
        } catch (Exception ex) {
        }

        if (errorCode != 0) {
            // Both cases report errorResponse with errorCode as the payload, since errorCode
            // equals DISCONECTED_ERROR_NO in the first case.
            switch (errorCode) {
                case DISCONECTED_ERROR_NO:
                    delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
                    break;
                default:
                    delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, errorCode);
                    break;
            }
        } else {
            delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.uploadBackup, result);
        }
    }

    @Override
    protected void setEnvelope() {
        // super.setEnvelope must run first so that the Base64 marshal is registered on the
        // envelope that the later call sends.
        super.setEnvelope();
        // byte[] properties are sent as base64
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(envelope);
    }

    private Object uploadDBBackup(byte[] fileContent) {
        try {
            SOAP_ACTION = "http://payment-host.example/PayService/IPayService/" + UPLOAD_DB_BACKUP_METHOD_NAME;

            request = new SoapObject("http://payment-host.example/PayService/", UPLOAD_DB_BACKUP_METHOD_NAME);

            request.addProperty("buildingId", buildingId);
            request.addProperty("version", version);
            request.addProperty("fileContent", fileContent);

            // This calls the override above, so fileContent is encoded as Base64 when the envelope
            // is sent.
            setEnvelope();

            httpTransport = new HttpTransportSE("https://payment-host.example/PayService.svc");
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);

            return (SoapPrimitive) envelope.getResponse();

        } catch (Exception e) {
            throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
        }
    }


}
