/*
 * Queries the pay service over SOAP for a building's backup and reports the outcome to the
 * activity's delegate. doInBackground records which response kind this is and then runs
 * InqueryBackup. Any failed call becomes the DISCONECTED_ERROR_NO code. onPostExecute receives
 * that value and reports it either as an errorResponse or under inqueryBackup with the raw SOAP
 * reply.
 */
package jalriren.penthouse.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Lib.PenthouseException;
import jalriren.penthouse.R;

public class InqueryBackupService extends BaseService {

    private final static String INQUERY_BACKUP = "InqueryBuildingBackup";
    /**
     * Stays none until doInBackground runs; onPostExecute reports a success under this value.
     */
    private IAsyncResponseService.ResponseMethod responseMethod = IAsyncResponseService.ResponseMethod.none;

    public InqueryBackupService(ServiceActivity serviceActivity) {
        super(serviceActivity, R.string.message_inquery_backup_service_in_progress);
    }

    @Override
    protected Object doInBackground(Object... params) {
        //params[0] : buildingId
        Object result;
        try {
            responseMethod = IAsyncResponseService.ResponseMethod.inqueryBackup;
            result = InqueryBackup((Integer) params[0]);
        } catch (PenthouseException ex) {
            // The failure is turned into a plain Integer code so that onPostExecute can tell it
            // apart from a SoapPrimitive reply.
            result = DISCONECTED_ERROR_NO;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        int errorCode = 0;
        try {
            // A successful reply is a SoapPrimitive, so this cast throws and errorCode stays 0,
            // which sends it to the else branch; only the Integer error code can match the test
            // below.
            errorCode = (Integer) result;
        } catch (Exception ex) { }

        if (errorCode == DISCONECTED_ERROR_NO) {
            delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
        }
        else {
            delegate.doAfterCommitService(responseMethod, result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... percentDone) {
        super.onProgressUpdate(percentDone);
    }

    private Object InqueryBackup(int buildingId) {
        try {
            SOAP_ACTION = "http://payment-host.example/PayService/IPayService/" + INQUERY_BACKUP;

            request = new SoapObject("http://payment-host.example/PayService/", INQUERY_BACKUP);
            request.addProperty("buildingId", buildingId);

            setEnvelope();

            httpTransport = new HttpTransportSE("https://payment-host.example/PayService.svc");
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);


            return (SoapPrimitive)envelope.getResponse();

        } catch (Exception e) {
            // Any exception from building, sending or reading the call, network errors included,
            // leaves as WebCallFailed, which doInBackground turns into the error code.
            throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
        }
    }


}
