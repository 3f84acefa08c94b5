/*
 * Runs MockMain end to end through files in a DEVICE directory: main starts on a daemon thread,
 * and the test writes request files and polls for each device's response file. The polling helpers
 * have no limit of their own, so the 30 second timeout is what stops a hang.
 */
package com.wellevel.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Test;

public class MockMainTest {

    private static final Path ROOT = Paths.get("DEVICE");

    @Test(timeout = 30000)
    public void answersEachDeviceInItsOwnFile() throws Exception {
        Files.createDirectories(ROOT);
        // Seeds a leftover file so the empty-directory wait below proves main cleared the folder.
        Files.write(ROOT.resolve("STALE.TXT"), "old".getBytes());

        Thread mock = new Thread(() -> {
            try {
                MockMain.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Daemon, so the mock's thread cannot keep the JVM alive after the test ends.
        mock.setDaemon(true);
        mock.start();
        // Writing requests before this point could race with that clearing.
        await(() -> ROOT.toFile().list().length == 0);

        Files.write(ROOT.resolve("REQ_TO_PRINTER.TXT"), "CMD#12345\n".getBytes());
        Files.write(ROOT.resolve("REQ_TO_SCANNER.TXT"), new byte[0]);
        assertEquals("7f202ec3", answer("PRINTER"));

        // The scanner's request is still empty: DeviceRunnable retries until its line is there
        Thread.sleep(200);
        assertFalse(Files.exists(ROOT.resolve("RES_FROM_SCANNER.TXT")));
        Files.write(ROOT.resolve("REQ_TO_SCANNER.TXT"), "CMD#hello\n".getBytes());
        assertEquals("e6d4da13", answer("SCANNER"));
    }

    private static String answer(String device) throws Exception {
        Path response = ROOT.resolve("RES_FROM_" + device + ".TXT");
        // Waiting for the trailing line separator keeps a half-written response from being read.
        await(() -> Files.exists(response) && Files.readString(response).endsWith(System.lineSeparator()));
        return Files.readString(response).trim();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        while (!condition.call()) {
            Thread.sleep(20);
        }
    }
}
