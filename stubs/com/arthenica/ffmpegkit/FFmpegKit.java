/*
 * Replacement for FFmpegKit (served by no registry here), with only what the app calls: it hands
 * the work on to Debian's ffmpeg program, run with exactly the given arguments.
 */
package com.arthenica.ffmpegkit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FFmpegKit {

    private FFmpegKit() {
    }

    /** Runs ffmpeg with standard input from /dev/null and waits until it ends. */
    public static FFmpegSession executeWithArguments(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        Process process = null;
        try {
            // Everything ffmpeg prints is discarded, so unlike the library this run keeps no logs
            // or output.
            process = new ProcessBuilder(command)
                    .redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            return new FFmpegSession(new ReturnCode(process.waitFor()));
        } catch (IOException e) {
            return new FFmpegSession(new ReturnCode(1));
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return new FFmpegSession(new ReturnCode(ReturnCode.CANCEL));
        }
    }
}
