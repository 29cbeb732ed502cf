/**
 * Receives what an ItemGrid reports: keyCode 0 is a choice of item index, -1 and -2 are the left
 * and right edges of a wrapping grid.
 */
public interface ItemGridListener {

    /**
     * The grid passes itself, so one listener can tell several grids apart.
     */
    void onGridAction(ItemGrid grid, int keyCode, int index);
}
