/*
 * Two static fields that every screen in the process reads and writes: whether a row's transition
 * is under way, and at which adapter position.
 */
package com.evvero.technology.world.football.highlight;

/**
 * The shared element transition that a dashboard row has started and not yet finished.
 */
public final class ActivityTransitionState {

    public static boolean transitionPending = false;
    public static int transitionPosition = 0;

    private ActivityTransitionState() {
    }
}
