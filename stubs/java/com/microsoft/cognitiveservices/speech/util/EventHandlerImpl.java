// Stand-in for the Microsoft Speech SDK (its native code runs on Android devices only, its cloud is not reachable here): only what the app calls.
package com.microsoft.cognitiveservices.speech.util;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandlerImpl<T> {
    private final CopyOnWriteArrayList<EventHandler<T>> listeners = new CopyOnWriteArrayList<>();
    public void addEventListener(EventHandler<T> listener) { listeners.add(listener); }
    public void removeEventListener(EventHandler<T> listener) { listeners.remove(listener); }
    public void fireEvent(Object sender, T e) { for (EventHandler<T> l : listeners) l.onEvent(sender, e); }
}
