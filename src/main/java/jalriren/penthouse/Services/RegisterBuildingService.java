/*
 * Registers a new building with the pay service, sending its name, manager details, bank data,
 * address and mode as one SOAP request. registerBuilding parses the single reply into an int.
 * doInBackground returns that int, or -1000 when the call or the parse fails. onPostExecute
 * reports -1000 as errorResponse and any other number under registerBuilding, so the delegate
 * receives an Integer in both cases.
 */
package jalriren.penthouse.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Lib.PenthouseException;
import jalriren.penthouse.R;

public class RegisterBuildingService  extends BaseService {
    private final static String REGISTER_BUILDING = "RegisterBuilding";
    /**
     * Becomes registerBuilding only once doInBackground starts; the success branch of
     * onPostExecute reports under it.
     */
    private IAsyncResponseService.ResponseMethod responseMethod = IAsyncResponseService.ResponseMethod.none;

    public RegisterBuildingService(ServiceActivity serviceActivity) {
        super(serviceActivity, R.string.message_register_service_in_progress);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params[0] - buildingName
        // params[1] - managerFamily
        // params[2] - managerMobileNo
        // params[3]- bank
        // params[4] - accNo
        // params[5] - cardNo
        // params[6] - shabaNo
        // params[7] - address
        // params[8] - mode

        Integer result;
        try {
            responseMethod = IAsyncResponseService.ResponseMethod.registerBuilding;
            // The params are cast by position: bank (params[3]) and mode (params[8]) must be
            // Integer and the rest String, or the cast throws outside the PenthouseException
            // catch.
            result = registerBuilding((String)params[0],
                    (String)params[1],
                    (String)params[2],
                    (Integer)params[3],
                    (String)params[4],
                    (String)params[5],
                    (String)params[6],
                    (String)params[7],
                    (Integer)params[8]);
        } catch (PenthouseException ex) {
            result = -1000;

        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        int errorCode = 0;
        try {
            // Here result is always an Integer, so the cast succeeds; for example, a server reply
            // of 17 gives errorCode 17 and goes to the else branch.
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

    private int  registerBuilding(String buildingName, String managerFamily, String managerMobileNo, int bank, String accNo, String cardNo, String shabaNo, String address, int mode)   {
        try
        {
            SOAP_ACTION = "http://payment-host.example/PayService/IPayService/" + REGISTER_BUILDING;

            request = new SoapObject("http://payment-host.example/PayService/", REGISTER_BUILDING);
            request.addProperty("buildingName", buildingName);
            request.addProperty("managerFamily", managerFamily);
            request.addProperty("managerMobileNo", managerMobileNo);
            request.addProperty("bank", bank);
            request.addProperty("accNo", accNo);
            request.addProperty("cardNo", cardNo);
            request.addProperty("shabaNo", shabaNo);
            request.addProperty("address", address);
            request.addProperty("mode", mode);


            setEnvelope();
            httpTransport = new HttpTransportSE("https://payment-host.example/PayService.svc");
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive result = (SoapPrimitive)envelope.getResponse();
            // A non-numeric reply makes parseInt throw NumberFormatException, which the catch
            // below turns into WebCallFailed and doInBackground reports as -1000.
            int i = Integer.parseInt(result.toString());
            return i;

        }
        catch (Exception e)
        {
            // Every failure, from the network or the parse, leaves the method only through this
            // exception.
            throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
        }

    }

}
