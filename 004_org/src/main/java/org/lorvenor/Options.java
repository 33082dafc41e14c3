package org.lorvenor;

/** The value of 004 CacheRegistry's second map (= 003's Handler, 001's Listener); no part names a member. */
public interface Options extends Handler {
}
