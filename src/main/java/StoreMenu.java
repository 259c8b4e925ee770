/**
 * Drives a store screen with two layouts chosen by mode: mode 0 shows a single corner button, and
 * mode 1 shows a link image, arrow buttons and three action buttons. The constructor builds all
 * seven buttons into static fields, so it must run before setMode, update or paint use them.
 * setMode registers the chosen mode's buttons in MainMidlet.items so they receive input. update
 * polls the click flags to open the current entry of urls, switch screens or move urlIndex, and
 * refreshIcons then swaps the two link images to match.
 */
final class StoreMenu
{
    private static Button backButton = null;
    private static Button linkButton = null;
    private static Button moreButton = null;
    private static Button startButton = null;
    private static Button playButton = null;
    private static Button prevButton = null;
    private static Button nextButton = null;
    /**
     * Only 0 and 1 are acted on; any other value shows and handles nothing.
     */
    private static int mode = 0;
    
    /**
     * Kept within 0..urls.length-1 by the wraps in update, and used by refreshIcons to pick
     * images.
     */
    private static int urlIndex = 0;
    private static String[] urls = 
    {
            "http://store.ovi.com/content/442774/download",
            "http://store.ovi.com/content/487929/download",
            "http://store.ovi.com/content/490543/download",
            "http://store.ovi.com/content/325882/download",
            "http://store.ovi.com/content/463060/download",
            "http://store.ovi.com/content/506564/download",
    };
    
    /**
     * Clock time in ms of the last automatic rotation.
     */
    private static long lastTick = 0;
    
    /**
     * Constructor
     */
    StoreMenu()
    {
        // backButton's right edge sits at x 240. Images 46 and 52 match urlIndex 0 in
        // refreshIcons, and the bordered buttons use two-frame images, so their height is half the
        // image.
        backButton  = new Button(MainMidlet.images[46],             240 - MainMidlet.images[46].getWidth(), 0,                1,  false);
        linkButton  = new Button(MainMidlet.images[52],               28, 130,                                 1,  false);
        moreButton  = new Button(MainMidlet.images[41],            11, 255,       2, true);
        startButton = new Button(MainMidlet.images[42],           84, 255,       2, true);
        playButton  = new Button(MainMidlet.images[43],           157, 255,       2, true);
        prevButton  = new Button(MainMidlet.images[44],            10, 170,      2, true); 
        nextButton  = new Button(MainMidlet.images[45],       216, 170, 2, true);        
    }
    
    /**
     * Set menu mode
     * @param m Mode
     */
    public static void setMode(int m)
    {
        mode = m;
        
        if ( mode == 0 )
        {
            MainMidlet.items.addElement(backButton);
        }
        
        if ( mode == 1 )
        {
            MainMidlet.items.addElement(linkButton);
            MainMidlet.items.addElement(prevButton);
            MainMidlet.items.addElement(nextButton);
            MainMidlet.items.addElement(moreButton);
            MainMidlet.items.addElement(startButton);
            MainMidlet.items.addElement(playButton);
        }
    }

    /**
     * Update
     */
    public final void update()
    {
        if ( mode == 0 )
        {
            // isClicked clears the flag, so each button is polled once per update. A failed
            // platform request is ignored.
            if ( backButton.isClicked() )
            {
                try
                {
                    MainMidlet.midlet.platformRequest(urls[urlIndex]);
                }
                catch (Exception e) {}
            }
        }
        
        if ( mode == 1 )
        {
            // If linkButton reports a click, moreButton is not polled, so its pending click waits
            // for the next update.
            if ( linkButton.isClicked() || moreButton.isClicked() )
            {
                try
                {
                    MainMidlet.midlet.platformRequest(urls[urlIndex]);
                }
                catch (Exception e) {}
            }
        
            if ( startButton.isClicked())
            {
                MainMidlet.setScreen(24);
            }

            if ( playButton.isClicked() )
            {
                MainMidlet.setScreen(MainMidlet.nextScreen);
            }
            
            // Stepping back from 0 wraps to the last entry, which is 5 with six urls; nextButton
            // wraps 5 back to 0.
            if ( prevButton.isClicked() )
            {
                urlIndex--;

                if ( urlIndex < 0 )
                {
                    urlIndex = urls.length - 1;
                }
                
                refreshIcons();
            }
            
            if ( nextButton.isClicked() )
            {
                urlIndex++;
                if ( urlIndex >= urls.length)
                {
                    urlIndex = 0;
                }
                
                refreshIcons();
            }
        }
        
        if ( lastTick == -1 )
        {
            lastTick = GameUtil.currentTime();
        }
        
        // Once more than 15000 ms have passed, the link advances one entry with wrap-around and
        // the timer restarts. This happens in either mode, and prev or next clicks do not restart
        // it.
        if ( GameUtil.currentTime() - lastTick > 15000 )
        {
            urlIndex++;
            
            if ( urlIndex >= urls.length )
            {
                urlIndex = 0;
            }
            
            refreshIcons();
            
            lastTick = GameUtil.currentTime();
        }
    }

    /**
     * Paint
     * @param painter
     */
    public static void paint(Painter painter)
    {
        if ( mode == 0 )
        {
            backButton.paint(painter);
        }
        
        if ( mode == 1 )
        {        
            // The images are drawn first so the buttons appear on top.
            painter.drawImage(MainMidlet.images[38], 5, 35, 0);
            painter.drawImage(MainMidlet.images[39], 67, 17, 0);
            painter.drawImage(MainMidlet.images[40], 19, 65, 0);

            linkButton.paint(painter);

            moreButton.paint(painter);
            startButton.paint(painter);
            playButton.paint(painter);
            prevButton.paint(painter);
            nextButton.paint(painter);
        }
    }
    
    /**
     * Refresh icon buttons
     */
    private static void refreshIcons()
    {
        // The null checks let this run before the constructor builds the buttons. At urlIndex 3,
        // backButton gets image 49 and linkButton image 55; setImage returns early if the image is
        // unchanged.
        if ( backButton != null )
        {
            backButton.setImage( MainMidlet.images[46 + urlIndex], 1, false);
        }        
        
        if ( linkButton != null )
        {
            linkButton.setImage( MainMidlet.images[52 + urlIndex], 1, false);
        }
    }
}
