package eu.privirel.mt.scan.db;

import android.inputmethodservice.KeyboardView;

/**
 * A keypad listener that does nothing but what a subclass overrides; onKey is left to it.
 */
public abstract class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
