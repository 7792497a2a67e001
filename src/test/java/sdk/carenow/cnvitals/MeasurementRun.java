/*
 * Feeds one finger frame at a time until CNV2 finishes, building a line from the progress, vital
 * signs, progress message and finger alert. It prints that line with the elapsed time only when it
 * differs from the last one printed. At the end it prints the result code and every saved
 * preference in key order.
 */
package sdk.carenow.cnvitals;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

/**
 * Not a test: starts CNV2 on the phone stand-in, holds a finger with a pulse of -Dbpm beats a
 * minute (75 when not given) on the lens until CNV2 finishes, and prints what the screen shows.
 * The phone's last known GPS location is -Dlat and -Dlon (52.52 and 13.405 when not given).
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementRun {
    @Test
    public void run() {
        // Integer.getInteger falls back to 75 when -Dbpm is not a whole number, while lat or lon
        // that do not parse throw NumberFormatException.
        int bpm = Integer.getInteger("bpm", 75);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(System.getProperty("lat", "52.52")));
        location.setLongitude(Double.parseDouble(System.getProperty("lon", "13.405")));
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Phone phone = new Phone("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION");
        CNV2 screen = phone.activity;
        String last = "";
        for (int frame = 0; !screen.isFinishing(); frame++) {
            phone.finger(1, bpm);
            String now = screen.percentageText.getText() + " | heart " + screen.heartRateText.getText()
                    + " | breathing " + screen.respRateText.getText() + " | SpO2 " + screen.spo2Text.getText()
                    + " | " + screen.progressMessage.getText()
                    + (screen.fingerAlertText.getVisibility() == View.VISIBLE ? " | finger alert" : "");
            if (!now.equals(last)) {
                // frame / 30.0 turns the frame count into seconds, for example frame 45 prints 1.5
                // s.
                System.out.printf("%5.1f s  %s%n", frame / 30.0, now);
                last = now;
            }
        }
        System.out.println("result code: " + shadowOf(screen).getResultCode());
        // TreeMap orders the keys; heartdata is printed as its first 200 characters only.
        Map<String, ?> saved = new TreeMap<>(screen.getSharedPreferences("CNV", 0).getAll());
        saved.forEach((key, value) -> System.out.println(key + " = "
                + (key.equals("heartdata") ? String.valueOf(value).substring(0, 200) + "..." : value)));
    }
}
