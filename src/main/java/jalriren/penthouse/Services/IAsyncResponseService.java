/*
 * Callback that each service task calls on the UI thread, tagging its result object with the
 * operation that produced it.
 */
package jalriren.penthouse.Services;

public interface IAsyncResponseService {

	public static enum ResponseMethod {none, registerBuilding, inqueryBackup, errorService,
										uploadBackup, failedDownload, downloadFile, errorResponse,
										addPerson, updateBuildingSetting, inqueryBuilding,
										getChargeTrans, getLastPenthouseVersion, sendMessage
	}

	void doAfterCommitService(ResponseMethod rm, Object result);

}
