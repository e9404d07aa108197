public final class GridCell {

    public int row;
    public int column;

    public GridCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * The pair -1, -1 stands for no cell.
     */
    public GridCell() {
        this.row = -1;
        this.column = -1;
    }
}
