package meltarel.doubletaps;

/**
 * Callbacks from the service when the projection stops and when a screenshot is added.
 */
public interface CaptureListener {
    void onProjectionStopped();
    void onImageAdded();
}
