/*
 * Runs the mock: clears the DEVICE folder, then keeps listing it for REQ_TO_<device>.TXT files and
 * starts one DeviceRunnable thread per new name. The text between "REQ_TO_" and ".TXT" is passed
 * as the device. Handled names stay in a set for the life of the process, so each request file
 * name is answered at most once.
 */
package com.wellevel.mock;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MockMain {
    public static void main(String[] args) throws Exception {
        System.out.println();
        MockMain mock = new MockMain();
        mock.run();
    }

    public void run() throws Exception {
        // Clearing first keeps files from an earlier run from being picked up as new requests.
        initCommandFiles();

        System.out.println("\n[MOCK] Request 파일 입력 대기 중...");
        File dir = new File("DEVICE");

        Set<String> requestFileSet = new HashSet<>();
        String pattern = "^REQ_TO_(.*).TXT$";
        Pattern regex = Pattern.compile(pattern);

        while (true) {
            String[] fileNameArray = dir.list((file, name) -> {
                if (regex.matcher(name).matches()) {
                    return true;
                } else {
                    return false;
                }
            });

            for (String fileName: fileNameArray) {
                if (requestFileSet.contains(fileName)) continue;
                requestFileSet.add(fileName);

                Matcher matcher = regex.matcher(fileName);
                // matches() must run before group(1) can be read; for "REQ_TO_PUMP1.TXT", group 1
                // is "PUMP1".
                matcher.matches();
                String device = matcher.group(1);

                new Thread(new DeviceRunnable(fileName, device)).start();
            }
        }
    }

    private void initCommandFiles() throws IOException {
        System.out.println("[MOCK] DEVICE 폴더 내 모든 파일 삭제");
        File dir = new File("DEVICE");
        for (File file : dir.listFiles()) {
            System.out.println("[MOCK] 파일 삭제: " + file);
            file.delete();
        }
    }

}
