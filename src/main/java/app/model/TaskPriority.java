package app.model;

/**
 * Order of queued tasks: a smaller value runs first.
 */
public enum TaskPriority {
    HIGH(0),
    DEFAULT(1),
    LOW(2);

    private final int value;

    TaskPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
