/**
 * Moves one obstacle pair leftward across the screen while its gap drifts up and down: a top piece
 * ending at posY and a bottom piece starting 100 pixels lower at bottomY. update moves the pair
 * only while MainMidlet is running and not paused. When the pair leaves the screen it wraps to the
 * right and reset re-randomizes it; each pass adds one to the shared score. draw picks the image
 * for the current theme skin.
 */
final class Obstacle {

    int posX, posY, width, height, drawX, bottomY;

    private boolean scored = false;

    private boolean movingDown = true;

    Obstacle() {
        // Size always comes from images[3], whichever skin is drawn later.
        width = MainMidlet.images[3].getWidth();
        height = MainMidlet.images[3].getHeight();
        reset();
    }

    public final void reset() {
        // The gap top starts in the same 50 to 170 band that update bounces within.
        posY = GameUtil.randomInt(50, 170);
        bottomY = posY + 100;

        // Pick a random initial vertical direction
        if (GameUtil.randomInt(0, 1) == 0) {
            movingDown = true;
        } else {
            movingDown = false;
        }

        // Clearing scored lets the pair earn a point again after each wrap.
        scored = false;
    }

    public final void update() {
        if (!MainMidlet.paused && MainMidlet.running) {
            posX -= 5;

            // Wrap around to the right edge once fully off screen
            if (posX + width < 0)
            {
                // Puts the right edge at x=400, e.g. width 30 gives posX 370.
                posX = 400 - width;
                reset();
            }

            drawX = posX;

            // Award a point once the obstacle passes the player
            if (posX < 15 && !scored) {
                scored = true;
                MainMidlet.playSound(3);
                MainMidlet.score = MainMidlet.score + 1;
            }

            // These checks only flip direction, so posY can overshoot by one: at 170 moving down
            // it steps to 171, then turns back.
            if (posY < 50) {
                movingDown = true;
            }

            if (posY > 170) {
                movingDown = false;
            }

            if (movingDown) {
                posY += 1;
                bottomY += 1;
            } else {
                posY -= 1;
                bottomY -= 1;
            }
        }
    }

    public final void draw(Painter painter) {
        if (MainMidlet.running) {
            if (MainMidlet.theme.skin == 0) {
                // The top piece is placed height pixels above posY so it ends at the gap's top
                // edge.
                painter.drawImage(MainMidlet.images[3], posX, posY - height, 0);
                painter.drawImage(MainMidlet.images[3], drawX, bottomY, 0);
            }

            if (MainMidlet.theme.skin == 1) {
                painter.drawImage(MainMidlet.images[12], posX, posY - height, 0);
                painter.drawImage(MainMidlet.images[12], drawX, bottomY, 0);
            }

            if (MainMidlet.theme.skin == 2) {
                painter.drawImage(MainMidlet.images[9], posX, posY - height, 0);
                painter.drawImage(MainMidlet.images[9], drawX, bottomY, 0);
            }

            if (MainMidlet.theme.skin == 3) {
                painter.drawImage(MainMidlet.images[6], posX, posY - height, 0);
                painter.drawImage(MainMidlet.images[6], drawX, bottomY, 0);
            }
        }
    }
}
