// Stand-in for a YUV_420_888 camera frame as phones lay it out: a full Y plane, and U and V as two
// views, one byte apart, of one interleaved chroma buffer (V first, pixel stride 2).
package device;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

class Frame extends Image {
    final int width;
    final int height;
    final Plane[] planes;

    /** Y follows level (pixels dithered so the mean keeps its fraction); U and V are flat. */
    Frame(int width, int height, double level, int u, int v) {
        this.width = width;
        this.height = height;
        byte[] y = new byte[width * height];
        for (int i = 0; i < y.length; i++) {
            y[i] = (byte) (level + (i % 16) / 16.0);
        }
        byte[] chroma = new byte[width * height / 2];
        for (int i = 0; i < chroma.length; i += 2) {
            chroma[i] = (byte) v;
            chroma[i + 1] = (byte) u;
        }
        planes = new Plane[]{plane(ByteBuffer.wrap(y), 1), plane(ByteBuffer.wrap(chroma, 1, chroma.length - 1).slice(), 2),
                plane(ByteBuffer.wrap(chroma, 0, chroma.length - 1).slice(), 2)};
    }

    Plane plane(ByteBuffer buffer, int pixelStride) {
        return new Plane() {
            @Override
            public int getRowStride() {
                return width;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        // Always 0 here, whereas a camera frame carries its capture time.
        return 0;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
    }
}
