/*
 * Answers one request file in the DEVICE folder. run reads its first line, hashes the second
 * '#'-separated field together with the device name, and appends the hex result as a line to
 * RES_FROM_<device>.TXT. Any failure is printed and the whole read is tried again, so the thread
 * ends only after one response line is written.
 */
package com.wellevel.mock;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;

import lombok.SneakyThrows;

public class DeviceRunnable implements Runnable {

    private static String ROOT = "DEVICE";
    private String fileName;
    private String device;

    public DeviceRunnable(String fileName, String device) {
        this.fileName = fileName;
        this.device = device;
    }

    @SneakyThrows
    @Override
    public void run() {
        Path path = Paths.get(ROOT, fileName);

        // Retry until the request file can be read and answered
        while (true) {
            try (BufferedReader br = Files.newBufferedReader(path)) {
                String line = br.readLine();
                System.out.println(String.format("\n[MOCK] Request 파일 입력 확인 (%s, %s)",fileName, line));
                // The parameter is field index 1, so "A#B" hashes "B". A line with no '#' throws,
                // and the catch starts another attempt.
                String[] requestArray = line.split("#");

                String responseFileName = String.format("RES_FROM_%s.TXT", device);
                String result = generateDeviceResponse(requestArray[1], device);
                write(responseFileName, result);
                System.out.println(String.format("[MOCK] Response 파일 기록 완료 (%s, %s)",responseFileName, result));
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void write(String name, String content) throws IOException {
        content += System.lineSeparator();
        // CREATE with APPEND makes the file if it is absent and otherwise adds to its end, keeping
        // earlier lines.
        Files.write(Paths.get(ROOT, name), content.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * The device name is appended before hashing. SHA-256 gives 32 bytes, so indices 0, 8, 16 and
     * 24 are taken and the result is 8 hex characters.
     */
    private String generateDeviceResponse(String parameter, String device) {
        String res = "";
        try {
            parameter += device;
            MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            byte[] result = mDigest.digest(parameter.getBytes());
            // Hex of every 8th digest byte
            for (int i = 0; i < result.length; i += 8) {
                res += String.format("%02x", result[i]);
            }
            return res;
        } catch (Exception e) {
            System.out.println(e);
        }
        return res;
    }
}
