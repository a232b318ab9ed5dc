/*
 * Tests for the light-filter code: the lookup table built from curve control points, the rendering
 * of each bundled filter on small bitmaps, and the loader's error message for malformed lines.
 * curve() turns flat x,y pairs into CurvePoints and fills a 256-entry table. reading() wraps the
 * application so that any raw resource read returns the given text.
 */
package com.norsato.android.lightfilter;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import beauty.plus.garden.photo.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LightFilterHelperTest {

    static int[] curve(int... xy) {
        // Values are read as x,y pairs; integer division ignores an odd trailing value.
        CurvePoint[] points = new CurvePoint[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new CurvePoint(xy[2 * i], xy[2 * i + 1]);
        }
        int[] lut = new int[256];
        LightFilterHelper.fillCurveLut(points, lut);
        return lut;
    }

    @Test
    public void fillCurveLutFollowsTheNaturalSpline() {
        // Knots at the two corners give the identity map.
        int[] lut = curve(0, 0, 255, 255);
        for (int i = 0; i < 256; i++) {
            assertEquals(i, lut[i]);
        }
        // Flat ends beyond the outer knots, the curve through every knot, and clamping to 0..255.
        lut = curve(50, 20, 128, 140, 200, 230);
        assertArrayEquals(new int[]{20, 20, 140, 230, 230}, new int[]{lut[0], lut[50], lut[128], lut[200], lut[255]});
        // Knot values of -40 and 300 are outside 0..255, so the table must clamp them to 0 and
        // 255.
        lut = curve(0, -40, 128, 300, 255, 0);
        assertArrayEquals(new int[]{0, 255, 0}, new int[]{lut[0], lut[128], lut[255]});
    }

    @Test
    public void renderFilterChangesPixelsAsItsParametersSay() {
        int bw = 0;
        // Checks each loaded filter by name; the final assertion needs exactly nine whose name
        // starts with "bw".
        for (LightFilter filter : LightFilterHelper.loadFilters(RuntimeEnvironment.getApplication())) {
            Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            if (filter.resName.startsWith("bw")) {
                for (int i = 0; i < 1200; i++) {
                    // Pixel i sits at column x = i % 40 and row y = i / 40, with red x*6 (0..234),
                    // green y*8 (0..232) and blue 255 - x*6, so most pixels have unequal channels
                    // before filtering.
                    bmp.setPixel(i % 40, i / 40, Color.rgb(i % 40 * 6, i / 40 * 8, 255 - i % 40 * 6));
                }
                LightFilterHelper.renderFilter(bmp, filter);
                for (int i = 0; i < 1200; i++) {
                    int p = bmp.getPixel(i % 40, i / 40);
                    // A black-and-white filter must leave every pixel with equal red, green and
                    // blue.
                    assertTrue(filter.resName, Color.red(p) == Color.green(p) && Color.red(p) == Color.blue(p));
                }
                bw++;
            } else if (filter.resName.equals("basicwarm")) {
                bmp.eraseColor(Color.rgb(128, 128, 128));
                LightFilterHelper.renderFilter(bmp, filter);
                int p = bmp.getPixel(20, 15);
                // Starting from mid-grey, the warm filter must raise red above 128 and lower blue
                // below it.
                assertTrue(Color.red(p) > 128 && Color.blue(p) < 128);
            } else if (filter.resName.equals("vignette")) {
                bmp.eraseColor(Color.rgb(200, 200, 200));
                LightFilterHelper.renderFilter(bmp, filter);
                assertEquals(200, Color.red(bmp.getPixel(20, 15)));
                // The vignette leaves the centre at 200 and darkens opposite corners below 100.
                assertTrue(Color.red(bmp.getPixel(0, 0)) < 100 && Color.red(bmp.getPixel(39, 29)) < 100);
            }
        }
        assertEquals(9, bw);
    }

    @Test
    public void loadRejectsAMalformedFile() {
        String[] malformed = {"contrast high", "sparkle 1", "exposure 1 2", "lutRed 0,0", "lutRed 0,0 0,255"};
        for (String text : malformed) {
            try {
                LightFilter.load(reading("name Broken\n" + text + "\n"), R.raw.basic);
                fail(text);
            } catch (IllegalArgumentException e) {
                // The message must name the resource passed in, as raw/basic, and the failing line
                // number.
                assertTrue(e.getMessage(), e.getMessage().contains("raw/basic line 2"));
            }
        }
    }

    static Context reading(final String text) {
        Context app = RuntimeEnvironment.getApplication();
        final Resources real = app.getResources();
        // Built on the real assets, metrics and configuration; only openRawResource is replaced,
        // and it ignores the id and returns the text's default-charset bytes.
        final Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(text.getBytes());
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
