package co.caldevo.library.events;

/**
 * Marker event with no fields; the type alone carries the meaning.
 */
public class WatchUnreachableEvent {
}
