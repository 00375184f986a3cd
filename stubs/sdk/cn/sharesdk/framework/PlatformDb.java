// Stand-in for the social sign-in SDK's cn.sharesdk.framework.PlatformDb. It is a stand-in, not the
// vendor's class: it holds the stand-in account that Platform.showUser read from a properties file
// with the keys userId, userName, userIcon and userGender.
package cn.sharesdk.framework;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

public class PlatformDb {

	private final Properties account = new Properties();

	public String getUserId() {
		return account.getProperty("userId");
	}

	public String getUserName() {
		return account.getProperty("userName");
	}

	public String getUserIcon() {
		return account.getProperty("userIcon");
	}

	public String getUserGender() {
		return account.getProperty("userGender");
	}

	void load(String path) throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
		try {
			account.clear();
			account.load(in);
		} finally {
			in.close();
		}
	}

	HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (String key : account.stringPropertyNames()) {
			map.put(key, account.getProperty(key));
		}
		return map;
	}
}
