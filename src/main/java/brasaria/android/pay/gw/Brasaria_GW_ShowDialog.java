package brasaria.android.pay.gw;

/**
 * Dialog handle a channel may take with pay data; the Google channel takes it and leaves it unused.
 */
public class Brasaria_GW_ShowDialog {
}
