/**
 * Button class
 */
final class Button
{
    /**
     * origin is where it is drawn; screen plus hit size is the touch rectangle. updateBounds()
     * sets both to the same rectangle.
     */
    private int originX, originY, width, height;
    private int screenX, screenY, hitWidth, hitHeight;    
    private ImageResource image = null;
    private boolean bordered = false;
    private TextRenderer textRenderer = null;
    private int anchor = Painter.HCENTER | Painter.VCENTER;
    private String text = "";
    private int textOffsetX = 0;
    private int textOffsetY = 0;
    private int anchorInsetX = 5;
    private int anchorInsetY = 5;
    private SpriteAnimation animation = null;
    private int stateIndex = 0;
    private int selectedIndex = -1;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean pressed = false;
    private boolean clicked = false;
    
    /**
     * Constructor
     */
    private Button()
    {
    }
    
    /**
     * Constructor
     *
     * @param x X position
     * @param y Y position
     * @param w Width
     * @param h Height
     */
    public Button(int x, int y, int w, int h)
    {
        this.originX = x;
        this.originY = y;
        width = w;
        height = h;
        updateBounds();
    }
    
    /**
     * Constructor; the Y position is fixed at 270
     *
     * @param x X position
     * @param y Unused
     * @param i ImageResource
     */
    public Button(ImageResource i, int x, int y)
    {
        setImage(i, 1, false);
        // The y argument is ignored.
        setPosition(x, 270);
        updateBounds();
    }

    /**
     * Constructor
     *
     * @param x X position
     * @param y Y position
     * @param i ImageResource
     * @param unused Unused
     */
    public Button(ImageResource i, int x, int y, boolean unused)
    {
        setImage(i, 2, true);
        setPosition(x, y);
        updateBounds();
    }
    
    /**
     * Constructor
     *
     * @param x X position
     * @param y Y position
     * @param i ImageResource
     */
    public Button(ImageResource i, int x, int y, int frames, boolean bordered)
    {
        setImage(i, frames, bordered);
        setPosition(x, y);
        updateBounds();
    }
    
    /**
     * Click
     * @param state State
     */
    public final void click(boolean state)
    {
        clicked = true;
    }
    
    /**
     * Set visibility state
     * @param state Visible
     */
    public final void setVisible(boolean state)
    {
        visible = state;
    }
    
    /**
     * Set position
     * @param x X position
     * @param y Y position
     */
    private void setPosition(int x, int y)
    {
        // When screen and origin match, the new position is taken directly; otherwise the existing
        // touch offset from the drawn spot is kept.
        if ( originX == screenX && originY == screenY )
        {
            screenX = x;
            screenY = y;
        }
        else // Preserve previous screen offset
        {
            screenX = screenX + (x - originX);
            screenY = screenY + (y - originY);
        }
        
        originX = x;
        originY = y;
    }
    
    /**
     * Set text
     * @param text Text
     * @param textRenderer Text renderer
     */
    public final void setText(String text, TextRenderer textRenderer)
    {
        this.text = text;
        this.textRenderer = textRenderer;
    }

    /**
     * Get text
     * @return Text
     */
    public final String getText()
    {
        return this.text;
    }
    
    /**
     * Set ImageResource
     * @param i ImageResource
     */
    public final void setImage(ImageResource i, int frames, boolean bordered)
    {
        // Same image: nothing changes, even if the frame count or border differ.
        if ( this.image == i  )
        {
            return;
        }

        this.image = i;
        width = i.getWidth();
        // The image is a vertical strip of frames; e.g. height 60 with 2 frames gives a 30 pixel
        // button.
        height = i.getHeight() / frames;
        this.bordered = bordered;
    }
    
    /**
     * Update screen position and coordinate boundaries
     */
    private void updateBounds()
    {
        setBounds(originX, originY, width, height);
    }
    
