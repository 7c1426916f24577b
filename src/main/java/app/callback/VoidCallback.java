/*
 * Single-method callback with no arguments, signalled when an operation completes.
 */
package app.callback;

public interface VoidCallback {
    void onComplete();
}
