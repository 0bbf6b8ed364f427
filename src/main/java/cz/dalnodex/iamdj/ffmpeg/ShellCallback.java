/*
 * Callback contract receiving shell output messages and the finished process's exit value.
 */
package cz.dalnodex.iamdj.ffmpeg;

public interface ShellCallback {
    public void shellOut(String msg);
    public void processComplete(int exitValue);
}
