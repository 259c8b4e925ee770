import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: boots the game once in MicroEmulator's Headless host, as the start command does,
 * and reaches the classes that the emulator loaded for it
 */
final class Phone
{
    /**
     * URLs that the MIDlet asked the phone to open
     */
    static final Vector requests = new Vector();
    /**
     * There is one MIDlet for the whole test run. boot() is synchronized, so only one thread ever
     * starts it.
     */
    private static MIDlet midlet = null;

    /**
     * Boot the MIDlet once
     * @return The running MIDlet
     */
    static synchronized MIDlet boot() throws Exception
    {
        if ( midlet == null )
        {
            // The listener is added before the emulator starts, so no request is missed. A URL the
            // MIDlet asks to open arrives as a message containing "URL: ".
            Message.addListener(new MessageListener()
            {
                public void showMessage(int level, String title, String text, Throwable t)
                {
                    int at = text.indexOf("URL: ");

                    if ( at >= 0 )
                    {
                        // Keeps everything after "URL: ", which starts 5 characters past the
                        // match.
                        requests.addElement(text.substring(at + 5));
                    }
                }
            });
            // 240x320 gives the screen size the tests check against.
            Headless.main(new String[] { "--resizableDevice", "240", "320", "MainMidlet" });
            midlet = MIDletBridge.getCurrentMIDlet();
        }

        return midlet;
    }

    /**
     * The emulator's side of the MIDlet
     * @return MIDlet access
     */
    static MIDletAccess access() throws Exception
    {
        return MIDletBridge.getMIDletAccess(boot());
    }

    /**
     * A field of a class as the emulator loaded it
     * @param object Instance, or the class name for a static field
     * @param name Field name
     * @return Field
     */
    static Field field(Object object, String name) throws Exception
    {
        // A class name is loaded through the MIDlet's class loader, the one that holds the game
        // classes. An instance gives its own class.
        Class c = object instanceof String ? boot().getClass().getClassLoader().loadClass((String) object) : object.getClass();
        // getDeclaredField finds private fields, but not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Read a field
     * @param object Instance, or the class name for a static field
     * @param name Field name
     * @return Value
     */
    static Object get(Object object, String name) throws Exception
    {
        // A static field is read with null as its target.
        return field(object, name).get(object instanceof String ? null : object);
    }

    /**
     * Call a method of a class as the emulator loaded it
     * @param object Instance, or the class name for a static method
     * @param name Method name
     * @param types Parameter types
     * @param args Arguments
     * @return Result
     */
    static Object call(Object object, String name, Class[] types, Object[] args) throws Exception
    {
        boolean isStatic = object instanceof String;
        Class c = isStatic ? boot().getClass().getClassLoader().loadClass((String) object) : object.getClass();
        // getDeclaredMethod needs the exact parameter types, for example int.class for
        // setScreen(int).
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(isStatic ? null : object, args);
    }

    /**
     * Tap the screen
     * @param x X position
     * @param y Y position
     */
    static void tap(int x, int y) throws Exception
    {
        // A press and a release at the same point make one button click.
        access().getDisplayAccess().pointerPressed(x, y);
        access().getDisplayAccess().pointerReleased(x, y);
    }

    /**
     * Wait up to 3 s for a condition, as the game loop runs
     * @param condition Condition
     * @return Whether it came true
     */
    static boolean await(Callable<Boolean> condition) throws Exception
    {
        // Up to 60 tries, 50 ms apart, which is about 3 s. The final check lets a change at the
        // last moment still count.
        for ( int i = 0; i < 60 && !condition.call(); i++ )
        {
            Thread.sleep(50);
        }

        return condition.call();
    }

    /**
     * Paint the current screen into an image
     * @return Image 240x320
     */
    static Image screenshot() throws Exception
    {
        Image image = Image.createImage(240, 320);
        // Paints through the emulator's display, so the image shows what the current canvas draws.
        access().getDisplayAccess().paint(image.getGraphics());
        return image;
    }

    /**
     * Read one pixel
     * @param image Image
     * @param x X position
     * @param y Y position
     * @return RGB color
     */
    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so colors compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Count the pixels of one color in a rectangle
     * @param image Image
     * @param x X position
     * @param y Y position
     * @param w Width
     * @param h Height
     * @param color RGB color
     * @return Count
     */
    static int count(Image image, int x, int y, int w, int h, int color)
    {
        int n = 0;

        for ( int i = 0; i < w * h; i++ )
        {
            // i walks the rectangle row by row, at column i % w and row i / w. For example, with w
            // 4, i 5 is at 1,1.
            n += pixel(image, x + i % w, y + i / w) == color ? 1 : 0;
        }

        return n;
    }

    /**
     * A PNG of two colors, top half over bottom half
     * @param w Width
     * @param h Height
     * @param top Top color
     * @param bottom Bottom color
     * @return PNG bytes
     */
    static byte[] png(int w, int h, int top, int bottom) throws Exception
    {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);

        for ( int y = 0; y < h; y++ )
        {
            for ( int x = 0; x < w; x++ )
            {
                // Rows before h / 2 take top. For h 8, rows 0 to 3 are top and rows 4 to 7 are
                // bottom.
                image.setRGB(x, y, y < h / 2 ? top : bottom);
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
