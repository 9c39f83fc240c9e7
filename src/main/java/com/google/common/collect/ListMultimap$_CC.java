/*
 * Holds static forwarders that each take a ListMultimap and call its own get, removeAll or
 * replaceValues with the same arguments, returning the result typed as Collection.
 */
package com.google.common.collect;

import java.util.Collection;

import javax.annotation.Nullable;

public final class ListMultimap$_CC {
	public static Collection $default$get(final ListMultimap multimap, @Nullable final Object key) {
		return multimap.get(key);
	}

	public static Collection $default$removeAll(final ListMultimap multimap, @Nullable final Object key) {
		return multimap.removeAll(key);
	}

	public static Collection $default$replaceValues(final ListMultimap multimap, final Object key,
			final Iterable values) {
		return multimap.replaceValues(key, values);
	}
}
