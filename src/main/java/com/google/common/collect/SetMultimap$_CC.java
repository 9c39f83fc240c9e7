/*
 * Each static method calls the same-named method on the given SetMultimap with its other arguments
 * and returns that result as a raw Collection.
 */
package com.google.common.collect;

import java.util.Collection;

import javax.annotation.Nullable;

public final class SetMultimap$_CC {
	public static Collection $default$entries(final SetMultimap multimap) {
		return multimap.entries();
	}

	/**
	 * Null keys pass through unchecked; a null multimap throws NullPointerException.
	 */
	public static Collection $default$get(final SetMultimap multimap, @Nullable final Object key) {
		return multimap.get(key);
	}

	public static Collection $default$removeAll(final SetMultimap multimap, @Nullable final Object key) {
		return multimap.removeAll(key);
	}

	public static Collection $default$replaceValues(final SetMultimap multimap, final Object key,
			final Iterable values) {
		return multimap.replaceValues(key, values);
	}
}
