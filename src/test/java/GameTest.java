import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The game as the emulator runs it: start, store screen, game screen, pause and packs
 */
public final class GameTest
{
    /**
     * Parameter types used to reach setScreen(int) through reflection.
     */
    private static final Class[] INT = { int.class };

    /**
     * Back to the running store screen after each test
     */
    @After
    public void backToStore() throws Exception
    {
        // All tests share one booted MIDlet, so each test puts the pause flag, the screen and the
        // recorded requests back.
        Phone.field("MainMidlet", "paused").setBoolean(null, false);
        Phone.call("MainMidlet", "setScreen", INT, new Object[] { 0 });
        Phone.requests.removeAllElements();
    }

    /**
     * Start loads the packs and shows the store screen at 240x320
     */
    @Test
    public void startShowsStore() throws Exception
    {
        Phone.boot();
        assertTrue(Phone.await(() -> Phone.access().getDisplayAccess().getCurrent() != null));
        Displayable canvas = Phone.access().getDisplayAccess().getCurrent();
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        // Read through Phone, which reaches the classes as the emulator loaded them.
        Object[] images = (Object[]) Phone.get("MainMidlet", "images");
        assertEquals(58, images.length);

        for ( int i = 0; i < images.length; i++ )
        {
            assertNotNull(images[i]);
        }

        // Entry 38 decodes to an image 215 px high.
        assertEquals(215, Phone.call(images[38], "getHeight", new Class[0], new Object[0]));
        assertEquals(24, Phone.get("MainMidlet", "nextScreen"));
        assertEquals(0, Phone.get("MainMidlet", "screen"));
        // The store screen holds six buttons.
        assertEquals(6, ((Vector) Phone.get("MainMidlet", "items")).size());
        // Artwork 38 stands at 5,35 on a white screen
        Image screen = Phone.screenshot();
        assertTrue(Phone.pixel(screen, 10, 40) != 0xFFFFFF);
        assertEquals(0xFFFFFF, Phone.pixel(screen, 2, 2));
    }

    /**
     * Store: next and prev step the featured title, link asks for its URL, play opens the game
     */
    @Test
    public void storeStepsOpensAndPlays() throws Exception
    {
        Phone.boot();
        // Setting lastTick to now holds off the 15 s auto-step while the taps are checked.
        Phone.field("StoreMenu", "lastTick").setLong(null, System.currentTimeMillis());
        int i = (Integer) Phone.get("StoreMenu", "urlIndex");
        Phone.tap(228, 185);
        // urlIndex wraps over six titles, and the tap at 228,185 is next.
        assertTrue(Phone.await(() -> Phone.get("StoreMenu", "urlIndex").equals((i + 1) % 6)));
        Object[] images = (Object[]) Phone.get("MainMidlet", "images");
        // The link button shows image 52 plus the index, so entries 52 to 57 belong to the six
        // titles.
        assertSame(images[52 + (i + 1) % 6], Phone.get(Phone.get("StoreMenu", "linkButton"), "image"));
        Phone.tap(22, 185);
        assertTrue(Phone.await(() -> Phone.get("StoreMenu", "urlIndex").equals(i)));
        String url = ((String[]) Phone.get("StoreMenu", "urls"))[i];
        // The link at 120,148 asks the phone to open urls[i], and Phone records that URL in
        // requests.
        Phone.tap(120, 148);
        assertTrue(Phone.await(() -> Phone.requests.contains(url)));
        Phone.tap(190, 270);
        assertTrue(Phone.await(() -> Phone.get("MainMidlet", "screen").equals(24)));
        // The game screen has a single button.
        assertEquals(1, ((Vector) Phone.get("MainMidlet", "items")).size());
    }

    /**
     * Store: prev at the first title wraps to the last and next wraps back; every 15 s the
     * featured title steps by itself
     */
    @Test
    public void storeWrapsAndStepsEvery15s() throws Exception
    {
        Phone.boot();
        Field index = Phone.field("StoreMenu", "urlIndex");
        Field lastTick = Phone.field("StoreMenu", "lastTick");
        lastTick.setLong(null, System.currentTimeMillis());
        index.setInt(null, 0);
        Phone.tap(22, 185);
        assertTrue(Phone.await(() -> index.getInt(null) == 5));
        Phone.tap(228, 185);
        assertTrue(Phone.await(() -> index.getInt(null) == 0));
        // The 200 ms wait checks that nothing steps the index while lastTick is fresh.
        Thread.sleep(200);
        assertEquals(0, index.getInt(null));
        // Putting lastTick 15001 ms back passes the 15 s limit, so the next tick steps the index
        // to 1.
        lastTick.setLong(null, System.currentTimeMillis() - 15001);
        assertTrue(Phone.await(() -> index.getInt(null) == 1));
        // After the auto-step, lastTick is reset to about now.
        assertTrue(System.currentTimeMillis() - lastTick.getLong(null) < 1000);
    }

