// Stand-in for the social sign-in SDK's cn.sharesdk.framework.Platform. It is a stand-in, not the
// vendor's class: showUser does not reach any sign-in service; it reads a stand-in account from a
// settings file (see accountFile) and answers onComplete(ACTION_USER_INFOR) on the caller's thread.
package cn.sharesdk.framework;

import java.io.IOException;

public abstract class Platform {

	/** The action of showUser, as passed to the PlatformActionListener. */
	public static final int ACTION_USER_INFOR = 8;

	private PlatformActionListener listener;
	private final PlatformDb db = new PlatformDb();

	public abstract String getName();

	/** Path of the properties file holding this platform's stand-in account. */
	protected abstract String accountFile();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** No client app here to sign in through, so the choice changes nothing. */
	public void SSOSetting(boolean disable) {
	}

	/**
	 * Reads the stand-in account into getDb() and answers onComplete with its values, or onError
	 * when the settings file cannot be read. The account argument is not used.
	 */
	public void showUser(String account) {
		try {
			db.load(accountFile());
		} catch (IOException e) {
			listener.onError(this, ACTION_USER_INFOR, e);
			return;
		}
		listener.onComplete(this, ACTION_USER_INFOR, db.toMap());
	}
}