    /**
     * Set bounds
     *
     * @param l Left
     * @param t Top
     * @param w Width
     * @param h Height
     */
    private void setBounds(int l, int t, int w, int h)
    {
        this.screenX = l;
        this.screenY = t;
        this.hitWidth = w;
        this.hitHeight = h;
    }
    
    /**
     * Determine whether button has been clicked
     * @return Clicked flag
     */
    public final boolean isClicked()
    {
        // A disabled button keeps its pending click, which fires after it is enabled again.
        if ( !enabled )
        {
            return false;
        }
        
        if ( clicked )
        {
            // Reading consumes the click, so only the first caller each time sees true.
            clicked = false;
            
            if ( !enabled )
            {
                return false;
            }
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Paint(draw) the button
     * Draws the actual image and draws the label if any
     * @param painter Painter instance
     */
    public final void paint(Painter painter)
    {
        if ( !visible )
        {
            return;
        }
        
        if ( image != null )
        {
            if ( bordered )
            {           
                int clipX = painter.getClipX();
                int clipY = painter.getClipY();
                int clipWidth = painter.getClipWidth();
                int clipHeight = painter.getClipHeight();
                // Clips to one frame: frame 0 normal, frame 1 pressed, frame 2 disabled, chosen by
                // moving the strip up.
                painter.setClip(originX, originY, width, height);
                
                if ( enabled )
                {            
                    painter.drawImage(image, originX, pressed ? (originY - height) : originY, 0);

                }
                else
                {
                    painter.drawImage(image, originX, (originY - (height * 2)), 0);
                }
                
                painter.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            else
            {
                painter.drawImage(image, originX, originY, 0);                
            }
        }
        
        // Compares references; an empty string built at run time counts as text, and textRenderer
        // must then be set.
        if ( text != "" )
        {
            textRenderer.draw(painter,
                    text,
                    ((anchor & Painter.HCENTER) != 0) ?
                        originX + (width >> 1) :
                        ((anchor & Painter.LEFT) != 0) ?
                            originX + anchorInsetX :
                            ((anchor & Painter.RIGHT) != 0) ?
                                originX + width - anchorInsetX :
                                0,
                    (((anchor & Painter.VCENTER) != 0) ?
                        originY + (height >> 1) :
                        ((anchor & Painter.TOP) != 0) ?
                            originY + anchorInsetY :
                            ((anchor & Painter.BOTTOM) != 0) ?
                                originX + width - anchorInsetY :
                                0) + (pressed && enabled? 1 : 0),
                    width,
                    anchor);
        }
    }

    /**
     * On mouse press event
     * @param x X position
     * @param y Y position
     */
    public final void onPress(int x, int y)
    {
        if ( !enabled )
        {
            return;
        }

        if ( !visible )
        {
            return;
        }

        // Strict bounds: touches on the edge pixels do not count.
        if ( x > screenX && x < screenX + hitWidth &&
             y > screenY && y < screenY + hitHeight )
        {
            pressed = true;
        }
    }
    
    /**
     * On mouse release event
     * @param x X position
     * @param y Y position
     */
    public final void onRelease(int x, int y)
    {
        if ( !enabled )
        {
            return;
        }
        
        if ( !visible )
        {
            return;
        }
        
        // A click needs both the press and the release inside the rectangle; releasing outside
        // just cancels the press.
        if ( x > screenX && x < screenX + hitWidth && 
           y > screenY && y < screenY + hitHeight &&
           pressed )
        {
            pressed = false;
            clicked = true;
        }
        
        pressed = false;
    }
    
    /**
     * On mouse drag event
     * @param x X position
     * @param y Y position
     */
    public final void onDrag(int x, int y)
    {
        if ( !enabled )
        {
            return;
        }
        
        // Unlike press and release, this ignores visibility.
        if ( x > screenX && x < screenX + hitWidth && 
           y > screenY && y < screenY + hitHeight )
        {
            pressed = true;
        }
        else
        {
            pressed = false;
        }        
    }
    
    /**
     * Reset button
     */
    public final void reset()
    {
        pressed = false;
        clicked = false;
    }
}
