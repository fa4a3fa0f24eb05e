package brasaria.android.callback;

/** Type of a Brasaria_Statics callback field; the game may hold one. */
public interface Brasaria_AccountBindListener {
}
