// Stand-in for a phone camera writing into an ImageReader: the reader hands out the frame that the
// camera (Phone) wrote last.
package device;

import android.media.Image;
import android.media.ImageReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

@Implements(ImageReader.class)
public class PhoneImageReader extends ShadowImageReader {
    static Image latest;

    @Implementation
    protected Image acquireLatestImage() {
        // Repeats this image each call; Android then gives null.
        return latest;
    }
}
