/*
 * Sends a payment message to the pay service with pay id, pay code, amount, text, extra info and
 * an authentication string, and returns the structured reply. sendMessage reads three named fields
 * from the SoapObject reply into a TransferMessageResult. doInBackground replaces any failure with
 * DISCONECTED_ERROR_NO. onPostExecute forwards that code as errorResponse and forwards the
 * TransferMessageResult under sendMessage.
 */
package jalriren.penthouse.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Entities.TransferMessageResult;
import jalriren.penthouse.Lib.PenthouseException;
import jalriren.penthouse.R;

public class SendMessageService extends BaseService {

    private final static String SEND_MESSAGE = "SendPenthouseMessage2";
    private IAsyncResponseService.ResponseMethod responseMethod = IAsyncResponseService.ResponseMethod.none;

    public SendMessageService(ServiceActivity serviceActivity) {
        super(serviceActivity, R.string.message_send_message_in_progress);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params[0]:payId
        // params[1]:payCode
        // params[2]:amount
        // params[3]:msg
        // params[4]:extra info
        // params[5]:authentication string
        Object result;
        try {
            responseMethod = IAsyncResponseService.ResponseMethod.sendMessage;
            // The first three params must be Integer and the last three String, in the order
            // listed above.
            result = sendMessage((Integer) params[0], (Integer) params[1], (Integer) params[2],
                    (String) params[3], (String) params[4], (String) params[5]);
        } catch (PenthouseException ex) {
            ex.toString();
            result = DISCONECTED_ERROR_NO;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        int errorCode = 0;
        try {
            // On success result is a TransferMessageResult, so this cast throws and errorCode
            // stays 0, which routes it to the else branch.
            errorCode = (Integer) result;
        } catch (Exception ex) {
        }

        if (errorCode == DISCONECTED_ERROR_NO) {
            delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
        } else {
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

    private Object sendMessage(int payId, int payCode, int amount, String msg, String extraInfo, String authenticationString) {
        try {
            SOAP_ACTION = "http://payment-host.example/PayService/IPayService/" + SEND_MESSAGE;
            request = new SoapObject("http://payment-host.example/PayService/", SEND_MESSAGE);
            request.addProperty("payId", payId);
            request.addProperty("payCode", payCode);
            request.addProperty("amount", amount);
            request.addProperty("msg", msg);
            request.addProperty("extraInfo", extraInfo);
            request.addProperty("authenticationString", authenticationString);

            setEnvelope();
            httpTransport = new HttpTransportSE("https://payment-host.example/PayService.svc");
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);
            // The reply must be a SoapObject carrying Msg, PayId and RetValue; a reply of another
            // type fails this cast and ends as WebCallFailed.
            SoapObject result = (SoapObject) envelope.getResponse();
            String resultMsg = result.getProperty("Msg").toString();
            String resultPayId = result.getProperty("PayId").toString();
            String retValue = result.getProperty("RetValue").toString();

            // All three values are passed on as strings just as the server sent them, with no
            // numeric parsing of PayId or RetValue.
            return new TransferMessageResult(resultMsg , resultPayId , retValue);

        } catch (Exception e) {
            // Failures of the cast, the property lookups and the network all leave here as
            // WebCallFailed.
            throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
        }
    }

}
