package brasaria.android.callback;

/** The game's callback for spreads results: a key and its values. */
public interface Brasaria_SpreadsCallBack {
	public void Brasaria_Spreads(String... data);
}
