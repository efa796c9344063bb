/*
 * A Robolectric test that replays a file of requests against the example game and prints the
 * answers. run reads every line and picks the configuration from a config line anywhere in the
 * file. It then opens a GameSession and, for each request, waits up to 15 seconds for that
 * CallInfo's response. print emits the answers added since the last print and returns the count to
 * start from next time. A request still without a response gets its own "none" line.
 */
package com.zentelio.example;

import com.zentelio.open.login.module.CallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The example host: runs the example game under Robolectric and performs the requests of a file, one
 * "<fun id> <param JSON>" a line ("#" starts a comment; "# config: domestic" picks that configuration), printing
 * every answer the game receives as one JSON line. Run: mvn -q test -Dtest=ExampleHost -Dexample.requests=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("example.requests", "example/overseas.txt")),
                StandardCharsets.UTF_8);
        // Spaces are removed before comparing, so "# config: domestic" and "#config:domestic" both
        // match, wherever in the file the line stands.
        boolean domestic = lines.stream().anyMatch(l -> l.replace(" ", "").equals("#config:domestic"));
        int printed = 0;
        try (GameSession game = domestic ? GameSession.domestic() : GameSession.overseas()) {
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Splits at the first space: "kMNWInit {...}" gives fun "kMNWInit" and the rest as
                // param; a line without a space sends an empty param.
                int space = line.indexOf(' ');
                String fun = space < 0 ? line : line.substring(0, space);
                String param = space < 0 ? "" : line.substring(space + 1).trim();
                CallInfo request = game.activity.request(fun, param);
                // Matching by identity means an earlier answer with the same fun id does not end
                // this wait.
                game.await(c -> c == request && c.getResponse() != null, 15_000);
                // Prints everything that arrived while waiting, unsolicited answers included,
                // before any "none" marker.
                printed = print(printed);
                if (request.getResponse() == null) {
                    System.out.println("{\"fun\":\"" + fun + "\",\"answer\":\"none\"}");
                }
            }
            // Gives late callbacks half a second, then prints whatever arrived after the last
            // request.
            GameSession.idle(500);
            print(printed);
        }
    }

    /**
     * Prints ANSWERS from index from onward and returns the new size; e.g. from 3 with 5 answers
     * prints items 3 and 4 and returns 5.
     */
    private static int print(int from) {
        List<CallInfo> answers = ExampleGameActivity.ANSWERS;
        for (int i = from; i < answers.size(); i++) {
            System.out.println(answers.get(i));
        }
        return answers.size();
    }
}