    /**
     * Game: start sets a new game; obstacles scroll 5 px a tick, a pass scores; the score is drawn
     * at the top and the store icon asks for the featured URL
     */
    @Test
    public void gameScrollsAndScores() throws Exception
    {
        Phone.boot();
        Field paused = Phone.field("MainMidlet", "paused");
        // Paused first, so the obstacles hold their start positions while they are checked.
        paused.setBoolean(null, true);
        Phone.field("MainMidlet", "score").setInt(null, 7);
        // The tap at 120,270 is play, which must reset the score from 7 to 0.
        Phone.tap(120, 270);
        assertTrue(Phone.await(() -> Phone.get("MainMidlet", "screen").equals(24)));
        Object[] obstacles = (Object[]) Phone.get("MainMidlet", "obstacles");
        assertEquals(240, Phone.get(obstacles[0], "posX"));
        assertEquals(440, Phone.get(obstacles[1], "posX"));
        assertEquals(0, Phone.get("MainMidlet", "score"));
        assertEquals(true, Phone.get("MainMidlet", "running"));
        int skin = (Integer) Phone.get(Phone.get("MainMidlet", "theme"), "skin");
        assertTrue(skin >= 0 && skin <= 3);
        // Obstacle 0 at x 20 is close to passing, so the first point comes soon after unpausing.
        Phone.field(obstacles[0], "posX").setInt(obstacles[0], 20);
        paused.setBoolean(null, false);
        assertTrue(Phone.await(() -> Phone.get("MainMidlet", "score").equals(1)));
        // Obstacle 1 has moved from 440 in whole 5 px steps.
        assertEquals(0, (440 - (Integer) Phone.get(obstacles[1], "posX")) % 5);
        paused.setBoolean(null, true);
        Thread.sleep(100);
        Image screen = Phone.screenshot();
        // The score digits are drawn in black in the band from x 100 to 140 at the top.
        assertTrue(Phone.count(screen, 100, 4, 40, 20, 0x000000) > 0);
        // The store icon sits at 230,10, so that pixel is not white.
        assertTrue(Phone.pixel(screen, 230, 10) != 0xFFFFFF);
        String url = ((String[]) Phone.get("StoreMenu", "urls"))[(Integer) Phone.get("StoreMenu", "urlIndex")];
        Phone.tap(224, 16);
        assertTrue(Phone.await(() -> Phone.requests.contains(url)));
    }

    /**
     * Pause: obstacles stop while the phone pauses the MIDlet and go on when it resumes, with
     * nothing loaded again
     */
    @Test
    public void pauseStopsAndResumeGoesOn() throws Exception
    {
        Phone.boot();
        Phone.call("MainMidlet", "setScreen", INT, new Object[] { 24 });
        Object obstacle = ((Object[]) Phone.get("MainMidlet", "obstacles"))[0];
        Object image = ((Object[]) Phone.get("MainMidlet", "images"))[0];
        Object store = Phone.get("MainMidlet", "storeMenu");
        // Pause and resume go through the emulator, as the phone would call them.
        Phone.access().pauseApp();
        Thread.sleep(100);
        Object x = Phone.get(obstacle, "posX");
        Thread.sleep(300);
        assertEquals(x, Phone.get(obstacle, "posX"));
        Phone.access().startApp();
        assertTrue(Phone.await(() -> !x.equals(Phone.get(obstacle, "posX"))));
        // The same image and store menu objects remain, so resume loaded nothing again.
        assertSame(image, ((Object[]) Phone.get("MainMidlet", "images"))[0]);
        assertSame(store, Phone.get("MainMidlet", "storeMenu"));
    }

    /**
     * Packs: entries come back by index, a bad index gives null, a missing pack false
     */
    @Test
    public void packsGiveEntries() throws Exception
    {
        Phone.boot();
        Class[] types = { int.class, boolean.class };

        try
        {
            assertEquals(true, Phone.call("GameUtil", "loadLevel", types, new Object[] { 0, false }));
            byte[] png = (byte[]) Phone.call("GameUtil", "readEntry", types, new Object[] { 40, false });
            assertEquals(202, Image.createImage(png, 0, png.length).getWidth());
            // 58 is one past the last entry and -1 is before the first, so both give null.
            assertNull(Phone.call("GameUtil", "readEntry", types, new Object[] { 58, false }));
            assertNull(Phone.call("GameUtil", "readEntry", types, new Object[] { -1, false }));
            // Pack 7 does not exist. After the failed load no pack stays loaded, so readEntry
            // gives null.
            assertEquals(false, Phone.call("GameUtil", "loadLevel", types, new Object[] { 7, false }));
            assertNull(Phone.call("GameUtil", "readEntry", types, new Object[] { 0, false }));
        }
        finally
        {
            // Pack 1 goes back in so playSound keeps working in later tests.
            Phone.call("GameUtil", "loadLevel", types, new Object[] { 1, false });
        }
    }

    /**
     * Obstacle: off the left edge it comes back at 400 - width; it bobs between 50 and 170
     */
    @Test
    public void obstacleWrapsAndBounces() throws Exception
    {
        Phone.boot();
        MainMidlet.images[3] = new ImageResource(Phone.png(40, 200, 0, 0));
        MainMidlet.running = true;
        Obstacle obstacle = new Obstacle();
        obstacle.posX = -36;
        obstacle.update();
        // -36 moves 5 to -41, past the 40 px width, so the obstacle comes back at 400 - 40 = 360.
        assertEquals(360, obstacle.posX);
        assertEquals(obstacle.posY + 100, obstacle.bottomY);
        // 171 is above the 170 limit and is held at 170. Likewise, 49 below 50 is held at 50.
        obstacle.posY = 171;
        obstacle.update();
        assertEquals(170, obstacle.posY);
        obstacle.posY = 49;
        obstacle.update();
        assertEquals(50, obstacle.posY);
    }
}
