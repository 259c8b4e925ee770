/**
 * Game theme; skin 0 to 3 picks the obstacle image
 */
final class Theme
{
    /**
     * Starts at 0, and setScreen(24) picks a new value for each game.
     */
    int skin = 0;
}
