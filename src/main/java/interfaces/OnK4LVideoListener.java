/*
 * Declares a single no-argument callback, onVideoPrepared, for implementers to react to.
 */
package interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}
