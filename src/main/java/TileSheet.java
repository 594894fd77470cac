import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one cell of an image treated as a grid of equal cells, chosen by a row-major index.
 */
public class TileSheet {
    int index;
    int originX;
    int originY;
    int cellWidth;
    int cellHeight;
    int columns;
    int rows;
    boolean visible = true;

    public Image image;

    public int posX;

    public int posY;

    public int frameWidth;

    public int frameHeight;

    boolean[] flags;
    byte[][] byteData;
    short[][] shortData;
    int margin;
    int spacing;
    int extra;

    public TileSheet(Image image, int cellWidth, int cellHeight) {
        this.image = image;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        // Integer division drops leftover pixels: a 70-pixel-wide image with 16-pixel cells gives
        // 4 columns.
        this.columns = image.getWidth() / cellWidth;
        this.rows = image.getHeight() / cellHeight;
        this.posX = 0;
        this.posY = 0;
        this.frameWidth = cellWidth;
        this.frameHeight = cellHeight;

    }

    /**
     * The copy shares the same image and array objects as the source; index, origin and position
     * start at zero and visible starts true.
     */
    public TileSheet(TileSheet other) {
        this.image = other.image;
        this.cellWidth = other.cellWidth;
        this.cellHeight = other.cellHeight;
        this.columns = other.columns;
        this.rows = other.rows;
        this.flags = other.flags;
        this.byteData = other.byteData;
        this.shortData = other.shortData;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The index is not checked against columns times rows.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isVisible() {
        return visible;
    }

    public void draw(Graphics g) {
        drawAt(g, 0, 0);
    }

    /**
     * Columns must be nonzero when visible, since the source offset divides the index by it.
     */
    public void drawAt(Graphics g, int x, int y) {
        if (!visible) {
            return;
        }
        // The caller's clip is saved so it can be restored after drawing one cell.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Clip to a single cell and offset the sheet so the current frame shows through it.
        g.setClip(originX + x, originY + y, this.cellWidth, this.cellHeight);
        // Frame index maps row-major: with columns 4 and 16x16 cells, index 6 is column 2, row 1,
        // so the sheet shifts left 32 and up 16.
        g.drawImage(this.image, originX + x - index % columns * cellWidth, originY + y - index / columns * cellHeight, Graphics.TOP | Graphics.LEFT);
        // Restoring the clip keeps later drawing on this Graphics from being confined to this
        // cell.
        g.setClip(clipX, clipY, clipWidth, clipHeight);

    }
}
