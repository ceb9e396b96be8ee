/* Replacement for FFmpegKit: see FFmpegKit. The exit status of one run of ffmpeg. */
package com.arthenica.ffmpegkit;

/**
 * Unlike the library's ReturnCode, this stub has no getValue, so the status can only be tested.
 */
public class ReturnCode {
    public static final int SUCCESS = 0;

    /** ffmpeg's exit status when it is interrupted. */
    public static final int CANCEL = 255;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    public static boolean isCancel(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == CANCEL;
    }
}
