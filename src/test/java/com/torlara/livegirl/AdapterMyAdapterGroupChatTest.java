/*
 * Tests two static helpers of AdapterMyAdapterGroupChat under Robolectric: the random colour
 * string, and the rounded background it puts on a view.
 */
package com.torlara.livegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterMyAdapterGroupChatTest {

    @Test
    public void rndColorIsAHashAndSixHexDigits() {
        // A thousand draws, because one lucky draw could pass. Each must be "#" followed by six
        // uppercase hex digits, for example "#0A3FC2".
        for (int i = 0; i < 1000; i++) {
            String color = AdapterMyAdapterGroupChat.rndColor();
            assertTrue(color, color.matches("#[0-9A-F]{6}"));
        }
    }

    @Test
    public void setRoundedDrawableGivesARoundedRectangleWithAStroke() {
        View view = new View(RuntimeEnvironment.getApplication());
        AdapterMyAdapterGroupChat.setRoundedDrawable(view.getContext(), view, Color.RED);
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        assertEquals(GradientDrawable.RECTANGLE, drawable.getShape());
        assertEquals(10.0f, drawable.getCornerRadius(), 0);
        // Stroke width and colour are read through the Robolectric shadow, which records what
        // setStroke was given.
        assertEquals(2, shadowOf(drawable).getStrokeWidth());
        assertEquals(Color.RED, shadowOf(drawable).getStrokeColor());
    }
}
