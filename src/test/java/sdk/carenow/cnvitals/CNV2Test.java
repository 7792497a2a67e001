/*
 * Drives CNV2 under Robolectric through Phone, which grants permissions, provides the camera,
 * motion sensors and speaker, and feeds 30 frames a second of a lit fingertip or bare lens. Tests
 * cover setup and teardown, the buttons, opening and closing the camera across pause and resume,
 * and the permission request. Most cover the measurement itself: the order of states, the values
 * saved to the "CNV" preferences, and how red samples and SpO2 estimates follow chosen frame
 * colours. One test builds CNV2 directly to fill spo2History by hand.
 */
package sdk.carenow.cnvitals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CNV2Test {
    static final String CAMERA = "android.permission.CAMERA";
    static final String LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    /**
     * CNV2 keeps its results in the preferences file "CNV", opened with mode 0, which is
     * MODE_PRIVATE.
     */
    static SharedPreferences saved(CNV2 screen) {
        return screen.getSharedPreferences("CNV", 0);
    }

    @Test
    public void screenOpensPlayingMusicAndListeningToTheSensors() throws InterruptedException {
        Phone phone = new Phone(CAMERA);
        CNV2 screen = phone.activity;
        for (View view : new View[]{screen.textureView, screen.progressBar, screen.progressMessage, screen.percentageText,
                screen.backButton, screen.musicButton, screen.frameLayout, screen.heartImage, screen.spo2Text,
                screen.spo2Image, screen.respRateText, screen.respRateImage, screen.heartRateText,
                screen.heartRateImage, screen.fingerAlertText}) {
            assertNotNull(view);
        }
        assertFalse(screen.getSupportActionBar().isShowing());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Starting Measurement", screen.percentageText.getText().toString());
        assertTrue(screen.mediaPlayer.isPlaying());
        // Sensor types 4, 1, 11 and 9 are Android's gyroscope, accelerometer, rotation vector and
        // gravity; sensorReader must listen to all four.
        for (int type : new int[]{4, 1, 11, 9}) {
            assertTrue(shadowOf(phone.sensors).hasListener(screen.sensorReader, phone.sensors.getDefaultSensor(type)));
        }
        // Destroying the screen must unregister the reader and end its handler thread; join waits
        // up to five seconds before the thread is checked.
        phone.controller.pause().stop().destroy();
        assertFalse(shadowOf(phone.sensors).hasListener(screen.sensorReader));
        screen.sensorReader.handlerThread.join(5000);
        assertFalse(screen.sensorReader.handlerThread.isAlive());
    }

    @Test
    public void backCancelsWithResultCode2() {
        CNV2 screen = new Phone(CAMERA).activity;
        screen.backButton.performClick();
        assertEquals(2, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void musicControlStopsAndRestartsTheMusic() {
        CNV2 screen = new Phone(CAMERA).activity;
        screen.musicButton.performClick();
        assertFalse(screen.mediaPlayer.isPlaying());
        assertEquals(R.drawable.music_disable, shadowOf(screen.musicButton.getDrawable()).getCreatedFromResId());
        screen.musicButton.performClick();
        assertTrue(screen.mediaPlayer.isPlaying());
        assertEquals(R.drawable.music, shadowOf(screen.musicButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraOpensWithTheTorchOnAndClosesOnPause() {
        Phone phone = new Phone(CAMERA);
        CNV2 screen = phone.activity;
        assertEquals("0", screen.cameraDevice.getId());
        assertNotNull(screen.captureSession);
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) screen.previewRequestBuilder.get(CaptureRequest.FLASH_MODE));
        phone.controller.pause();
        assertNull(screen.captureSession);
        assertNull(screen.cameraDevice);
        // With camera "0" removed, resuming must fail to open a device and still leave one
        // cameraLock permit free; the final pause tidies up.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).removeCamera("0");
        phone.controller.resume();
        assertNull(screen.cameraDevice);
        assertEquals(1, screen.cameraLock.availablePermits());
        phone.controller.pause();
    }

    @Test
    public void withoutCameraPermissionItIsAskedFor() {
        CNV2 screen = new Phone().activity;
        // Without CAMERA granted, the screen asks for it with request code 401 and opens no
        // camera.
        assertEquals(401, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertNull(screen.cameraDevice);
    }

    @Test
    public void pulseIsMeasuredAndSavedWithTheLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Phone phone = new Phone(CAMERA, LOCATION);
        CNV2 screen = phone.activity;
        List<CNV2.MeasureState> states = new ArrayList<>(Arrays.asList(screen.state));
        // At most 60 seconds of finger at 30 frames a second; the loop stops once CNV2 finishes,
        // and states gains an entry only when the state changes.
        for (int frame = 0; frame < 60 * 30 && !screen.isFinishing(); frame++) {
            phone.finger(1, 75);
            if (screen.state != states.get(states.size() - 1)) {
                states.add(screen.state);
            }
        }
        assertEquals(Arrays.asList(CNV2.MeasureState.FINDING_FINGER, CNV2.MeasureState.FINDING_PULSE,
                CNV2.MeasureState.RECORDING, CNV2.MeasureState.FINISHED), states);
        int shown = Integer.parseInt(screen.heartRateText.getText().toString().replace("bpm", ""));
        assertTrue(shown >= 70 && shown <= 80);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        SharedPreferences saved = saved(screen);
        assertEquals(shown, saved.getInt("heart_rate", 0));
        // Breathing is saved as the heart rate divided by 5 in integer arithmetic, for example 75
        // bpm gives 15.
        assertEquals(shown / 5, saved.getInt("resp_rate", 0));
        assertTrue(saved.getInt("spo2", 0) > 65);
        assertTrue(saved.getInt("higho2", 0) >= saved.getInt("lowo2", 100));
        assertEquals(screen.signalStrength, saved.getString("signal", null));
        JsonObject heartData = JsonParser.parseString(saved.getString("heartdata", "")).getAsJsonObject();
        // The heartdata JSON must hold a grid whose fourth row has four entries, a non-empty
        // amplitude list and the LIMITED hardware level that Phone gave the camera.
        assertEquals(4, heartData.getAsJsonArray("grid").get(3).getAsJsonArray().size());
        assertFalse(heartData.getAsJsonArray("amplitudes").isEmpty());
        assertEquals("camera2 - limited", heartData.getAsJsonObject("metadata").get("camera_hardware_level").getAsString());
        assertEquals("52.5", saved.getString("latitude", null));
        assertEquals("13.25", saved.getString("longitude", null));
    }

    @Test
    public void liftingTheFingerShowsTheAlertAndResetsProgress() {
        Phone phone = new Phone(CAMERA);
        CNV2 screen = phone.activity;
        // After fifteen seconds of finger, four lifted frames already show the alert and zero the
        // progress; after a fifth the state is FINDING_FINGER.
        phone.finger(15 * 30, 75);
        assertTrue(screen.progressPercent > 0);
        phone.lift(4);
        assertEquals(View.VISIBLE, screen.fingerAlertText.getVisibility());
        assertEquals(0, screen.progressPercent);
        assertEquals("0% Completed", screen.percentageText.getText().toString());
        phone.lift(1);
        assertEquals(CNV2.MeasureState.FINDING_FINGER, screen.state);
    }

    @Test
    public void withNoPulseTheSearchGivesUpAfter10sAndRecordsAnyway() {
        Phone phone = new Phone(CAMERA);
        CNV2 screen = phone.activity;
        // bpm 0 keeps brightness flat, so no pulse is found: still FINDING_PULSE after 10 s, then
        // within 2 more seconds pulse_not_found and RECORDING.
        phone.finger(10 * 30, 0);
        assertEquals(CNV2.MeasureState.FINDING_PULSE, screen.state);
        phone.finger(2 * 30, 0);
        assertTrue(screen.messages.contains("pulse_not_found"));
        assertEquals(CNV2.MeasureState.RECORDING, screen.state);
        // Forty more seconds finish the run; with no pulse and no location permission, heart rate
        // and SpO2 are saved as 0 and the coordinates as empty strings.
        phone.finger(40 * 30, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(0, saved(screen).getInt("heart_rate", -1));
        assertEquals(0, saved(screen).getInt("spo2", -1));
        assertEquals("", saved(screen).getString("latitude", null));
        assertEquals("", saved(screen).getString("longitude", null));
    }

    @Test
    public void signalStrengthFollowsTheSpreadOfTheSpo2Estimates() {
        CNV2 screen = new CNV2();
        String[] expected = {"Good", "Weak", "Poor"};
        // Spreads, highest minus lowest, of 2, 4 and 9 points give Good, Weak and Poor; in each
        // history the first value is lowest, 99 highest, and the last becomes spo2Value.
        int[][] histories = {{97, 98, 99}, {95, 99, 97}, {90, 99, 96}};
        for (int i = 0; i < 3; i++) {
            screen.spo2History = new ArrayList<>();
            for (int value : histories[i]) {
                screen.spo2History.add(value);
            }
            screen.updateSpo2Stats();
            assertEquals(expected[i], screen.signalStrength);
            assertEquals(99, screen.highO2);
            assertEquals(histories[i][0], screen.lowO2);
            assertEquals(histories[i][2], screen.spo2Value);
        }
    }

    @Test
    public void redLevelFollowsVAndADarkFingerKeepsItsSamples() {
        Phone phone = new Phone(CAMERA);
        CNV2 screen = phone.activity;
        // Y and U stay equal while V rises from 200 to 230, and the red sample must rise with it.
        phone.frames(1, 0, 100, 100, 200);
        phone.frames(1, 0, 100, 100, 230);
        assertTrue(screen.redSamples.get(1) > screen.redSamples.get(0));
        // Dark frames at Y 50 still add samples: 40 frames in all give 40 red samples and 10 SpO2
        // estimates.
        phone.frames(38, 0, 50, 100, 200);
        assertEquals(40, screen.redSamples.size());
        assertEquals(10, screen.spo2History.size());
    }

    @Test
    public void spo2ComparesTheRedAndBluePulsesAfterBlackFrames() {
        Phone phone = new Phone(CAMERA);
        CNV2 screen = phone.activity;
        // Two black frames come first; then Y alternates between 100 and 104 and V between 200 and
        // 208, and these pulses must give an SpO2 of 95.
        phone.frames(2, 0, 0, 128, 128);
        for (int frame = 0; frame < 40; frame++) {
            phone.frames(1, 0, 100 + frame % 2 * 4, 100, 200 + frame % 2 * 8);
        }
        assertEquals(40, screen.redSamples.size());
        assertEquals(95, screen.spo2Value);
    }
}
