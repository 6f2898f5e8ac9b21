package meltarel.doubletaps;

/**
 * Callbacks for when capturing starts and stops.
 */
public interface CaptureStateListener {
    void onCaptureStart();
    void onCaptureStop();
}
