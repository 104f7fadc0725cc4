/*
 * Follows a watch's QR code from one parent to another. The first user binds a watch and takes the
 * code bitmap from the QR screen. A second sign-in then goes from the add screen to the scanner
 * and feeds that bitmap to the camera preview callback as a frame. The bind screen binds the watch
 * from there. holders() asks the server for App's current user, so its answer changes after the
 * second sign-in. The checks end on the same holderId bound to the scanning parent without admin
 * rights, with the home screen opened.
 */
package com.brasavel.capsule.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.MainActivity;
import com.brasavel.capsule.ui.setting.HolderQRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CodeScanActivityTest {

	/**
	 * The QR code a watch's admin is shown (bind code, IMEI) is scanned by another parent: a camera frame of it
	 * binds the watch to that parent as a follower, who then goes home.
	 */
	@Test
	public void scannedQrCodeOfAWatchBindsIt() {
		Session.signIn();
		long holderId = Session.bindWatch("Amy");
		// The first user has bound one watch, so index 0 is Amy.
		HolderBean amy = holders().get(0);
		// The holders are saved locally before the QR screen is built; it is opened without
		// extras.
		DBAdapter.saveHolders(App.appContext, holders());
		HolderQRCodeActivity qr = Robolectric.buildActivity(HolderQRCodeActivity.class).setup().get();
		assertEquals(amy.getBindCode() + " " + amy.getImei(), ((TextView) qr.findViewById(R.id.holder_bind_code)).getText()
				+ " " + ((TextView) qr.findViewById(R.id.holder_imei_code)).getText());
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.holder_qr_code)).getDrawable()).getBitmap();

		// This sign-in is the scanning parent; the later holders() calls must see this user for
		// the final non-admin check.
		Session.signIn();
		AddCapsuleActivity add = Robolectric.buildActivity(AddCapsuleActivity.class).setup().get();
		// Camera permission is granted before the scan button is tapped, so the tap can start the
		// scanner.
		shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		add.findViewById(R.id.AddBtn_scan).performClick();
		CodeScanActivity scan = Robolectric.buildActivity(CodeScanActivity.class, shadowOf(add).getNextStartedActivity())
				.setup().get();
		SurfaceView preview = (SurfaceView) ((FrameLayout) scan.findViewById(R.id.cameraPreview)).getChildAt(0);
		// Robolectric creates no real surface; calling each registered surfaceCreated callback by
		// hand runs the preview's start-up code.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The preview view's camera is read from its private field to set the size and push a
		// frame.
		Camera camera = ReflectionHelpers.getField(preview, "camera");
		Camera.Parameters parameters = camera.getParameters();
		// The frame is the code plus a 20-pixel white margin on every side; a 200-pixel code gives
		// a 240 x 240 preview.
		int size = code.getWidth() + 40;
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);
		shadowOf(camera).invokePreviewCallback(frame(code, size));

		Intent next = shadowOf(scan).getNextStartedActivity();
		// The scanner forwards the bind code, not the IMEI, in the EXTRA_IMEI extra.
		assertEquals(amy.getBindCode(), next.getStringExtra(AddNextActivity.EXTRA_IMEI));
		AddNextActivity bind = Robolectric.buildActivity(AddNextActivity.class, next).setup().get();
		// Waits until the server lists the watch for the scanning parent.
		Session.await(() -> holders().size() == 1);
		// Advancing the main looper three seconds runs delayed posts, such as the step that
		// finishes the screen and opens home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(bind.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		assertEquals(holderId, holders().get(0).getHolderId());
		assertFalse(holders().get(0).isAdmin());
	}

	/** The grey (Y) plane of an NV21 frame of size x size, the image at (20, 20) on white; chroma neutral. */
	private static byte[] frame(Bitmap image, int size) {
		// NV21 is a full Y plane followed by interleaved chroma at quarter resolution, so 240
		// gives 57,600 + 28,800 = 86,400 bytes.
		byte[] frame = new byte[size * size * 3 / 2];
		// 0xff in the Y plane is white, the margin around the code.
		Arrays.fill(frame, (byte) 0xff);
		// 0x80 in the chroma plane means no colour.
		Arrays.fill(frame, size * size, frame.length, (byte) 0x80);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// The low byte of an ARGB pixel is blue, which equals the grey level for a
				// black-and-white code; the +20 offsets place it inside the margin.
				frame[(y + 20) * size + x + 20] = (byte) (image.getPixel(x, y) & 0xff);
			}
		}
		return frame;
	}

	@SuppressWarnings("unchecked")
	private static List<HolderBean> holders() {
		// Asks the server on each call, not the local store, so the result follows current
		// bindings.
		return (List<HolderBean>) Session.call(cb -> SWHttpApi.getHolderList(cb, App.getUser(App.appContext).getId(), "")).getObject();
	}
}
