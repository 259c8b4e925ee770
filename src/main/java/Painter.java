import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Painter class
 */
public final class Painter
{
    /**
     * Public and not final, so assigning these changes anchors for every user.
     */
    public static int HCENTER = Graphics.HCENTER;
    public static int VCENTER = Graphics.VCENTER;
    public static int LEFT = Graphics.LEFT;
    public static int RIGHT = Graphics.RIGHT;
    public static int TOP = Graphics.TOP;
    public static int BOTTOM = Graphics.BOTTOM;
    
    private Graphics graphics = null;
    
    /**
     * Set internal graphics variable
     * @param g Graphics device
     */
    public final void setGraphics(Graphics g)
    {
        this.graphics = g;
    }
    
    /**
     * Set clipping
     * @param x X position
     * @param y Y position
     * @param w Width
     * @param h Height
     */
    public final void setClip(int x, int y, int w, int h)
    {
        graphics.setClip(x, y, w, h);
    }
    
    /**
     * Set color
     * @param color Color
     */
    public final void setColor(int color)
    {
        graphics.setColor(color);
    }
    
    /**
     * Fill rectangle
     * @param x X position
     * @param y Y position
     * @param w Width
     * @param h Height
     */
    public final void fillRect(int x, int y, int w, int h)
    {
        graphics.fillRect(x, y, w, h);
    }
    
    /**
     * Draw rectangle outline
     * @param x X position
     * @param y Y position
     * @param w Width
     * @param h Height
     */
    public final void drawRect(int x, int y, int w, int h)
    {
        graphics.drawRect(x, y, w, h);
    }
    
    /**
     * Draw image resource
     * @param image ImageResource
     * @param x X position
     * @param y Y position
     * @param anchor Anchor code
     */
    public final void drawImage(ImageResource image, int x, int y, int anchor)
    {
        graphics.drawImage(image.getImage(), x, y, anchor);
    }
    
    /**
     * Draw image region, always mirrored and anchored at the top left
     * @param image ImageResource
     * @param srcX ImageResource X position
     * @param srcY ImageResource Y position
     * @param w ImageResource Width
     * @param h ImageResource Height
     * @param transform Unused
     * @param x X screen position
     * @param y Y screen position
     * @param anchor Unused
     */
    public final void drawImageRegion(ImageResource image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor)
    {
        // Anchor 0 is top left; the transform and anchor passed in are ignored.
        graphics.drawRegion(image.getImage(), srcX, srcY, w, h, Sprite.TRANS_MIRROR, x, y, 0);
    }
    
    /**
     * Draw text
     * @param text Text
     * @param x X position
     * @param y Y position
     * @param anchor Anchor code
     */
    public final void drawString(String text, int x, int y, int anchor)
    {
        graphics.drawString(text, x, y, anchor);
    }
    
    /**
     * Get clip rectangle X position
     * @return Rectangle X position
     */
    public final int getClipX()
    {
        return graphics.getClipX();
    }
    
    /**
     * Get clip rectangle Y position
     * @return Rectangle Y position
     */
    public final int getClipY()
    {
        return graphics.getClipY();
    }
    
    /**
     * Get clip rectangle width
     * @return Rectangle width
     */
    public final int getClipWidth()
    {
        return graphics.getClipWidth();
    }
    
    /**
     * Get clip rectangle height
     * @return Rectangle height
     */
    public final int getClipHeight()
    {
        return graphics.getClipHeight();
    }
}
