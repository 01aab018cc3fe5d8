// Stand-in for the host platform's ImportLogger: the messages an import logs per Excel row of one sheet.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImportLogger {

    /** Row number -> its messages; rows without a message have no key. */
    private final Map<Integer, List<ImportLog>> logCache = new ConcurrentHashMap<>();

    public void log(Integer rowNum, String message) {
        logCache.computeIfAbsent(rowNum, row -> new ArrayList<>()).add(new ImportLog(rowNum, message));
    }

    public Map<Integer, List<ImportLog>> getLogCache() {
        return logCache;
    }

    /** One message of a row. */
    public static class ImportLog {

        private final Integer rowNum;

        private final String message;

        public ImportLog(Integer rowNum, String message) {
            this.rowNum = rowNum;
            this.message = message;
        }

        public Integer getRowNum() {
            return rowNum;
        }

        public String getMessage() {
            return message;
        }
    }

    /** [start, end] Excel row ranges taken out of the error report, as their rows were imported. */
    private final List<int[]> delRows = new ArrayList<>();

    public List<int[]> getDelRows() {
        return delRows;
    }
}
