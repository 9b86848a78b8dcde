/*
 * Checks the game's text and drawing helpers in a plain JVM: the language table and string files
 * read by Localization, locale detection, Resources.open on an absent path, BitmapFont measuring
 * and drawing into a SpriteImage, ArabicShaper's positional forms and SpriteImage.readPixels.
 * initDevice runs once before the tests and installs MicroEmulator's headless J2SE device and a
 * current MIDlet, which lcdui Image, Graphics and Font need. Localization keeps static state, so
 * each test that needs the language table loads it itself.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.renrolia.SweetBubbles.ArabicShaper;
import com.renrolia.SweetBubbles.BitmapFont;
import com.renrolia.SweetBubbles.Localization;

import unnamed.ClipPainter;
import unnamed.Resources;
import unnamed.SpriteImage;

/** Language files, the bitmap font, Arabic shaping and the image/graphics wrappers. */
public class TextTest {

    /** MicroEmulator's headless device, so lcdui Image, Graphics and Font work in a plain JVM. */
    @BeforeClass
    public static void initDevice() throws Exception {
        // AWT must run without a screen for the J2SE device classes to work here.
        System.setProperty("java.awt.headless", "true");
        // The device is set once per JVM; if another test class installed one, it is reused.
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        // Resources come from the test classpath; the display component draws nowhere.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return TextTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, TextTest.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        // lcdui loads images through the current MIDlet's class. A MIDlet registers itself as its creating
        // thread's MIDlet, so create it on a thread of its own and leave the test thread unbound.
        final MIDlet[] midlet = new MIDlet[1];
        Thread maker = new Thread() {
            public void run() {
                midlet[0] = new MIDlet() {
                    protected void startApp() {}
                    protected void pauseApp() {}
                    protected void destroyApp(boolean unconditional) {}
                };
            }
        };
        maker.start();
        // join makes sure midlet[0] is set before it is used below.
        maker.join();
        // Binds the MIDlet made on the other thread as current, so lcdui can load images through
        // it.
        MIDletBridge.setCurrentMIDlet(midlet[0]);
    }

    @Test
    public void languageTableAndTextsLoadByIndex() {
        // Fills languageFiles, languageNames and languageLabels, all indexed alike.
        Localization.loadLanguageTable();
        assertArrayEquals(new String[] {"/en.lng", "/es.lng"}, Localization.languageFiles);
        assertEquals("English", Localization.languageNames[0]);
        assertEquals("LANGUAGE", Localization.languageLabels[0]);
        // the last label of cf.lng loses its final character
        assertEquals("IDIOMA", Localization.languageLabels[1]);

        // 99 slots; the loop below fails if the file leaves any of them null.
        String[] texts = new String[99];
        // Reading a string file also sets languageCode.
        Localization.readStringFile(Localization.languageFiles[0], 0, texts);
        assertEquals("en", Localization.languageCode);
        assertEquals("Yes", texts[7]);
        assertEquals("No", texts[8]);
        // a string over 127 bytes has a two-byte length
        assertTrue(texts[71].getBytes().length > 127);
        assertTrue(texts[71].startsWith("Touch the screen") && texts[71].endsWith("extra points."));
        for (int i = 0; i < texts.length; i++) {
            assertNotNull("text " + i, texts[i]);
        }
    }

    @Test
    public void localeChoosesTheLanguageFile() {
        Localization.loadLanguageTable();
        // Reset to -1 so a match shows as a change.
        Localization.languageIndex = -1;
        // en-GB picks language 0, so only the part before the separator has to match.
        System.setProperty("microedition.locale", "en-GB");
        assertTrue(Localization.detectLocale());
        assertEquals(0, Localization.languageIndex);

        Localization.languageIndex = -1;
        System.setProperty("microedition.locale", "fr_FR");
        // No French file: detection fails and the index is left at -1.
        assertFalse(Localization.detectLocale());
        assertEquals(-1, Localization.languageIndex);
    }

    @Test
    public void missingResourceGivesAnEmptyStream() throws Exception {
        // read gives -1 at once: the stream is empty.
        assertEquals(-1, Resources.open("/no-such-file.dat").read());
    }

    @Test
    public void bitmapFontMeasuresAndDraws() {
        BitmapFont.load(0);
        // Font 0 reports flag 1 and a height of 15 px.
        assertEquals(1, BitmapFont.getFlag(0));
        assertEquals(15, BitmapFont.getHeight(0));
        int w = BitmapFont.stringWidth(0, "Hi");
        // Widths add up with no spacing between strings: "HiHi" is twice "Hi".
        assertEquals(w * 2, BitmapFont.stringWidth(0, "HiHi"));
        // accented capitals reuse the base letter; an unknown character after a known one uses the last glyph ('?')
        assertEquals(BitmapFont.stringWidth(0, "E"), BitmapFont.stringWidth(0, "\u00C9"));
        assertEquals(BitmapFont.stringWidth(0, "A?"), BitmapFont.stringWidth(0, "A\u20AC"));

        // The check below counts any non-white pixel as drawn, so it relies on a new image
        // starting white.
        SpriteImage img = new SpriteImage(60, 20);
        ClipPainter g = img.getCanvas();
        BitmapFont.drawString(g, 0, "Hi", 0, 0, Graphics.LEFT | Graphics.TOP, -1);
        int[] px = new int[60 * 20];
        img.readPixels(px, 0, 60, 0, 0, 60, 20);
        boolean inside = false, outside = false;
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 60; x++) {
                if ((px[y * 60 + x] & 0xFFFFFF) != 0xFFFFFF) {
                    // Drawn pixels must lie within the measured width plus 2 px slack and the font
                    // height of 15.
                    if (x < w + 2 && y < 15) inside = true; else outside = true;
                }
            }
        }
        assertTrue("glyphs drawn", inside);
        assertFalse("nothing drawn past the measured width", outside);
    }

    @Test
    public void arabicLettersTakeTheirPositionalForms() {
        // beh-beh-beh: initial, medial, final; the word is then stored reversed (and followed by a space)
        assertEquals("\uFE90\uFE92\uFE91 ", ArabicShaper.shapeArabic("\u0628\u0628\u0628"));
        // alef joins only to the right, so the beh after it stands isolated
        assertEquals("\uFE8F\uFE8D ", ArabicShaper.shapeArabic("\u0627\u0628"));
    }

    @Test
    public void readPixelsHonoursOffsetAndPosition() {
        // Pixels row by row: (0,0)=1, (1,0)=2, (0,1)=3, (1,1)=4.
        SpriteImage img = new SpriteImage(new int[] {0xFF000001, 0xFF000002, 0xFF000003, 0xFF000004}, 2, 2, false);
        int[] px = new int[3];
        // Arguments are buffer, offset 1, scan length 2, x 1, y 1, width 1, height 1: only pixel
        // (1,1) is read, into px[1].
        img.readPixels(px, 1, 2, 1, 1, 1, 1);
        // Entries before the offset stay untouched.
        assertEquals(0, px[0]);
        assertEquals(0xFF000004, px[1]);
    }
}
