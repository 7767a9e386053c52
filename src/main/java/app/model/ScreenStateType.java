package app.model;

/**
 * Kind of wake lock: keep the CPU running, or keep the screen on as well.
 */
public enum ScreenStateType {
    PARTIAL,
    SCREEN_ON
}
