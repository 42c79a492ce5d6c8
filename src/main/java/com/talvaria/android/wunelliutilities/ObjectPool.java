/*
 * Generic pool that reuses objects. checkOut hands out an idle object if it is still fresh and
 * valid, and otherwise asks the subclass to create one; checkIn puts the object back in the idle
 * set. Both maps store the time each object entered its current state, and idle objects older than
 * expirationTime milliseconds are removed and passed to expire. Subclasses supply create, validate
 * and expire, while checkOut, checkIn and getActive are synchronized on the pool.
 */
package com.talvaria.android.wunelliutilities;

import java.util.Enumeration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ObjectPool<T, P> {

    private final long expirationTime;

    private final ConcurrentHashMap<T, Long> locked;
    private final ConcurrentHashMap<T, Long> unlocked;

    public ObjectPool() {
        expirationTime = 30000L; // 30 seconds default
        locked = new ConcurrentHashMap<>(0);
        unlocked = new ConcurrentHashMap<>(0);
    }

    protected abstract T create(P obj);

    public abstract boolean validate(T o);

    public abstract void expire(T o);

    public synchronized T checkOut(P obj) {
        long now = Calendar.INSTANCE.currentTime();
        T t;
        if (unlocked.size() > 0) {
            Enumeration<T> e = unlocked.keys();
            while (e.hasMoreElements()) {
                t = e.nextElement();
                // Idle entries held longer than 30 seconds since check-in are expired instead of
                // reused. ConcurrentHashMap allows removing entries while its keys are being
                // enumerated.
                if ((now - unlocked.get(t)) > expirationTime) {
                    unlocked.remove(t);
                    expire(t);
                } else {
                    if (validate(t)) {
                        unlocked.remove(t);
                        locked.put(t, now);
                        return (t);
                    } else {
                        // object failed validation
                        unlocked.remove(t);
                        expire(t);
                    }
                }
            }
        }
        // No objects available, create a new one
        T newObject = create(obj);
        locked.put(newObject, now);
        return (newObject);
    }

    public synchronized void checkIn(T t) {
        locked.remove(t);
        unlocked.put(t, Calendar.INSTANCE.currentTime());
    }

    public synchronized Set<T> getActive() {
        // Returns the map's live key view, which changes as objects are checked in and out.
        return locked.keySet();
    }

}
