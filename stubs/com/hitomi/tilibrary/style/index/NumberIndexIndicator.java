package com.hitomi.tilibrary.style.index;

/**
 * Stand-in for the transferee viewer's page number style (not served by any registry here): the
 * stand-in viewer shows one picture at a time.
 */
public class NumberIndexIndicator {
}
