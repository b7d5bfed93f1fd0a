// Stand-in for the device camera (there is no camera under Robolectric): the scanner screen reads its
// preview frames from here. A test puts in front of the "camera" the picture it wants scanned (for example
// a Bitmap with a QR code drawn by ZXing's encoder); with no picture set the camera sees nothing.
package devicestub;

import android.graphics.Bitmap;

public final class CameraFrames {
    private static Bitmap frame;

    private CameraFrames() {
    }

    /** For tests: the picture the camera sees from now on (null: nothing in view). */
    public static synchronized void setFrame(Bitmap picture) {
        frame = picture;
    }

    /** The current preview frame, or null when nothing is in view. */
    public static synchronized Bitmap nextFrame() {
        return frame;
    }
}
