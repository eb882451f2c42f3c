package com.dalvenix.ships;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalvenix.ships.view.activity.shop.MainActivity;

import org.junit.Test;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README): does the host's part and no more. With the stand-in server running, it
 * starts the sign-in screen, signs in with -Dshop.user and -Dshop.password (the seeded shop by
 * default), lets MainActivity and its requests finish, prints the texts on the screen and writes
 * a PNG of it to target/screen.png. Surefire runs it only when asked by name.
 */
public class AppLauncher extends AppTestBase {

	@Test
	public void start() throws IOException {
		MainActivity main = signIn(System.getProperty("shop.user", "shop"), System.getProperty("shop.password", "123456"));
		settle();
		View screen = main.getWindow().getDecorView();
		for (String text : texts(screen)) {
			System.out.println(text);
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}
}
