// Stand-in for the host platform's EntryGrid: the grid of an entry, with the rows the user selected.
package kd.bos.form.control;

import java.util.Arrays;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int[] rows) {
        selectRows = rows;
    }

    /** Deleted rows leave the selection, and the selected rows after them move up. */
    public void rowsDeleted(int[] deleted) {
        selectRows = Arrays.stream(selectRows).filter(row -> Arrays.stream(deleted).noneMatch(d -> d == row))
            .map(row -> row - (int) Arrays.stream(deleted).filter(d -> d < row).count()).toArray();
    }
}
