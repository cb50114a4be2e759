/*
 * Sends a building inquiry to the pay service over SOAP, with the building id, activation code and
 * authentication string, and passes the reply to the activity's delegate. doInBackground collapses
 * failure at any step into the literal code -1000. onPostExecute checks for that code and reports
 * it as errorResponse. Otherwise the raw SoapPrimitive goes to the delegate under inqueryBuilding.
 */
package jalriren.penthouse.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Lib.PenthouseException;
import jalriren.penthouse.R;

public class InqueryBuildingService extends BaseService {

    private final static String INQUERY_BUILDING = "InqueryBuilding";
    /**
     * Set to inqueryBuilding at the start of doInBackground and used only for the success report.
     */
    private IAsyncResponseService.ResponseMethod responseMethod = IAsyncResponseService.ResponseMethod.none;

    public InqueryBuildingService(ServiceActivity serviceActivity) {
        super(serviceActivity, R.string.message_inquery_building_service_in_progress);
    }

    @Override
    protected Object doInBackground(Object... params) {
        //params[0] : buildingId
        //params[1] : activeCode
        //params[2] : authenticationString
        Object result;
        try {
            responseMethod = IAsyncResponseService.ResponseMethod.inqueryBuilding;
            // The arguments must arrive in this order with these types; a wrong type throws
            // ClassCastException, which the PenthouseException catch does not handle.
            result = InqueryBuilding((Integer) params[0], (Integer) params[1], (String) params[2]);
        } catch (PenthouseException ex) {
            // This -1000 must match the value tested in onPostExecute, or failures would be
            // reported as successes.
            result = -1000;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        int errorCode = 0;
        try {
            // A SoapPrimitive reply fails this cast and leaves errorCode at 0, so it is forwarded
            // unchanged as a success.
            errorCode = (Integer) result;
        } catch (Exception ex) { }

        if (errorCode == -1000) {
            delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, -1000);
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

    private Object InqueryBuilding(int buildingId, int activeCode, String authenticationString ) {
        try {
            SOAP_ACTION = "http://payment-host.example/PayService/IPayService/" + INQUERY_BUILDING;

            request = new SoapObject("http://payment-host.example/PayService/", INQUERY_BUILDING);
            request.addProperty("buildingId", buildingId);
            request.addProperty("activeCode", activeCode);
            request.addProperty("authenticationString", authenticationString);

            setEnvelope();

            httpTransport = new HttpTransportSE("https://payment-host.example/PayService.svc");
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);

            // The reply is kept as a SoapPrimitive rather than parsed, so the delegate receives
            // the server's raw value.
            SoapPrimitive result = (SoapPrimitive)envelope.getResponse();
            return result;

        } catch (Exception e) {
            throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
        }
    }


}
