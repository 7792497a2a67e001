// Stand-in for the phone that hosts CNV2 under Robolectric: one back camera "0" with a torch, the
// four motion sensors CNV2 listens to, a speaker and the permissions given. It starts CNV2 as
// Android does and puts a fingertip (or nothing) on the lens, 30 frames a second of Robolectric's clock.
package device;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;

import sdk.carenow.cnvitals.CNV2;

public class Phone {
    public static final int WIDTH = 64;
    public static final int HEIGHT = 48;
    public final ActivityController<CNV2> controller;
    public final CNV2 activity;
    public final SensorManager sensors;
    private int frameCount;

    /** Grants the permissions, then builds CNV2 and resumes it with its preview surface in place. */
    public Phone(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        // A phone has been up for a while.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = Shadow.extract(characteristics);
        camera.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(WIDTH, HEIGHT)).build());
        camera.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 30), new Range<>(30, 30)});
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        sensors = app.getSystemService(SensorManager.class);
        for (int type : new int[]{4, 1, 11, 9}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        // The speaker plays the tone for an hour, longer than any run here, so its loop never restarts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        controller = Robolectric.buildActivity(CNV2.class).create().start();
        activity = controller.get();
        activity.textureView.setSurfaceTexture(new SurfaceTexture(0));
        controller.postCreate(null).resume().visible();
        idle();
        motion(SensorManager.GRAVITY_EARTH);
    }

    /** Accelerometer and gravity read g along the screen's normal: about 9.81 at rest, more in a jolt. */
    public void motion(float g) {
        for (int type : new int[]{1, 9}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), new float[]{0f, 0f, g}).build());
        }
    }

    /** A torch-lit fingertip whose brightness follows a pulse of bpm beats a minute (0: none). */
    public void finger(int frames, int bpm) {
        frames(frames, bpm, 100, 100, 200);
    }

    /** The bare lens, finger lifted. */
    public void lift(int frames) {
        frames(frames, 0, 60, 128, 120);
    }

    /** Frames of mean Y about y, with a pulse of bpm beats a minute, and flat U and V, until CNV2 finishes. */
    public void frames(int frames, int bpm, double y, int u, int v) {
        for (int i = 0; i < frames && !activity.isFinishing(); i++) {
            // Advances the clock by 33 or 34 ms so every 30 frames span exactly one second: the
            // first two frames get 33 ms, the third 34.
            shadowMainLooper().idleFor(Duration.ofMillis((frameCount + 1) * 1000L / 30 - frameCount * 1000L / 30));
            frameCount++;
            double minutes = SystemClock.uptimeMillis() / 60000.0;
            PhoneImageReader.latest = new Frame(WIDTH, HEIGHT, y + 1.5 * Math.sin(2 * Math.PI * bpm * minutes), u, v);
            // On a device the ImageReader calls this listener itself when a frame arrives; here
            // Phone posts the call and leaves the frame in PhoneImageReader.latest.
            activity.backgroundHandler.post(() -> activity.imageListener.onImageAvailable(activity.imageReader));
            idle();
        }
    }

    /** Lets the camera thread, then the main thread, run all they have been given. */
    public void idle() {
        shadowOf(activity.backgroundThread.getLooper()).idle();
        shadowMainLooper().idle();
    }
}
