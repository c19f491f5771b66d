/*
 * Receives the player's answer when the privacy prompt is clicked.
 */
package com.zy.privacy;

/**
 * Implemented by the game: told which button of the privacy dialog was clicked.
 */
public interface IPrivacyDialogDelegate {
    void onExitButtonClicked();

    void onAgreeButtonClicked();
}
