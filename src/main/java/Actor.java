/*
 * Actor is a sprite-backed game object whose position is a centre point. updateBounds turns that
 * centre into the sprite's top-left corner and into a bounding box, and setPosition, translate and
 * move each call it. render paints the sprite and, when shielded, draws a ring and enlarges the
 * box. collidesWith compares hit boxes placed relative to those bounds. update counts timers down
 * by the elapsed time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Actor
{

    public Sprite sprite;
    public int posX;
    public int posY;
    /**
     * updateBounds resets this to zero before adding it to the sprite's y position.
     */
    public int offsetY;
    public int speed;
    private int frameDelayBase;
    /**
     * While negative, updateAnimation counts it up by one per call instead of advancing the sprite
     * frame.
     */
    private int frameDelay;
    /**
     * Read by move: 0 up, 1 left, 2 down, 3 right, then 4 up-left, 5 up-right, 6 down-right and 7
     * down-left; other values leave the position unchanged.
     */
    public int direction;
    public boolean visible;
    /**
     * Top-left of the bounding box, derived from the centre held in posX and posY.
     */
    public int boundsLeft;
    public int boundsTop;
    public int width;
    public int height;
    private Rect scratchBoxA;
    private Rect scratchBoxB;
    /**
     * Offsets from boundsLeft and boundsTop, not screen coordinates; collidesWith adds them to the
     * current bounds.
     */
    public Rect hitBox;
    public int kind;
    public int invulnTimer;
    /**
     * Starts at 5000 and is reduced by update in the same units as elapsed.
     */
    public int timeLeft;
    public int state;
    public boolean shielded;
    public boolean frozen;

    public Actor()
    {
        scratchBoxA = new Rect(0, 0, 0, 0);
        scratchBoxB = new Rect(0, 0, 0, 0);
        hitBox = new Rect(0, 0, 0, 0);
        sprite = null;
        speed = 1;
        frameDelayBase = 0;
        frameDelay = 0;
        visible = false;
        kind = 0;
        timeLeft = 5000;
        state = 0;
        frozen = false;
        resetShield();
        offsetY = 0;
    }

    public final void render(Graphics g)
    {
        if(!visible || sprite == null) return;
        // Bounds are refreshed first so the sprite is painted at the current centre; the branch
        // below then overwrites width, height and the box, and these values stay until the next
        // move or translate.
        updateBounds();
        int sw, sh;
        sprite.paint(g);
        
        
        // A shielded actor's bounds grow by 2 px on each side. For example, a 16x16 sprite gives a
        // 20x20 box with its left edge at posX - 10.
        if (shielded) {

            g.setColor(0x00c0c0);
            sw = sprite.getWidth() + 3;
            sh = sprite.getHeight() + 3;
            g.drawArc(posX - (sw / 2) - 1, posY - (sh / 2) - 1, sw, sh, 0, 360);

            width = sprite.getWidth() + 4;
            height = sprite.getHeight() + 4;
            boundsLeft = posX - width / 2;
            boundsTop = posY - height / 2;
        } else {
            
            width = sprite.getWidth();
            height = sprite.getHeight();
            boundsLeft = posX - width / 2;
            boundsTop = posY - height / 2;
        }
    }

    public final void setFrame(int sequenceIndex)
    {
        if(sprite != null)
            sprite.setFrame(sequenceIndex);
    }

    public final void updateAnimation()
    {
        if(frameDelay < 0)
        {
            frameDelay++;
            return;
        }
        frameDelay = 0;
        if(sprite != null)
        {
            sprite.nextFrame();
        }
    }

    private void updateBounds()
    {
        offsetY = 0;
        // The sprite is placed by its top-left corner, so half its size is subtracted from the
        // centre; centre (50, 40) with a 16x16 sprite puts it at (42, 32).
        sprite.setPosition(posX - sprite.getWidth() / 2, posY - sprite.getHeight() / 2 + offsetY);
        width = sprite.getWidth();
        height = sprite.getHeight();
        boundsLeft = posX - width / 2;
        boundsTop = posY - height / 2;
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
        updateBounds();
    }

    public final void translate(int dx, int dy)
    {
        posX += dx;
        posY += dy;
        updateBounds();
    }

    final void setHitBox(int left, int top, int right, int bottom)
    {
        hitBox.left = left;
        hitBox.top = top;
        hitBox.right = right;
        hitBox.bottom = bottom;
    }

    final boolean collidesWith(Actor other)
    {
        // For example, boundsLeft 10 with hitBox left 2 and right 14 gives an x range of 12 to 24.
        // Only this actor's box is tested for containing the other box's corners and centre.
        scratchBoxA.setBounds(boundsLeft + hitBox.left, boundsTop + hitBox.top, boundsLeft + hitBox.right, boundsTop + hitBox.bottom);
        scratchBoxB.setBounds(other.boundsLeft + other.hitBox.left, other.boundsTop + other.hitBox.top, other.boundsLeft + other.hitBox.right, other.boundsTop + other.hitBox.bottom);
        return scratchBoxA.intersects(scratchBoxB);
    }

    /**
     * timeLeft counts down only while the actor is frozen. The shield clears on the first update
     * after invulnTimer reaches zero or below.
     */
    public final void update(long elapsed)
    {
        if(frozen && timeLeft > 0)
            timeLeft = (int)(timeLeft - elapsed);
        if(invulnTimer > 0)
        {
            invulnTimer = (int)(invulnTimer - elapsed);
            return;
        }
        else
        {
            resetShield();
            return;
        }
    }

    private void resetShield()
    {
        shielded = false;
        invulnTimer = 0;
    }

    public final void move()
    {
        // A frozen actor in state 1 keeps its position, and its bounds are not refreshed.
        if(frozen && state == 1)
            return;
        switch(direction)
        {
        default:
            break;

        case 0:
            posY -= speed;
            break;

        case 1:
            posX -= speed;
            break;

        case 3:
            posX += speed;
            break;

        case 2:
            posY += speed;
            break;

        case 4:
            posX -= speed;
            posY -= speed;
            break;

        case 5:
            posX += speed;
            posY -= speed;
            break;

        case 6:
            posX += speed;
            posY += speed;
            break;

        case 7:
            posX -= speed;
            posY += speed;
            break;
        }
        // Bounds are refreshed even for an unlisted direction, which also drops the enlargement
        // render applies to a shielded box.
        updateBounds();
    }
}
