/*
 * Updates an existing building's settings on the pay service, sending id, name, manager details,
 * bank data, address, mode and unitNo in one SOAP request. updateBuildingSetting parses the single
 * reply into an int. doInBackground substitutes DISCONECTED_ERROR_NO on any failure. onPostExecute
 * reports that code as errorResponse and every other number under updateBuildingSetting.
 */
package jalriren.penthouse.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Lib.PenthouseException;
import jalriren.penthouse.R;

public class UpdateBuildingSettingService extends BaseService {

    private final static String UPDATE_BUILDING_SETTING = "UpdateBuildingSetting";
    /**
     * Set to updateBuildingSetting when doInBackground starts and read only in the success branch.
     */
    private IAsyncResponseService.ResponseMethod responseMethod = IAsyncResponseService.ResponseMethod.none;

    public UpdateBuildingSettingService(ServiceActivity serviceActivity) {
        super(serviceActivity, R.string.message_update_setting_service_in_progress);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params[0] - buildingId
        // params[1] - buildingName
        // params[2] - managerFamily
        // params[3] - managerMobileNo
        // params[4]- bank
        // params[5] - accNo          //shomare hesab
        // params[6] - cardNo
        // params[7] - shabaNo
        // params[8] - address
        // params[9] - mode
        // params[10] - unitNo
        Integer result;
        try {
            responseMethod = IAsyncResponseService.ResponseMethod.updateBuildingSetting;
            // Eleven params by position: buildingId, bank, mode and unitNo (indexes 0, 4, 9 and
            // 10) must be Integer and the rest String; a mismatch throws ClassCastException, which
            // the catch below does not handle.
            result = updateBuildingSetting((Integer) params[0],
                    (String) params[1],
                    (String) params[2],
                    (String) params[3],
                    (Integer) params[4],
                    (String) params[5],
                    (String) params[6],
                    (String) params[7],
                    (String) params[8],
                    (Integer) params[9],
                    (Integer) params[10]);
        } catch (PenthouseException ex) {
            ex.toString();
            // The failure code goes into the same Integer variable as a parsed server reply, so
            // onPostExecute tells the two apart only by value.
            result = DISCONECTED_ERROR_NO;

        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        int errorCode = 0;
        try {
            // The cast succeeds here because doInBackground returns an Integer on both its paths;
            // for example, a reply of 1 is forwarded under updateBuildingSetting with result 1.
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

    private int updateBuildingSetting(int buildingId, String buildingName, String managerFamily, String managerMobileNo, int bank, String accNo, String cardNo, String shabaNo, String address, int mode, int unitNo) {
        try {
            SOAP_ACTION = "http://payment-host.example/PayService/IPayService/" + UPDATE_BUILDING_SETTING;

            request = new SoapObject("http://payment-host.example/PayService/", UPDATE_BUILDING_SETTING);
            request.addProperty("buildingId", buildingId);
            request.addProperty("buildingName", buildingName);
            request.addProperty("managerFamily", managerFamily);
            request.addProperty("managerMobileNo", managerMobileNo);
            request.addProperty("bank", bank);
            request.addProperty("accNo", accNo);
            request.addProperty("cardNo", cardNo);
            request.addProperty("shabaNo", shabaNo);
            request.addProperty("address", address);
            request.addProperty("mode", mode);
            // Compared with the request in RegisterBuildingService, buildingId and unitNo are the
            // only extra properties sent here.
            request.addProperty("unitNo", unitNo);


            setEnvelope();
            httpTransport = new HttpTransportSE("https://payment-host.example/PayService.svc");
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            // A non-numeric reply makes parseInt throw, and the catch turns that into
            // WebCallFailed.
            return Integer.parseInt(result.toString());
        } catch (Exception e) {
            throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
        }

    }

}
