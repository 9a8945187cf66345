package com.calbevex.easytouch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws screens: a frame, as the display would (some views finish their work in onDraw), and with
 * Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE) a picture in
 * target/screens/NAME.png; the legacy mode draws no pixels.
 */
final class Screens {

	/** Writes the view's picture to target/screens/NAME.png; nothing without native graphics. */
	static File save(View view, String name) throws Exception {
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			return null;
		}
		Bitmap bitmap = draw(view);
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Draws one frame of the view into a bitmap. */
	static Bitmap draw(View view) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.LTGRAY);
		view.draw(canvas);
		return bitmap;
	}
}
