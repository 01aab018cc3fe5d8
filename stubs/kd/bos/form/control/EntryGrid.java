// Stand-in for the host platform's EntryGrid: the grid of an entry, with the rows the user selected.
package kd.bos.form.control;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int[] rows) {
        selectRows = rows;
    }
}
