import javax.microedition.lcdui.game.Sprite;

/**
 * Animated sprite
 */
public final class SpriteAnimation
{
    private int[][] frameData = null;
    private int[][][] sequences = null;
    private int[][][] timedSequences = null;
    private ImageResource[] images = null;
    private int frameTicks = 0;
    private int frameIndex = 0;
    private int loopCount = 0;
    private int sequenceIndex = 0;
    private int pauseTicks = 0;
    private boolean finished = false;
    /**
     * Static read cursor shared by all parses, so parse() must not run on two threads at once.
     */
    private static int parseOffset = 0;
    
    /**
     * Constructor
     */
    public SpriteAnimation()
    {
        images = null;
        frameData = null;
        sequences = null;
        timedSequences = null;
    }

    /**
     * Internal file reader function
     * @return
     */
    private static String readLine(byte []data)
    {
        // Bytes are widened to char one by one, so only single-byte text parses correctly.
        StringBuffer out = new StringBuffer("");
        
        // Read until newline
        while ( parseOffset < data.length && data[parseOffset] != 0x0A )
        {
            // Ignore carriage returns
            if ( data[parseOffset] != 0x0D )
            {
                out.append((char)data[parseOffset]);
            }
            
            parseOffset++;
        }
        
        // Steps past the newline; at end of data it just moves beyond the length and later reads
        // give "".
        parseOffset++;
        
        return out.toString();
    }
    
    /**
     * Sprite animation parser
     * @param data Raw data
     * @param imageMap Image data
     * @return SpriteAnimation instance
     */
    public static SpriteAnimation parse(byte []data, byte []imageMap)
    {
        SpriteAnimation sprite = new SpriteAnimation();
        
        String line;
        
        int count = 0;
        int subCount = 0;
        
        parseOffset = 0;
        
        // Read image count
        line = readLine(data);
        // Format is line-based: image count, one ignored line per image, then frame, sequence and
        // timed-sequence blocks, each a count line or an empty line for none.
        count = Integer.parseInt(line);
        
        sprite.images = new ImageResource[count];
        
        // Read image definitions
        for ( int i = 0; i < count; i++ )
        {
            line = readLine(data); // ignored
            // Every image is built from the same imageMap; the definition line is not used.
            sprite.images[i] = new ImageResource(imageMap);
        }

        // Read number of frames
        line = readLine(data);
        
        if ( line.length() > 0 )
        {        
            count = Integer.parseInt(line);
            sprite.frameData = new int[count][];
            
            for ( int i = 0; i < count; i++ )
            {
                // Eight slots but only six are parsed; slot 6 (draw kind) and 7 (color) stay 0, so
                // parsed frames always draw as images.
                sprite.frameData[i] = new int[8];
                
                line = readLine(data);
                String[] values = GameUtil.split(line, ',');
                
                // Fields: unused, image index, source x, source y, width, height. Lines with fewer
                // than six values throw.
                for ( int t = 0; t < 6; t++ )
                {
                    sprite.frameData[i][t] = Integer.parseInt(values[t]);
                }
            }
        }
        
        // Read sequence definitions
        line = readLine(data);
        
        if ( line.length() > 0 )
        {        
            count = Integer.parseInt(line);
            sprite.sequences = new int[count][][];

            for ( int i = 0; i < count; i++ )
            {
                line = readLine(data); // number of parts
                subCount = Integer.parseInt(line);
                sprite.sequences[i] = new int[subCount][];

                for ( int s = 0; s < subCount; s++ )
                {
                    // Nine ints per part; drawing uses frame id, x offset, y offset and flip.
                    sprite.sequences[i][s] = new int[9];                    
                    line = readLine(data);
                     String[] values = GameUtil.split(line, ',');

                    for ( int t = 0; t < 9; t++ )
                    {
                        sprite.sequences[i][s][t] = Integer.parseInt(values[t]);
                    }
                }
            }
        }
        
        // Read timed sequence definitions
        line = readLine(data);

        if ( line.length() > 0 )
        {        
            count = Integer.parseInt(line);
            sprite.timedSequences = new int[count][][];
        
            for ( int i = 0; i < count; i++ )
            {
                line = readLine(data); // number of frames
                
                subCount = Integer.parseInt(line);
                sprite.timedSequences[i] = new int[subCount][];

                for ( int s = 0; s < subCount; s++ )
                {
                    // Ten ints per step: sequence id, ticks, x offset, y offset, flip, then
                    // unused.
                    sprite.timedSequences[i][s] = new int[10];
                    line = readLine(data);
                    String[] values = GameUtil.split(line, ',');
    
                    for ( int t = 0; t < 10; t++ )
                    {
                        sprite.timedSequences[i][s][t] = Integer.parseInt(values[t]);
                    }                    
                }
            }
        }

        return sprite;        
    }
    
