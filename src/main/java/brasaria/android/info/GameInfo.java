package brasaria.android.info;

/** The game's version and current role/server, sent in the request headers. */
public class GameInfo {

	public static String GameType;

	private String gameVersion;
	private String gameResVersion;
	private String roleId;
	private String roleName;
	private String gameServerId;

	public GameInfo(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public String getGameResVersion() {
		return gameResVersion;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getGameServerId() {
		return gameServerId;
	}

	/** Forgets the role and server (on login and logout). */
	public void clean() {
		roleId = null;
		roleName = null;
		gameServerId = null;
	}
}
