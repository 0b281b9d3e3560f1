/*
 * Static helpers for Android screens and services: they check and request runtime permissions,
 * place calls, hold wake and Wi-Fi locks, guard EventBus registration, show dialogs, hide the
 * keyboard, queue downloads, read a GPS fix, open map directions, build crop intents, check
 * location settings and compress images to JPEG. Most methods stand alone. The static wakeLock and
 * wifiLock fields are shared: acquireWakeLocks replaces them and releaseWakeLocks releases and
 * clears them. runSafely wraps several helpers so that their exceptions are logged instead of
 * thrown. openMapsDirections uses isValidLatLng to decide which endpoints to send.
 */
package ca.lantarix.b2b.user.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.ui.Job;
import ca.lantarix.b2b.user.log.ui.permission.PermissionUtils;
import ca.lantarix.b2b.user.location.LoggingLocationListener;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;

/**
 * Convenience methods
 */
public final class AndroidUtils {

  /**
   * Log tag passed to runSafely by the helpers in this class.
   */
  private static final String TAG = AndroidUtils.class.getSimpleName();

  /**
   * At most one wake lock is kept here; acquireWakeLocks releases any earlier lock before
   * replacing it, and releaseWakeLocks releases it and sets the field to null.
   */
  private static PowerManager.WakeLock wakeLock;
  private static WifiManager.WifiLock wifiLock;

