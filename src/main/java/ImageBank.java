import javax.microedition.lcdui.Image;

/**
 * The game's numbered images. Image i of the bank "g" is the resource /g<i>.png; each is loaded
 * on its first request and kept until release.
 */
final class ImageBank
{
    private final String name;
    private Image[] images = new Image[17];

    ImageBank(String name)
    {
        this.name = name;
    }

    /**
     * Returns null when the image cannot be loaded.
     */
    final Image getImage(int i)
    {
        if (images[i] == null)
            images[i] = GameMidlet.loadImage("/" + name + i + ".png");
        return images[i];
    }

    final void release()
    {
        images = new Image[images.length];
    }
}
