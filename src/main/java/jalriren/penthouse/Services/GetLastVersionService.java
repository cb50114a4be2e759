/*
 * Asks the GetLastPenthouseVersion SOAP operation about newer releases, using the dialog-less base
 * constructor so it runs with no UI. On success the server's SoapPrimitive goes to the activity as
 * getLastPenthouseVersion. A failed call sends the error code as errorResponse.
 */
package jalriren.penthouse.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Lib.PenthouseException;

public class GetLastVersionService extends BaseService {

    private static final String GET_LAST_VERSION = "GetLastPenthouseVersion";

    private IAsyncResponseService.ResponseMethod responseMethod;

    public GetLastVersionService(ServiceActivity activity) {
        // No message resource is given, so BaseService shows no dialog and takes no wake lock.
        super(activity);

        responseMethod = IAsyncResponseService.ResponseMethod.none;

    }

    @Override
    protected Object doInBackground(Object... params) {
        Object lastVersion;

        try {
            responseMethod = IAsyncResponseService.ResponseMethod.getLastPenthouseVersion;
            lastVersion = getLastVersion((Integer) params[0], (Integer) params[1], (Integer) params[2], (String) params[3]);
        } catch (PenthouseException e) {
            lastVersion = DISCONECTED_ERROR_NO;
        }

        return lastVersion;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        int errorCode = 0;
        try {
            // A SoapPrimitive fails this cast, so errorCode stays 0 and the reply is passed on.
            errorCode = (Integer) result;
        }catch (Exception e) {}

        if (errorCode == DISCONECTED_ERROR_NO)
            delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
        else
            delegate.doAfterCommitService(responseMethod, result);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    private Object getLastVersion(int currentVersion, int buildingId, int code, String authenticationString)
    {
        SoapPrimitive result;
        try{
            // Fills SOAP_ACTION and request before setEnvelope, which captures request.
            SOAP_ACTION = SOAP_ACTION_URL + GET_LAST_VERSION;
            request = new SoapObject(NAMESPACE, GET_LAST_VERSION);
            //---------------------- Input Parameters -------------------------
            request.addProperty("currentVersion", currentVersion);
            request.addProperty("buildingId", buildingId);
            request.addProperty("code", code);
            request.addProperty("authenticationString", authenticationString);
            //-----------------------------------------------------------------

            setEnvelope();

            httpTransport = new HttpTransportSE(URL);
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);
            // getResponse returns the first body element, cast here to a primitive; a complex
            // reply would fail the cast and become WebCallFailed.
            result = (SoapPrimitive)envelope.getResponse();
        }
        catch (Exception e)
        {
            throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
        }

        return result;
    }
}
