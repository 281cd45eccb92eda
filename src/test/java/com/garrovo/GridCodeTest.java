/*
 * Robolectric tests of the grid-code encoder and decoder wrappers. The encoder test reads its
 * settings back and checks the bitmap's size and pixels module by module. The decoder test feeds a
 * blank image and waits for the message the decoder posts to a main-looper handler.
 */
package com.garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.garrovo.decoder.GMYDecoder;
import com.garrovo.encoder.GM_Encoder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The grid-code wrappers on their native libraries (stubs/native). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridCodeTest {
    /**
     * Two distinct opaque colours, so each pixel can be classed as dark, light or neither.
     */
    private static final int DARK = 0xFF0000FF, LIGHT = 0xFFFFFF00;

    @Test
    public void encodeGivesBitmapOfModuleGridWithSettings() {
        GM_Encoder enc = new GM_Encoder();
        assertEquals(0, enc.create());
        enc.set_min_ecl(2);
        enc.set_module_size(3);
        enc.set_qz_size(2);
        enc.set_qz_left(5);
        enc.set_dpi(300);
        enc.set_dark_color(DARK);
        enc.set_light_color(LIGHT);
        // An out-of-range level returns -2 and leaves the earlier 2 in place.
        assertEquals(-2, enc.set_min_ecl(9));
        assertEquals(2, enc.get_min_ecl());
        assertEquals(300, enc.get_dpi());
        assertEquals(DARK, enc.get_dark_color());
        assertEquals(LIGHT, enc.get_light_color());

        Bitmap bitmap = enc.encode("text");
        assertEquals(1, enc.get_actual_ver()); // 18 x 18 modules
        assertTrue(enc.get_actual_ecl() >= 2);
        // Width is the left quiet zone of 5, plus 18 modules of 3 pixels, plus a right quiet zone
        // of 2: 5 + 54 + 2 = 61. Height is 2 + 54 + 2 = 58.
        assertEquals(5 + 18 * 3 + 2, bitmap.getWidth());
        assertEquals(2 + 18 * 3 + 2, bitmap.getHeight());
        assertEquals(bitmap.getWidth(), enc.get_image_width(1, 0));
        // With both arguments 0 the expected height is the module area alone, 54.
        assertEquals(18 * 3, enc.get_image_height(0, 0));
        // Column 4 lies in the left quiet zone and row 1 in the top one.
        assertEquals(LIGHT, bitmap.getPixel(4, 30));
        assertEquals(LIGHT, bitmap.getPixel(30, 1));
        // each 3 x 3 pixel block is one module; the top row crosses macromodules dark, light, dark
        StringBuilder top = new StringBuilder();
        for (int m = 0; m < 18; m++) {
            // Takes each module's top-left pixel at (5 + 3m, 2), then checks the other eight
            // pixels of its 3 x 3 block against it.
            int px = bitmap.getPixel(5 + m * 3, 2);
            for (int i = 0; i < 9; i++) {
                assertEquals(px, bitmap.getPixel(5 + m * 3 + i % 3, 2 + i / 3));
            }
            top.append(px == DARK ? '1' : px == LIGHT ? '0' : '?');
        }
        assertEquals("111111000000111111", top.toString());

        enc.set_encode_ver(1);
        // 400 characters do not fit version 1, so encode returns null.
        assertNull(enc.encode(new String(new char[400]).replace('\0', 'x')));
        enc.destroy();
    }

    @Test
    public void decodePostsDecodeFailToHandler() throws Exception {
        List<Integer> posted = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.what);
            }
        };
        GMYDecoder.init_jni(RuntimeEnvironment.getApplication(), handler, "");
        GMYDecoder.grayImageDecode(new byte[64 * 64], 64, 64, new Rect(0, 0, 64, 64), "");
        // Polls for about two seconds at most, idling the main looper each round so that a posted
        // message is delivered.
        for (int i = 0; i < 200 && posted.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GMYDecoder.release_jni();
        assertEquals(List.of(GMYDecoder.DECODE_FAIL), posted);
    }
}