  /**
   * Accepts an Activity, Fragment, Dialog or Window and checks whether it can still be used. A
   * Dialog counts as alive only when its context is itself a non-finishing Activity, so a dialog
   * built on a wrapped context gives false. Any other type, including null, gives false.
   */
  public static boolean isContextAlive(final Object context) {
    if (context instanceof Activity) {
      return !((Activity) context).isFinishing();
    } else if (context instanceof Fragment) {
      return !((Fragment) context).isDetached() && ((Fragment) context).getContext() != null;
    } else if (context instanceof Dialog) {
      return (((Dialog) context).getContext() instanceof Activity) ?
              !((Activity) ((Dialog) context).getContext()).isFinishing() : false;
    } else if (context instanceof Window) {
      return ((Window) context).isActive();
    } else {
      return false;
    }
  }

  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /**
   * Background location is added to the request only when PermissionUtils.isBelowAndroidQ() is
   * false; otherwise only fine and coarse are asked for, under the same request code.
   */
  public static void requestLocationPermissions(@NonNull final Activity activity, final int requestCode) {
    if (PermissionUtils.isBelowAndroidQ()) {
      ActivityCompat.requestPermissions(activity,
              new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
              requestCode);
    } else {
      ActivityCompat.requestPermissions(activity,
              new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                      Manifest.permission.ACCESS_BACKGROUND_LOCATION },
              requestCode);
    }
  }

  /**
   * Returns true only if every needed permission is granted. Background counts as granted when
   * isBelowAndroidQ() is true, so in that case only coarse and fine matter. A null context gives
   * false.
   */
  public static boolean hasLocationPermissions(final Context context) {
    if (context == null) {
      return false;
    }
    boolean coarse = PermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION),
            fine = PermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION),
            background = true;
    if (!PermissionUtils.isBelowAndroidQ()) {
      background = PermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    return coarse && fine && background;
  }

  public static void requestCallPermission(@NonNull final Fragment fragment, final int requestCode) {
    fragment.requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, requestCode);
  }

  public static boolean hasCallPermission(final Context context) {
    return context != null &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Starts ACTION_CALL, which dials at once without showing a dialer, and returns true only when
   * CALL_PHONE is granted and the activity was started; an empty number returns false. A number
   * whose trimmed form neither starts with 0 nor contains '+' gets a leading 0, e.g. "123" becomes
   * "0123", while "+123" is left as it is. The zero is added to the untrimmed string, so " 123"
   * becomes "0 123".
   */
  public static boolean makeCall(final Context context, String phone) {
    if (context == null || phone.isEmpty()) {
      return false;
    }
    Intent intent = new Intent(Intent.ACTION_CALL);
    if (phone.trim().startsWith("0") || phone.trim().contains("+")) {
      // do nothing
    } else {
      phone = "0" + phone;
    }
    intent.setData(Uri.parse("tel:" + phone));
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
      context.startActivity(intent);
      return true;
    }
    return false;
  }

  public static void requestCameraAndStoragePermissions(@NonNull final Fragment fragment, final int requestCode) {
    fragment.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA },
            requestCode);
  }

  public static boolean hasCameraAndStoragePermissions(final Context context) {
    return context != null &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
  }

  public static void requestStoragePermission(@NonNull final Fragment fragment, final int requestCode) {
    fragment.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
  }

  public static boolean hasStoragePermission(final Context context) {
    return context != null &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Reports only the GPS provider; a null context or a missing LocationManager gives false.
   */
  public static boolean isGpsEnabled(final Context context) {
    if (context == null) {
      return false;
    }
    LocationManager manager = ContextCompat.getSystemService(context, LocationManager.class);
    return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /**
   * A zero on either axis counts as no fix, e.g. (0.0, 12.5) gives false and (-1.2, 12.5) gives
   * true.
   */
  public static boolean hasNonZeroCoordinates(final double latitude, final double longitude) {
    return Math.abs(latitude) > 0 && Math.abs(longitude) > 0;
  }

  /**
   * Applies the same non-zero rule as hasNonZeroCoordinates, and a null position gives false.
   */
  public static boolean isValidLatLng(final LatLng position) {
    return position != null &&
            Math.abs(position.latitude) > 0 &&
            Math.abs(position.longitude) > 0;
  }

  /**
   * The isRegistered guard makes repeated calls harmless, because EventBus throws when a
   * subscriber is registered twice.
   */
  public static void register(Object subscriber) {
    if (!EventBus.getDefault().isRegistered(subscriber)) {
      EventBus.getDefault().register(subscriber);
    }
  }

  /**
   * Unregisters only when registered, so extra calls do nothing.
   */
  public static void unregister(Object subscriber) {
    if (EventBus.getDefault().isRegistered(subscriber)) {
      EventBus.getDefault().unregister(subscriber);
    }
  }

  /**
   * Runs under runSafely, so a failing release is logged. If the first release throws, the rest of
   * the block is skipped.
   */
  public static void releaseWakeLocks() {
    runSafely(TAG, () -> {
      if (wakeLock != null) {
        wakeLock.release();
      }
      wakeLock = null;
      if (wifiLock != null) {
        wifiLock.release();
      }
      wifiLock = null;
    });
  }

  /**
   * Each call releases any earlier locks, then creates and acquires new ones without a timeout, so
   * releaseWakeLocks must be called to free them. If no PowerManager is available, it returns
   * before the Wi-Fi lock is touched.
   */
  @SuppressLint("WakelockTimeout")
  public static void acquireWakeLocks(final Context context) {
    runSafely(TAG, () -> {
      if (wakeLock != null) {
        wakeLock.release();
      }
      PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      if (manager == null) {
        return;
      }

      wakeLock = manager.newWakeLock(
              PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
              "ssu:power_lock");
      wakeLock.acquire();

      if (wifiLock != null) {
        wifiLock.release();
      }
      // The Wi-Fi service is taken from the application context, not from the caller's context.
      WifiManager manager1 = ContextCompat.getSystemService(context.getApplicationContext(), WifiManager.class);
      if (manager1 == null) {
        return;
      }
      wifiLock = manager1.createWifiLock(WifiManager.WIFI_MODE_FULL, "ssu:wifi_lock");
      wifiLock.acquire();
    });
  }

  /**
   * Catches any Exception from the job and passes it with the tag to Logger.logException; Errors
   * still propagate. The caller gets no sign that the job failed.
   */
  public static void runSafely(final String tag, final Job job) {
    try {
      job.execute();
    } catch (Exception e) {
      Logger.logException(tag, e);
    }
  }

  public static void removeStickyEvent(final Object event) {
    // A failure while removing is logged, not thrown to the caller.
    runSafely(TAG, () -> EventBus.getDefault().removeStickyEvent(event));
  }

  /**
   * The dialog cannot be cancelled, so back presses and outside taps leave it open and only the
   * two buttons close it. Each button dismisses the dialog first, then runs its optional job. A
   * null message leaves the body empty, and the title comes from a resource id.
   */
  public static void showConfirmDialog(final Context context, final String message,
                                       final int titleResId,
                                       final int yesBtnResId,
                                       final int cancelBtnResId,
                                       final Job yesButtonJob, final Job cancelButtonJob) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    if (message != null) {
      builder.setMessage(message);
    }
    builder.setTitle(titleResId);
    builder.setCancelable(false);
    builder.setPositiveButton(yesBtnResId, (dialog, which) -> {
      dialog.dismiss();
      if (yesButtonJob != null) {
        yesButtonJob.execute();
      }
    });
    builder.setNegativeButton(cancelBtnResId, (dialog, which) -> {
      dialog.dismiss();
      if (cancelButtonJob != null) {
        cancelButtonJob.execute();
      }
    });
    builder.show();
  }

  /**
   * The message is shown as the dialog title, and the single non-cancellable button dismisses it
   * and then runs the optional job.
   */
  public static void showAlertDialog(final Context context, final String message,
                                  final int okBtnResId,
                                  final Job okButtonJob) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(message);
    builder.setCancelable(false);
    builder.setPositiveButton(okBtnResId, (dialog, which) -> {
      dialog.dismiss();
      if (okButtonJob != null) {
        okButtonJob.execute();
      }
    });
    builder.show();
  }

  /**
   * Hides the soft keyboard for whichever view in the dialog has focus; if nothing has focus, or
   * either argument is null, nothing happens.
   */
  public static void hideDialogKeyboard(final Context context, final Dialog dialog) {
    if (context == null || dialog == null) {
      return;
    }
    InputMethodManager inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager.class);
    if (inputMethodManager != null && dialog.getCurrentFocus() != null) {
      inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
    }
  }

  /**
   * Works only for a view attached to a window, since a null window token is skipped; exceptions
   * are printed, not thrown.
   */
  public static void hideKeyboard(final Context context, final View view) {
    if (context == null) {
      return;
    }
    try {
      InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null && view != null && view.getWindowToken() != null) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Queues the file into the public Downloads folder under the URL's last path segment, e.g.
   * ".../docs/report.pdf" is saved as "report.pdf". It is allowed over Wi-Fi or mobile data but
   * not while roaming, and the notification stays after the download completes. Returns the
   * DownloadManager id, which is used later to query or cancel the download.
   */
  public static long downloadFile(final DownloadManager downloadManager, final String downloadUrl) {
    final Uri downloadUri = Uri.parse(downloadUrl);
    final String filename = Uri.parse(downloadUrl).getLastPathSegment();
    final DownloadManager.Request request = new DownloadManager.Request(downloadUri);
    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
    request.setAllowedOverRoaming(false);
    request.setTitle(filename);
    request.setDescription("Downloading " + filename);
    request.setVisibleInDownloadsUi(true);
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
    request.allowScanningByMediaScanner();
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    return downloadManager.enqueue(request);
  }

  public static Uri getResourceUri(final String packageName, final int resourceId) {
    return Uri.parse(    ContentResolver.SCHEME_ANDROID_RESOURCE +
            "://" +
            packageName +
            "/" +
            resourceId);
  }

  /**
   * Blocks the calling thread for up to wait ms, checking every 100 ms for a single GPS fix, and
   * returns null if none arrived. If looper is null, requestSingleUpdate delivers on the calling
   * thread's looper, which this loop keeps busy. Called on the main thread, it freezes the UI for
   * the whole wait.
   */
  public static LatLng getGpsLocationSync(final String tag,
                                          final LocationManager manager,
                                          final long wait,
                                          @Nullable final Looper looper) {
    final AtomicReference<LatLng> latLng = new AtomicReference<>();
    // The listener is kept in an AtomicReference so its own callback can reach it and unregister
    // after the first non-null location.
    final AtomicReference<LocationListener> listenerRef = new AtomicReference<>();
    Log.d(tag, "getGPSLocationSync: requesting...");
    listenerRef.set(new LoggingLocationListener(tag, location -> {
      if (location != null) {
        latLng.set(new LatLng(location.getLatitude(), location.getLongitude()));
        manager.removeUpdates(listenerRef.get());
      }
    }));
    manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listenerRef.get(), looper);
    // The deadline is fixed once, so a wait of 5000 ms allows about 50 sleeps of 100 ms.
    final long exitTime = System.currentTimeMillis() + wait;
    while (exitTime > System.currentTimeMillis()) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      Log.d(tag, "getGPSLocationSync: waiting...");
      if (latLng.get() != null) {
        Log.d(tag, "getGPSLocationSync: latLng found! breaking now...");
        break;
      }
    }
    Log.d(tag, "getGPSLocationSync: wait ended");
    Log.d(tag, "getGPSLocationSync: " + latLng.get());
    // Removes the listener again in case no fix came, so the request does not outlive this call.
    manager.removeUpdates(listenerRef.get());
    return latLng.get();
  }

  /**
   * Each endpoint is added as saddr or daddr only when isValidLatLng accepts it, so a missing or
   * zero endpoint is left to the maps app. Any failure, such as no app to handle the intent, is
   * swallowed.
   */
  public static void openMapsDirections(final Context context, final LatLng from, final LatLng to) {
    try {
      final Uri.Builder uri = Uri.parse("http://maps.google.com/maps")
              .buildUpon();
      if (isValidLatLng(from)) {
        uri.appendQueryParameter("saddr", from.latitude + "," + from.longitude);
      }
      if (isValidLatLng(to)) {
        uri.appendQueryParameter("daddr", to.latitude + "," + to.longitude);
      }
      Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
      context.startActivity(intent);
    } catch (Exception e) {
      // nothing to do
    }
  }

  /**
   * Writes the crop output as JPEG to the app's files directory, named by the current time in
   * milliseconds. It requests the given size and keeps the aspect ratio fixed, forcing 1:1 when
   * square is true. The uri string is used only as the activity title. Returns null if building
   * the intent throws.
   */
  public static Intent cropImage(final Context context, final String uri, final Point size, final boolean square) {
    try {
      final File tempFile = new File(context.getFilesDir(), System.currentTimeMillis() + ".jpg");
      final CropImage.ActivityBuilder cropImage = CropImage.activity(null)
              .setOutputUri(Uri.fromFile(tempFile))
              .setRequestedSize(size.x, size.y)
              .setGuidelines(CropImageView.Guidelines.ON)
              .setActivityTitle(uri)
              .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
              .setFixAspectRatio(true);
      if (square) {
        cropImage.setAspectRatio(1, 1);
      }
      return cropImage.getIntent(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Square size presets of 256 and 1024 pixels per side.
   */
  public static Point getSmallSize() {
    return new Point(256, 256);
  }

  public static Point getLargeSize() {
    return new Point(1024, 1024);
  }

  /**
   * Checks device settings against a high-accuracy request with a 10 s interval and a 1 s fastest
   * interval. Success does nothing. Only RESOLUTION_REQUIRED shows the system prompt, with its
   * result returned under resolutionRequestCode. Any other status, and a failure to send the
   * resolution intent, is ignored.
   */
  public static void checkLocationSettings(final Activity activity, final int resolutionRequestCode) {
    LocationRequest locationRequest = LocationRequest.create();
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    locationRequest.setInterval(10000);
    locationRequest.setFastestInterval(1000);
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
    builder.addLocationRequest(locationRequest);
    builder.setAlwaysShow(true);
    LocationServices.getSettingsClient(activity)
    .checkLocationSettings(builder.build())
    .addOnCompleteListener(task -> {
      try {
        LocationSettingsResponse response = task.getResult(ApiException.class);
      } catch (ApiException exception) {
        switch (exception.getStatusCode()) {
          case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
            try {
              // Handle result in onActivityResult()
              ResolvableApiException resolvableApiException = (ResolvableApiException)exception;
              resolvableApiException.startResolutionForResult(activity, resolutionRequestCode);
            } catch (IntentSender.SendIntentException e) {
              // ignore...
            }
            break;
        }
      }
    });
  }

  /**
   * Loads the image through ImageLoader.loadBitmapSync, bounded by 1080x1920, and writes it as
   * quality-70 JPEG into a new temp file, which it returns. The stream is closed in finally even
   * if loading or compressing throws.
   */
  @SuppressLint("MissingPermission")
  public static File compressImage(final Activity context, final Uri uri) throws IOException, InterruptedException, ExecutionException {
    final File tempFile = FileUtils.createTempImageFile();
    final FileOutputStream out = new FileOutputStream(tempFile);
    final WeakReference<Bitmap> bitmap;
    try {
      bitmap = ImageLoader.loadBitmapSync(context, uri, 1080, 1920);
      bitmap.get().compress(Bitmap.CompressFormat.JPEG, 70, out);
    } finally {
      out.close();
    }
    // Recycling comes after the stream is closed and the bitmap is no longer needed; the bitmap
    // must not be used after this.
    bitmap.get().recycle();
    bitmap.enqueue();
    bitmap.clear();
    return tempFile;
  }

  /**
   * Works like compressImage but with a square bound of size and a caller-chosen JPEG quality,
   * which Bitmap.compress takes in the range 0–100.
   */
  @SuppressLint("MissingPermission")
  public static File compressImageScaled(final Activity context, final Uri uri, final int size, final int quality) throws IOException, InterruptedException, ExecutionException {
    final File tempFile = FileUtils.createTempImageFile();
    final FileOutputStream out = new FileOutputStream(tempFile);
    final WeakReference<Bitmap> bitmap;
    try {
      bitmap = ImageLoader.loadBitmapSync(context, uri, size, size);
      bitmap.get().compress(Bitmap.CompressFormat.JPEG, quality, out);
    } finally {
      out.close();
    }
    bitmap.get().recycle();
    bitmap.enqueue();
    bitmap.clear();
    return tempFile;
  }
}
