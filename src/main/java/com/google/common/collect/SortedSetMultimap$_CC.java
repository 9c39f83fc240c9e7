/*
 * Static forwarders for SortedSetMultimap: each calls the same-named instance method on the given
 * multimap and returns its result unchanged. Every operation comes in two forms, one returning
 * Collection and a _2 variant returning Set.
 */
package com.google.common.collect;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

public final class SortedSetMultimap$_CC {
	public static Collection $default$get(final SortedSetMultimap multimap, @Nullable final Object key) {
		return multimap.get(key);
	}

	/**
	 * Same call as $default$get; returning it as Set with no cast requires the instance get result
	 * to be a Set type.
	 */
	public static Set $default$get_2(final SortedSetMultimap multimap, @Nullable final Object key) {
		return multimap.get(key);
	}

	public static Collection $default$removeAll(final SortedSetMultimap multimap, @Nullable final Object key) {
		return multimap.removeAll(key);
	}

	public static Set $default$removeAll_2(final SortedSetMultimap multimap, @Nullable final Object key) {
		return multimap.removeAll(key);
	}

	public static Collection $default$replaceValues(final SortedSetMultimap multimap, final Object key,
			final Iterable values) {
		return multimap.replaceValues(key, values);
	}

	public static Set $default$replaceValues_2(final SortedSetMultimap multimap, final Object key,
			final Iterable values) {
		return multimap.replaceValues(key, values);
	}
}
