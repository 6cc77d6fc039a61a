package org.melsalia.beattraffic.interfaces;

/**
 * Receives group edit state changes.
 */
public interface OnGroupEditFragmentInteractionListener {
    void groupEditState(String action);
}
