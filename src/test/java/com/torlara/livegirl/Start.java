package com.torlara.livegirl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The app's start, not part of the test run (README): MainActivity launched under Robolectric, its API
// calls pointed at the chat API stand-in, and a screenshot of its screen written to target/start.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ChatApi.start();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ChatApi.idleUntil(() -> main.layRoom.getVisibility() == View.GONE || main.recyclerGroupChat.getAdapter() != null);
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the start: " + file.getAbsolutePath());
    }
}
