import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: it loads the packs, shows the store screen (0) and runs the
 * game screen (24)
 */
public final class MainMidlet extends MIDlet implements Runnable
{
    public static MainMidlet midlet = null;
    public static ImageResource[] images = new ImageResource[58];
    
    /**
     * Buttons on the current screen; the canvas hands them its pointer events
     */
    public static Vector items = new Vector();
    public static int nextScreen = 0;
    public static boolean paused = false;
    public static boolean running = false;
    public static int score = 0;
    public static Theme theme = new Theme();
    
    private static int screen = 0;
    private static StoreMenu storeMenu = null;
    private static Obstacle[] obstacles = null;
    private static TextRenderer textRenderer = null;
    private static Painter painter = new Painter();
    private static Screen canvas = null;
    
    /**
     * Start or resume the MIDlet; only the first start loads and builds the screens
     */
    protected final void startApp()
    {
        paused = false;
        
        // A resume after pauseApp comes back here. midlet is set only on the first start, so packs
        // and screens are never loaded twice.
        if ( midlet != null )
        {
            return;
        }
        
        midlet = this;
        
        // Images are read while pack 0 is loaded. Pack 1 is loaded only after all 58 entries are
        // read.
        GameUtil.loadLevel(0, false);
        
        for ( int i = 0; i < images.length; i++ )
        {
            images[i] = new ImageResource(GameUtil.readEntry(i, false));
        }
        
        // Sounds stay loaded for playSound()
        GameUtil.loadLevel(1, false);
        
        storeMenu = new StoreMenu();
        // Two obstacles that take turns on screen. Their positions are set by setScreen(24).
        obstacles = new Obstacle[] { new Obstacle(), new Obstacle() };
        textRenderer = new TextRenderer();
        canvas = new Screen();
        Display.getDisplay(this).setCurrent(canvas);
        
        nextScreen = 24;
        // setScreen needs the obstacles and store menu built above, so it must come after them.
        setScreen(0);
        
        // The loop starts last, once every field it reads has been set.
        new Thread(this).start();
    }
    
    /**
     * Pause the MIDlet; obstacles stop until startApp() is called again
     */
    protected final void pauseApp()
    {
        paused = true;
    }
    
    /**
     * Destroy the MIDlet; there is nothing to release
     * @param unconditional Unused
     */
    protected final void destroyApp(boolean unconditional)
    {
    }
    
    /**
     * Game loop, about 20 ticks a second
     */
    public final void run()
    {
        // The loop never exits, and destroyApp does nothing to stop it.
        while ( true )
        {
            // The loop takes the same lock as paint, pointer and setScreen, so a screen change
            // never lands halfway through a tick.
            synchronized ( items )
            {
                if ( screen == 24 )
                {
                    obstacles[0].update();
                    obstacles[1].update();
                }
                
                storeMenu.update();
            }
            
            canvas.repaint();
            
            try
            {
                // Sleeping 50 ms gives about 20 ticks a second, plus the time the tick itself
                // takes.
                Thread.sleep(50);
            }
            catch (InterruptedException e) {}
        }
    }
    
    /**
     * Set screen: 0 is the store, 24 starts a new game
     * @param s Screen
     */
    public static void setScreen(int s)
    {
        synchronized ( items )
        {
            screen = s;
            // Buttons of the previous screen are dropped before the new screen is set up.
            items.removeAllElements();
            
            if ( s == 24 )
            {
                score = 0;
                // Each new game gets a skin from 0 to 3.
                theme.skin = GameUtil.randomInt(0, 3);
                // Both obstacles start right of the 240 px screen, 200 px apart.
                obstacles[0].posX = 240;
                obstacles[1].posX = 440;
                obstacles[0].reset();
                obstacles[1].reset();
                running = true;
                StoreMenu.setMode(0);
            }
            
            if ( s == 0 )
            {
                running = false;
                StoreMenu.setMode(1);
            }
        }
    }
    
    /**
     * Play a sound from /1.bin; a phone that cannot play it stays silent
     * @param id Sound entry
     */
    public static void playSound(int id)
    {
        try
        {
            // Every call builds a new player from the entry bytes. Any failure, a null entry
            // included, is swallowed and play goes on silent.
            Manager.createPlayer(new ByteArrayInputStream(GameUtil.readEntry(id, false)), "audio/x-wav").start();
        }
        catch (Exception e) {}
    }
    
    /**
     * Full-screen canvas that draws the current screen and hands pointer events to the buttons
     */
    private static final class Screen extends Canvas
    {
        /**
         * Constructor
         */
        Screen()
        {
            // The canvas covers the whole display, which is 240x320 in the tests.
            setFullScreenMode(true);
        }
        
        /**
         * Paint the screen
         * @param g Graphics device
         */
        protected final void paint(Graphics g)
        {
            synchronized ( items )
            {
                painter.setGraphics(g);
                painter.setColor(0xFFFFFF);
                // The whole canvas is cleared to white each frame, so nothing from the last frame
                // remains.
                painter.fillRect(0, 0, getWidth(), getHeight());
                
                if ( screen == 24 )
                {
                    obstacles[0].draw(painter);
                    obstacles[1].draw(painter);
                    painter.setColor(0x000000);
                    // The score is centred on x 120, half of the 240 width, 5 px from the top.
                    textRenderer.draw(painter, "" + score, 120, 5, 240, Painter.HCENTER | Painter.TOP);
                }
                
                // The store menu paints last, so its buttons sit over the game.
                StoreMenu.paint(painter);
            }
        }
        
        /**
         * On pointer press event
         * @param x X position
         * @param y Y position
         */
        protected final void pointerPressed(int x, int y)
        {
            pointer(0, x, y);
        }
        
        /**
         * On pointer drag event
         * @param x X position
         * @param y Y position
         */
        protected final void pointerDragged(int x, int y)
        {
            pointer(1, x, y);
        }
        
        /**
         * On pointer release event
         * @param x X position
         * @param y Y position
         */
        protected final void pointerReleased(int x, int y)
        {
            pointer(2, x, y);
        }
        
        /**
         * Hand a pointer event to every button on the current screen
         * @param kind 0 press, 1 drag, 2 release
         * @param x X position
         * @param y Y position
         */
        private void pointer(int kind, int x, int y)
        {
            // A Java lock is reentrant, so a handler that changes screen on this thread does not
            // block. size() is read on each pass, so the loop follows the list as it stands now.
            synchronized ( items )
            {
                for ( int i = 0; i < items.size(); i++ )
                {
                    Button button = (Button) items.elementAt(i);
                    
                    if ( kind == 0 )
                    {
                        button.onPress(x, y);
                    }
                    else if ( kind == 1 )
                    {
                        button.onDrag(x, y);
                    }
                    else
                    {
                        button.onRelease(x, y);
                    }
                }
            }
        }
    }
}
