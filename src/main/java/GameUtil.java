import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Game utility functions
 */
public final class GameUtil
{
    private static Random random = new Random();
    private static String resourcePath = null;
    private static int[] offsets = null;
    private static int count = 0;
    private static byte[][] cache = null;
    
    /**
     * The buffer argument is ignored; levels are always opened unbuffered and read per entry from
     * the resource.
     */
    public static boolean loadLevel(int levelNo, boolean buffer)
    {
        return loadFile( "" + levelNo, false );
    }
    
    /**
     * Load a resource file
     * @param filename Filename (without .bin extension)
     * @param buffer Whether to buffer file in memory
     * @return Success/failure
     */
    private static boolean loadFile(String filename, boolean buffer)
    {
        // Resource layout: 2-byte little-endian count, then count 4-byte little-endian offsets,
        // then data. Entry i spans offsets[i] to offsets[i+1], so only count-1 entries are
        // readable.
        String target = "/" + filename + ".bin";
        
        InputStream input = null;

        // Clears the previous file first, so on failure nothing stays loaded except resourcePath.
        unload();
        
        resourcePath = target;
        
        try
        {
            input = "".getClass().getResourceAsStream(target);
      
            System.gc();
            
            // Read file index
            count = (input.read() & 0xFF) + ((input.read() & 0xFF) << 8);
            
            offsets = new int[count];

            for ( int i = 0; i < count; i++ )
            {
                offsets[i] = input.read() & 0xFF;
                offsets[i] += (input.read() & 0xFF) << 8;
                offsets[i] += (input.read() & 0xFF) << 16;
                offsets[i] += (input.read() & 0xFF) << 24;
            }
            
            if ( buffer )
            {
                cache = new byte[count][];
                
                // Stops at count-1 because the last offset only closes the previous entry. Entries
                // are read in sequence, which holds only while offsets are ascending and the first
                // equals 0.
                for ( int i = 0; i < count - 1; i++ )
                {
                    int len = offsets[i + 1] - offsets[i];
                    
                    if ( len > 0 )
                    {
                        cache[i] = new byte[len];
                        readFully(input, cache[i], 0, cache[i].length);
                    }
                }
            }
            
            input.close();
            System.gc();
          return true;
        }
        catch ( Exception e )
        {
            System.out.println(e.toString());
          return false;
        }        
    }
    
    /**
     * Clear resource file
     */
    public static void unload()
    {
        resourcePath = null;
        offsets = null;
        
        for ( int i = 0; i < count && cache != null; i++ )
        {
            cache[i] = null;
        }
        
        cache = null;
        count = 0;
        
        System.gc();
    }
    
    /**
     * Retrieve a resource from currently loaded file
     * @param index File index
     * @param prompt Unused
     * @return Entry byte array
     */
    public static byte[] readEntry(int index, boolean prompt)
    {
        // The last index has no following offset, so valid indexes are 0..count-2; with count 0 or
        // 1 every index returns null.
        if ( index < 0 || index >= count - 1 )
        {
            return null;
        }
        
        int len = offsets[index + 1] - offsets[index];
        
        if ( len == 0 )
        {
            return null;        
        }
        
        if ( cache != null )
        {
            byte[] data = new byte[len];
            // Copies from the outer array of rows, not from cache[index].
            System.arraycopy( cache, index, data, 0, len );
            return data;
        }
        
        byte data[] = null;
            
        try
        {
            InputStream input = "".getClass().getResourceAsStream(resourcePath);
            
            // translate index to offset
            int skip = 2 + (4 * count) + offsets[index];
            
            // skip() and read() may stop short, so both go on until the entry is reached and read.
            // Any exception returns null.
            long step;
            
            while ( skip > 0 && (step = input.skip(skip)) > 0 )
            {
                skip -= step;
            }
            
            data = new byte[len];
            readFully(input, data, 0, len);
            input.close();
        }
        catch ( Exception e )
        {
            data = null;
        }
        
        System.gc();
        
        return data;
    }
    
    /**
     * Custom readFully() method
     * @param input Input stream
     * @param b Byte array
     * @param off Offset
     * @param len Length to read
     * @throws java.io.IOException
     */
    private static void readFully(InputStream input, byte[] b, int off, int len)
      throws IOException
    {
      int i = 0;

      for (i = 0; i < len; i++)
      {
        // At end of stream read() gives -1, stored as 0xFF; no end check is made.
        b[i + off] = (byte) (0xFF & input.read());
      }
    }
    
    /**
     * Returns current time in milliseconds
     * @return Current time
     */
    public static long currentTime()
    {
        return System.currentTimeMillis();
    }

    /**
     * Debug log hook; does nothing
     * @param message
     */
    public static void log(String message)
    {
    }

    /**
     * Retrieves a random integer (on both ends of range) 
     * @param min Minimum integer
     * @param max Maximum integer
     * @return Random integer value
     */
    public static int randomInt(int min, int max)
    {
        // Inclusive on both ends; max - min + 1 must be positive, so min must not exceed max.
        if ( min == max )
        {
            return min;
        }
        
        return random.nextInt( (max - min) + 1) + min;
    }
    
    /**
     * Custom split() function
     *     
     * @param input String to split
     * @param delim Single-character delimiter
     * @return String array
     */
    public static String[] split(String input, char delim)
    {
        // The array has delimiters+1 slots, so "a,,b" splits into "a", "", "b".
        int splits = 0;
        
        // Count delimiters
        for ( int i = 0; i < input.length(); i++ )
        {
            if ( input.charAt(i) == delim )
            {
                splits++;
            }
        }
        
        // Allocate string buffer
        String[] buffer = new String[splits + 1];
        
        int idx = 0;
        String reading = "";
        
        // Read tokens
        // Runs once more at the end, so a trailing delimiter or an empty input gives "".
        for ( int i = 0; i <= input.length(); i++)
        {
            reading = "";
            
            while ( i < input.length() && input.charAt(i) != delim )
            {
                reading = reading + input.charAt(i);
                i++;
            }
            
            // Add to buffer
            buffer[idx++] = reading;
        }
        
        return buffer;
    }
}
