/**
 * Holds one pair of integer coordinates; the no-argument form starts both at -1.
 */
public final class GridCell {

    public int x;
    public int y;

    public GridCell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public GridCell() {
        this.x = -1;
        this.y = -1;
    }
}
