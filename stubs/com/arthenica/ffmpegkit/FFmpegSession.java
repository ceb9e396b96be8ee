/* Replacement for FFmpegKit: see FFmpegKit. One finished run of ffmpeg. */
package com.arthenica.ffmpegkit;

/**
 * Holds only the return code; the library's session also keeps logs, output and timing.
 */
public class FFmpegSession {
    private final ReturnCode returnCode;

    FFmpegSession(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }
}
