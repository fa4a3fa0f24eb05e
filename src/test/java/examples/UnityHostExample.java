/*
 * The Unity host example: starts the plug-in's launcher activity under Robolectric and replays the
 * game's calls and the device's answers from the file named by -Dcalls (line format: UnityHost),
 * printing every message that reaches Unity, what each call returns, the screens started and the
 * permissions requested.
 */
package examples;

import net.cyrara.coc.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void replay() throws Exception {
        UnityHost host = new UnityHost();
        host.start(true);
        try {
            host.play(Files.readAllLines(Paths.get(System.getProperty("calls"))).toArray(new String[0]));
        } finally {
            host.stop();
        }
    }
}
