import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Sprite animation: parsing, drawing, sequences and timing
 */
public final class SpriteAnimationTest
{
    /**
     * One image; frame 0 is the red 4x3 top, frame 1 the blue 4x4 bottom; sequence 0 draws frame
     * 0 at 0,0 and sequence 1 frame 1 at 2,0; timed sequence 0 shows sequence 0 then 1 for two
     * ticks each, timed sequence 1 shows sequence 1 mirrored
     */
    private static final String DEFINITION = "1\nsheet\n2\n0,0,0,0,4,3\n0,0,0,4,4,4\n"
            + "2\n1\n0,0,0,0,0,0,0,0,0\n1\n1,2,0,0,0,0,0,0,0\n"
            + "2\n2\n0,2,0,0,0,0,0,0,0,0\n1,2,0,0,0,0,0,0,0,0\n1\n1,1,0,0,1,0,0,0,0,0\n";

    /**
     * Parse the definition with a 4x8 red over blue sheet
     * @return Sprite
     */
    private static SpriteAnimation sprite() throws Exception
    {
        Phone.boot();
        // On the 4x8 sheet, rows 0 to 3 are red and rows 4 to 7 blue. Frame 0 takes 4x3 of the red
        // and frame 1 the 4x4 blue.
        return SpriteAnimation.parse(DEFINITION.getBytes(), Phone.png(4, 8, 0xFF0000, 0x0000FF));
    }

    /**
     * Draw the current step of the sprite at 8,8
     * @param sprite Sprite
     * @return 20x20 image
     */
    private static Image draw(SpriteAnimation sprite)
    {
        Image image = Image.createImage(20, 20);
        Painter painter = new Painter();
        painter.setGraphics(image.getGraphics());
        sprite.drawSequence(painter, 8, 8, 0);
        return image;
    }

    /**
     * Advance, then give the color at 11,9: red on sequence 0, blue on sequence 1
     * @param sprite Sprite
     * @param repeat Repeat count
     * @return R or B
     */
    private static char step(SpriteAnimation sprite, int repeat)
    {
        sprite.advance(repeat);
        // From 8,8, frame 0 covers x 8 to 11 and y 8 to 10. Frame 1 at offset 2 covers x 10 to 13
        // and y 8 to 11. So 11,9 tells the two sequences apart.
        return Phone.pixel(draw(sprite), 11, 9) == 0xFF0000 ? 'R' : 'B';
    }

    /**
     * A parsed sprite draws a sequence's frames from its image and gives the first part's size;
     * split gives "" for a trailing delimiter or an empty line
     */
    @Test
    public void parsesAndDrawsFrames() throws Exception
    {
        SpriteAnimation sprite = sprite();
        Image image = Image.createImage(20, 20);
        Painter painter = new Painter();
        painter.setGraphics(image.getGraphics());
        // drawFrame takes a sequence. Sequence 1 puts frame 1 at offset 2, so at 10,10 it fills x
        // 12 to 15 and y 10 to 13.
        sprite.drawFrame(painter, 0, 1, 1);
        sprite.drawFrame(painter, 1, 10, 10);
        assertEquals(12, Phone.count(image, 0, 0, 20, 20, 0xFF0000));
        assertEquals(12, Phone.count(image, 1, 1, 4, 3, 0xFF0000));
        assertEquals(16, Phone.count(image, 12, 10, 4, 4, 0x0000FF));
        // The size comes from the first part of sequence 0, which is frame 0 at 4 by 3.
        assertEquals(4, sprite.getFrameWidth(0, 0));
        assertEquals(3, sprite.getFrameHeight(0, 0));
        assertEquals(4, sprite.getFrameHeight(1, 0));
        // A trailing comma yields a final empty string, and an empty input yields one empty
        // string.
        assertArrayEquals(new String[] { "0", "" }, GameUtil.split("0,", ','));
        assertArrayEquals(new String[] { "" }, GameUtil.split("", ','));
    }

    /**
     * Each step keeps its ticks; the sequence plays once, repeat + 1 times or forever
     */
    @Test
    public void advanceRepeats() throws Exception
    {
        // Repeat 0 plays once and then holds the last step, 1 plays twice, and -1 loops. Each
        // string covers ten ticks, two ticks per step.
        String[][] cases = { { "0", "RRBBBBBBBB" }, { "1", "RRBBRRBBBB" }, { "-1", "RRBBRRBBRR" } };

        for ( int c = 0; c < cases.length; c++ )
        {
            SpriteAnimation sprite = sprite();
            StringBuffer seen = new StringBuffer();

            for ( int i = 0; i < 10; i++ )
            {
                seen.append(step(sprite, Integer.parseInt(cases[c][0])));
            }

            assertEquals(cases[c][0], cases[c][1], seen.toString());
        }
    }

    /**
     * setSequence keeps progress on the same id and restarts on a new one
     */
    @Test
    public void setSequenceRestartsOnlyOnNewId() throws Exception
    {
        SpriteAnimation sprite = sprite();
        step(sprite, 0);
        // The same id keeps progress, so the next steps read R and then B.
        sprite.setSequence(0);
        step(sprite, 0);
        assertEquals('B', step(sprite, 0));
        sprite.setSequence(1);
        // Switching to 1 and back restarts at the first step, so the next step shows R again.
        sprite.setSequence(0);
        assertEquals('R', step(sprite, 0));
    }

    /**
     * Flip 1 mirrors the parts around x: a part at offset 2 and width 4 lands at x - 6
     */
    @Test
    public void flipMirrors() throws Exception
    {
        SpriteAnimation sprite = sprite();
        sprite.setSequence(1);
        Image image = draw(sprite);
        // Mirrored, the part at offset 2 and width 4 lands at 8 - 6 = 2, covering x 2 to 5 and y 8
        // to 11. All 16 blue pixels fall there.
        assertEquals(16, Phone.count(image, 2, 8, 4, 4, 0x0000FF));
        assertEquals(16, Phone.count(image, 0, 0, 20, 20, 0x0000FF));
    }
}
