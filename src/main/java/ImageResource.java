import javax.microedition.lcdui.Image;

/**
 * Image resource made from PNG bytes
 */
final class ImageResource
{
    /**
     * Set once by the constructor; every getter reads this same decoded image.
     */
    private Image image = null;
    
    /**
     * Constructor
     * @param data PNG bytes
     */
    public ImageResource(byte[] data)
    {
        // A null array throws NullPointerException at data.length, before createImage is reached.
        image = Image.createImage(data, 0, data.length);
    }
    
    /**
     * Get image
     * @return Image
     */
    public final Image getImage()
    {
        return image;
    }
    
    /**
     * Get image width
     * @return Width
     */
    public final int getWidth()
    {
        return image.getWidth();
    }
    
    /**
     * Get image height
     * @return Height
     */
    public final int getHeight()
    {
        return image.getHeight();
    }
}
