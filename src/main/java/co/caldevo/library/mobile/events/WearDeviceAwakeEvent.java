package co.caldevo.library.mobile.events;

/**
 * Posted on the event bus when the watch reports that it is awake. It has no fields; the type
 * alone carries the meaning.
 */
public class WearDeviceAwakeEvent {
}
