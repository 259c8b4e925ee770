import javax.microedition.lcdui.Font;

/**
 * Text renderer using the phone's default font and the current color
 */
final class TextRenderer
{
    /**
     * Draw text
     * @param painter Painter instance
     * @param text Text
     * @param x X position
     * @param y Y position
     * @param width Unused
     * @param anchor Anchor code
     */
    public final void draw(Painter painter, String text, int x, int y, int width, int anchor)
    {
        // Text takes no VCENTER, so it is drawn from the top, half the font height higher.
        if ( (anchor & Painter.VCENTER) != 0 )
        {
            // This is half the default font height. For example, a 16 px font moves the text up 8.
            y = y - (Font.getDefaultFont().getHeight() >> 1);
            // VCENTER is swapped for TOP so drawString gets an anchor it takes.
            anchor = (anchor & ~Painter.VCENTER) | Painter.TOP;
        }
        
        painter.drawString(text, x, y, anchor);
    }
}
