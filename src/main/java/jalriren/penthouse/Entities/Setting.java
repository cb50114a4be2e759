/*
 * Name, value and status setting whose name string maps to the Settings enum at construction.
 */
package jalriren.penthouse.Entities;

public class Setting {

	private Settings mName;
	private String mValue;
	private int mStatus;

	public enum Settings {
		PublishOldPersons,
		none
	}
	
	public Setting(String name, String value, int status) {
		// Matching is exact and case-sensitive; unknown names become none, and a null name throws
		// NullPointerException.
		switch (name) {
		case "PublishOldPersons":
			mName = Settings.PublishOldPersons;
			break;
		default:
			mName = Settings.none;
			break;
		}
		mValue = value;
		mStatus = status;
	}

	public Settings getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	public int getStatus() {
		return mStatus;
	}
}
