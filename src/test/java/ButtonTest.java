import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Buttons: clicks, cancels, frames and labels
 */
public final class ButtonTest
{
    /**
     * A press and a release inside make one click, given once
     */
    @Test
    public void pressAndReleaseInsideClickOnce()
    {
        Button button = new Button(10, 10, 50, 30);
        button.onPress(20, 20);
        assertFalse(button.isClicked());
        button.onRelease(30, 25);
        assertTrue(button.isClicked());
        // isClicked clears the click, so a second call reads false.
        assertFalse(button.isClicked());
    }

    /**
     * A release outside or a drag out cancels the click; an invisible button takes no press
     */
    @Test
    public void releaseOutsideDragOutAndInvisibleCancel()
    {
        Button button = new Button(10, 10, 50, 30);
        button.onPress(20, 20);
        // x 100 is past the button's right edge, so this release gives no click.
        button.onRelease(100, 20);
        assertFalse(button.isClicked());
        button.onPress(20, 20);
        // Dragging out cancels the press. The later release inside does not bring the click back.
        button.onDrag(20, 100);
        button.onRelease(20, 20);
        assertFalse(button.isClicked());
        button.setVisible(false);
        // A press while invisible is ignored, so the release after showing the button again gives
        // no click.
        button.onPress(20, 20);
        button.setVisible(true);
        button.onRelease(20, 20);
        assertFalse(button.isClicked());
    }

    /**
     * A bordered button draws frame 0, frame 1 while pressed, and its label at its centre
     */
    @Test
    public void borderedFramesAndLabel() throws Exception
    {
        Phone.boot();
        // The 40x40 image splits into two 20 px high frames: frame 0 is red and frame 1 is blue.
        // Below y 20 the image stays white.
        Button button = new Button(new ImageResource(Phone.png(40, 40, 0xFF0000, 0x0000FF)), 0, 0, 2, true);
        Image image = Image.createImage(40, 40);
        Painter painter = new Painter();
        painter.setGraphics(image.getGraphics());
        button.paint(painter);
        assertEquals(0xFF0000, Phone.pixel(image, 2, 2));
        assertEquals(0xFFFFFF, Phone.pixel(image, 2, 30));
        button.onPress(5, 5);
        button.paint(painter);
        assertEquals(0x0000FF, Phone.pixel(image, 2, 2));
        button.onRelease(5, 5);
        button.setText("8", new TextRenderer());
        painter.setColor(0xFFFFFF);
        button.paint(painter);
        // The white label "8" lands between x 12 and 28, and nowhere within 8 px of either side.
        assertTrue(Phone.count(image, 12, 0, 16, 20, 0xFFFFFF) > 0);
        assertEquals(0, Phone.count(image, 0, 0, 8, 20, 0xFFFFFF) + Phone.count(image, 32, 0, 8, 20, 0xFFFFFF));
    }
}
