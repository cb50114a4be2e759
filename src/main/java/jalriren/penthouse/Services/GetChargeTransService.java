/*
 * Fetches charge transactions for a building through the GetChargeTrans SOAP operation while a
 * spinner is shown. doInBackground returns the whole response body or the error code.
 * onPostExecute walks the body's nesting to pick out the data node before handing it to the
 * activity. Any response whose shape differs from the expected one is reported as errorResponse.
 */
package jalriren.penthouse.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Lib.PenthouseException;
import jalriren.penthouse.R;

public class GetChargeTransService extends BaseService {

    private static final String GET_CHARGE_TRANS_METHOD_NAME = "GetChargeTrans";

    private String action;

    public GetChargeTransService(ServiceActivity activity) {
        super(activity, R.string.message_get_charge_trans);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object chargeTrans;

        try {
            chargeTrans = getChargeTrans((Integer)params[0], (Integer)params[1], (Integer)params[2], params[3].toString());
        } catch (PenthouseException e) {
            chargeTrans = DISCONECTED_ERROR_NO;
        }
        return chargeTrans;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        int errorCode = 0;
        try {
            // A SoapObject body fails this cast, which leaves errorCode at 0.
            errorCode = (Integer)result;
        }catch (Exception e) {}

        if (errorCode == DISCONECTED_ERROR_NO)
            delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
        else
        {
            SoapObject transResult = (SoapObject)result;

            // The expected shape is a body holding one result node, which holds two children, the
            // second of which holds the rows. For example, body → result → [first, data]: if data
            // has one child, that child is passed on; if data has no children, data itself is
            // passed.
            if (transResult.getPropertyCount() == 1)
            {
                SoapObject firstProperty = (SoapObject)transResult.getProperty(0);
                if (firstProperty.getPropertyCount() == 2)
                {
                    SoapObject secondProperty = (SoapObject)firstProperty.getProperty(1);
                    // Exactly one child is unwrapped and passed on; more than one is treated as an
                    // error below.
                    if (secondProperty.getPropertyCount() == 1)
                        delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.getChargeTrans, secondProperty.getProperty(0));
                    else if (secondProperty.getPropertyCount() == 0) // an empty DataSet: no new payments
                        delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.getChargeTrans, secondProperty);
                    else
                        delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
                }
                else
                    delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
            }
            else
                delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
        }

    }

    private SoapObject getChargeTrans(int buildingId, int lastReceiptId, int registerDate, String authenticationString)
    {
		try
		{
			SOAP_ACTION = SOAP_ACTION_URL + GET_CHARGE_TRANS_METHOD_NAME;
			request = new SoapObject(NAMESPACE, GET_CHARGE_TRANS_METHOD_NAME);
            //---------------------- Input Parameters -------------------------
			request.addProperty("buildingId", buildingId);
			request.addProperty("lastReceiptId", lastReceiptId);
			request.addProperty("registerDate", registerDate);
			request.addProperty("authenticationString", authenticationString);
            //-----------------------------------------------------------------

            setEnvelope();

			httpTransport = new HttpTransportSE(URL);
            httpTransport.debug = true;

            try {
                httpTransport.call(SOAP_ACTION, envelope);
                // Returns bodyIn, the full body, instead of getResponse() so that onPostExecute
                // can check the nesting itself.
                return (SoapObject)envelope.bodyIn;
            } catch (Exception e) {
                throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
            }
		}
		catch (Exception e)
		{
			// Both the inner and the outer failure paths yield WebCallFailed.
			throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
		}
    }
}
