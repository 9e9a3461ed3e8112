/*
 * Makes no assertion: the test passes as long as the home list fills within waitFor's ten seconds
 * and the image can be written.
 */
package sk.branovan.videoarchiv.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the content-API stand-in, then MainActivity_ on a TV-sized screen. Prints the
 * texts on the home screen and writes it to target/home.png. Run by name:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The qualifiers give a 960 by 540 dp landscape television screen, and at mdpi one dp is
		// one pixel; they must be set before the activity is built so it is created with them.
		RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television-mdpi");
		MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		ViewGroup grid = activity.findViewById(R.id.episode_list);
		waitFor(() -> grid.getChildCount() > 0);

		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		// The class's native graphics mode is what makes draw put real pixels into this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream creates no directories, so target must already exist, as it does under
		// a Maven build.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/home.png");
	}

	private static void printTexts(View view) {
		// Returning here skips the view's whole subtree, for INVISIBLE and GONE alike.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
