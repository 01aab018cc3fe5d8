package standin;

import java.nio.file.Path;
import java.util.List;

/** Runs example scenarios for the tests and cuts their transcripts into steps. */
public final class Transcripts {

    private Transcripts() {
    }

    public static List<String> run(String example) throws Exception {
        return Host.run(Path.of("examples/" + example + ".json"));
    }

    /** The lines printed after the step line that starts with the given text, up to the next step. */
    public static List<String> after(List<String> lines, String step) {
        int from = lines.indexOf(lines.stream().filter(l -> l.startsWith("> " + step)).findFirst().orElseThrow()) + 1;
        int to = from;
        while (to < lines.size() && !lines.get(to).startsWith("> ")) {
            to++;
        }
        return lines.subList(from, to);
    }
}
