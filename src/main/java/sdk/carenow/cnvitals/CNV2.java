/*
 * Runs a camera-based vital-signs measurement with the torch lit. onResume starts a background
 * thread and opens the first camera, the device callback starts a preview session, and each frame
 * reaches imageListener on that thread. The listener converts the frame to RGB to gather red and
 * blue levels for an SpO2 estimate, then computes luma and chroma means, a luma deviation and 4x4
 * cell statistics, and posts them to the UI thread through StateUpdater. processSample takes such
 * a values array, filters and smooths the luma change, decides whether a finger covers the lens,
 * finds beats by template correlation and updates the heart rate, respiration and SpO2 views.
 * Results go to the "CNV" shared preferences, either on an accepted beat more than 45 s after
 * onCreate or from MeasurementSaveTask once the state is FINISHED, and then the activity finishes;
 * sample sums are shared between threads under the activity's monitor, and cameraLock orders
 * camera opening and closing.
 */
package sdk.carenow.cnvitals;

import app.monitor.ActivityRestarter;
import app.monitor.StateUpdater;
import app.monitor.stats.HeartRateEstimator;
import app.monitor.stats.SignalAnalyzer;
import app.monitor.filter.IirFilter;
import app.monitor.filter.SampleBuffer;
import app.monitor.model.Beat;
import app.monitor.model.Measurement;
import app.monitor.model.MeasurementHolder;
import app.monitor.model.SampleResult;
import app.monitor.model.ScaledVector;
import app.monitor.model.Series3;
import app.monitor.model.Statistics;
import app.sdk.sensors.SensorReader;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.location.LocationServices;
import com.google.gson.GsonBuilder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CNV2 extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Created once in onCreate and applied in processSample to each frame's change in mean luma,
     * so one instance sees the whole run of frames.
     */
    public IirFilter filter;
    /**
     * Set in openCamera from INFO_SUPPORTED_HARDWARE_LEVEL and written as text into the saved
     * metadata by describeHardwareLevel.
     */
    public int cameraHardwareLevel;
    public Measurement heartData;
    /**
     * Progress percent is measured from this time. processSample resets it when the finger is
     * removed; until then it holds its default 0, so the elapsed time is the whole uptime.
     */
    public long sampleStartTime;
    /**
     * Set at the end of onCreate. An accepted beat more than 45000 ms after it saves the results
     * and finishes the activity.
     */
    public long measureStartTime;
    /**
     * Text form of videoSize, set in openCamera and stored as "camera_resolution" metadata only
     * when it is not null.
     */
    public String resolution;
    public SensorReader sensorReader;
    /**
     * History of filtered luma changes, newest at index 0. processSample picks its smoothing
     * weights from the length of its data array.
     */
    public SampleBuffer sampleHistory;
    public ImageView musicButton;
    public FrameLayout frameLayout;
    public ImageView heartImage;
    public ImageView heartRateImage;
    public ImageView respRateImage;
    public ImageView spo2Image;
    public TextView spo2Text;
    /**
     * Read from the camera characteristics in openCamera; startPreview only logs the last range
     * and does not put it in the request.
     */
    public Range<Integer>[] fpsRanges;
    public TextView heartRateText;
    public TextView respRateText;
    /**
     * Created in onResume and cleared in onPause. Image frames, camera state callbacks and capture
     * results all run on its thread.
     */
    public Handler backgroundHandler;
    /**
     * Started in onResume before any camera opening, and quit and joined in onPause after
     * closeCamera.
     */
    public HandlerThread backgroundThread;
    public CameraDevice cameraDevice;
    /**
     * Delivers YUV_420_888 frames to imageListener. It is created anew on each openCamera, after
     * the earlier one is closed.
     */
    public ImageReader imageReader;
    /**
     * Kept so lockExposure and unlockExposure can change exposure keys and re-issue the repeating
     * request built by startPreview.
     */
    public CaptureRequest.Builder previewRequestBuilder;
    public CameraCaptureSession captureSession;
    public Size previewSize;
    /**
     * Converted RGB pixels of the latest frame. It only grows, so after a larger frame later
     * frames leave stale values past their own pixels.
     */
    public int[] rgbBuffer;
    public TextureView textureView;
    public Size videoSize;
    public TextView backButton;
    /**
     * Set by updateSpo2Stats from the spread of the SpO2 estimates, and saved under "signal".
     */
    public String signalStrength;
    public MediaPlayer mediaPlayer;
    public TextView progressMessage;
    public ProgressBar progressBar;
    public TextView fingerAlertText;
    public TextView percentageText;
    /**
     * Holds the beat-detection state that processSample reads and writes on every frame: good and
     * lost frame counts, the 21-sample window, correlations, peak intervals and heart rates.
     */
    public HeartRateEstimator estimator;
    /**
     * True only when openCamera finds a hardware level above LIMITED that is not LEGACY. Then
     * capture results record exposure and ISO, and lockExposure sets them manually.
     */
    public boolean manualExposure = false;
    /**
     * One permit. openCamera takes it and the device state callback gives it back; closeCamera
     * takes it so it cannot close while an opening is still in flight.
     */
    public Semaphore cameraLock = new Semaphore(1);
    /**
     * Whether music should play. onPause keeps it across stopMusic so onResume can restart
     * playback.
     */
    public boolean musicPlaying = true;
    public ArrayList<String> messages = new ArrayList<>();
    public int pulseCount = 0;
    /**
     * Exposure time and ISO of the last completed capture, recorded only with manualExposure. A
     * value of 0 means none was recorded and the save task then leaves that metadata out.
     */
    public long exposureTime = 0L;
    public int iso = 0;
    /**
     * Set by processSample to FINGER_REMOVED, FINGER_FOUND or PULSE_FOUND as detection progresses.
     */
    public DetectionStage stage = DetectionStage.INIT;
    public boolean movementDetected = false;
    public ArrayList<Beat> measurements = new ArrayList<>();
    /**
     * Mean luma of the previous frame. The filter input is this value minus the current mean, so
     * the first frame is compared with 0.
     */
    public double lastValue = 0.0;
    public MeasureState previousState = MeasureState.FINDING_FINGER;
    public int remainingSeconds = 30;
    public long pulseSearchStart = 0L;
    public long exposureLockTime = 0L;
    public MeasureState state = MeasureState.FINDING_FINGER;
    /**
     * Percent of the 30 s sampling window, computed on each accepted beat and reset to 0 when the
     * finger is removed.
     */
    public int progressPercent = 0;
    /**
     * Frames since the last finger removal, counting frames with zero red level too. SpO2 is
     * estimated only once it passes 30.
     */
    public int sampleCount = 0;
    /**
     * Latest SpO2 estimate from the camera thread, later replaced by updateSpo2Stats with the last
     * history entry.
     */
    public int spo2Value = 0;
    /**
     * Running sums of the red and blue levels of kept frames, the numerators of the means used in
     * the SpO2 formula. Guarded by the activity's monitor.
     */
    public float redSum = 0.0F;
    public float blueSum = 0.0F;
    public float maxRed = 0.0F;
    public float maxBlue = 0.0F;
    /**
     * Levels lie between 0 and 1, so the minima start at 1 and the maxima at 0, and the first kept
     * frame sets all four.
     */
    public float minRed = 1.0F;
    public float minBlue = 1.0F;
    /**
     * Start values used until updateSpo2Stats replaces them with the highest and lowest estimates.
     */
    public int highO2 = 0;
    public int lowO2 = 100;
    /**
     * Per-frame red and blue levels of kept frames, in arrival order. Both lists grow together and
     * are cleared together on finger removal.
     */
    public ArrayList<Double> redSamples = new ArrayList<>();
    public ArrayList<Double> blueSamples = new ArrayList<>();
    /**
     * Every SpO2 estimate since the activity was created. Unlike the sample lists, a finger
     * removal does not clear it.
     */
    public ArrayList<Integer> spo2History = new ArrayList<>();
    /**
     * Stay empty until the location success listener sets them, or when location permission is
     * missing.
     */
    public String latitude = "";
    public String longitude = "";

    /**
     * The save task stores its results only when state is FINISHED.
     */
    public enum MeasureState {
        ON_HOLD,
        FINDING_FINGER,
        FINDING_PULSE,
        RECORDING,
        FINISHED
    }

    /**
     * Progress of finger and pulse detection. The timer values are not assigned anywhere in the
     * code of this activity.
     */
    public enum DetectionStage {
        INIT,
        FINGER_FOUND,
        FINGER_REMOVED,
        PULSE_FOUND,
        TIMER_ABOVE_SAMPLE_TIME,
        TIMER_ABOVE_FINDING_PULSE_TIME,
        TIMER_ABOVE_FINDING_FINGER_TIME
    }

    public CNV2() {
        Log.d("CNVitals", "constructor finished");
    }

    /**
     * color is inserted as a font color in HTML and also parsed by Color.parseColor, so it must be
     * a form both accept, such as "#RRGGBB".
     */
    public static void updateSignalBar(CNV2 activity, int progress, String color, String label) {
        // The same color string tints the bar and colours the label, so a bad color string throws
        // from Color.parseColor before the label changes.
        activity.progressBar.setProgress(progress);
        activity.progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(color)));
        // Wrapping the label in a font tag makes Html.fromHtml render it in the bar's colour,
        // after the fixed prefix text.
        String coloredLabel = "<font color=" + color + ">" + label + "</font>";
        activity.progressMessage.setText(Html.fromHtml("Signal strenth is " + coloredLabel));
    }

    /**
     * These static accessors give the inner MeasurementSaveTask the estimator, counters, messages,
     * state and location of the activity.
     */
    public static HeartRateEstimator getBeatDetector(CNV2 cnv2) {
        return cnv2.estimator;
    }

    /**
     * Returns the last size of the array. An empty array throws ArrayIndexOutOfBoundsException and
     * a null array throws NullPointerException; in openCamera both are caught and logged.
     */
    public static Size chooseVideoSize(Size[] sizeArr) {
        Log.d("CNVitals", "choosing video size");
        return sizeArr[sizeArr.length - 1];
    }

    /**
     * Runs when the last-location request succeeds. A null location, which the request can return,
     * leaves the previous strings in place.
     */
    private void onLocation(Location location) {
        if (location != null) {
            this.latitude = Double.toString(location.getLatitude());
            this.longitude = Double.toString(location.getLongitude());
        }
    }

    public static int getPulseCount(CNV2 cnv2) {
        return cnv2.pulseCount;
    }

    public static ArrayList getMessages(CNV2 cnv2) {
        return cnv2.messages;
    }

    /**
     * Recomputes highO2, lowO2, signalStrength and spo2Value from the SpO2 history under the
     * activity's lock.
     */
    public static void refreshStats(CNV2 cnv2) {
        cnv2.updateSpo2Stats();
    }

    public static String getLongitude(CNV2 cnv2) {
        return cnv2.longitude;
    }

    public static String getLatitude(CNV2 cnv2) {
        return cnv2.latitude;
    }

    public static MeasureState getState(CNV2 cnv2) {
        return cnv2.state;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The location request is asynchronous, so latitude and longitude stay empty until its
        // success listener runs, and results saved before then carry empty strings.
        fetchLocation();
        super.onCreate(bundle);
        redSamples = new ArrayList<>();
        blueSamples = new ArrayList<>();
        spo2History = new ArrayList<>();
        // requestWindowFeature must come before setContentView, otherwise the window would already
        // be configured.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vital_signs_process);
        textureView = (TextureView) findViewById(R.id.texture);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressMessage = (TextView) findViewById(R.id.progressMsg);
        percentageText = (TextView) findViewById(R.id.percentageText);
        backButton = (TextView) findViewById(R.id.back);
        musicButton = (ImageView) findViewById(R.id.music);
        ImageView imageView = (ImageView) findViewById(R.id.gifView);
        Glide.with(this).load("file:///android_asset/rate.gif").into(imageView);
        frameLayout = (FrameLayout) findViewById(R.id.frame);
        frameLayout.setZ(1.0f);
        heartImage = (ImageView) findViewById(R.id.heartImg);
        heartImage.bringToFront();
        percentageText.setText("Starting Measurement");
        spo2Text = (TextView) findViewById(R.id.spo2);
        spo2Image = (ImageView) findViewById(R.id.spo2Img);
        respRateText = (TextView) findViewById(R.id.respRate);
        respRateImage = (ImageView) findViewById(R.id.respRateImg);
        heartRateText = (TextView) findViewById(R.id.heartRate);
        heartRateImage = (ImageView) findViewById(R.id.heartRateImg);
        fingerAlertText = (TextView) findViewById(R.id.fingerRemovedAlert);
        getApplicationContext().getSharedPreferences("CNV", MODE_PRIVATE).getInt("spo2", 0);
        Glide.with(this).load("file:///android_asset/spin.gif").into(spo2Image);
        Glide.with(this).load("file:///android_asset/spin.gif").into(heartRateImage);
        Glide.with(this).load("file:///android_asset/spin.gif").into(respRateImage);
        sensorReader = new SensorReader(getApplicationContext());
        // Four sensors start here and are stopped together in onDestroy through stopSensors.
        sensorReader.startSensor(Sensor.TYPE_GYROSCOPE);
        sensorReader.startSensor(Sensor.TYPE_ACCELEROMETER);
        sensorReader.startSensor(Sensor.TYPE_ROTATION_VECTOR);
        sensorReader.startSensor(Sensor.TYPE_GRAVITY);
        // Built once so the same filter handles every frame's luma change in processSample.
        filter = new IirFilter(new double[]{1.0d, 0.0d, 0.0d, 0.0d}, new double[]{1.0d, 1.0d, 1.0d, 1.0d});
        // If its data array has length 7, processSample uses the seven-point weights. Lengths
        // other than 5, 7 or 9 make the smoothed value 0.
        sampleHistory = new SampleBuffer(7);
        estimator = new HeartRateEstimator();
        // Anonymous SignalAnalyzer with no overrides, attached to the estimator before any frame
        // arrives.
        estimator.analyzer = new SignalAnalyzer() {
        };
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 2 tells the caller the user left with the back button rather than
                // finishing a measurement.
                CNV2.this.setResult(2);
                CNV2.this.finish();
            }
        });
        SystemClock.uptimeMillis();
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopMusic releases the player and builds a new one, so the else branch starts
                // that new player from the beginning.
                if (musicPlaying) {
                    musicButton.setImageResource(R.drawable.music_disable);
                    stopMusic();
                } else {
                    musicButton.setImageResource(R.drawable.music);
                    mediaPlayer.start();
                    musicPlaying = true;
                }
            }
        });
        try {
            Log.d("CNvitals", "Playing music");
            mediaPlayer = MediaPlayer.create(this, R.raw.music);
            mediaPlayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored "music" flag (default true) decides whether playback starts, and a positive
        // "music_state" value is used as the position in milliseconds to seek to.
        musicPlaying = getApplicationContext().getSharedPreferences("CNV", MODE_PRIVATE).getBoolean("music", true);
        if (musicPlaying) {
            int i = getApplicationContext().getSharedPreferences("CNV", MODE_PRIVATE).getInt("music_state", 0);
            mediaPlayer.start();
            musicPlaying = true;
            if (i > 0) {
                mediaPlayer.seekTo(i);
            }
        } else {
            musicButton.setImageResource(R.drawable.music_disable);
        }
        // Start of the 45 s limit that processSample checks before saving and finishing.
        measureStartTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The music setting outlasts the pause, so onResume starts the music again.
        boolean playing = musicPlaying;
        stopMusic();
        musicPlaying = playing;
        // The camera is closed while the background thread still runs, so its callbacks can finish
        // before the thread is quit.
        closeCamera();
        // quitSafely lets messages already queued run, and join waits for the thread to end. A
        // null thread throws NullPointerException, which the catch only logs.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException | NullPointerException e) {
            Log.e("CNVitals", e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onPause, stopMusic has left a new player, so playback restarts from the start of
        // the track.
        if (musicPlaying) {
            mediaPlayer.start();
            musicPlaying = true;
        }
        // The thread and handler must exist before the camera opens, because openCamera passes
        // backgroundHandler for frames and device callbacks.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        Log.d("CNVitals", "Resuming");
        // If the texture is ready the camera opens at once; otherwise surfaceListener opens it
        // when the texture becomes available.
        if (textureView.isAvailable()) {
            openCameraIfPermitted();
        } else {
            textureView.setSurfaceTextureListener(this.surfaceListener);
        }
    }

    /**
     * Only texture availability matters here. Returning true from onSurfaceTextureDestroyed lets
     * TextureView release the surface texture itself.
     */
    public TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
            Log.d("CNVitals", "texture available !");
            openCameraIfPermitted();
        }
    };

    /**
     * Every path of this callback gives back the permit openCamera took. onOpened starts the
     * preview before releasing, so closeCamera waits until the session request has been made.
     */
    public CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onDisconnected(CameraDevice device) {
            cameraLock.release();
            device.close();
            CNV2.this.cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice device, int i) {
            // An error closes the device and ends the activity instead of retrying.
            cameraLock.release();
            device.close();
            CNV2.this.cameraDevice = null;
            finish();
        }

        @Override
        public void onOpened(CameraDevice device) {
            CNV2.this.cameraDevice = device;
            startPreview();
            cameraLock.release();
        }
    };

    /**
     * Runs on the background handler thread. acquireLatestImage drops older queued frames and
     * returns null when there is none, which only logs.
     */
    public ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            int[] histogram = new int[256];
            Statistics statistics = new Statistics();
            int[][][] cellSums = new int[4][4][3];
            SampleResult result = null;
            if (image != null) {
                // Sized by the Y row stride rather than the width, because the conversion loop
                // walks each full stride, padding included.
                int bufferSize = image.getPlanes()[0].getRowStride() * image.getHeight();
                if (rgbBuffer == null || rgbBuffer.length < bufferSize) {
                    rgbBuffer = new int[bufferSize];
                }
                Image.Plane yPlane = image.getPlanes()[0];
                Image.Plane uPlane = image.getPlanes()[1];
                Image.Plane vPlane = image.getPlanes()[2];
                ByteBuffer yBuffer = yPlane.getBuffer();
                ByteBuffer uBuffer = uPlane.getBuffer();
                ByteBuffer vBuffer = vPlane.getBuffer();
                int yCapacity = yBuffer.capacity();
                int uCapacity = uBuffer.capacity();
                int rowStride = yPlane.getRowStride();
                int yIndex = 0;
                int pixel = 0;
                // Fixed-point YUV to RGB conversion into rgbBuffer
                for (int row = 0; row < image.getHeight(); row++) {
                    // Each pair of rows shares one chroma row. U and V are both read from the U
                    // plane at uvIndex and uvIndex + 1, which advance by 2 after every second
                    // column.
                    int uvIndex = (row >> 1) * rowStride;
                    int column = 0;
                    // A row ends early when either buffer is exhausted. Pixels not reached keep
                    // what rgbBuffer held before, which is zero on the first allocation.
                    while (column < rowStride && (uvIndex < uCapacity - 1 && yIndex < yCapacity)) {
                        int y = (yBuffer.get(yIndex) & 0xff) - 16;
                        int u = (uBuffer.get(uvIndex) & 0xff) - 128;
                        int v = (uBuffer.get(uvIndex + 1) & 0xff) - 128;
                        yIndex++;
                        if ((column & 1) == 1) {
                            uvIndex += 2;
                        }
                        // Coefficients are scaled by 1024. Clamping each channel to 262143, which
                        // is 2^18 - 1, means the shifts below leave at most 255 per channel.
                        int scaledY = y * 1192;
                        int red = v * 1634 + scaledY;
                        int green = scaledY - v * 833 - u * 400;
                        int blue = scaledY + u * 2066;
                        if (red < 0) {
                            red = 0;
                        } else if (red > 262143) {
                            red = 262143;
                        }
                        if (green < 0) {
                            green = 0;
                        } else if (green > 262143) {
                            green = 262143;
                        }
                        if (blue < 0) {
                            blue = 0;
                        } else if (blue > 262143) {
                            blue = 262143;
                        }
                        // Packs into 0xRRGGBB. Example: with all three channels at 262143, blue >>
                        // 10 gives 0xFF, green >> 2 masked gives 0xFF00 and red << 6 masked gives
                        // 0xFF0000.
                        rgbBuffer[pixel] = blue >> 10 & 0xff | (green >> 2 & 0xff00 | red << 6 & 0xff0000);
                        column++;
                        pixel++;
                    }
                }
                // The sums run over the whole buffer, padding and stale entries included, and
                // dividing by length * 255 gives levels from 0 to 1. Example: every pixel with red
                // 255 gives a red level of 1.0.
                float redTotal = 0.0F;
                float blueTotal = 0.0F;
                for (int index = 0; index < rgbBuffer.length; index++) {
                    redTotal += (float) ((rgbBuffer[index] & 0xff0000) >> 16);
                    blueTotal += (float) (rgbBuffer[index] & 0xff);
                }
                float redLevel = redTotal / (rgbBuffer.length * 255);
                float blueLevel = blueTotal / (rgbBuffer.length * 255);
                // The camera thread adds samples here while the UI thread may reset them on a
                // removed finger, so both hold the activity's lock.
                synchronized (CNV2.this) {
                    sampleCount++;
                    // A frame with a red level of exactly 0 still counts in sampleCount but adds
                    // nothing to the sums, extremes or sample lists.
                    if (redLevel != 0.0F) {
                        if (maxBlue < blueLevel) {
                            maxBlue = blueLevel;
                        }
                        if (minBlue > blueLevel) {
                            minBlue = blueLevel;
                        }
                        if (maxRed < redLevel) {
                            maxRed = redLevel;
                        }
                        if (minRed > redLevel) {
                            minRed = redLevel;
                        }
                        redSum += redLevel;
                        blueSum += blueLevel;
                        redSamples.add(Double.valueOf(redLevel));
                        blueSamples.add(Double.valueOf(blueLevel));
                    }
                    // SpO2 is estimated only after more than 30 frames since the last reset, from
                    // the samples kept, which a frame of zero red level does not add to. Each
                    // estimate is appended to spo2History.
                    if (sampleCount > 30) {
                        // The means divide by the number of kept samples. The variance loop stops
                        // before index frames - 1, so the newest sample is left out, while the
                        // divisor is still frames - 1.
                        float frames = redSamples.size();
                        double meanRed = redSum / frames;
                        double meanBlue = blueSum / frames;
                        double blueVariance = 0.0;
                        double redVariance = 0.0;
                        for (int index = 0; index < frames - 1; index++) {
                            double redSample = redSamples.get(index);
                            redVariance += (redSample - meanRed) * (redSample - meanRed);
                            double blueSample = blueSamples.get(index);
                            blueVariance += (blueSample - meanBlue) * (blueSample - meanBlue);
                        }
                        // SpO2 = 100 - 5 * ratio of the red (standard deviation / mean) term to
                        // the blue one. Example: a ratio of 0.4 gives 98. The result is truncated
                        // to an int.
                        int spo2 = (int) (100.0 - Math.sqrt(redVariance / (frames - 1)) / meanRed
                                / (Math.sqrt(blueVariance / (frames - 1)) / meanBlue) * 5.0);
                        Log.e("Spo2: ", "" + spo2);
                        // The latest estimate is shown and saved, and each one is also kept in
                        // spo2History for updateSpo2Stats.
                        spo2Value = spo2;
                        spo2History.add(Integer.valueOf(spo2));
                    }
                }
                // A second pass reads the planes with their own row and pixel strides and splits
                // the frame into a 4x4 grid of cells. Example: 640x480 gives cells of 160x120
                // pixels.
                int width = image.getWidth();
                int height = image.getHeight();
                double pixels = width * height;
                int cellWidth = width / 4;
                int cellHeight = height / 4;
                Image.Plane plane = image.getPlanes()[0];
                Image.Plane plane2 = image.getPlanes()[1];
                Image.Plane plane3 = image.getPlanes()[2];
                ByteBuffer buffer = plane.getBuffer();
                ByteBuffer buffer2 = plane2.getBuffer();
                ByteBuffer buffer3 = plane3.getBuffer();
                // Positions are set absolutely for each row below, so the rewinds only start from
                // a known state.
                buffer.rewind();
                buffer2.rewind();
                buffer3.rewind();
                int yRowStride = plane.getRowStride();
                int uvRowStride = plane3.getRowStride();
                int pixelStride = plane.getPixelStride();
                int uvPixelStride = plane3.getPixelStride();
                // Sized to end at the last sample the row needs, so a bulk get on the final row
                // does not read past a buffer without trailing padding. Example: width 640 and
                // pixel stride 1 give 640 bytes.
                byte[] yRow = new byte[(width - 1) * pixelStride + 1];
                // A chroma row holds width / 2 samples spaced uvPixelStride apart; with stride 2
                // and width 640 that is 639 bytes.
                byte[] uRow = new byte[(width / 2 - 1) * uvPixelStride + 1];
                try {
                    byte[] vRow = new byte[(width / 2 - 1) * uvPixelStride + 1];
                    int yTotal = 0;
                    int uTotal = 0;
                    int vTotal = 0;
                    for (int row = 0; row < height; row++) {
                        int uvRow = row / 2;
                        buffer.position(yRowStride * row);
                        buffer.get(yRow);
                        int uvOffset = uvRowStride * uvRow;
                        buffer2.position(uvOffset);
                        buffer2.get(uRow);
                        buffer3.position(uvOffset);
                        buffer3.get(vRow);
                        for (int column = 0; column < width; column++) {
                            int y = yRow[pixelStride * column] & 0xff;
                            int uvIndex = column / 2 * uvPixelStride;
                            int u = uRow[uvIndex] & 0xff;
                            int v = vRow[uvIndex] & 0xff;
                            if (y <= 0) {
                                y = 0;
                            }
                            if (u <= 0) {
                                u = 0;
                            }
                            if (v <= 0) {
                                v = 0;
                            }
                            // Each pixel adds its Y, U and V to the cell at row / cellHeight and
                            // column / cellWidth, and to the frame totals.
                            cellSums[row / cellHeight][column / cellWidth][0] += y;
                            cellSums[row / cellHeight][column / cellWidth][1] += u;
                            cellSums[row / cellHeight][column / cellWidth][2] += v;
                            // The luma histogram lets the deviation be computed in one pass over
                            // 256 levels instead of over all pixels.
                            histogram[y]++;
                            yTotal += y;
                            uTotal += u;
                            vTotal += v;
                        }
                    }
                    // Integer totals divided by the double pixel count give the frame means of Y,
                    // U and V.
                    double meanY = yTotal / pixels;
                    double meanU = uTotal / pixels;
                    double meanV = vTotal / pixels;
                    statistics.mean = meanY;
                    // Pixels per cell. Each ScaledVector gets a cell's three sums together with
                    // this size.
                    statistics.cellSize = cellHeight * cellWidth;
                    for (int cellRow = 0; cellRow < 4; cellRow++) {
                        for (int cellColumn = 0; cellColumn < 4; cellColumn++) {
                            statistics.cells[cellRow][cellColumn] =
                                    new ScaledVector(cellSums[cellRow][cellColumn], statistics.cellSize);
                        }
                    }
                    // Adds count times squared distance from the mean for each level, truncating
                    // to long at each step. Example: half the pixels at 100 and half at 120 give
                    // mean 110 and deviation 10.
                    long squares = 0L;
                    for (int level = 0; level < 256; level++) {
                        squares = (long) (squares + histogram[level] * Math.pow(level - meanY, 2.0));
                    }
                    double deviation = Math.sqrt(squares / pixels);
                    // Closed after the last read from its planes, which returns it to the reader's
                    // four-image pool.
                    image.close();
                    // Values layout is meanY, meanU, meanV, deviation. processSample reads indexes
                    // 0, 2 and 3.
                    result = new SampleResult(statistics, new double[]{meanY, meanU, meanV, deviation});
                } catch (NullPointerException e) {
                    Log.e("CNVitals", "NPE while calculating YUV average");
                }
            } else {
                Log.e("CNVitals", "YUV image was null..");
            }
            if (result == null) {
                Log.e("CNVitals", "Calculated value was null..");
            } else {
                Statistics sampleStatistics = result.measurement;
                double[] values = result.values;
                long uptimeMillis = SystemClock.uptimeMillis();
                // StateUpdater runs on the UI thread, where the views the state updates touch may
                // be changed.
                CNV2.this.runOnUiThread(new StateUpdater(CNV2.this, sampleStatistics, values, uptimeMillis));
            }
        }
    };

    /**
     * Handles one frame's values on the UI thread. It returns the smoothed luma change, and along
     * the way updates finger and beat detection and the views, and may save results and finish the
     * activity.
     */
    public final double processSample(double[] values) {
        double meanY = values[0];
        SampleBuffer history = this.sampleHistory;
        // Previous minus current mean, so a frame darker than the one before gives a positive
        // input.
        double filtered = this.filter.filter(this.lastValue - meanY);
        // Shifts the history by one so index 0 holds the newest filtered value and the oldest
        // falls off the end.
        for (int index = history.data.length - 1; index > 0; index--) {
            history.data[index] = history.data[index - 1];
        }
        history.data[0] = filtered;
        this.lastValue = meanY;
        // Savitzky-Golay smoothing over the filtered history
        double[] data = this.sampleHistory.data;
        int length = data.length;
        double smoothed;
        // Each weight set sums to its divisor, so a constant history returns that constant.
        // Example: seven samples of 1.0 give (-2+3+6+7+6+3-2)/21 = 1.0.
        if (length == 5) {
            smoothed = (data[0] * -3.0 + data[1] * 12.0 + data[2] * 17.0 + data[3] * 12.0 - data[4] * 3.0) / 35.0;
        } else if (length == 7) {
            smoothed = (data[0] * -2.0 + data[1] * 3.0 + data[2] * 6.0 + data[3] * 7.0 + data[4] * 6.0
                    + data[5] * 3.0 - data[6] * 2.0) / 21.0;
        } else if (length != 9) {
            smoothed = 0.0;
        } else {
            smoothed = (data[0] * -21.0 + data[1] * 14.0 + data[2] * 39.0 + data[3] * 54.0 + data[4] * 59.0
                    + data[5] * 54.0 + data[6] * 39.0 + data[7] * 14.0 - data[8] * 21.0) / 231.0;
        }
        double meanV = values[2];
        double stdY = values[3];
        // A frame is good when 45 < meanY < 160, meanV > 177 and stdY <= 42. Example: meanY 100,
        // meanV 190 and stdY 20 is good; meanV 170 is lost.
        if (!(meanY <= 45.0) && !(meanY >= 160.0) && !(meanV <= 177.0) && !(stdY > 42.0)) {
            estimator.goodFrames++;
            estimator.lostFrames = 0;
        } else {
            estimator.lostFrames++;
            estimator.goodFrames = 0;
        }
        // Four lost frames in a row after detection count as removal. The timer, progress, icons
        // and SpO2 sample sums all restart.
        if (estimator.fingerDetected && estimator.lostFrames >= 4) {
            estimator.fingerDetected = false;
            Log.e("BeatListener", "Finger removed: y/v/stdY: " + meanY + "/" + meanV + "/" + stdY);
            new StringBuilder().append("Finger removed: y/v/stdY: ").append(meanY).append("/").append(meanV)
                    .append("/").append(stdY);
            this.stage = DetectionStage.FINGER_REMOVED;
            updateSignalBar(this, 20, "#EE0000", "Very Poor");
            this.sampleStartTime = SystemClock.uptimeMillis();
            this.progressPercent = 0;
            Glide.with(getApplicationContext()).load("file:///android_asset/spin.gif").into(this.heartRateImage);
            Glide.with(getApplicationContext()).load("file:///android_asset/spin.gif").into(this.respRateImage);
            // progressPercent was just set to 0, so this shows 0% completed.
            this.percentageText.setText((this.progressPercent * 2) + "% Completed");
            this.fingerAlertText.setVisibility(View.VISIBLE);
            Log.d("CNVitals", "FINGER REMOVED !");
            // Same monitor the camera thread holds while adding samples, so a reset cannot
            // interleave with an addition.
            synchronized (this) {
                this.blueSum = 0.0f;
                this.redSum = 0.0f;
                this.sampleCount = 0;
                this.redSamples.clear();
                this.blueSamples.clear();
            }
        }
        // A finger counts as found only after 30 good frames in a row, so brief good readings do
        // not start detection.
        if (!estimator.fingerDetected && estimator.goodFrames >= 30) {
            estimator.fingerDetected = true;
            this.stage = DetectionStage.FINGER_FOUND;
            updateSignalBar(this, 100, "#8edb50", "Good");
            this.fingerAlertText.setVisibility(View.INVISIBLE);
            Log.d("CNVitals", "FINGER FOUND !");
        }
        if (estimator.fingerDetected) {
            // Slides a 21-sample window, newest sample last, and correlates it with the
            // estimator's template. The result is normalised by the square root of the template
            // energy times the window energy. The template energy is 1.0 (see
            // HeartRateEstimator), so the result can exceed 1.
            for (int index = 0; index < 20; index++) {
                estimator.recentSamples[index] = estimator.recentSamples[index + 1];
            }
            estimator.recentSamples[20] = smoothed;
            estimator.correlation = 0.0;
            for (int index = 0; index < 21; index++) {
                estimator.correlation += estimator.template[index] * estimator.recentSamples[index];
            }
            double energy = estimator.sampleEnergy = estimator.energy(estimator.recentSamples);
            double normalized = estimator.correlation / Math.sqrt(estimator.templateEnergy * energy);
            // Keeps the last three normalised correlations. A beat is recognised one frame late,
            // at the middle value, once the next value is lower.
            for (int index = 0; index < 2; index++) {
                estimator.correlations[index] = estimator.correlations[index + 1];
            }
            double[] correlations = estimator.correlations;
            correlations[2] = normalized;
            // A local maximum of the template correlation above 0.6 counts as a beat
            if (correlations[0] < correlations[1] && correlations[1] > correlations[2] && correlations[1] > 0.6) {
                // timeSincePeak was computed at the end of the previous frame, so the interval
                // runs from the last peak to the frame before this one.
                estimator.lastPeakTime = SystemClock.uptimeMillis();
                long interval = estimator.timeSincePeak;
                for (int index = 0; index < 2; index++) {
                    estimator.peakIntervals[index] = estimator.peakIntervals[index + 1];
                }
                long[] intervals = estimator.peakIntervals;
                intervals[2] = interval;
                // Longest and shortest of the last three intervals are found for the regularity
                // check below.
                long longest = intervals[0];
                for (int index = 0; index < 3; index++) {
                    if (intervals[index] > longest) {
                        longest = intervals[index];
                    }
                }
                long[] allIntervals = estimator.peakIntervals;
                long shortest = allIntervals[0];
                for (int index = 0; index < allIntervals.length; index++) {
                    if (allIntervals[index] < shortest) {
                        shortest = allIntervals[index];
                    }
                }
                double average = estimator.average(estimator.peakIntervals);
                // Accepted only when all three intervals lie between 400 and 2000 ms and within
                // 20% of the estimator's average. Example: 800, 820 and 780 with average 800 pass,
                // since 820 < 960 and 780 > 640.
                if (longest < 2000L && shortest > 400L && longest < 1.2 * average && shortest > average * 0.8) {
                    // Counts accepted peaks only while unlocked. The third one locks the pulse and
                    // resets the count.
                    if (!estimator.pulseLocked) {
                        estimator.confirmedPeaks++;
                    }
                    if (estimator.confirmedPeaks >= 3) {
                        estimator.confirmedPeaks = 0;
                        estimator.pulseLocked = true;
                        this.stage = DetectionStage.PULSE_FOUND;
                        Log.d("CNVitals", "PULSE DETECTED !");
                        this.percentageText.setText("PULSE DETECTED !");
                    }
                    // Converts the average interval to beats per minute for every accepted peak,
                    // locked or not. Example: 800 ms gives 60000 / 800 = 75.
                    estimator.heartRates.add(Integer.valueOf((int) (60000.0 / estimator.average(estimator.peakIntervals))));
                    int heartRate = estimator.averageHeartRate();
                    Log.d("Debug oxy: ", "Highr: " + this.maxRed + " lowR: " + this.minRed + " highB: " + this.maxBlue
                            + " lowB: " + this.minBlue + " sumRed: " + this.redSum + " sumblue: " + this.blueSum);
                    MeasureState current = this.state;
                    Log.d("CNVitals", current == MeasureState.RECORDING ? "RECORDING" : current.toString());
                    // Results are saved only from here, on an accepted beat, once more than 45 s
                    // have passed since onCreate.
                    if (SystemClock.uptimeMillis() - this.measureStartTime > 45000L) {
                        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("CNV", MODE_PRIVATE).edit();
                        if (heartRate == 0) {
                            this.spo2Value = 0;
                        }
                        updateSpo2Stats();
                        edit.putInt("spo2", this.spo2Value);
                        edit.putInt("heart_rate", heartRate);
                        // Respiration rate is the heart rate divided by 5 with integer division.
                        // Example: 75 gives 15, and 74 gives 14.
                        edit.putInt("resp_rate", heartRate / 5);
                        edit.putInt("higho2", this.highO2);
                        edit.putInt("lowo2", this.lowO2);
                        edit.putString("signal", this.signalStrength);
                        edit.putString("longitude", this.longitude);
                        edit.putString("latitude", this.latitude);
                        edit.commit();
                        stopMusic();
                        setResult(RESULT_OK, new Intent());
                        // finish() does not return from this method, so the rest of this frame's
                        // display update still runs.
                        finish();
                    }
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // Percent is seconds * 100 / 30 for 1 to 34 s and 0 otherwise. Example: 15 s
                    // gives 50, 31 s gives 103, and 0 or 35 s gives 0.
                    int seconds = (int) ((uptimeMillis - this.sampleStartTime) / 1000L);
                    int percent;
                    if (seconds > 0 && seconds < 35) {
                        percent = seconds * 100 / 30;
                    } else {
                        percent = 0;
                    }
                    this.progressPercent = percent;
                    if (percent == 0) {
                        this.percentageText.setText("DETECTING HEARTRATE");
                    } else {
                        this.percentageText.setText(this.progressPercent + "% Completed");
                    }
                    // Above 90 percent, from 28 s on, the heart and respiration icons become
                    // ticks. SpO2 gets a tick only above 65, otherwise a cross and "Measurement
                    // failed" text.
                    if (this.progressPercent > 90) {
                        this.heartRateImage.setBackgroundResource(0);
                        Glide.with(getApplicationContext()).load(R.drawable.icon_tick).into(this.heartRateImage);
                        this.respRateImage.setBackgroundResource(0);
                        Glide.with(getApplicationContext()).load(R.drawable.icon_tick).into(this.respRateImage);
                        RequestBuilder<Drawable> builder;
                        if (this.spo2Value > 65) {
                            this.spo2Image.setBackgroundResource(0);
                            builder = Glide.with(getApplicationContext()).load(R.drawable.icon_tick);
                        } else {
                            SpannableString failed = new SpannableString("Measurement \nfailed");
                            // Index 19 is the full length of "Measurement \nfailed": twelve
                            // characters, the newline and six more.
                            failed.setSpan(new ForegroundColorSpan(Color.parseColor("#8edb50")), 0, 19, 0);
                            this.spo2Text.setText(failed);
                            this.spo2Text.setTextSize(10.0F);
                            this.spo2Text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            this.spo2Image.setBackgroundResource(0);
                            builder = Glide.with(getApplicationContext()).load(R.drawable.icon_cross);
                        }
                        builder.into(this.spo2Image);
                    }
                    String heartRateLabel = heartRate + "bpm";
                    SpannableString heartRateSpan = new SpannableString(heartRateLabel);
                    // The last 3 characters, "bpm", are drawn at half size in opaque black
                    // The number before them is drawn in green.
                    heartRateSpan.setSpan(new RelativeSizeSpan(0.5F), heartRateLabel.length() - 3, heartRateLabel.length(), 0);
                    heartRateSpan.setSpan(new ForegroundColorSpan(Color.BLACK), heartRateLabel.length() - 3, heartRateLabel.length(), 0);
                    heartRateSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#8edb50")), 0, heartRateLabel.length() - 3, 0);
                    this.heartRateText.setText(heartRateSpan);
                    // Two-character suffix "pm", so the last two characters take the half size and
                    // black colour.
                    String respRateLabel = heartRate / 5 + "pm";
                    SpannableString respRateSpan = new SpannableString(respRateLabel);
                    respRateSpan.setSpan(new RelativeSizeSpan(0.5F), respRateLabel.length() - 2, respRateLabel.length(), 0);
                    respRateSpan.setSpan(new ForegroundColorSpan(Color.BLACK), respRateLabel.length() - 2, respRateLabel.length(), 0);
                    respRateSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#8edb50")), 0, respRateLabel.length() - 2, 0);
                    this.respRateText.setText(respRateSpan);
                    Log.d("CNVitals", "HEARTRATE --> " + heartRate);
                    // One-character suffix "%", styled the same way as the other labels.
                    String spo2Label = this.spo2Value + "%";
                    SpannableString spo2Span = new SpannableString(spo2Label);
                    spo2Span.setSpan(new RelativeSizeSpan(0.5F), spo2Label.length() - 1, spo2Label.length(), 0);
                    spo2Span.setSpan(new ForegroundColorSpan(Color.BLACK), spo2Label.length() - 1, spo2Label.length(), 0);
                    spo2Span.setSpan(new ForegroundColorSpan(Color.parseColor("#8edb50")), 0, spo2Label.length() - 1, 0);
                    this.spo2Text.setText(spo2Span);
                }
            }
            // Updated on every finger-present frame, so the next accepted peak reads the time
            // elapsed since this one.
            estimator.timeSincePeak = SystemClock.uptimeMillis() - estimator.lastPeakTime;
        } else {
            // Without a finger the pulse lock is dropped, so three accepted peaks are needed again
            // after the finger returns.
            estimator.pulseLocked = false;
        }
        return smoothed;
    }

    public CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureResult captureResult) {
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
            // With manual exposure each completed capture records its exposure time and ISO, which
            // lockExposure later applies.
            if (manualExposure) {
                exposureTime = totalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME).longValue();
                iso = totalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY).intValue();
            }
        }
    };

    /**
     * All saving happens in the constructor, on the thread that builds the task, and only when the
     * state is FINISHED. doInBackground only wraps the measurement in a MeasurementHolder.
     */
    public class MeasurementSaveTask extends AsyncTask<String, Void, MeasurementHolder> {
        public Measurement measurement;
        public ArrayList<Beat> measurements;

        /**
         * Appends a beat's 4x4 cell values, its mean and its four sample arrays to the
         * measurement. fArr needs at least four rows.
         */
        public final void storeSample(Statistics statistics, float[][] fArr, int i) {
            Measurement measurement = this.measurement;
            for (int i2 = 0; i2 < 4; i2++) {
                for (int i3 = 0; i3 < 4; i3++) {
                    Series3 series = measurement.grid.get(i2).get(i3);
                    ScaledVector cell = statistics.cells[i2][i3];
                    // A missing series or cell only skips that cell, so the other cells and the
                    // rest of the beat are still stored.
                    try {
                        series.zValues.add(Double.valueOf(cell.z));
                        series.xValues.add(Double.valueOf(cell.x));
                        series.yValues.add(Double.valueOf(cell.y));
                    } catch (NullPointerException e) {
                        Log.e("YUVList", "NPE while adding YUV");
                        e.printStackTrace();
                    }
                }
            }
            measurement.amplitudes.add(Double.valueOf(statistics.mean));
            this.measurement.filteredSamples.push(fArr[0]);
            this.measurement.sampleBuffer.push(fArr[1]);
            this.measurement.residuals.push(fArr[2]);
            this.measurement.rawSamples.push(fArr[3]);
            this.measurement.pulseIntervals.add(Integer.valueOf(i));
        }

        @Override
        public MeasurementHolder doInBackground(String... strings) {
            return new MeasurementHolder(this.measurement);
        }

        @Override
        public void onPostExecute(MeasurementHolder holder) {
            Log.i("CNVitals", "Post execute");
        }

        /**
         * Keeps the measurement and the beat list; when the state is FINISHED it closes the
         * camera, stores the sorted beats, refreshes the statistics, saves everything and finishes
         * the activity.
         */
        public MeasurementSaveTask(Measurement measurement, ArrayList<Beat> measurements) {
            this.measurement = measurement;
            this.measurements = measurements;
            if (CNV2.getState(CNV2.this) == MeasureState.FINISHED) {
                CNV2.this.closeCamera();
                Log.i("CNVitals", "Sorting measurements in background");
                // Sorted in place by the natural order of Beat, so beats are stored in that order
                // instead of arrival order.
                Collections.sort(this.measurements);
                for (Beat beat : this.measurements) {
                    storeSample(beat.measurement, beat.samples, beat.index);
                }
                // The duration field receives the estimator's average heart rate, which is also
                // saved as heart_rate below.
                this.measurement.duration = CNV2.getBeatDetector(CNV2.this).averageHeartRate();
                CNV2.getPulseCount(CNV2.this);
                CNV2.getMessages(CNV2.this);
                // Brings highO2, lowO2, signalStrength and spo2Value up to date from the whole
                // SpO2 history before they are saved.
                CNV2.refreshStats(CNV2.this);
                this.measurement.metadata.put("camera_hardware_level", describeHardwareLevel(CNV2.this.cameraHardwareLevel));
                String resolution = CNV2.this.resolution;
                if (resolution != null) {
                    this.measurement.metadata.put("camera_resolution", resolution);
                }
                int iso = CNV2.this.iso;
                // Zero ISO or exposure means no manual capture result was recorded, so those keys
                // are left out.
                if (iso != 0) {
                    this.measurement.metadata.put("camera_iso", iso);
                }
                long exposureTime = CNV2.this.exposureTime;
                if (exposureTime != 0L) {
                    this.measurement.metadata.put("camera_exposure_time", exposureTime);
                }
                Measurement result = this.measurement;
                SharedPreferences.Editor edit = CNV2.this.getApplicationContext().getSharedPreferences("CNV", MODE_PRIVATE).edit();
                // A zero average heart rate forces the saved SpO2 to 0 as well.
                if (this.measurement.duration == 0.0d) {
                    CNV2.this.spo2Value = 0;
                }
                edit.putInt("higho2", CNV2.this.highO2);
                edit.putInt("lowo2", CNV2.this.lowO2);
                edit.putString("signal", CNV2.this.signalStrength);
                edit.putInt("spo2", CNV2.this.spo2Value);
                // Both rates are cast from duration. Example: 75.0 gives heart_rate 75 and
                // resp_rate 15.
                edit.putInt("heart_rate", (int) this.measurement.duration);
                edit.putInt("resp_rate", (int) (this.measurement.duration / 5.0d));
                // The whole measurement, metadata included, is stored as pretty-printed JSON under
                // "heartdata".
                edit.putString("heartdata", new GsonBuilder().setPrettyPrinting().create().toJson(result));
                edit.putString("longitude", CNV2.getLongitude(CNV2.this));
                edit.putString("latitude", CNV2.getLatitude(CNV2.this));
                edit.commit();
                CNV2.this.setResult(RESULT_OK, new Intent());
                CNV2.this.finish();
            }
        }

        /**
         * Maps -1 to camera1 and the Camera2 levels 0 to 3 to limited, full, legacy and level3;
         * any other value gives "undetected".
         */
        public final String describeHardwareLevel(int i) {
            return i != -1 ? i != 0 ? i != 1 ? i != 2 ? i != 3 ? "undetected" : "camera2 - level3" : "camera2 - legacy" : "camera2 - full" : "camera2 - limited" : "camera1";
        }
    }

    /**
     * Request code 401 is the one onRequestPermissionsResult checks before opening the camera.
     */
    public void openCameraIfPermitted() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 401);
        }
    }

    /**
     * Asks only for the last known location. Without fine location permission both fields are set
     * back to empty strings.
     */
    public void fetchLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnSuccessListener(this, location -> onLocation(location));
        } else {
            this.latitude = "";
            this.longitude = "";
        }
    }

    public void openCamera() {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        String str = "CNVitals";
        boolean lockHeld = false;
        try {
            Log.d(str, "try to activate");
            // The semaphore serialises opening and closing. It is released by the device state
            // callback, after the preview has started in onOpened, or in onDisconnected and
            // onError, and below when opening fails before the callback is handed over. A timeout
            // of 2.5 s is thrown and then logged by the RuntimeException handler below.
            if (!cameraLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            lockHeld = true;
            // Always takes the first camera id the manager lists.
            String cameraId = cameraManager.getCameraIdList()[0];
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();
            this.cameraHardwareLevel = level;
            // LEGACY has value 2, which is above LIMITED (0), so it is excluded on its own. Manual
            // exposure is then chosen for FULL (1), LEVEL_3 (3) and higher levels.
            if (level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                    && level > CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                this.manualExposure = true;
            }
            Log.i(str, "Hardwarelevel: " + this.cameraHardwareLevel);
            // Both sizes are the last entry of their output size lists. The image reader gets the
            // video size and the preview texture gets the preview size.
            this.videoSize = chooseVideoSize(streamConfigurationMap.getOutputSizes(MediaRecorder.class));
            this.previewSize = chooseVideoSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class));
            this.resolution = this.videoSize.toString();
            Log.i(str, "Chosen video/preview size: " + this.resolution + "/" + this.previewSize.toString());
            StringBuilder sb = new StringBuilder();
            sb.append("Chosen video/preview size: ");
            sb.append(this.resolution);
            sb.append("/");
            sb.append(this.previewSize.toString());
            this.fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            // At most 4 images are held at once. Frames arrive on backgroundHandler, so onResume
            // must create it before this runs. The reader of an earlier opening is closed first.
            if (this.imageReader != null) {
                this.imageReader.close();
            }
            this.imageReader = ImageReader.newInstance(this.videoSize.getWidth(), this.videoSize.getHeight(), ImageFormat.YUV_420_888, 4);
            this.imageReader.setOnImageAvailableListener(this.imageListener, this.backgroundHandler);
            // From here the state callback owns the permit, so clearing lockHeld keeps the finally
            // block from releasing it a second time.
            cameraManager.openCamera(cameraId, cameraStateCallback, this.backgroundHandler);
            lockHeld = false;
            Log.d(str, "camera opened");
        } catch (CameraAccessException e) {
            Toast.makeText(this, "Cannot access the camera.", Toast.LENGTH_SHORT).show();
            finish();
        } catch (NullPointerException e) {
            Log.e(str, e.toString());
        } catch (InterruptedException | SecurityException e2) {
            Log.e(str, e2.toString());
        } catch (RuntimeException e3) {
            Log.e(str, e3.toString());
        } finally {
            if (lockHeld) {
                cameraLock.release();
            }
        }
    }

    /**
     * Called from onPause and from the save task. acquire has no timeout, so it waits for a
     * pending opening to reach its callback.
     */
    public void closeCamera() {
        try {
            cameraLock.acquire();
            if (this.captureSession != null) {
                this.captureSession.close();
                this.captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (InterruptedException e) {
            Log.e("CNVitals", "Interrupted while trying to lock camera closing.");
        } catch (Throwable th) {
            cameraLock.release();
        }
        cameraLock.release();
    }

    /**
     * Needs an open device, an available texture and a preview size. Any earlier session is closed
     * before a new one is requested.
     */
    public final void startPreview() {
        if (cameraDevice != null && textureView.isAvailable() && this.previewSize != null) {
            try {
                if (this.captureSession != null) {
                    this.captureSession.close();
                    this.captureSession = null;
                }
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                StringBuilder sb = new StringBuilder();
                sb.append("Starting preview with size: ");
                sb.append(this.previewSize.toString());
                Log.d("CNVitals", sb.toString());
                surfaceTexture.setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());
                this.previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                // The torch keeps the LED lit for every frame of the repeating request.
                this.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                StringBuilder sb2 = new StringBuilder();
                sb2.append("FPS range would be set to: ");
                Range<Integer>[] rangeArr = this.fpsRanges;
                sb2.append(String.valueOf(rangeArr[rangeArr.length - 1].getLower()));
                sb2.append(" - ");
                Range<Integer>[] rangeArr2 = this.fpsRanges;
                sb2.append(rangeArr2[rangeArr2.length - 1].getUpper());
                Log.i("CNVitals", sb2.toString());
                // Both surfaces are targets, so each frame reaches imageListener for analysis and
                // the texture for display. The session is created with the same two surfaces.
                this.previewRequestBuilder.addTarget(this.imageReader.getSurface());
                Surface surface = new Surface(surfaceTexture);
                this.previewRequestBuilder.addTarget(surface);
                // With a null handler the session callbacks run on the calling thread's looper,
                // the background thread when called from onOpened.
                cameraDevice.createCaptureSession(Arrays.asList(new Surface[]{this.imageReader.getSurface(), surface}), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                        captureSession = cameraCaptureSession;
                        // The repeating request can only start once the session is configured, so
                        // it starts here.
                        startCapture();
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                        Log.e("CNVitals", "configure failed");
                    }
                }, null);
            } catch (CameraAccessException | IllegalStateException | NullPointerException | SecurityException e) {
                Log.e("CNVitals", e.toString());
                finish();
            }
        }
    }

    /**
     * Issues the repeating request with capture results on backgroundHandler. State or null
     * failures post an ActivityRestarter to the UI thread.
     */
    public final void startCapture() {
        if (cameraDevice != null) {
            try {
                new HandlerThread("CameraPreview").start();
                this.captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            } catch (CameraAccessException e) {
                Log.e("CNVitals", e.toString());
            } catch (IllegalStateException | NullPointerException e2) {
                Log.e("CNVitals", e2.toString());
                runOnUiThread(new ActivityRestarter(this));
            }
        }
    }

    /**
     * Turns auto exposure back on and unlocked, then re-issues the repeating request, since
     * changes to the builder only apply to requests built after them.
     */
    public void unlockExposure() {
        Log.d("CNVitals", "GOING TO UNLOCK EXPOSURE");
        if (this.previewRequestBuilder == null) {
            Log.e("CNVitals", "mprev was null");
            return;
        }
        try {
            this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_ON));
            this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.valueOf(false));
            Log.i("CNVitals", "EXPOSURE UNLOCKED");
            this.captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException | NullPointerException e) {
            Log.e("CNVitals", e.toString());
            finish();
        }
    }

    /**
     * With manual exposure it turns auto exposure off and applies the last recorded ISO and
     * exposure time; otherwise it sets the AE lock. Either way the repeating request is re-issued.
     */
    public void lockExposure() {
        Log.d("CNVitals", "GOING TO LOCK EXPOSURE");
        if (this.previewRequestBuilder == null) {
            Log.e("CNVitals", "mprev was null");
            return;
        }
        try {
            if (this.manualExposure) {
                this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_OFF));
                this.previewRequestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, Integer.valueOf(this.iso));
                this.previewRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, Long.valueOf(this.exposureTime));
                StringBuilder sb = new StringBuilder();
                sb.append("EXPOSURE LOCKED TO ");
                sb.append(this.iso);
                sb.append(" ISO on ");
                sb.append(this.exposureTime);
                Log.i("CNVitals", sb.toString());
            } else {
                this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.valueOf(true));
                Log.i("CNVitals", "EXPOSURE LOCKED TO true");
            }
            this.captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException | NullPointerException e) {
            Log.e("CNVitals", e.toString());
        }
    }

    /**
     * A stopped and released player cannot be started again, so a new looping player is created
     * for the next start. musicPlaying becomes false.
     */
    public void stopMusic() {
        this.mediaPlayer.stop();
        this.mediaPlayer.release();
        this.musicPlaying = false;
        this.mediaPlayer = MediaPlayer.create(this, R.raw.music);
        this.mediaPlayer.setLooping(true);
    }

    /**
     * Synchronized on the activity, the same lock the camera thread holds while appending to
     * spo2History.
     */
    public final synchronized void updateSpo2Stats() {
        int high = 0;
        int latest = 0;
        int low = 100;
        // Every listed value has a frequency of at least 1, so latest ends as the last estimate in
        // the list, while high and low track the extremes.
        for (int index = 0; index < spo2History.size(); index++) {
            int frequency = Collections.frequency(spo2History, spo2History.get(index));
            int estimate = spo2History.get(index);
            if (estimate > high) {
                high = estimate;
            }
            if (estimate < low) {
                low = estimate;
            }
            if (frequency > 0) {
                latest = spo2History.get(index);
            }
        }
        // Spread below 4 is Good, 4 to 7 Weak and above 7 Poor. Example: 95 to 98 is Good, 93 to
        // 99 Weak. An empty history gives 0 minus 100, so Good.
        int spread = high - low;
        if (spread < 4) {
            this.signalStrength = "Good";
        } else if (spread >= 4 && spread <= 7) {
            this.signalStrength = "Weak";
        } else {
            this.signalStrength = "Poor";
        }
        // Equal extremes are split by lowering low. Example: estimates all 97 save highO2 97 and
        // lowO2 96.
        if (high == low) {
            low--;
        }
        this.highO2 = high;
        this.lowO2 = low;
        this.spo2Value = latest;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens whether or not the permission was granted. Without it CameraManager
        // throws SecurityException, which openCamera logs.
        if (requestCode == 401) {
            openCamera();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("CNVitals", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the sensors started in onCreate, once the activity is being destroyed.
        sensorReader.stopSensors();
    }
}
