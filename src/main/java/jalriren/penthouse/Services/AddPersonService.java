/*
 * Calls the AddPenthousePerson SOAP operation in the background while BaseService shows a spinner
 * dialog. doInBackground sends eight positional parameters and returns either the server's
 * SoapPrimitive answer or the Integer DISCONECTED_ERROR_NO when the call fails. onPostExecute
 * tells the two apart and reports to the activity as errorResponse or addPerson.
 */
package jalriren.penthouse.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Lib.PenthouseException;
import jalriren.penthouse.R;

public class AddPersonService extends BaseService {

    private static final String ADD_PERSON = "AddPenthousePerson";

    /**
     * Set to addPerson when the work starts and read in onPostExecute to tag a successful result.
     */
    private IAsyncResponseService.ResponseMethod responseMethod;

    public AddPersonService(ServiceActivity activity)
    {
        super(activity, R.string.message_add_person_in_progress);
        responseMethod = IAsyncResponseService.ResponseMethod.none;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object result = null;
        try {
            responseMethod = IAsyncResponseService.ResponseMethod.addPerson;
            result = addPerson((Integer) params[0], (String) params[1], (String) params[2], (String) params[3],
                    (String) params[4], (String) params[5], (String) params[6], (String) params[7]);

        } catch (PenthouseException e) {
            result = DISCONECTED_ERROR_NO;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        int errorCode = 0;
        try {
            // A SoapPrimitive fails this cast and errorCode stays 0, which is how a real reply is
            // told apart from the -1000 marker.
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

    private Object addPerson(int payId, String name, String family, String telNo, String mobile1, String mobile2,
                             String eMail, String authenticationString)
    {
        SoapPrimitive result;
        try{
            // Fills the shared SOAP_ACTION and request fields first, because setEnvelope reads
            // request.
            SOAP_ACTION = SOAP_ACTION_URL + ADD_PERSON;
            request = new SoapObject(NAMESPACE, ADD_PERSON);
            //---------------------- Input Parameters -------------------------
            request.addProperty("payId", payId);
            request.addProperty("name", name);
            request.addProperty("family", family);
            request.addProperty("telNo", telNo);
            request.addProperty("mobile1", mobile1);
            request.addProperty("mobile2", mobile2);
            request.addProperty("eMail", eMail);
            request.addProperty("authenticationString", authenticationString);
            //-----------------------------------------------------------------

            setEnvelope();

            httpTransport = new HttpTransportSE(URL);
            // With debug set, the transport keeps the raw request and response dumps.
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);
            result = (SoapPrimitive)envelope.getResponse();
        }
        catch (Exception e)
        {
            // Network, fault and cast failures all become WebCallFailed, which doInBackground
            // turns into the error code.
            throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
        }

        return result;
    }

}
