/*
 * Comparator wrapping one Collator for Locale.CHINA, created per instance; unlike String.compareTo
 * it orders by locale rules rather than by raw char values.
 */
package com.lorvera.rhsdk.recreate.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders the keys of a request signature with the Chinese-locale Collator; the server must sort
 * the same way.
 */
public class CollatorComparator implements Comparator<String> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(String o1, String o2) {
        return collator.compare(o1, o2);
    }
}
