package unnamed;

/** Marks a context, activity or provider that the wrapper serves directly, without its own wrapping. */
public interface Marker {
}
