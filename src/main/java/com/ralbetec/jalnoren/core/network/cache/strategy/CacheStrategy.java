package com.ralbetec.jalnoren.core.network.cache.strategy;

/**
 * How {@link com.ralbetec.jalnoren.core.network.NetworkManager} caches answers.
 */
public enum CacheStrategy {
    /** Answers are kept for the cache time. */
    DEFAULT
}
