package com.hitomi.tilibrary.style.progress;

/**
 * Stand-in for the transferee viewer's progress indicator style (not served by any registry
 * here): the stand-in viewer shows no load progress.
 */
public class ProgressBarIndicator {
}
