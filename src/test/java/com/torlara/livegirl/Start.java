/*
 * Starts MainActivity with whatever preferences are present, and waits until the room is hidden or
 * its message list has an adapter. It then draws the whole window into a bitmap and writes it out
 * as a PNG.
 */
package com.torlara.livegirl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The README's start, not in the test run: MainActivity against the chat API stand-in, and its screenshot
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ChatApi.start();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ChatApi.idleUntil(() -> main.layRoom.getVisibility() == View.GONE || main.recyclerGroupChat.getAdapter() != null);
        View screen = main.getWindow().getDecorView();
        // setupActivity has already laid out the decor view, so the bitmap takes the window's real
        // size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream needs the target directory to exist already. The quality of 100 has no
        // effect for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