    /**
     * Get width of a specific frame
     * @param sequence
     * @param frame
     * @return Frame width
     */
    public final int getFrameWidth(int sequence, int frame)
    {
        // Any bad index returns 0 here, unlike getFrameHeight, which throws on a bad index and
        // returns -1 for a sequence with no parts.
        try
        {
            // Return width of the sequence-base frame
            
            if ( sequences[sequence].length > 0 )
            {
                // The frame argument is ignored; the size comes from the first part of the
                // sequence.
                return frameData[sequences[sequence][0][0]][4];            
            }
        }
        catch (Exception e) {}
        
        return 0;
    }

    /**
     * Get height of a specific frame
     * @param sequence
     * @param frame
     * @return Frame height
     */        
    public final int getFrameHeight(int sequence, int frame)
    {
        // Return height of the sequence-base frame
        
        if ( sequences[sequence].length > 0 )
        {
            return frameData[sequences[sequence][0][0]][5];
        }
        
        return -1;
    }
    
    /**
     * Draw a frame part
     * @param painter Painter instance
     * @param frameId Frame ID
     * @param x X position
     * @param y Y position
     * @param flip Flip
     */
    private void drawPart(Painter painter, int frameId, int x, int y, int flip)
    {
        int width = frameData[frameId][4];
        int height = frameData[frameId][5];
        
        if ( width <= 0 || height <= 0 )
        {
            return;
        }
        
        // Saves the caller's clip; it is restored at the end so parts never narrow each other.
        int clipX = painter.getClipX();
        int clipY = painter.getClipY();
        int clipWidth = painter.getClipWidth();
        int clipHeight = painter.getClipHeight();

        int left = x;
        int top = y;
        int right = x + width;
        int bottom = y + height;
        
        // Intersects the part's rectangle with the current clip. A part fully outside gives a
        // negative width or height, and then nothing is drawn.
        if ( x < clipX )
        {
            left = clipX;
        }
        
        if ( y < clipY )
        {
            top = clipY;
        }
        
        if ( right > clipX + clipWidth )
        {
            right = clipX + clipWidth;
        }
        
        if ( bottom > clipY + clipHeight )
        {
            bottom = clipY + clipHeight;
        }
        
        if ( frameData[frameId][6] == 0 ) // normal
        {
            painter.setClip(left, top, right - left, bottom - top);            
            
            if ( flip == 1 )
            {
                // Flip 1 draws only the source rectangle mirrored at x,y; the other path draws the
                // whole image shifted so the source rectangle lands at x,y, relying on the clip to
                // cut it.
                painter.drawImageRegion(
                        images[frameData[frameId][1]], 
                        frameData[frameId][2], 
                        frameData[frameId][3], 
                        frameData[frameId][4], 
                        frameData[frameId][5], 
                        Sprite.TRANS_MIRROR,
                        x, y, 0);
            }
            else
            {
                painter.drawImage(
                        images[frameData[frameId][1]], 
                        x - frameData[frameId][2], 
                        y - frameData[frameId][3], 0);
            }
        }
        else if ( frameData[frameId][6] == 1 ) // wireframe
        {
            // One pixel wider and taller because drawRect covers width+1 by height+1 pixels.
            painter.setClip(left, top, (right - left) + 1, (bottom - top) + 1);
            painter.setColor(frameData[frameId][7]);
            painter.drawRect(x, y, width, height);
        }
        else if ( frameData[frameId][6] == 2 ) // filled
        {
            painter.setClip(left, top, right - left, bottom - top);            
            painter.setColor(frameData[frameId][7]);
            painter.fillRect(x, y, width, height);
        }

        // Restore clipping to previous state
        painter.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Draws a frame
     * 
     * @param painter Painter instance
     * @param sequenceId Sequence ID
     * @param x X position
     * @param y Y position
     */
    public final void drawFrame(Painter painter, int sequenceId, int x, int y)
    {   
        int numParts = sequences[sequenceId].length;
        
        for ( int i = 0; i < numParts; i++ )
        {
            drawPart(painter, 
                    sequences[sequenceId][i][0], 
                    x + sequences[sequenceId][i][1], 
                    y + sequences[sequenceId][i][2], 
                    sequences[sequenceId][i][3]);
        }        
    }
    
    /**
     * Set current sequence ID
     * @param id Sequence Id
     */
    public final void setSequence(int id)
    {
        // Setting the same id again keeps progress; a new id restarts from the first step.
        if ( sequenceIndex != id )
        {        
            frameTicks = 0;
            frameIndex = 0;
            loopCount = 0;
            finished = false;
            sequenceIndex = id;
        }
    }
    
    /**
     * Draw current sequence with current sequence pointer
     * @param painter Painter instance
     * @param x X position
     * @param y Y position
     * @param flip Unused; the flip value comes from the timed frame
     */
    public final void drawSequence(Painter painter, int x, int y, int flip)
    {
        if ( timedSequences[sequenceIndex].length > 0 )
        {        
            // Always starts at 0, so the flip argument never counts.
            int flipValue = 0;
            
            // Take flip value from the timed frame
            if ( flipValue == 0 )
            {
                flipValue = timedSequences[sequenceIndex][frameIndex][4];
            }

            // Offset image position based on time
            int seqId = timedSequences[sequenceIndex][frameIndex][0];
            x = x + timedSequences[sequenceIndex][frameIndex][2];
            y = y + timedSequences[sequenceIndex][frameIndex][3];
            
            // Draw frame with specific flip value
            int numParts = sequences[seqId].length;
            int shift = 0;

            for ( int i = 0; i < numParts; i++ )
            {
                // Mirror horizontal arrangement
                if ( flipValue == 1 )
                {
                    // Mirrors a part around x: a part at offset 10 and width 20 is drawn at x-30.
                    shift = x - (sequences[seqId][i][1] + frameData[sequences[seqId][i][0]][4]);
                }
                else
                {
                    shift = x + sequences[seqId][i][1];
                }
                
                drawPart(painter, 
                        sequences[seqId][i][0], 
                        shift, 
                        y + sequences[seqId][i][2], 
                        flipValue);
            }
        }
    }
    
    /**
     * Advance sequence with specifier time delay settings
     * @param repeat Repeat count (0 none, 1 twice, -1 forever)
     */
    public final void advance(int repeat)
    {
        // While pauseTicks is non-zero, each call only counts it down; nothing in this class sets
        // it.
        if ( pauseTicks != 0 )
        {
            pauseTicks--;
            return;
        }
        
        // Stop immediately, if this sequence has no settings
        if ( timedSequences[sequenceIndex].length == 0 )
        {
            finished = true;
        }
        
        if ( finished )
        {
            return;
        }

        // Checks before incrementing, so a step lasting n ticks takes n+1 calls; a duration of 0
        // never matches after the first tick and that step never ends.
        if ( frameTicks == timedSequences[sequenceIndex][frameIndex][1] )
        {
            if ( frameIndex < timedSequences[sequenceIndex].length - 1 )
            {
                frameIndex++;
            }
            else
            {
                // With repeat r>0 the sequence plays r+1 times; -1 loops forever.
                if ( repeat != 0 )
                {
                    if ( repeat == -1 )
                    {
                        frameIndex = 0;
                        loopCount = 0;
                    }
                    else if ( loopCount < repeat )
                    {
                        frameIndex = 0;
                        loopCount++;
                    }
                    else
                    {
                        finished = true;
                    }
                }
                else
                {
                    finished = true;
                }
            }
            
            frameTicks = 0;
        }
        
        frameTicks++;
    }
}
