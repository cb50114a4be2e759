/*
 * Downloads one URL to a local file path on a background thread, while a horizontal progress
 * dialog and a partial wake lock stay up for the duration. onPreExecute builds the dialog and
 * takes the lock. doInBackground streams the body in 4 KB chunks and publishes percentages.
 * onPostExecute releases both and reports to the calling ServiceActivity. The background result
 * doubles as a status: null means the file was written, and any string is an error text.
 */
package jalriren.penthouse.Lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jalriren.penthouse.Activities.ServiceActivity;
import jalriren.penthouse.Services.IAsyncResponseService;

public class DownloadTask extends AsyncTask<String, Integer, String>
{
	/**
	 * Serves both as the dialog's context and as the receiver of doAfterCommitService, so it must
	 * outlive the task.
	 */
	private ServiceActivity m_Caller;
	private PowerManager.WakeLock m_WakeLock;
	private ProgressDialog m_Dialog;
	private final String m_Message;
	/**
	 * Destination file, opened for writing only after a 200 response.
	 */
	private String mPath;

	public DownloadTask(ServiceActivity caller, String path)
	{
			m_Caller = caller;
			mPath = path;
			m_Message = "درحال دریافت فایل از اینترنت";
	}


	@Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(mPath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop when the task has been cancelled
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                // total is a long, so total * 100 stays exact for large files; for example, 2048
                // of 8192 bytes publishes 25.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
	    try {

	        super.onPreExecute();
	        m_Dialog = new ProgressDialog(m_Caller);
	        m_Dialog.setMessage(m_Message);
	        // Starts indeterminate because the length may be unknown; onProgressUpdate switches it
	        // once a percentage arrives.
	        m_Dialog.setIndeterminate(true);
	        m_Dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        m_Dialog.setCancelable(false);
	        m_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	            	DownloadTask.this.cancel(true);
	            }
	        });
	        PowerManager pm = (PowerManager) m_Caller.getSystemService(Context.POWER_SERVICE);
	        // The partial lock keeps the CPU running with the screen off; it is released in
	        // onPostExecute.
	        m_WakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
	        m_WakeLock.acquire();
	        m_Dialog.show();
		} catch (Exception e) {
			// Any setup failure, such as a missing power service, surfaces on the UI thread as a
			// WebCallFailed PenthouseException.
			throw new PenthouseException(PenthouseException.ExceptionType.WebCallFailed);
		}
    }

	@Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        m_Dialog.setIndeterminate(false);
        m_Dialog.setMax(100);
        // progress[0] is already a 0–100 percentage, matching the max set above.
        m_Dialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        m_WakeLock.release();
        m_Dialog.dismiss();
        // A null result goes out as downloadFile with null as its payload; the file itself is at
        // the path given to the constructor.
        if (result != null)
        {
        	m_Caller.doAfterCommitService(IAsyncResponseService.ResponseMethod.failedDownload, result);
        }
        else
        {
	        m_Caller.doAfterCommitService(IAsyncResponseService.ResponseMethod.downloadFile, result);
        }
    }
}
