/*
 * Single-method callback that receives an integer code together with a string value.
 */
package app.callback;

public interface IntStringCallback {
    void onResult(int code, String value);
}
