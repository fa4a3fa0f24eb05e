package brasaria.android.callback;

/** The game's main callbacks: init, login, switching account, logout and exit. */
public interface Brasaria_CallBackListener {
	public void Brasaria_InitSuccess();

	public void Brasaria_InitFail(int code);

	public void Brasaria_LoginSuccess(String token, String userInfo);

	public void Brasaria_LoginFail(int code);

	public void Brasaria_SwitchingAccount(boolean success, String token, String userInfo);

	public void Brasaria_LogoutSuccess();

	public void Brasaria_LogoutFail(int code);

	public void Brasaria_ExitGame();
}
