/*
 * Gives activities an empty default for the service reply callback, which subclasses override when
 * they handle replies.
 */
package jalriren.penthouse.Activities;

import android.support.v7.app.AppCompatActivity;

import jalriren.penthouse.Services.IAsyncResponseService;

public abstract class ServiceActivity extends AppCompatActivity implements IAsyncResponseService {

    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod method, Object result) {
    }


}
