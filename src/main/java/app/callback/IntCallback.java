/*
 * Single-method callback that receives an integer progress value.
 */
package app.callback;

public interface IntCallback {
    void onProgress(int p);
}
