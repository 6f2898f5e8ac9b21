package meltarel.doubletaps;

/**
 * Callbacks for when the connection to the service is made and lost.
 */
public interface ServiceConnectionListener {
    void onServiceConnected();
    void onServiceDisconnected();
}
