package com.cj.cached;

/** Marker interface of the classes, that work on the cached output of web page */
public interface CachedInterface {
}
